/*
 * Collects device and app facts for the game as static helpers. CPU maximum frequency, CPU name,
 * core count and total memory are parsed from the first line of Linux sysfs and procfs files. OS
 * version, model, free storage, app version name and phone number come from Android APIs. Screen,
 * network, MAC, GPU, free memory and battery values are delegated to the GameApp singleton. I/O
 * failures are caught and turned into defaults such as 0, "notknown" or "", and pasteToBoard
 * copies text to the system clipboard on a short-lived background thread.
 */
package com.dorrolin.shihun.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class AndroidSystemInfo{

    /**
     * Returns cpu0's maximum frequency in MHz. The sysfs value is in kHz, so a line of "1800000"
     * gives 1800. A missing file gives 0, but a non-numeric line throws NumberFormatException,
     * which is not caught here.
     */
    public static int getMaxCpuFreq(){  
        int result = 0;  
        FileReader fr = null;  
        BufferedReader br = null;  
        final String kCpuInfoMaxFreqFilePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";  
        try {  
            fr = new FileReader(kCpuInfoMaxFreqFilePath);  
            br = new BufferedReader(fr);  
            String text = br.readLine();  
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally{  
            // Both readers are closed separately, and each close has its own try, so a failure on
            // one still lets the other run.
            if(fr != null){  
                try {  
                    fr.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
            if(br != null){  
                try {  
                    br.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
          
        return result/ 1000;  
    }  
	public static String getOSVersion()
	{
		return android.os.Build.VERSION.RELEASE;
		
	}
	public static String getAppSrc()
	{
		// Appends "small" when the string resource, parsed as an int, is greater than 0, and "big"
		// otherwise. For example, a resource of "1" gives the platform ID followed by "small". A
		// non-numeric resource throws NumberFormatException.
		return JniProxy.getPlatformID()+(Integer.parseInt(GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.update_need_select")))>0?"small":"big");
		
	}
	public static String getCpuName(){
	    FileReader fr = null;
	    BufferedReader br = null;
	    String result = "notknown";
	    try {
	         fr = new FileReader("/proc/cpuinfo"); 
	         br = new BufferedReader(fr);
	         String line = br.readLine(); 
	         // Only the first line of /proc/cpuinfo is read. It is split once at the first colon
	         // followed by whitespace, so "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1". A line
	         // with no such colon leaves "notknown".
	         String[] array = line.split(":\\s+", 2);
	         	 if(array.length  > 1)
	         		 result = array[1];
	    } catch (FileNotFoundException e) {
	         e.printStackTrace();
	    } catch (IOException e) {
	         e.printStackTrace();
	    } finally{
	          if(fr != null){
	               try {
	                   fr.close();
	               } catch (IOException e) {
	                    e.printStackTrace();
	               }
	          }
	          if(br != null){
	                   try {
	                         br.close();
	                    } catch (IOException e) {
	                       e.printStackTrace();
	                    }
	              }
	    }
	    return result;
	}
	
	public static int getCpuCount(){
		int cpuCount = 0;
		try {			
			class CpuFilter implements FileFilter{
				@Override
				public boolean accept(File pathname) {
					try
					{
						//检查目录是否为CPU目录
						Log.i("getCpuCount:FileFilter", pathname.getName());
                        // Only cpu followed by digits matches, so entries like cpufreq or cpuidle
                        // are excluded.
                        return Pattern.matches("cpu[0-9]+", pathname.getName());
					}catch(Exception e)
					{
						e.printStackTrace();
						return false;
					}
					
				}
			}
			File sysCpu=new File("/sys/devices/system/cpu/");
			// listFiles returns null if the directory cannot be read. The resulting
			// NullPointerException on length is caught below, so the count stays 0.
			File[] cpus=sysCpu.listFiles(new CpuFilter());
			cpuCount=cpus.length;
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.i("getCpuCount", "exception");
		}
		
		return cpuCount;
	}
	
	public static String getTotalMemSize()
	{
		 FileReader fr = null;
		 int  nTotalMemSize = 0;
	     BufferedReader br = null;
	     
	    try {
	         // The first line of /proc/meminfo is expected to be the MemTotal entry in kB.
	         fr = new FileReader("/proc/meminfo"); 
	         br = new BufferedReader(fr,8192);
	         String memText = br.readLine();	         
	         Log.i("getTotalMemSize", memText);
	         // For "MemTotal:   3876540 kB" the split gives ["MemTotal:", "3876540", "kB"].
	         // pieces[1] / 1024 is then 3785 MB, with integer division dropping the remainder.
	         String[] pieces=memText.split("\\s+");
	         
	         // Logs every token, using the whole line as the log tag.
	         for(String temp:pieces)
				 Log.i(memText, temp);
	         
        	 if(pieces.length >1)
        	 {
        		 Log.i("getTotalMemSize", pieces[1]);
        		 nTotalMemSize = (Integer.valueOf(pieces[1]).intValue()/1024);
        	 }
        	 
	    }catch(FileNotFoundException ex) {
	         ex.printStackTrace();
	    }catch (IOException e) {
	         e.printStackTrace();
	    } finally{
	          if(fr != null){
	               try {
	                   fr.close();
	               } catch (IOException e) {
	                    e.printStackTrace();
	               }
	          }
	          if(br != null){
	                   try {
	                         br.close();
	                    } catch (IOException e) {
	                       e.printStackTrace();
	                    }
	              }
	    }
	    
		// Returned as a decimal string, which is "0" if the file could not be read.
		return Integer.toString(nTotalMemSize);
		
	}
	
	public static int getFreeMemSize()
	{
		// Free memory, network type, MAC, screen, GPU and battery values all come from GameApp,
		// which computes them.
		return GameApp.getApp().getCurFreeMemSize();
	
	}
	
	public static String getProductModel()
	{
		return android.os.Build.MODEL;
	}
	
	public static String getCurNetWorkType()
	{
		return GameApp.getApp().getCurNetWorkType();
		
	}
	
	public static String getMacAddress(){
		return GameApp.getApp().getMacAddress();
	}
	
	public static String getScreenResolution()
	{
		return GameApp.getApp().getScreenResolution();
	}
	public static String getScreenWidthInfo(){
		return GameApp.getApp().getScreenWidthInfo();
	}
	
	public static String  getScreenHeightInfo(){
		return GameApp.getApp().getScreenHeightInfo();
	}
	
	public static long getAvailabeSpace()
	{
	      File root;
	      // Uses external storage only while it is mounted, and falls back to the internal data
	      // partition otherwise.
	      if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
	          root=Environment.getExternalStorageDirectory();
	      else
	          root=Environment.getDataDirectory();
	      StatFs stat =new StatFs(root.getPath());
	      // Both factors are widened to long before multiplying. For example, 4096 × 1,000,000
	      // blocks is 4,096,000,000 bytes, which would overflow an int.
	      return (long)stat.getBlockSize()*(long)stat.getAvailableBlocks();
	}
	
	public static String getVersionName(){
		Context context = GameApp.getApp();
		try {
			PackageInfo pInfo;
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			return pInfo.versionName;			
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
	}
	
	public static String getPhoneNumber(){
		Context context = GameApp.getApp();
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String line1Number = telephonyManager.getLine1Number();
			// Callers always get a non-null string: both a missing number and an exception, such
			// as a SecurityException without phone permission, produce "".
			if(line1Number == null){
				return "";
			}
			else{
				return line1Number;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
	}
	
	public static String getGPUName()
	{
		return GameApp.getApp().getGPUName();
	}
	
	public static int getBatteryTemperature()
	{
		return GameApp.getApp().getBatteryTemperature();
	}
	
	public static int getBatteryVolt()
	{
		return GameApp.getApp().getBatteryVolt();
	}
	
	public static int getBatteryLevel()
	{
		return GameApp.getApp().getBatteryLevel();
	}
	
	public static void pasteToBoard(final String text){
	// Starts a new thread for each call, so the caller never blocks. Any exception inside is
	// swallowed and the copy is simply skipped.
	new Thread(){
		@Override
		public void run(){
			try{
				// Gives this worker thread its own Looper before the clipboard service is used.
				// Looper.loop() then runs what the clip posted and returns, ending the thread.
				Looper.prepare();
				ClipboardManager clipboard = (ClipboardManager)GameApp.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
			    // The clip has a null label and carries the text as plain text.
			    clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
			    Looper.myLooper().quitSafely();
			    Looper.loop();
			}catch (Exception e){
				
			}
			
		}
		
	}.start();
	    


	}
	

}
