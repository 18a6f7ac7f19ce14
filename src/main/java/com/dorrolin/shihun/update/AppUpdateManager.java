/*
 * Checks whether a newer app build exists by comparing the installed package's versionCode with a
 * verCode read from a JSON file on the update server. hasNewVersion reads the local version first,
 * then getServerVersion. getServerVersion builds a platform- and channel-specific file name from
 * string resources, fetches it over HTTP, and retries with a default-channel file after a 4xx or
 * 5xx reply. Results are kept in static fields. AppUpdateService later reads m_APKURL, so it
 * downloads whatever address the most recent check stored, or the initial value if no check has
 * run.
 */
package com.dorrolin.shihun.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.dorrolin.shihun.game.FlurryManager;
import com.dorrolin.shihun.game.GameApp;
import com.dorrolin.shihun.game.JniProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateManager{
	public static String UPDATE_URL = "https://updates.example:9101/meta/online/android/apps/";
	public static String VER_NAME = "/ver.json";
	public static String m_APKURL = "https://updates.example:9101/meta/online/android/apps/shihun.apk";

	public static String m_DownloadDir = "app/download";//安装文件的下载路径
	
	private static int m_LocalVersion;//本地版本信息
	private static int m_ServerVersion;//服务器版本信息
	
	
	/*获取服务器版本信息*/
	private static boolean getServerVersion(){
		// Resource values overwrite the field defaults on every call, and m_APKURL is reset to the
		// resource-based file name before the JSON can override it.
		UPDATE_URL = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.update_url"));
		VER_NAME = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.verfile_name"));
		m_APKURL = UPDATE_URL+GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.apkName"));
		
    	URL infoUrl = null;
		HttpURLConnection conn = null;
		boolean isOK = true;
    	try{
    		boolean needSelect = false;
			String platformID = JniProxy.getPlatformID();
			String needSelectFlag = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.update_need_select"));
			String channelID = null;
			String tigerChannel = "";
    		if( needSelectFlag.equals( "1" ) ){
    			needSelect = true;
    		}			
			tigerChannel = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.channel_id_tiger"));
			channelID = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.channel_id"));
			if(!tigerChannel.equals(""))
				tigerChannel = "_"+tigerChannel;
			
			// Example: platform ID 3, select flag "1", channel 42 and tiger channel t give
			// plat_3_s_cid_42_t.json. An empty tiger channel adds no underscore suffix.
			String path = "plat_" + platformID + "_" + (needSelect?"s":"b") +"_cid_" + GameApp.getApp().getChannelId()+tigerChannel + ".json";
			Log.d("UPDATE_JSON", path);
            infoUrl = new URL(UPDATE_URL + path);  
            conn = (HttpURLConnection)infoUrl.openConnection();  
            conn.setConnectTimeout(10000);  
            conn.setReadTimeout(20000);
            // Any 4xx or 5xx status retries with the channel_id resource instead of
            // getChannelId(). A second error status throws, and the catch below turns that into a
            // false return.
            if(conn.getResponseCode()/100==4 || conn.getResponseCode()/100==5) {//main case 404
            	if (conn != null) {
        			conn.disconnect();
        		}
        		// 服务器没有当前渠道的文件时改用默认渠道的文件
        		path = "plat_" + platformID + "_" + (needSelect?"s":"b") + "_cid_" + channelID+tigerChannel + ".json";
        		URL defaultUrl = new URL(UPDATE_URL + path);
        		Log.d("DEFAULT_UPDATE_JSON", path);
        		conn = (HttpURLConnection)defaultUrl.openConnection();  
                conn.setConnectTimeout(10000);  
                conn.setReadTimeout(20000);
                if(conn.getResponseCode()/100==4 || conn.getResponseCode()/100==5) {//default case 404
                	throw new Exception("fail!");
                }
            }
            
			InputStream inputStream = conn.getInputStream();
			// The body is decoded as GBK and built up one char at a time.
			InputStreamReader inputReader = new InputStreamReader(inputStream,"gbk");
			String strResult = "";
			int ch = 0;  
			while((ch = inputReader.read()) != -1){  
				strResult += (char)ch;	  
			}
            JSONArray jsonArray = new JSONArray(strResult);
			// Only the first array element is used. An empty array leaves isOK true and
			// m_ServerVersion at its previous value, which is 0 if it was never set.
			if( jsonArray.length() > 0 )  
			{  
				JSONObject jsonObject = jsonArray.getJSONObject(0);  
				try{  
					m_ServerVersion = Integer.parseInt(jsonObject.getString("verCode"));	
					// A channel-specific key such as 42_apkurl takes priority over the generic
					// apkurl key.
					if( jsonObject.has(GameApp.getApp().getChannelId()+"_apkurl") ){
            			m_APKURL = jsonObject.getString(GameApp.getApp().getChannelId()+"_apkurl");
            		}
            		else{
            			m_APKURL = jsonObject.getString("apkurl");
            		}			
				}  
				catch(Exception e)  
				{  
					e.printStackTrace();
					// A missing or non-numeric verCode ends up here. The version becomes -1 and
					// the APK address reverts to the resource default.
					m_ServerVersion = -1;
					m_APKURL = UPDATE_URL+GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.apkName"));
					isOK = false;
				}  
			}
    	}catch(MalformedURLException e){
    		e.printStackTrace();
    		isOK = false;
    	}catch(IOException e){
    		e.printStackTrace();
    		isOK = false;
    	}catch(Exception e){
    		e.printStackTrace();
    		isOK = false;
    	}finally{
    		if(conn != null){
    			conn.disconnect();
    		}
    	}
    	// The event is reported only when the fetch and parse both succeeded.
    	if(isOK==true)
    		FlurryManager.LogEvent("EVENT_APPUPDATEMANAAGER_GETSERVERVERSION_RETURNTRUE");
    	return isOK;
	}	
	
	/*获取本地APP版本号*/
	public static int LocalVersion(Context context){
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
			m_LocalVersion = pInfo.versionCode;
		}
		catch(Exception e)
		{
			m_LocalVersion = 0;
			e.printStackTrace();
		}
		return m_LocalVersion;
	}
	
	/**
	 * Always returns true. If the lookup throws, m_LocalVersion keeps whatever value it held
	 * before.
	 */
	public static boolean getLocalVersion(Context ctx){
		try{
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			m_LocalVersion = pInfo.versionCode;
		}catch(Exception e){
			e.printStackTrace();
		}
		FlurryManager.LogEvent("EVENT_APPUPDATEMANAGER_GETLOCALVERSION_SUCCESS");
		return true;
	}
	/*是否有新版本*/
	public static boolean hasNewVersion(Context ctx){
		boolean isOK = getLocalVersion(ctx);
		if(isOK==true){
			isOK = getServerVersion();
			if(isOK==true){
    			if(m_ServerVersion>m_LocalVersion){
    				isOK = true;
    			}else{
    				isOK = false;
    			}	
			}else{
				isOK = false;
			}
		}
		return isOK;
	}
}
