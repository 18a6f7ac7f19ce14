/*
 * Downloads the APK chosen by AppUpdateManager on a background thread, showing progress in a
 * notification and broadcasting the UPDATE_RECEIVER action with progress, success or failure.
 * onStartCommand picks the target file, posts a 0% notification and starts updateRunnable. The
 * runnable writes the file and passes the outcome as a Message to its Handler. On success the
 * Handler points the notification's tap action at an install intent, and in either outcome it
 * stops the service. The Handler is created when the runnable is constructed inside
 * onStartCommand, so its messages are handled on the main thread.
 */
package com.dorrolin.shihun.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dorrolin.shihun.game.FlurryManager;
import com.dorrolin.shihun.game.GameApp;
import com.dorrolin.shihun.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateService extends Service {

	private File updateDir = null;//下载路径
	private File updateFile = null;//下载文件实例化
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// External storage is used when mounted, otherwise the app's private files directory. Both
		// cases use the relative m_DownloadDir and the local_apkName resource.
		String apkFileName = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.local_apkName"));
		/*建立下载路径和文件名*/
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			updateDir = new File(Environment.getExternalStorageDirectory(),AppUpdateManager.m_DownloadDir);
			updateFile = new File(updateDir.getPath(),apkFileName);
		}else{
			updateDir = new File(getFilesDir(), AppUpdateManager.m_DownloadDir);
			updateFile = new File(updateDir.getPath(),apkFileName);
		}
		
		/*显示通知栏*/
		updateNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();

		/*设置下载过程中，点击通知栏，回到主界面*/
		updateIntent = new Intent(this, GameApp.getApp().getClass());
		// While downloading, tapping the notification opens the class of the object returned by
		// GameApp.getApp().
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		/*设置通知设置参数*/
		updateNotification.icon = GameApp.getApp().getUpdateResourceId("R.drawable.icon");
		/* 为Notification对象指定事件提示内容 */  
		String notifyTickerText = "";
		String notifyTitleText = "";
		try{
			notifyTickerText = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_start_download"));
			notifyTitleText = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_game_name"));
		}catch(Exception e){
			e.printStackTrace();
			// Fallback texts, used if any resource lookup above throws.
			notifyTickerText = "\u5bee\ufffd\ue750\u6d93\u5b2d\u6d47";
			notifyTitleText = "\u7ec1\u70ba\u6d09\u6e1a\u72b1\u8346";
		}
		updateNotification.tickerText = notifyTickerText;
		@SuppressWarnings("deprecation")
		Notification notify = new Notification.Builder(this)
	     .setAutoCancel(true)
	     .setContentTitle(notifyTitleText)
	     .setContentText("0%")
	     .setContentIntent(updatePendingIntent)
	     .setSmallIcon(R.drawable.ic_launcher)
	     .setWhen(System.currentTimeMillis())
	     .build();
		// Every notification this service posts uses id 0, so each later post replaces this one.
		updateNotificationManager.notify(0, notify);
		new Thread(new updateRunnable()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * The three constants are the codes used in Message.what and in the broadcast "flag" extra.
	 * DOWNLOADING is only ever broadcast, never sent to the Handler.
	 */
	public class updateRunnable implements Runnable{
		public static final int DOWNLOAD_COMPLETE = 0;
		public static final int DOWNLOAD_FAIL = 1;
		public static final int DOWNLOADING = 2;
		
		/**
		 * Streams downloadUrl into saveFile, overwriting it, and returns the number of bytes
		 * written. Any failure propagates to run() as an exception.
		 */
		public long downloadUpdateFile(String downloadUrl, File saveFile)throws Exception{
			int downloadCount = 0;
			int currentSize = 0;
			long totalSize = 0;
			int updateTotalSize = 0;
			
			HttpURLConnection httpConnection = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try{
				URL url = new URL(downloadUrl);
				httpConnection = (HttpURLConnection)url.openConnection();
				httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
				httpConnection.setConnectTimeout(60000);
				httpConnection.setReadTimeout(60000);
				httpConnection.setRequestProperty("Connection", "close");
				// The content length is read before the status check and is used as the divisor
				// for the progress percentage.
				updateTotalSize = httpConnection.getContentLength();
				// A 4xx or 5xx status throws, and run() reports this as DOWNLOAD_FAIL.
				if(httpConnection.getResponseCode()/100==4 || httpConnection.getResponseCode()/100==5) {//main case 404
                	throw new Exception("fail!");
				}
				is = httpConnection.getInputStream();
				fos = new FileOutputStream(saveFile, false);
				byte[] buffer = new byte[4096];
				int readSize = 0;
				String notifyTitle = "";
				try{
					notifyTitle = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_downloading_tip"));
				}catch(Exception e){
					e.printStackTrace();
					notifyTitle = "\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47";
				}
				while((readSize=is.read(buffer))>0){
					fos.write(buffer,0,readSize);
					totalSize+=readSize;
					// Example: with a 200000-byte length, the first 4096-byte read gives 2.048,
					// which passes threshold 0 and posts 2%. The next read gives 4.096, which
					// passes threshold 1 and posts 4%. downloadCount advances by one per post, so
					// at most one update is posted per read. With a length of -1 the percent is
					// negative and no update is posted.
					double percent = totalSize*100.0/updateTotalSize;
					if(percent>=downloadCount){
						downloadCount+=1;
						// Clamps the shown value so it never exceeds 100%.
						if(percent>100){
							currentSize = 100;
						}else{
							currentSize = (int)percent;
						}
						String notifyContentText = currentSize+"%";
						@SuppressWarnings("deprecation")
						Notification progressNotify = new Notification.Builder(AppUpdateService.this)
					     .setAutoCancel(true)
					     .setContentTitle(notifyTitle)
					     .setContentText(notifyContentText)
					     .setContentIntent(updatePendingIntent)
					     .setSmallIcon(R.drawable.ic_launcher)
					     .setWhen(System.currentTimeMillis())
					     .build();
						updateNotificationManager.notify(0, progressNotify);
						try{
	  						Intent intent = new Intent();
	  						intent.setAction("android.intent.action.UPDATE_RECEIVER");  
	  						intent.putExtra("flag", DOWNLOADING);
	  						intent.putExtra("progress", notifyContentText);
	  						sendBroadcast(intent); 
						}catch(Exception e){
							
						}
					}
				}
			}finally{
				if(httpConnection!=null){
					httpConnection.disconnect();
				}
				if(is!=null){
					is.close();
				}
				if(fos!=null){
					fos.close();
				}
			}
			return totalSize;
		}
		
		private Handler updateHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				String notifyTitleText = "";
				String finishText="";
				String failText="";
				try{
					notifyTitleText = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_game_name"));
					finishText=GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_download_finish_tip"));
					failText=GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_download_fail_tip"));
				}catch(Exception e){
					e.printStackTrace();
					notifyTitleText = "\u7ec1\u70ba\u6d09\u6e1a\u72b1\u8346";
					finishText="\u6d93\u5b2d\u6d47\u7039\u5c7e\u579a,\u9410\u7470\u56ae\u7039\u590e\ue5ca\u9286\ufffd";
					failText="\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6\u951b\u5c83\ue1ec\u95b2\u5d86\u67ca\u5bee\ufffd\u60ce\u7039\u3221\u57db\u7ed4\ue21e\u5678\u7487\u66ea\u7d12";
				}
				// DOWNLOAD_COMPLETE returns after its own stopSelf. DOWNLOAD_FAIL breaks out and
				// reaches the stopSelf after the switch.
				switch (msg.what) {
				case DOWNLOAD_COMPLETE:
					//点击安装PendingIntent
					Uri uri = Uri.fromFile(updateFile);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					// Replaces the tap action so the finished notification opens the package
					// installer for the downloaded file.
					updatePendingIntent = PendingIntent.getActivity(AppUpdateService.this, 0, installIntent, 0);

					updateNotification.defaults = Notification.DEFAULT_SOUND;//铃声提醒
					@SuppressWarnings("deprecation")
					Notification finishNotify = new Notification.Builder(AppUpdateService.this)
				     .setAutoCancel(true)
				     .setContentTitle(notifyTitleText)
				     .setContentText(finishText)
				     .setContentIntent(updatePendingIntent)
				     .setSmallIcon(R.drawable.ic_launcher)
				     .setWhen(System.currentTimeMillis())
				     .build();
	 				updateNotificationManager.notify(0,finishNotify);
	  				//广播的方式
					try{
						Intent intentupdate = new Intent();
	  					intentupdate.setAction("android.intent.action.UPDATE_RECEIVER");
						// Receivers get the downloaded file's Uri in the "urifile" extra.
						intentupdate.putExtra("urifile", uri);
						intentupdate.putExtra("flag",DOWNLOAD_COMPLETE);// 下载完成
						sendBroadcast(intentupdate);
					}catch(Exception e){
						
					}
					FlurryManager.LogEvent("EVENT_APPUPDATESERVICE_HANDLEMESSAGE_DOWNLOAD_COMPLETE");
					//停止服务
					stopSelf();
					return;
				case DOWNLOAD_FAIL:
					//下载失败
					@SuppressWarnings("deprecation")
					Notification failNotify = new Notification.Builder(AppUpdateService.this)
				     .setAutoCancel(true)
				     .setContentTitle(notifyTitleText)
				     .setContentText(failText)
				     .setContentIntent(updatePendingIntent)
				     .setSmallIcon(R.drawable.ic_launcher)
				     .setWhen(System.currentTimeMillis())
				     .build();
					updateNotificationManager.notify(0,failNotify);
					//广播的方式
					
					try{
					Intent intentupdate = new Intent();
						intentupdate.setAction("android.intent.action.UPDATE_RECEIVER");  
						intentupdate.putExtra("flag",DOWNLOAD_FAIL);//下载异常了
						FlurryManager.LogEvent("EVENT_APPUPDATESERVICE_HANDLEMESSAGE_DOWNLOAD_FAIL");
						sendBroadcast(intentupdate);
					}catch(Exception e){
						
					}
					break;
				default:break;
				}
				//停止服务
				stopSelf();
			}
		};
		/**
		 * A single Message is obtained when the runnable is constructed and sent at most once.
		 * run() sets its what code before sending it.
		 */
		Message message = updateHandler.obtainMessage();
		
		@Override
		public void run(){
			// The outcome defaults to complete and is changed only in the catch.
			message.what = DOWNLOAD_COMPLETE;
			long downloadTotal = 0;
			try{
				if(!updateDir.exists()){
					updateDir.mkdirs();
				}
				if(!updateFile.exists()){
					updateFile.createNewFile();
				}
				// Reads the static address left by the latest AppUpdateManager check.
				downloadTotal = downloadUpdateFile(AppUpdateManager.m_APKURL,updateFile);
				// If zero bytes were written, no message is sent, so neither the final
				// notification nor stopSelf happens.
				if(downloadTotal>0){
					updateHandler.sendMessage(message);
				}
			}catch(Exception e){
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}
}
