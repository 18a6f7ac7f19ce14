/*
 * Moves files and JSON between the game and remote servers, and hands each outcome to GameJNILib
 * callbacks queued through GameApp.mView.gameThreadQueueEvent. ClientDownloadFileAsync runs
 * downloads on one lazily created AsyncHttpClient backed by a shared fixed thread pool. It records
 * each target path in m_downloadFiles so a failed transfer's file can be deleted.
 * ClientDownloadFile is a blocking HTTPS download into rootDir/fileName that discards a partial
 * file on error. The two POST methods send a JSON body and pass the first response line to native
 * code, blocking the caller.
 */
package com.dorrolin.shihun.game;

import android.util.Log;
import android.widget.Toast;

import com.dorrolin.shihun.update.UpdateEngineActivity;
import com.loopj.wanmei.android.http.AsyncHttpClient;
import com.loopj.wanmei.android.http.BinaryHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.io.FileUtils;

public class ClientFileDownload {
	/**
	 * Created on the first async download with ten threads, then reused by every later call.
	 */
	static ThreadPoolExecutor    m_ClientDownloadThreadPool = null;
	/**
	 * One client is shared by all async downloads; each call re-adds the header, re-attaches the
	 * pool and resets the timeout on this same object.
	 */
	static AsyncHttpClient         m_ClientDownloadHttpClient = null;	
	/**
	 * Maps file name to full target path for in-flight async downloads; two downloads with the
	 * same file name share one entry.
	 */
	static Map<String,String> m_downloadFiles = new HashMap<String,String>();
	public static void ClientDownloadFileAsync(final String url, final String rootDir, final String fileName,final int timeout) {
		Log.e("clientdownload", url);
		// Recorded before the request starts so that onFailure can find the path to delete.
		m_downloadFiles.put(fileName,rootDir + "/" + fileName);
		if (m_ClientDownloadThreadPool == null) {
			m_ClientDownloadThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
		}
		if (m_ClientDownloadHttpClient == null) {
			m_ClientDownloadHttpClient = new AsyncHttpClient();
		}
		m_ClientDownloadHttpClient.addHeader("Content-Type", "application/octet-stream");
		m_ClientDownloadHttpClient.setThreadPool(m_ClientDownloadThreadPool);
		m_ClientDownloadHttpClient.setTimeout(timeout);
		// The handler is given the file name and rootDir plus a trailing slash; the key it returns
		// to the callbacks is looked up in m_downloadFiles.
		m_ClientDownloadHttpClient.get(url, new BinaryHttpResponseHandler(fileName, rootDir + "/"){

			@Override
			public void onSuccess(int id,String key) {
				// Success drops the tracking entry and reports status 1 with the original file
				// name.
				m_downloadFiles.remove(key);
				GameApp.mView.gameThreadQueueEvent(new Runnable() {
					public void run() {
						GameJNILib.OnClientDownloadFileR(1, fileName);
					}
				});
				return;
			}

			@Override
			public void onFailure(Throwable error, String key) {
				 Class thisClass = error.getClass(); 
				 // Uses an exact class match, so IOException subclasses never trigger the toast;
				 // the message must also contain "No space left on device".
				 if (IOException.class == thisClass 
					&& error.toString().indexOf("No space left on device") != -1) {
					 	String content = null;
					 	try {
					 		content = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.no_space_tip"));
					 	} catch(Exception e){
					 		e.printStackTrace();
					 		// A hard-coded fallback text replaces the resource string when the
					 		// lookup throws.
					 		content = "\u701b\u6a3a\u504d\u7ecc\u6d2a\u68ff\u6d93\u5d88\u51bb\u951b\ufffd";
						}
				 		Toast.makeText(GameApp.getApp(), 
				 			content, 
							Toast.LENGTH_SHORT).show();
				 }
				
				// Without a key there is no entry to clean up, so no failure callback is queued
				// either.
				if(null==key || key=="")
					return;
				
				// Deletes whatever was written for this key, removes the entry, logs the error and
				// then reports status 0.
				if(m_downloadFiles.get(key)!= null){
					String filePath = m_downloadFiles.get(key);
					File dFile = new File(filePath);
					if(dFile.exists()){
						dFile.delete();
					} 
				}
				m_downloadFiles.remove(key);
		    	NativeCrashManager.SDXLLog("StartDownloadUrl onFailure error=" + error.toString() +",key = " + key );
				Log.e("wwwwww","StartDownloadUrl onFailure error=" + error.toString() +",key = " + key );
			  	GameApp.mView.gameThreadQueueEvent(new Runnable() {
					public void run() {
						GameJNILib.OnClientDownloadFileR(0, fileName);
					}
				});
		    	return;
			}
		});
	}
	
	public static void ClientDownloadFile(String src,String rootDir,String fileName,final int timeout)
	{
		String dst = rootDir + "/" + fileName;	
		InputStream is = null;
		RandomAccessFile raf = null;
		try{
			// Rebuilds the parent folder from every path segment except the last. For example,
			// rootDir "/data/x" and fileName "a/b.png" give dirs ["", "data", "x", "a", "b.png"]
			// and dir "/data/x/a/".
			String[] dirs = dst.split("/");
			String dir="";
			for(int j=0;j<dirs.length-1;j++)
			{
				dir = dir + dirs[j] + "/";
			}
			File dstDir = new File(dir);
        	if(!dstDir.exists())
        	{
        		dstDir.mkdirs();
        	}
			String path = "";		
			if ("".equals(path)) {
				path = src;
			} else {
				path = src.replace("", "");
			}
			if(path.equals("")){
				return;
			}
			URL url = new URL(path);
			// The cast means a URL that is not https throws ClassCastException, which the outer
			// catch handles.
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("GET");// 设置请求方式
			conn.setDoOutput(false);
			conn.setRequestProperty("Content-Type","application/octet-stream");
			// The verifier defers entirely to the platform's default hostname verifier.
			conn.setHostnameVerifier(new HostnameVerifier()  
			{  
			    public boolean verify(String hostname, SSLSession session)  
			    {  
			    	return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			    }  
			}); 
			conn.setRequestProperty("Host", "");
			// Fixed 10-second connect and read limits; the timeout parameter is not used by this
			// method.
			conn.setConnectTimeout(10000);// 设置连接超时
			conn.setReadTimeout(10000);// 设置读取超时
			conn.setRequestProperty("User-Agent", "");
			conn.connect();   
						
			int status =conn.getResponseCode();
			String response =conn.getResponseMessage();
			NativeCrashManager.SDXLLog("DownloadOneFileIMP src = " + src + ",dst = " + dst +",status = " +String.valueOf(status) +", response =" + response);  
			// Integer division groups codes by hundreds (404/100 is 4), so 4xx and 5xx return
			// before any file is written, while other codes go on to read the body.
			if(status/100==4 || status/100==5)
			{
				Log.e("filedownload", "status: "+status + " " + response);
				return;
			}
			is = conn.getInputStream(); 
							
			String dstName = dirs[dirs.length-1];
			File dstFile=new File(dir, dstName);
			try {
				NativeCrashManager.SDXLLog("create dstFile");
				if (dstFile.exists()) 
				{
					// An existing file at the target is removed first so that the download starts
					// from an empty file.
					UpdateEngineActivity.RemoveDir(dir + "/" +dstName);
				}
				dstFile.createNewFile();
			} catch (Exception ex2) {
				// Fall back to touching the file when createNewFile fails
				NativeCrashManager.SDXLLog("createNewFile failed!");
				if (!dstFile.exists()) { 
					NativeCrashManager.SDXLLog("FileUtils.touch ");
				    FileUtils.touch(dstFile); 
				} 
				ex2.printStackTrace();
			}
			
			// Writes from offset 0 in 40 KiB reads; the loop ends when read returns 0 or -1.
			raf = new RandomAccessFile(dstFile, "rw");
			raf.seek(0);
			final int readByteLimit = 40 * 1024;
			byte buffer[] = new byte[readByteLimit];
		
			int len = -1;
			while ((len = is.read(buffer)) > 0) {
				raf.write(buffer, 0, len);
			}
			raf.close();
			
		}catch(Exception e){
			Class thisClass = e.getClass(); 
			// Uses the same exact-class and message check as the async path. The toast is posted
			// to the UI thread, and the event is sent to FlurryManager.
			if (IOException.class == thisClass 
				&& e.toString().indexOf("No space left on device") != -1){
				String content = null;
				try {
					content = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.no_space_tip"));
				} catch(Exception ie){
					ie.printStackTrace();
					content = "存储空间不足！";
				}
				final String tip = content;
				// This runs on a download thread, so the toast is shown from the UI thread.
				GameApp.getApp().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(GameApp.getApp(), 
							tip, 
							Toast.LENGTH_SHORT).show();
					}
				});
				FlurryManager.LogEventException("EVENT_NO_SPACE_LEFT_ON_DEVICE", e);
			}
			
			// Discard the partially written file
			File dstFile = new File(dst);
			if (dstFile.exists()) {
				// The file is renamed to its path with the current milliseconds appended, then
				// deleted.
				File renamedFile = new File(dstFile.getAbsolutePath() + System.currentTimeMillis());
				dstFile.renameTo(renamedFile);
				renamedFile.delete();
			}
			NativeCrashManager.SDXLLog("DownloadOneFileIMP src = " + src + ",dst = " + dst +",exception = " + e.toString());    	
			e.printStackTrace();
		} finally{
			// Both streams are closed here whether or not an error occurred; close errors are only
			// printed.
			if(is!=null)
			{
				try{
					is.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(raf!=null)
			{
				try{
					raf.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}			
	}
	
	/**
	 * Posts jsonData with 5-second timeouts and reads only the first response line. An empty body
	 * gives a null line to OnSameGameInfo, and any exception is printed without queuing a
	 * callback.
	 */
	public static void GetSameGameInfo(String serverUrl, String jsonData ){
		try {
		    URL url = new URL (serverUrl);
		    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		    conn.setRequestMethod( "POST" );
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setConnectTimeout(5000);
		    conn.setReadTimeout(5000);
		    conn.setRequestProperty("Content-Type", "application/json");
		    conn.connect();
		    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
		    writer.write(jsonData);
		    writer.close();	    
		    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		    final String line = reader.readLine();
		    reader.close();
	      GameApp.mView.gameThreadQueueEvent(new Runnable(){
	              public void run() {
	            	  GameJNILib.OnSameGameInfo(line);
	                  }
	          });
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * strData is not sent to the server; it is handed back unchanged next to the first response
	 * line in OnGetJsonDataCallBack.
	 */
	public static void GetJsonDataFromURLASY(String serverUrl, final String strData, String jsonData ){
		try {
		    URL url = new URL (serverUrl);
		    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		    conn.setRequestMethod( "POST" );
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setConnectTimeout(5000);
		    conn.setReadTimeout(5000);
		    conn.setRequestProperty("Content-Type", "application/json");
		    conn.connect();
		    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
		    writer.write(jsonData);
		    writer.close();	    
		    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		    final String line = reader.readLine();
		    reader.close(); 
	    	GameApp.mView.gameThreadQueueEvent(new Runnable(){
	          public void run() {
	        	  GameJNILib.OnGetJsonDataCallBack(line,strData);
	              }
	      });
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
