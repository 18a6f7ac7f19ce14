/*
 * Runs the launch-time resource update screen. It copies bundled "artres" assets into a writable
 * data directory, runs the native resource updater on a looper thread, and shows its progress,
 * version texts and prompts on the UI thread. Native and worker code report through static Notify*
 * methods that wrap values in Messages for two handlers: m_UpdateHandler on the UI thread, and the
 * update thread's m_UpdateEngineThreadHandler for download callbacks. The update starts only after
 * a throwaway GL surface reports its extension string. The activity hands over to the game only
 * once both logo videos are done and the native end message has arrived.
 */
package com.dorrolin.shihun.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolin.shihun.game.AndroidSystemInfo;
import com.dorrolin.shihun.game.Cocos2dxVideoView;
import com.dorrolin.shihun.game.FlurryManager;
import com.dorrolin.shihun.game.GameApp;
import com.dorrolin.shihun.game.GameJNILib;
import com.dorrolin.shihun.game.GameThread;
import com.dorrolin.shihun.game.JniProxy;
import com.dorrolin.shihun.game.NativeCrashManager;
import com.dorrolin.shihun.game.R;
import com.dorrolin.shihun.game.SystemUIUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Most state is static, so the handler, progress bar, properties and cached paths are shared with
 * native callbacks and static helpers. Each onCreate overwrites them, and a later instance
 * replaces an earlier one's handler and views.
 */
public class UpdateEngineActivity extends Activity {
	public static final String TAG = "UpdateEngine";
	/**
	 * 6 matches the platform's ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE; onCreate requests
	 * it only on API level 9 (ANDROID_BUILD_GINGERBREAD) or newer.
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	private AlertDialog m_AlertDialog = null;
	private TextView m_UpdateInfo;
	private ImageView m_Image;
	private TextView m_Percent;
	private TextView m_CurVer;
	private TextView m_NewVer;
	/**
	 * Static so setUpdateProgressBar can reach the bar without an instance; each onCreate replaces
	 * it with the bar from the newly inflated layout.
	 */
	private static ProgressBar m_ProgressBar;
	/**
	 * Denominator of CopyAssetsWithoutVersion's progress. CountAssetsWithoutVersion must fill it
	 * first: with it still at 0 the float division gives Infinity, and the int cast turns that
	 * into Integer.MAX_VALUE.
	 */
	private int m_FilesCount = 0;
	/**
	 * Incremented once per file that CopyAssetsWithoutVersion copies, and never reset within an
	 * instance.
	 */
	private int m_CopyCount = 0;
	private static String m_PackageName;
	private UpdateProgressReciever m_Receiver;
	/**
	 * The current update thread; the static NotifyDownload* methods post to its handler.
	 * StartUpdate replaces it on every attempt, and checkVersion sets its interrupt flag when a
	 * newer app version exists.
	 */
	public static UpdateThread m_UpdateThread;
	public static UpdateThread m_DownLoadThread;
	/**
	 * Shared key/value store, created lazily by DownloadOneFileByAsyn. It holds download base URLs
	 * keyed by file name, maintainUrl, packageType, updateNoticeUrl and the
	 * serverstatusBin/serverstatusMd5 outcomes, and several methods write it to serverinfo.ini.
	 */
	public static Properties mProperties;
	
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	/**
	 * Progress animator started by NotifyStep(from, to, seconds); a new call sets the previous
	 * one's end value to -1 before replacing it.
	 */
	public static ProRunnable s_ProThread = null;
	
	/**
	 * Created in onCreate on the UI thread. Every Notify* method that updates the screen posts
	 * here, so none of them may run before onCreate has built it.
	 */
	private static Handler m_UpdateHandler;
	private static Random rand = new Random();
	/**
	 * Codes 1 to 11 and 15 are handled by m_UpdateHandler on the UI thread; codes 12 to 14 go to
	 * the update thread's handler and drive AsynFileDownloader.
	 */
	public static final int UPDATE_ENGINE_NOTIFY_MSG = 1;
	public static final int UPDATE_ENGINE_NOTIFY_START = 2;
	public static final int UPDATE_ENGINE_NOTIFY_END = 3;
	public static final int UPDATE_ENGINE_NOTIFY_STEP = 4;
	public static final int UPDATE_ENGINE_NOTIFY_LOCALVERSION = 5;
	public static final int UPDATE_ENGINE_NOTIFY_LATESTVERSION = 6;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE = 7;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADEND = 8;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE = 9;
	public static final int UPDATE_ENGINE_NOTIFY_FAIL = 10;
	public static final int UPDATE_ENGINE_NOTIFY_GOT_GLINFO = 11;
	public static final int ASYNC_DOWNLOAD_SUC = 12;
	public static final int ASYNC_DOWNLOAD_FAILED = 13;
	public static final int ASYNC_DOWNLOAD_NOTIFYSIZE = 14;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2 = 15;
	public static final int ASYNC_DOWNLOAD_URL_SUC = 16;
	public static final int ASYNC_DOWNLOAD_URL_FAILED = 17;
	private FrameLayout mVideoContainer;
	private Button mVideoSkip;
	private Cocos2dxVideoView mVideoView;
	private RelativeLayout mVideoskipback;
	/**
	 * Exists only until the GL info message; that handler removes it from the layout and sets it
	 * back to null.
	 */
	private GLSurfaceView mGlView = null;
	/**
	 * Three gates for updateEngineRunEnd: only when the native end message has arrived and both
	 * logo videos are marked played does the activity finish into the game.
	 */
	private boolean mUpdateEnd = false;
	private boolean mVideologoplayed = false;
	private boolean mVideologoshortplayed = false;

	private static int Res100Height = 960;
	private static int Res100Width = 640;
	private static int Res70Height = 800;
	private static int Res70Width = 480;
	/**
	 * Overwritten by GetResolution with the real display size in pixels; the initial values are
	 * only defaults.
	 */
	private static int m_ResScreenHeight = 960;
	private static int m_ResScreenWidth = 480;
	private static String m_ResType = "70";
	private static String m_ChipsetName = "common";
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, ChipsetUnit> ChipsetInfo = new HashMap<>();

	public static Properties getmProperties() {
		return mProperties;
	}
	/**
	 * Forwards the finished file name to the update thread, whose handler calls
	 * AsynFileDownloader.OnDownloadSuc unless interrupt is set. m_UpdateThread and its handler
	 * must already exist, so this may run only after asset copying has finished on that thread.
	 */
	public static void NotifyDownloadSuc(String file) {
		Message message = new Message();
		message.obj = file;
		message.what = ASYNC_DOWNLOAD_SUC;
		m_UpdateThread.m_UpdateEngineThreadHandler.sendMessage(message);
	}
	
	/**
	 * Same route as NotifyDownloadSuc, ending in AsynFileDownloader.OnDownloadFailed.
	 */
	public static void NotifyDownloadFailed(String file) {
		Message message = new Message();
		message.obj = file;
		message.what = ASYNC_DOWNLOAD_FAILED;
		m_UpdateThread.m_UpdateEngineThreadHandler.sendMessage(message);
	}
	

	/**
	 * Dispatches a finished URL download by file name. The server-status pair runs in sequence: a
	 * finished serverstatus.bin records "true", saves the properties, stops the downloader and
	 * starts serverstatus.md5. A finished md5 records "true" and sets the game thread's URL status
	 * to 1. Title, notice and image results are passed to native code.
	 */
	public static void NotifyUrlDownloadSuc(String infoString, int index) {
		if (infoString == "serverstatus.bin") {
			mProperties.put("serverstatusBin", "true");
			Utils.saveConfig(getAssetsOutDir()+"/artres/serverinfo.ini",mProperties);
			AsynFileDownloader.DownLoadShutDown();
			DownloadOneFileByAsyn("", "downloadUrl", "serverstatus.md5", "serverlist");
		}
		else if(infoString == "serverstatus.md5"){
			mProperties.put("serverstatusMd5", "true");
			Utils.saveConfig(getAssetsOutDir()+"/artres/serverinfo.ini",mProperties);
			GameThread.setmDownLoadURLStatus(1);
			AsynFileDownloader.DownLoadShutDown();
		}
		else if(infoString.contains("titles.md5"))
		{
			AsynFileDownloader.DownLoadShutDown();
			// The native callback is queued onto the game thread through GameApp.mView rather than
			// called directly here.
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.OnDownloadURLSuc("titleMd5",1);
				}
			});
		}
		else if(infoString.contains("titles.xml"))
		{
			AsynFileDownloader.DownLoadShutDown();
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.OnDownloadURLSuc("titleXml",1);
				}
			});	
		}
		else if(infoString.contains("notice_")&&infoString.contains(""))
		{
			mNoticeMd5_Index = 1;
			String[] ns = infoString.split("_");
			if (ns.length > 1) {
				String[] vals = ns[1].split("");
				if (vals.length > 0) {
					mNoticeMd5_Index = Integer.valueOf(vals[0]);
				}
			}
			AsynFileDownloader.DownLoadShutDown();
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.OnDownloadURLSuc("noticeMd5",mNoticeMd5_Index);
					mNoticeMd5_Index = 1;
				}
			});
		}
		else if(infoString.contains("notice_")&&infoString.contains(".xml"))
		{
			// The index is parsed from the name. For example, "notice_3.xml" splits on "_" into
			// "notice" and "3.xml", then on ".xml" into "3", giving 3. A name without "_" keeps 1,
			// and a non-numeric part throws NumberFormatException.
			mNoticeXml_Index = 1;
			String[] ns = infoString.split("_");
			if (ns.length > 1) {
				String[] vals = ns[1].split(".xml");
				if (vals.length > 0) {
					mNoticeXml_Index = Integer.valueOf(vals[0]);
				}
			}			
			AsynFileDownloader.DownLoadShutDown();
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					// The index sits in a static field, so the runnable reports whatever value is
					// there when the game thread runs it, then resets the field to 1.
					GameJNILib.OnDownloadURLSuc("noticeXml",mNoticeXml_Index);
					mNoticeXml_Index = 1;
				}
			});	
		}
		else if(index > 0)
		{
			AsynFileDownloader.DownLoadShutDown();
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.OnDownloadURLSuc("noticeImage",AsynFileDownloader.m_Index);
					AsynFileDownloader.m_Index = 0;
				}
			});
		}
		else if(infoString.contains("maintain"))
		{
			
		}
	}
	
	/**
	 * Returns "" rather than null for a key never stored.
	 */
	public static String GetUrlDownloadStatus(String key)
	{
		String status = (String) mProperties.get(key);
		if(status == null)
			status = "";
		return status;
	}
	
	/**
	 * Blocking fetch of serverstatus.bin on the caller's thread, with 5-second connect and read
	 * timeouts. The base URL is the one stored under the "serverstatus.bin" key. mProperties is
	 * read before the try, so it must already exist or a NullPointerException escapes.
	 */
	public static java.lang.Boolean ServerUrlDownloadStatus() {
		
		HttpURLConnection httpConnection = null;
		String downloadUrl = (String) mProperties.get("serverstatus.bin");
		try {
			URL url = new URL(downloadUrl + "/serverstatus.bin");
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("Content-Type",
					"application/octet-stream");
			httpConnection.setConnectTimeout(5000);
			httpConnection.setReadTimeout(5000);
			httpConnection.getResponseCode();

			// The status code is grouped by hundreds: 404 / 100 = 4 and 503 / 100 = 5 return
			// false, while a 302 gives 3 and goes on to read the body.
			if ((httpConnection.getResponseCode() / 100) == 4
					|| (httpConnection.getResponseCode() / 100) == 5) {
				return false;
			}

			InputStream is = httpConnection.getInputStream();
			// 输入流写到本地，以字节的方式写到文件
			String outputDir = getAssetsOutDir() + "/artres/";
			File statusFile = new File(
					outputDir + "serverlist/serverstatus.bin");
			// The serverlist directory is not created here. If it is missing, createNewFile throws
			// IOException and the method returns false; DownloadOneFileByAsyn with target
			// "serverlist" creates that directory.
			if (!statusFile.exists()) {
				statusFile.createNewFile();
			}
			// The false append flag overwrites any earlier copy. Streams are not closed on an
			// exception, but the connection is always disconnected in finally.
			FileOutputStream os = new FileOutputStream(statusFile, false);
			int readByte = 0;
			byte[] bytes = new byte[4096];
			while ((readByte = is.read(bytes)) > 0) {
				os.write(bytes, 0, readByte);
			}
			is.close();
			os.close();

			return true;
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}
	
	/**
	 * Pushes the stored maintenance, server and notice URLs to native code, each only if present.
	 * It then returns true only when both serverstatusBin and serverstatusMd5 exist and neither is
	 * the "false" constant stored by NotifyUrlDownloadFailed. Returns false when mProperties was
	 * never created.
	 */
	public static java.lang.Boolean GetStatus() {
		if (mProperties == null)
			return false;
		
		String urlBin = (String) mProperties.get("serverstatus.bin");
		
		String BinStatus = (String) mProperties.get("serverstatusBin");
		String Md5Status = (String) mProperties.get("serverstatusMd5");
		String  maintainlUrl =(String) mProperties.get("maintainUrl");
		String  updateUrl = (String) mProperties.get("updateNoticeUrl");
		if(null != maintainlUrl)
		{
			GameJNILib.SetMainTainUrl(maintainlUrl);
		}
		if(null != urlBin)
		{
			GameJNILib.SetDownLoadServerUrl(urlBin);
		}
		if(null != updateUrl)
		{
			GameJNILib.SetUpdateNoticeUrl(updateUrl);
		}
		if(null != BinStatus && "false" != BinStatus)
		{
			if(null != Md5Status && "false" != Md5Status)
			{
				return true;
			}
			else
			{	
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Replays the stored outcomes to native code: each status that is the "true" constant is
	 * reported as success, and anything else, including a missing entry, as failure. Both
	 * callbacks are always made once mProperties exists.
	 */
	public static void loadStatus()
	{
		if (mProperties == null)
			return;
		
		String BinStatus = (String) mProperties.get("serverstatusBin");
		String Md5Status = (String) mProperties.get("serverstatusMd5");
		if(null != BinStatus && "true" == BinStatus)
		{
			GameJNILib.OnDownloadURLSuc("serverstatusBin",0);
		}
		else
		{
			GameJNILib.OnDownloadURLFailed("serverstatusBin",0);
		}
		if(null != Md5Status && "true" == Md5Status)
		{
			GameJNILib.OnDownloadURLSuc("serverstatusMd5",0);
		}
		else
		{
			GameJNILib.OnDownloadURLFailed("serverstatusMd5",0);
		}
	}
	
	/**
	 * Mirrors NotifyUrlDownloadSuc with the OnDownloadURLFailed callbacks. A failed
	 * serverstatus.bin still records "false" and starts the md5 download, so the pair always runs
	 * to its second step. A failed md5 sets the URL status to 2, against 1 for success.
	 */
	public static void NotifyUrlDownloadFailed(String infoString, int index) {
		if (infoString == "serverstatus.bin") {
			mProperties.put("serverstatusBin", "false");
			Utils.saveConfig(getAssetsOutDir()+"/artres/serverinfo.ini",mProperties);
			DownloadOneFileByAsyn("", "downloadUrl", "serverstatus.md5", "serverlist");
			
		}else if(infoString == "serverstatus.md5"){
			mProperties.put("serverstatusMd5", "false");
			Utils.saveConfig(getAssetsOutDir()+"/artres/serverinfo.ini",mProperties);
			GameThread.setmDownLoadURLStatus(2);
			AsynFileDownloader.DownLoadShutDown();
		}
		
		else if(infoString.contains("titles.md5"))
		{
			AsynFileDownloader.DownLoadShutDown();
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.OnDownloadURLFailed("titleMd5",1);
				}
			});
		}
		else if(infoString.contains("titles.xml"))
		{
			AsynFileDownloader.DownLoadShutDown();
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.OnDownloadURLFailed("titleXml",1);
				}
			});
		}
		else if(infoString.contains("notice_")&&infoString.contains(""))
		{
			mNoticeMd5_Index = 1;
			String[] ns = infoString.split("_");
			if (ns.length > 1) {
				String[] vals = ns[1].split("");
				if (vals.length > 0) {
					mNoticeMd5_Index = Integer.valueOf(vals[0]);
				}
			}
			AsynFileDownloader.DownLoadShutDown();
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.OnDownloadURLFailed("noticeMd5",mNoticeMd5_Index);
					mNoticeMd5_Index = 1;
				}
			});
		}
		else if(infoString.contains("notice_")&&infoString.contains(".xml"))
		{
			// Same name parsing as the success path: "notice_5.xml" yields index 5.
			mNoticeXml_Index = 1;
			String[] ns = infoString.split("_");
			if (ns.length > 1) {
				String[] vals = ns[1].split(".xml");
				if (vals.length > 0) {
					mNoticeXml_Index = Integer.valueOf(vals[0]);
				}
			}
			AsynFileDownloader.DownLoadShutDown();
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.OnDownloadURLFailed("noticeXml",mNoticeXml_Index);
					mNoticeXml_Index = 1;
				}
			});
		}
		else if(index > 0)
		{
			AsynFileDownloader.DownLoadShutDown();
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.OnDownloadURLFailed("noticeImage",AsynFileDownloader.m_Index);
					AsynFileDownloader.m_Index = 0;
				}
			});
		}
		else if(infoString.contains("maintain"))
		{
			
		}
	}
	
	/**
	 * Percent goes in arg1 and the file name in obj; the update thread's handler passes both to
	 * AsynFileDownloader.OnDownloadSizeChanged.
	 */
	public static void NotifyDownloadSize(int percent, String file) {
		Message message = new Message();
		message.obj = file;
		message.arg1 = percent;
		message.what = ASYNC_DOWNLOAD_NOTIFYSIZE;
		m_UpdateThread.m_UpdateEngineThreadHandler.sendMessage(message);
	}
	
	static {
		System.loadLibrary("updateengine");
	}

	/**
	 * Called by UpdateThread.run after asset copying, on that thread, which is why the thread
	 * prepares a Looper first.
	 */
	public native static void nativeStartResourceUpdate();
	/**
	 * Resumes the native update after the user confirms a large-download prompt.
	 */
	public native static void nativeContinueResourceUpdate();
	/**
	 * Reads the resource version recorded in an on-disk directory; needToCopyNewRes compares it
	 * with the packaged version.
	 */
	private native static int getDocResVersion(String path);
	private native static int nativemountArtresTest(String path);
	/**
	 * Written on the GL thread by NullRender and read by GetSupportedTextureType; it stays null
	 * until the throwaway surface has been created.
	 */
	private static String m_strGlExtensions = null;
	public static final int TFORMAT_COMMON = 1;
	public static final int TFORMAT_PVR = 2;
	public static final int TFORMAT_ATC = 3;
	public static final int TFORMAT_DXT = 4;
	/**
	 * Shared between a notice callback and its queued runnable, which resets the value to 1 after
	 * reporting it.
	 */
	public static int mNoticeXml_Index = 1;
	public static int mNoticeMd5_Index = 1;
	
	/**
	 * Set by checkVersion when a newer app version exists. After that, updateEngineRunEnd no
	 * longer finishes the activity, and the first large-download prompt is skipped.
	 */
	public static boolean cantChangeActivity = false;
	/**
	 * Substrings searched for in the GL_EXTENSIONS string, in the order PVR, ATC, DXT.
	 */
	public static final String PVR_MAGIC = "GL_IMG_texture_compression_pvrtc";
	public static final String ATC_MAGIC = "GL_AMD_compressed_ATC_texture";
	public static final String DXT_MAGIC = "GL_NV_texture_compression_s3tc";
	public static final boolean UPDATEENGINE_ENABLED = true;
	public static final boolean UPDATEENGINE_COPYGAMESO = true;
	/**
	 * Cleared by onCreate and set by copyGameSo, even when no library file was found to copy.
	 */
	public static boolean HasCopiedSo = false;
    /**
     * Computed on first use and then reused for the life of the process, so later changes to
     * storage state are not seen.
     */
    private static String m_AssetsDir = null;
    private static String m_ApkDir = null;
	private static String m_obbDir = null;
    /**
     * Returns the installed package's sourceDir, cached after the first call. A package-manager
     * lookup failure becomes a RuntimeException, which is not caught here.
     */
    public static String getApkDir() {
        if (m_ApkDir != null)
            return m_ApkDir;
        final String PACKAGE_NAME = GameApp.getApp().getApplication()
                .getPackageName();
        final PackageManager pm = GameApp.getApp().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(PACKAGE_NAME, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        m_ApkDir = ai.sourceDir;
        return m_ApkDir;
    }

    /**
     * Prefers the app's external files directory plus "/gamedata". Otherwise it uses a resource
     * prefix plus m_PackageName plus "/assets", so that fallback needs onCreate to have set
     * m_PackageName first. The first result is cached.
     */
    public static String getAssetsOutDir() {
        if (m_AssetsDir != null)
            return m_AssetsDir;
         if(null != GameApp.getApp().getExternalFilesDir(null))
         {
        	 Log.d("getAssetsOutDir",GameApp.getApp().getExternalFilesDir(null)+"/gamedata");
        	 m_AssetsDir = GameApp.getApp().getExternalFilesDir(null)+"/gamedata";
         }
         else
         {
        	Log.d("getAssetsOutDir",GameApp.getApp().getString(R.string._data_data_) + m_PackageName + "/assets"); 
			m_AssetsDir = GameApp.getApp().getString(R.string._data_data_)
                    + m_PackageName + "/assets";
         }
        return m_AssetsDir;
    }
    
    /**
     * Scans the package's directory under Android/obb for expansion files whose names start with
     * "main" or "patch" and meet the suffix test. Matching absolute paths are joined with "#" in
     * listing order, for example "/x/main.a#/x/patch.a". A missing or unreadable directory gives
     * "", which is cached like any other result.
     */
    public static String getExpansionFilePath() {
      	 Log.e(TAG,"getExpansionFilePath111111111111111");
    	
    	if (m_obbDir != null)
            return m_obbDir;
    	
    	final String PACKAGE_NAME = GameApp.getApp().getApplication()
                .getPackageName();
    	String obbRootPath = Environment
    			  .getExternalStorageDirectory().toString() + "/Android/obb/"
    			  + PACKAGE_NAME;
    	File expansionFileRoot = new File(obbRootPath );
    	if (!expansionFileRoot.exists())
    	{
    		m_obbDir ="" ;
    	}
    	else
    	{
	    	File[] expansionFiles = expansionFileRoot.listFiles();
	    	if (expansionFiles == null)
	    	{
	    		m_obbDir ="" ;
	    		Log.e(TAG,"getExpansionFilePath files Is Null");
	    	}
	    	else
	    	{
	    		m_obbDir = "";
	    		// Each listed name is logged as an analytics event before being tested, matching
	    		// or not.
	    		for(File f : expansionFiles)
	    		{
	    			String fName = f.getName();
	    			FlurryManager.LogEvent("ObbFileName:"+ fName);
	    			if(fName.startsWith("main") && fName.endsWith(PACKAGE_NAME+""))
	    			{
	    				if(m_obbDir.equals(""))
	    				{
	    					m_obbDir = f.getAbsolutePath();
	    				}
	    				else
	    				{
	    					m_obbDir = m_obbDir+"#"+f.getAbsolutePath();
	    				}
			      		Log.e(TAG,"getExpansionFilePath"+f.getAbsolutePath());
	    			}
	    			if(fName.startsWith("patch") && fName.endsWith(PACKAGE_NAME+""))
	    			{
	    				if(m_obbDir.equals(""))
	    				{
	    					m_obbDir = f.getAbsolutePath();
	    				}
	    				else
	    				{
	    					m_obbDir = m_obbDir+"#"+f.getAbsolutePath();
	    				}
				      	 Log.e(TAG,"getExpansionFilePath"+f.getAbsolutePath());
	    			}
	    		}
	    	}
    	}
    	return m_obbDir;
    }

    /**
     * Same prefix resource as the getAssetsOutDir fallback, plus m_PackageName, so it also depends
     * on onCreate having run.
     */
    public static String getAppPrivateDir() {
        return GameApp.getApp().getString(R.string._data_data_) + m_PackageName;
    }

    /**
     * Picks one texture format from the GL extension string. PVR wins over ATC, and ATC over DXT,
     * when several are present. A missing or empty string, meaning the GL surface has not reported
     * yet, gives TFORMAT_COMMON.
     */
    private static int GetSupportedTextureType() {
        int textureType;
        if (m_strGlExtensions == null || m_strGlExtensions.length() == 0) {
            Log.d(TAG, "error: glextensions is not inited");
            textureType = TFORMAT_COMMON;
            return textureType;
        }
        int pos;
        pos = m_strGlExtensions.indexOf(PVR_MAGIC);
        if (pos >= 0) {
            textureType = TFORMAT_PVR;
        } else {
            pos = m_strGlExtensions.indexOf(ATC_MAGIC);
            if (pos >= 0) {
                textureType = TFORMAT_ATC;
            } else {
                pos = m_strGlExtensions.indexOf(DXT_MAGIC);
                if (pos >= 0) {
                    textureType = TFORMAT_DXT;
                } else {
                    textureType = TFORMAT_COMMON;
                }
            }
        }
        return textureType;
    }

    /**
     * Copies one asset, fromDir/fileName, to toPath/fileName, deleting any existing target first
     * and creating missing parent directories. Errors are logged and not rethrown, so callers
     * carry on with the next file.
     */
    private void copyAssetsFile(String fileName, String fromDir, String toPath) {
        OutputStream myOutput = null;
        InputStream myInput = null;
        try {
            File fileTarget = new File(toPath + "/" + fileName);
            if (fileTarget.exists())
                fileTarget.delete();

            myInput = getResources().getAssets()
                    .open(fromDir + "/" + fileName);
            Log.d(TAG, "copy file " + fileName);
            boolean created;
            if (fileTarget.isDirectory()) {
                created = fileTarget.mkdirs();
                Log.d(TAG, "CopyAssetsWithoutVersion:copyFile: "
                        + fileTarget.getPath());
            } else {
                File parentDir = fileTarget.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                created = fileTarget.createNewFile();
                myOutput = new FileOutputStream(fileTarget, true);
                byte[] buffer = new byte[1024];
                int length = myInput.read(buffer);
                while (length > 0) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
                myInput.close();
                myOutput.close();
            }
            // created is false when createNewFile reports the file already existed, and this only
            // logs it; the copy has already run by then.
            if (!created) {
                Log.d(TAG, "May be there is some error when copyAssetsFile");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The exact-class check skips IOException subclasses. Only a plain IOException whose
            // text contains "No space left on device" shows the toast and logs the analytics
            // event.
            Class errorClass = e.getClass();
            if (IOException.class == errorClass) {
                String error = e.toString();
                int index = error.indexOf("No space left on device");
                if (index != -1) {
                    String toastString;
                    // If the localized tip cannot be loaded, the built-in fallback text is shown
                    // instead.
                    try {
                        toastString = GameApp.getApp().getString(
								GameApp.getApp().
								getUpdateResourceId("R.string.no_space_tip"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        toastString = "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\ufffd";
                    }
                    Toast.makeText(GameApp.getApp(), toastString,
                            Toast.LENGTH_LONG).show();
                    FlurryManager
                            .LogEventException(
                                    "EVENT_NO_SPACE_LEFT_ON_DEVICE", e);
                }
            }
        } finally {
            try {
                if (myInput != null)
                    myInput.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                if (myOutput != null)
                    myOutput.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parses an XML asset and returns its root element's integer "version" attribute, or -1 on
     * read or parse errors. A non-numeric attribute throws NumberFormatException, which is not
     * caught here.
     */
    private int getAppResVersion(String fromPath) {
        int version = -1;
        InputStream myInput = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();

            DocumentBuilder builder = factory.newDocumentBuilder();
            myInput = GameApp.getApp().getResources().getAssets()
                    .open(fromPath);
            Element root = builder.parse(myInput).getDocumentElement();
            String versionText = root.getAttribute("version");
            version = Integer.parseInt(versionText);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            try {
                if (myInput != null)
                    myInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * True only when the packaged version is valid (at least 0) and strictly newer than the
     * on-disk one. For example, packaged 12 against on-disk 11 copies; 12 against 12 does not; and
     * a packaged -1 never copies.
     */
    private boolean needToCopyNewRes(String fromPath, String toPath) {
        
        int appResVersion = getAppResVersion(fromPath);
        int sdResVersion = getDocResVersion(toPath);
        if ((appResVersion >= 0) && (appResVersion > sdResVersion)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the asset artres/<versionConfig> as XML. It copies maintainUrl, packageType and
     * updateNoticeUrl from its root into mProperties, then stores the attribute named by
     * urlAttribute under fileName. It saves the properties, creates <assets dir>/<targetDir> and
     * asks AsynFileDownloader to fetch <url>/<fileName> into it. The outcome arrives later through
     * NotifyUrlDownloadSuc or NotifyUrlDownloadFailed.
     */
    public static void DownloadOneFileByAsyn(String versionConfig, String urlAttribute, String fileName, String targetDir) {
        final String fromDir = "artres/" + versionConfig;
        InputStream myInput = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
			DocumentBuilder builder = factory.newDocumentBuilder();
			myInput = GameApp.getApp().getResources().getAssets().open(fromDir);
			Element root = builder.parse(myInput).getDocumentElement();
			String downloadUrl = root.getAttribute(urlAttribute);
			
			String maintainUrl = root.getAttribute("maintainUrl");
			if (maintainUrl != null) {
				if (mProperties == null) {
					mProperties = new Properties();
				}
				mProperties.put("maintainUrl", maintainUrl);
			}
			
			String packageType = root.getAttribute("packageType");
			if (packageType != null) {
				if (mProperties == null) {
					mProperties = new Properties();
				}
				mProperties.put("packageType", packageType);
			}
			
			String updateNoticeUrl = root.getAttribute("updateNoticeUrl");
			if (updateNoticeUrl != null) {
				if (mProperties == null) {
					mProperties = new Properties();
				}
				mProperties.put("updateNoticeUrl", updateNoticeUrl);
			}
			
			if (downloadUrl != null) {
				final String artresDir = getAssetsOutDir() + "/";
				final String dstDir = artresDir + targetDir;
				File serverDir = new File(dstDir);
				if (!serverDir.exists())
					serverDir.mkdirs();
				if (mProperties == null) {
					mProperties = new Properties();
				}
				mProperties.put(fileName, downloadUrl);
				// This save goes to serverinfo.ini directly under the assets dir, while the status
				// callbacks save to artres/serverinfo.ini.
				Utils.saveConfig(getAssetsOutDir() + "/serverinfo.ini", mProperties);
				// The base URL stored under fileName above is what ServerUrlDownloadStatus later
				// reads back under the "serverstatus.bin" key.
				AsynFileDownloader.StartDownloadUrl(downloadUrl + "/" + fileName, dstDir, fileName, 5000, 0);

			}

		}
        catch (IOException e)
        {
			e.printStackTrace();
		}
        catch (SAXException e)
        {
			e.printStackTrace();
		}
        catch (ParserConfigurationException e)
        {
			e.printStackTrace();
		}
        finally
        {
            try
            {
                if (myInput != null)
                    myInput.close();
            }
            catch (IOException e)
            {
				e.printStackTrace();
			}
        }
    }
    
	private ImageView m_LodingImage;
	
	/**
	 * Copies a file byte for byte to dstSo, replacing any existing target. The destination
	 * directory is rebuilt from every path segment but the last: "/data/x/lib/libgame.so" gives
	 * "/data/x/lib/", created if missing. IO errors are only logged.
	 */
	public static void copyLib(String srcSo, String dstSo) {
		NativeCrashManager.SDXLLog("copyLib " + srcSo + "," + dstSo);
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			String[] parts = dstSo.split("/");
			String dstDir = "";
			for(int i=0;i<parts.length-1;++i)
			{
				dstDir += parts[i] + "/";
			}
			File fileDir = new File(dstDir);
			if(!fileDir.exists())
				fileDir.mkdirs();
			
			
			File inFile = new File(srcSo);
			File fileTarget = new File(dstSo);
			if (fileTarget.exists())
				fileTarget.delete();
			fileTarget.createNewFile();
			myInput = new FileInputStream(inFile);
			myOutput = new FileOutputStream(fileTarget);
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}
			myInput.close();
			myOutput.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (myInput != null)
					myInput.close();
				if (myOutput != null)
					myOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies the game library from the updated assets tree into the app's private directory, using
	 * names and sub-paths taken from string resources. Nothing is copied when the source file is
	 * absent, yet HasCopiedSo is still set.
	 */
	private static void copyGameSo() {
        String soName = "lib" + GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.gameso_name")) + "";
        String soResPath = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.gameso_res_path"));
        String srcSo = getAssetsOutDir() + soResPath + soName;
        File srcFile = new File(srcSo);
        if (srcFile.exists()) {
            FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_COPY_LIBGAMESO", true);
           String privateDir = GameApp.getApp().getString(
					GameApp.getApp().getUpdateResourceId("R.string.gameso_private_path"));
           String dstSo = getAppPrivateDir() + privateDir + soName;
           copyLib(srcSo,dstSo);
        }
        HasCopiedSo = true;
    }

	/**
	 * Passes the text to NativeCrashManager.uploadUpdateErrorLog.
	 */
	public static void UploadErrorFiles(String info)
	{
		NativeCrashManager.uploadUpdateErrorLog(info);
	}
	private void unZipFile(String fileName, String ouputDir)
	{
	}	
	public static boolean unZipFileToTargetDir(String source,String tar){
		return false;
	}



	/**
	 * Returns true when AppUpdateManager reports a newer app version. In that case it blocks the
	 * hand-over to the game, flags the update thread to drop download messages, stops the
	 * downloader, and shows a non-cancelable dialog on the UI thread. Otherwise it deletes any
	 * previously downloaded package file and returns false. StartUpdate runs it on its own thread.
	 */
	public boolean checkVersion()
	{
        FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_CHECKVERSION");
		if ( AppUpdateManager.hasNewVersion(this) )
		{
			UpdateEngineActivity.cantChangeActivity = true;
			// Failures here, such as m_UpdateThread not yet being set, are logged and do not stop
			// the dialog.
			try
			{
			  m_UpdateThread.interrupt = true;
			  AsynFileDownloader.ShutDown();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			UpdateEngineActivity.this.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_CHECKVERSION_HASNEWVERSION_SHOWALERT",true);
					String dialogMsg;
					String dialogTitle;
					String dialogConfirm;
					String dialogCancel;
					String dialogExit;
					
							AlertDialog.Builder builder = new AlertDialog.Builder(Utils.currentActivity); 
							
							try
							{
								if(AndroidSystemInfo.getCurNetWorkType() == "WIFI")
								{
									dialogMsg = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_update_immediate"));
								}
								else
								{
								  dialogMsg = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_update_immediate_not_wifi"));
								}
								dialogTitle = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_software_update"));
								dialogConfirm = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_update"));
								dialogCancel = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_exit_update"));
								dialogExit = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_exit"));
								
							}
							catch(Exception e)
							{
								e.printStackTrace();
								dialogTitle = "";
								dialogMsg = "";
								dialogConfirm = "";
								dialogCancel = "";
								dialogExit = "";
							}
							
							// The "wone" platform gets only an exit button, with the exit-update
							// string as its message. Other platforms get exit plus an update
							// button that starts AppUpdateService.
							if(JniProxy.getPlatformID().equals("wone"))
							{
							  builder.setTitle(dialogTitle);
							  builder.setMessage(dialogCancel);
							  builder.setPositiveButton(dialogExit, new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						            	FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_CHECKVERSION_HASNEWVERSION_DOWNLOAD",true);
						                AsynFileDownloader.ShutDown();
						                JniProxy.release();
						                GameApp.getApp().finish();
						                System.exit(0);
						            }
						        });
							}
							else
							{
							  builder.setTitle(dialogTitle); 
							  builder.setMessage(dialogMsg);
						      builder.setNegativeButton(dialogExit, new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						                AsynFileDownloader.ShutDown();
						                JniProxy.release();
						                GameApp.getApp().finish();
						                System.exit(0);
						            }
						        });
							  builder.setPositiveButton(dialogConfirm, new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int which) {
							        FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_CHECKVERSION_HASNEWVERSION_DOWNLOAD",true);
									Intent intent = new Intent(Utils.currentActivity,AppUpdateService.class);
							        UpdateEngineActivity.this.startService(intent);
								  }
							  });
							}
							
							builder.setCancelable(false);
							try
							{
							  m_AlertDialog = builder.create();
							  m_AlertDialog.show();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
					}
				});
			return true;
		}
		else
		{
			FlurryManager.LogEvent("EVENT_UPDATEACTIVITY_CHECKVERSION_NO_NEW");
			String name = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.local_apkName"));
			String state = Environment.getExternalStorageState();
		    File file = null;
			// The stale package is looked for in the same download directory name, under external
			// storage when mounted and otherwise under the app's files dir.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
	    		File dir = new File(Environment.getExternalStorageDirectory(),
	    				AppUpdateManager.m_DownloadDir);
	    		file = new File(dir.getPath(), name);
			}else
			{
	    	    File dir = new File(getFilesDir(), AppUpdateManager.m_DownloadDir);
	    	    file = new File(dir.getPath(), name);
			}
			if (file.exists()) {
				file.delete();
			}
			FlurryManager.LogEvent("EVENT_UPDATEACTIVITY_CHECKVERSION_NO_NEW2");
			return false;

		}		
	}
    
	/**
	 * Returns the real display width in pixels as text, measured through JniProxy.currentActivity;
	 * an exception leaves the result empty.
	 */
	public static String getScreenWidthInfo()
	{
		String sWidth = "";
		DisplayMetrics metrics = new DisplayMetrics();
		try
		{
			JniProxy.currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			sWidth += metrics.widthPixels;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sWidth;
	}
	
	/**
	 * Height counterpart of getScreenWidthInfo, with the same failure behaviour.
	 */
	public static String getScreenHeightInfo()
	{
		String sHeight = "";
		DisplayMetrics metrics = new DisplayMetrics();
		try
		{
			JniProxy.currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			sHeight += metrics.heightPixels;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return sHeight;
	}
	
	/**
	 * Parses the two strings into the static resolution fields; parseInt throws if either
	 * measurement failed.
	 */
	private static void GetResolution()
	{
			m_ResScreenHeight = Integer.parseInt(getScreenHeightInfo());
			m_ResScreenWidth = Integer.parseInt(getScreenWidthInfo());
	}	
	
	/**
	 * The resource value 0 disables selection. Otherwise selection is needed unless
	 * artres/updatetype has "haveselected" equal to "yes". A missing file or key means it is still
	 * needed, and a non-numeric resource value throws NumberFormatException.
	 */
	public static boolean needToSelectUpdateUrl()
	{
		String needSelect = GameApp.getApp()
				.getString(GameApp.getApp().
						getUpdateResourceId("R.string.update_need_select"));
		int nNeed = Integer.parseInt(needSelect);
		if (nNeed == 0)
			return false;
		else
		{
			Properties p = Utils.loadConfig(getAssetsOutDir() + "/artres/updatetype");
			if(p != null)
			{
    			String selected = (String) p.get("haveselected");
    			if (selected != null)
    			{
    				return selected.equals("yes")?false:true;
    			}
			}
			return true;
		}
	}
	
	/**
	 * Writes a fresh Properties holding only haveselected=yes to artres/updatetype.
	 */
	public static void saveHaveSelectUpdateUrl()
	{
		Properties p = new Properties();
		p.put("haveselected", "yes");
		Utils.saveConfig(getAssetsOutDir() + "/artres/updatetype",p);
	}
	
	/**
	 * No expansion file found means nothing to copy. Otherwise a copy is needed unless
	 * artres/updatetype records haveCopyObb=yes. The path string is logged as an analytics event
	 * first.
	 */
	public static boolean needToCopyObbFile()
	{
		String fileName = getExpansionFilePath();
		String tip = "" + fileName;
		FlurryManager.LogEvent(tip);
		if(fileName.equals(""))
		{
			return false;
		}
		else
		{
			Properties p = Utils.loadConfig(getAssetsOutDir() + "/artres/updatetype");
			if(p != null)
			{
    			String copied = (String) p.get("haveCopyObb");
    			if (copied != null)
    			{
    				return copied.equals("yes")?false:true;
    			}
			}
			return true;
		}
	}
	
	/**
	 * Writes both flags, so recording the expansion-file copy also marks the update URL as
	 * selected for needToSelectUpdateUrl.
	 */
	public static void saveHaveCopyObbFile()
	{
		Properties p = new Properties();
		p.put("haveCopyObb", "yes");
		p.put("haveselected", "yes");
		Utils.saveConfig(getAssetsOutDir() + "/artres/updatetype",p);
	}	
	
	/**
	 * Starts from the update_select_url string resource. If artres/updateselect.json holds a
	 * non-empty JSON array, the "updateurl" of its first object replaces that default. A missing
	 * file, bad JSON or missing key keeps the resource value.
	 */
	public static String getResourceSelectUrl()
	{
		String result = "";
		
		result = GameApp.getApp()
				.getString(GameApp.getApp().
						getUpdateResourceId("R.string.update_select_url"));
		try
		{		
				File file = new File(getAssetsOutDir()+"/artres/updateselect.json");
				FileInputStream inputStream = new FileInputStream(file);
				InputStreamReader reader = new InputStreamReader(inputStream, "");
				int ch = 0;
				StringBuffer sb = new StringBuffer();
				while ((ch = reader.read()) != -1) 
				{
				   sb.append((char) ch);
				}
				String json = sb.toString();
				JSONArray array = new JSONArray(json);
				if(array.length() > 0)
				{
					JSONObject entry = array.getJSONObject(0);
					try
					{
					   result = entry.getString("updateurl");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				inputStream.close();
			} 
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return result;
	}
	
	/**
	 * Returns the update_default_select_url string resource as is.
	 */
	public static String getResourceUpdateUrl()
	{
		String result = "";
		result = GameApp.getApp()
				.getString(GameApp.getApp().
						getUpdateResourceId("R.string.update_default_select_url"));
		return result;
	}	
	
	/**
	 * Picks a random loading picture weighted by a cumulative bound array. With bounds {3, 5, 9},
	 * total is 9, and a draw of 4 first falls under 5 at i = 1, giving loadingback2.jpg. The image
	 * is then scaled to the display. For a 1600x900 image on a 1280x800 screen, ratio 1.78 > 1.6,
	 * so the height becomes 1280 / 1.78, about 720, giving 1280x720.
	 */
	private Bitmap getBackImage() {
		Bitmap bitmap = null;
		int[] bounds = getResources().getIntArray(GameApp.getApp().getUpdateResourceId("R.array.backimage"));
		int total = bounds[bounds.length - 1];
		Random rand = new Random();
		int index = rand.nextInt(total);
		Log.d(TAG, "getBackImage " + index);
		int fileIndex = 0;
		String fileName = null;
		for (int i = 0; i < bounds.length; i++) {
			if (index < bounds[i]) {
				fileIndex = i + 1;
				fileName = "loadingback" + String.valueOf(fileIndex) + ".jpg";
				break;
			}
		}

		try {
			// Only reached when no bound exceeds the draw, which cannot happen while the last
			// bound is the total; the fixed name is a fallback.
			if (fileName == null) {
				fileName = "loadingback2.jpg";
			}
			Log.d("getBackImage", "getBackImage try1");
			InputStream is = getAssets().open(fileName);
			Log.d("getBackImage", "getBackImage try2");
			bitmap = BitmapFactory.decodeStream(is);
			Log.d("getBackImage", "getBackImage try3");
			float ratio = (float) bitmap.getWidth() / bitmap.getHeight();

			DisplayMetrics dm = new DisplayMetrics();
			UpdateEngineActivity.this.getWindowManager().getDefaultDisplay()
					.getRealMetrics(dm);
			float width = dm.widthPixels;
			float height = dm.heightPixels;
			// fit the image inside the screen keeping its aspect ratio
			if (ratio > width / height) {
				height = width / ratio;
			} else {
				width = height * ratio;
			}
			return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
		} catch (IOException e1) {
			Log.d("getBackImage", "getBackImage IOException");
			e1.printStackTrace();
			Log.d("getBackImage", "getBackImage null");
			return null;
		}
	}
	
	/**
	 * Dismisses any dialog still showing and unregisters the receiver from onCreate; unregistering
	 * needs that registration to have happened.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_AlertDialog != null) {
			m_AlertDialog.dismiss();
		}
        unregisterReceiver(m_Receiver);
        FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_ONDESTROY");
	}

	/**
	 * Hides the video view and pauses the launch music while in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null) {
			mVideoView.setVisibility(View.INVISIBLE);
		}
		GameApp.getLaunchBGMp3().pauseBackgroundMusic();
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_ONPAUSE");
	}

	/**
	 * Leaving the screen before the update has ended finishes this activity. Unless an app package
	 * download has succeeded, it also finishes the game activity and ends the process.
	 */
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop called");
		FlurryManager.LogEvent("EVENT_GAMEAPP_ONSTOP", true);
		super.onStop();
		if (!GameApp.getApp().m_hasUpdateEnded) {
			finish();
			if (!GameApp.getApp().m_hasDownLoadApkSuc) {
				GameApp.getApp().finish();
				System.exit(0);
			}
		}
	}

	/**
	 * Music resumes only when no video is on screen, since playVideo pauses it and the video end
	 * path restores it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null) {
			mVideoView.setVisibility(View.VISIBLE);
		}
		else
		{
			GameApp.getLaunchBGMp3().resumeBackgroundMusic();
		}
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_ONRESUME");
	}

	/**
	 * Posts an absolute progress value; the UI handler shows it as "<n>%" and sets the bar to it.
	 */
	static void NotifyStep(int progress) {
		Message message = new Message();
		message.arg1 = progress;
		message.what = UPDATE_ENGINE_NOTIFY_STEP;
		m_UpdateHandler.sendMessage(message);
	}
	
	/**
	 * Equal from and to post that value at once and drop the running animator. Otherwise a new
	 * ProRunnable on its own thread moves from from to to over seconds, after the previous one's
	 * end value is set to -1.
	 */
	public static void NotifyStep(int from, int to, int seconds) {
		if (from == to) {
			NotifyStep(from);
			if (s_ProThread != null) {
				s_ProThread.setEpro(-1);
				s_ProThread = null;
			}
			return;
		}
		if (s_ProThread != null) {
			s_ProThread.setEpro(-1);
		}
		s_ProThread = new ProRunnable();
		s_ProThread.setSpro(from);
		s_ProThread.setEpro(to);
		s_ProThread.setSec(seconds);
		new Thread(s_ProThread).start();
	}
	
	/**
	 * Puts a status text on the info line through the UI handler.
	 */
	private static void NotifyMsg(String msg) {
		Log.d(TAG, "NotifyMsg  " + msg);
		Message message = new Message();
		message.obj = msg;
		message.what = UPDATE_ENGINE_NOTIFY_MSG;
		m_UpdateHandler.sendMessage(message);
	}

	private static void NotifyStart(String msg) {
		Message message = new Message();
		message.obj = msg;
		message.what = UPDATE_ENGINE_NOTIFY_START;
		m_UpdateHandler.sendMessage(message);
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_START");
	}

	/**
	 * Marks the native update as finished; the UI handler sets mUpdateEnd and tries the hand-over.
	 */
	private static void NotifyEnd() {
		Message message = new Message();
		message.what = UPDATE_ENGINE_NOTIFY_END;
		m_UpdateHandler.sendMessage(message);
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_END");
	}

	/**
	 * Triggers the failure dialog, whose retry button calls StartUpdate again.
	 */
	private static void NotifyFail() {
		Message message = new Message();
		message.what = UPDATE_ENGINE_NOTIFY_FAIL;
		m_UpdateHandler.sendMessage(message);
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_FAIL");
	}
	
	/**
	 * Runs the hand-over only when the update has ended and both videos are marked played. The
	 * video callbacks and the end message each call it, so whichever comes last triggers it. It
	 * copies the game library and, unless a new app version blocked it, returns result code
	 * 99999999 with an intent for the game's class, then finishes without a transition animation.
	 */
	private void updateEngineRunEnd()
	{
		if(mVideologoshortplayed && mVideologoplayed && mUpdateEnd)
		{
			copyGameSo();
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_END_3");
			if (!UpdateEngineActivity.cantChangeActivity) {
				Intent intent = new Intent(this, GameApp.getApp().getClass());
				setResult(99999999, intent); // set a result flag
				// The game activity becomes Utils.currentActivity before finish, so later dialogs
				// built on Utils.currentActivity use it.
				Utils.currentActivity = GameApp.getApp();
				finish();
				overridePendingTransition(0, 0);
				FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_END_4");
			}
		}
	}
	private static void NotifyLocalVersion(String version) {
		Message message = new Message();
		message.obj = version;
		message.what = UPDATE_ENGINE_NOTIFY_LOCALVERSION;
		m_UpdateHandler.sendMessage(message);

		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("LocalVersion", version);
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_LOCALVERSION",
				eventParams);
	}

	/**
	 * Besides showing the version, it passes it to SystemUIUtil.SetLastestResVersion and logs it
	 * with the analytics event.
	 */
	private static void NotifyLatestVersion(String version) {
		Message message = new Message();
		message.obj = version;
		message.what = UPDATE_ENGINE_NOTIFY_LATESTVERSION;
		m_UpdateHandler.sendMessage(message);
		SystemUIUtil.SetLastestResVersion(version);
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("LatestVersion", version);
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_LATESTVERSION",
				eventParams);
	}
	
	/**
	 * Maps the download's 0 to 100 into the bar's upper range with integer arithmetic: 20 + 50 * 4
	 * / 5 = 20 + 40 = 60, and 100 gives 100. It touches the bar directly, so it must run on the UI
	 * thread.
	 */
	public static void setUpdateProgressBar(int newProgress)
	{
		int showPro = 20 + newProgress * 4/5;
		m_ProgressBar.setProgress(showPro);
	}

	// 下载文件的回调
	public static void NotifyDownLoadSize(String msg) {

		Message message = new Message();
		message.obj = msg;
		message.what = UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE;
		m_UpdateHandler.sendMessage(message);
	}

	/**
	 * Only logged by the UI handler; the progress display is not changed.
	 */
	private static void NotifyDownloadEnd() {
		Message message = new Message();
		message.what = UPDATE_ENGINE_NOTIFY_DOWNLOADEND;
		m_UpdateHandler.sendMessage(message);
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
	}

	// 提醒下载大的文件
	private static void NotifyDownLoadSizeTooLarge(String msg, int flag) {

		// Flag 1 gives the plain large-download prompt and flag 2 the threshold-based one; any
		// other flag posts nothing.
		if (flag==1) {
			Message message = new Message();
			message.obj = msg;
			message.what = UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE;
			m_UpdateHandler.sendMessage(message);
		}else if (flag==2) {
			Message message = new Message();
			message.obj = msg;
			message.what = UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2;
			m_UpdateHandler.sendMessage(message);
		}
	}

	// 判断文件夹是否存在
	public static boolean IsDirectoryExisting(String dirName) {
		File d = new File(dirName);
		return d.exists();
	}

	// 创建给定名称文件夹
	public static void CreateDir(String dirName) {
		File d = new File(dirName);
		if (!d.exists()) {
			d.mkdirs();
		}
	}

	// 删除给定名称文件夹
	public static void RemoveDir(String dirName) {
		final File file = new File(dirName);
		if (file.exists()) {
			DeleteRecuresive(file);
		}
	}

	// 删除子文件
	private static void DeleteRecuresive(final File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			String[] subFileNames = fileOrDirectory.list();
			for(String fileName : subFileNames)
			{
				File child = new File(fileOrDirectory,fileName);
				if(child.isDirectory())
				{
					DeleteRecuresive(child);
				}
				else
				{
					File deleteTag = new File(child.getAbsolutePath()+System.currentTimeMillis());
					child.renameTo(deleteTag);
					deleteTag.delete();
				}
			}
			File deleteTag = new File(fileOrDirectory.getAbsolutePath()+System.currentTimeMillis());
			fileOrDirectory.renameTo(deleteTag);
			deleteTag.delete();
		} else {
			File deleteTag = new File(fileOrDirectory.getAbsolutePath()+System.currentTimeMillis());
			fileOrDirectory.renameTo(deleteTag);
			deleteTag.delete();
		}
	}
	
	/**
	 * Hashes the file in 1 KB chunks and returns the digest as lowercase hex, padded to at least
	 * 32 digits so leading zero bytes are kept. A missing path, a directory or any exception gives
	 * "".
	 */
	public static String GetFileMD5(String fileName)
	{
		File file = new File(fileName);
        if (!file.exists() || !file.isFile()) {
            return "";
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
	}
	
	/**
	 * True only when the file's hash exactly equals the first line of md5FileName; readLine drops
	 * the line ending, and the comparison is case-sensitive. A missing or unhashable data file, a
	 * missing hash file or an empty first line gives false, and both values are written to the
	 * update log.
	 */
	public static boolean CheckMD5(String fileName,String md5FileName) 
	{		
		String fileMd5 = GetFileMD5(fileName);
		if (fileMd5.equals(""))
			return false;
		boolean result = false;
		
		File md5File = new File(md5FileName);
        if (md5File.exists() && md5File.isFile()) 
        {  
        	try{
        		FileInputStream input = new FileInputStream(md5File);
        		InputStreamReader inputStreamReader = new InputStreamReader(input);
        		BufferedReader reader = new BufferedReader(inputStreamReader);        		
				String line = reader.readLine();
				reader.close();

				NativeCrashManager.SDXLLog("hash = " + fileMd5 + " ,hash2 = " + line);
				if(line != null && !fileMd5.equals("") && !line.equals("") && fileMd5.equals(line))
				{
					NativeCrashManager.SDXLLog("hash equal");
					result = true;
				}
				else
				{
					NativeCrashManager.SDXLLog("hash not equal");
					NativeCrashManager.SDXLLog(String.valueOf(fileMd5.equals(line)));
				}
				return result;
				
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        		return false;
        	}
        }
        else
        	return false;
	}	

	/**
	 * Renderer for the throwaway GL view. onSurfaceCreated runs on the GL thread, so it stores the
	 * extension string in a static and posts a message instead of touching views; that message is
	 * what starts the update.
	 */
	private class NullRender implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			m_strGlExtensions = gl.glGetString(GL10.GL_EXTENSIONS);
			m_UpdateHandler.sendEmptyMessage(UPDATE_ENGINE_NOTIFY_GOT_GLINFO);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}
	}

	/**
	 * Looper thread for one update attempt. It copies assets, builds its handler for download
	 * callbacks, runs the native update and then loops, so queued callbacks keep arriving until
	 * its looper is quit.
	 */
	public class UpdateThread extends Thread {
		/**
		 * Set by checkVersion; once true, the handler drops all three download message kinds.
		 */
		public boolean interrupt = false;
		public Handler m_UpdateEngineThreadHandler = null;

		public UpdateThread() {
		}

		@Override
		public void run() {
		
			// The Looper must exist before the Handler below is created, because that Handler
			// binds to the current thread's looper.
			Looper.prepare();
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_COPY_ASSETS_START",true);
			unzipAndCopyAssetsTo();
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_COPY_ASSETS_FINISH",true);
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATETHREADRUN_COPYASSETSSTART",true);
			// The handler is built only after asset copying has finished, so NotifyDownload* calls
			// made before that point find it null.
			m_UpdateEngineThreadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ASYNC_DOWNLOAD_SUC:
						if (interrupt)
							return;
						AsynFileDownloader.OnDownloadSuc((String) msg.obj);
						break;
					case ASYNC_DOWNLOAD_FAILED:
						if (interrupt)
							return;
						AsynFileDownloader.OnDownloadFailed((String) msg.obj);
						break;
					case ASYNC_DOWNLOAD_NOTIFYSIZE:
						if (interrupt)
							return;
						AsynFileDownloader.OnDownloadSizeChanged(msg.arg1,
								(String) msg.obj);
						break;
					default:
						break;
					}
				}
			};
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_NATIVE_STARTRESOURCEUPDATE",true);
			nativeStartResourceUpdate();
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_NATIVE_ENDRESOURCEUPDATE",true);
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATETHREADRUN_COPYASSETSEND",true);
			// Blocks until the looper is quit, as StartUpdate does before a retry.
			Looper.loop();
		}
	}

	/**
	 * Plays whichever logo video is still pending, logoshort.mp4 first and then logo.mp4, full
	 * screen at the real display size, or 800x600 if that cannot be read. When both are already
	 * marked played it goes straight to updateEngineRunEnd. Any error marks both played so the
	 * hand-over is not blocked forever.
	 */
	private void playVideo() {
		FlurryManager.LogEvent("UpdateEngineActivity_PrepareVideo");
		Properties p = Utils.loadConfig(getAssetsOutDir() + "/cgsetting");
		String played = null;
		if (p != null)
		{
			played = (String) p.get("played");
			if(played == null)
				played = "no";
		}
		String platformid = JniProxy.getPlatformID();
		if(mVideologoshortplayed && mVideologoplayed)
		{
			FlurryManager.LogEvent("UpdateEngineActivity_NoVideo");
			mVideologoshortplayed = true;
			mVideologoplayed = true;
			updateEngineRunEnd();
			return;
		}
		
		FlurryManager.LogEvent("UpdateEngineActivity_PlayVideo");
		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			int w = 800;
			int h = 600;
			try
			{
				getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
				w = metrics.widthPixels;
				h = metrics.heightPixels;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
			}

			// A playback error removes the view and marks both videos played, skipping any
			// remaining logo, then tries the hand-over.
			MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					try {
						mVideoView.stop();
						mVideoContainer.removeView(mVideoView);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mVideoView = null;
					mVideologoshortplayed = true;
					mVideologoplayed = true;
					updateEngineRunEnd();
					Log.d(TAG, "CG Play Error");
					return true;
				}
			};

			mVideoView = new Cocos2dxVideoView(this, 1);		
			if(!mVideologoshortplayed)
			{
				mVideoView.setVideoFileName("logoshort.mp4");
			}
			else if(!mVideologoplayed)
			{
				mVideoView.setVideoFileName("logo.mp4");
			}
		    
		    mVideoView.setVideoRect(0, 0, w, h);
		    mVideoView.setFullScreenEnabled(true, w, h);
		    mVideoView.setKeepRatio(true);
		    mVideoView.setCanPause(false);
		    mVideoView.setCanSeekPlay(false);
		    mVideoView.setOnErrorListener(errorListener);
		    
		    ViewCallBack videoListener = new ViewCallBack();
		    mVideoView.setOnCompletionListener(videoListener);
		    mVideoContainer.setBackgroundColor(Color.parseColor(""));
		    mVideoContainer.addView(mVideoView);
		    mVideoContainer.setVisibility(View.VISIBLE);
		    GameApp.getLaunchBGMp3().pauseBackgroundMusic();
		    mVideoView.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mVideologoshortplayed = true;
		    mVideologoplayed = true;
		    updateEngineRunEnd();
		}
	}

	/**
	 * On completion it waits 500 ms on a new thread, then runs onVideoPlayEnd on the UI thread. A
	 * touch shows the skip panel, but only once the short logo has been played.
	 */
	private class ViewCallBack implements Cocos2dxVideoView.OnVideoEventListener
    {
        @Override
        public void onVideoEvent(int tag, int event)
        {
        	if(event == Cocos2dxVideoView.EVENT_COMPLETED)
			{	
        		new Thread(){
					public void run() {
						try {
							TimeUnit.MILLISECONDS.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						GameApp.getApp().runOnUiThread(new Runnable(){
				    		@Override
							public void run() {
				    			onVideoPlayEnd();
							}
				    	});
					}
				}.start();
			}
        	else if(event == Cocos2dxVideoView.EVENT_TOUCHED)
        	{
        		if(mVideologoshortplayed)
        		{
        		   mVideoskipback.setVisibility(View.VISIBLE);
        		}
        	}
        }
    }

	/**
	 * Used on update failure: marks both videos played so the hand-over gate no longer waits, and
	 * removes a playing video and its skip panel, resuming the music.
	 */
	public void stopVideo()
	{
		mVideologoshortplayed = true;
		mVideologoplayed = true;
		if(mVideoView != null)
		{
	    	mVideoView.stop();
			mVideoContainer.removeView(mVideoView);
			mVideoContainer.setVisibility(View.INVISIBLE);
			mVideoView = null;
			mVideoskipback.setVisibility(View.GONE);
			GameApp.getLaunchBGMp3().resumeBackgroundMusic();
		}
	}
	
	/**
	 * Advances the logo sequence; the skip buttons call it too. If the short logo was pending and
	 * the long one has not played, it marks the short one done and starts logo.mp4. Otherwise both
	 * are marked played, the music resumes and the hand-over is tried. When cgsetting says
	 * played=yes, the first call ends the sequence directly.
	 */
	public void onVideoPlayEnd()
	{
		FlurryManager.LogEvent("UpdateEngineActivity_VideoPlayEnd");
		mVideoContainer.removeView(mVideoView);
		mVideoContainer.setVisibility(View.INVISIBLE);
		mVideoView = null;
		mVideoskipback.setVisibility(View.GONE);
		if(!mVideologoshortplayed)
		{
			mVideologoshortplayed = true;
		    if(!mVideologoplayed)
		    {
		    	playVideo();
		    	return;
		    }
		}
		
		if(!mVideologoplayed)
		{
			mVideologoplayed = true;
		}
		
		GameApp.getLaunchBGMp3().resumeBackgroundMusic();
		updateEngineRunEnd();
	}

    /**
     * Refreshes the on-disk artres tree from the APK assets when it is missing, has no
     * version.meta, or is older than the packaged one. A refresh wipes the tree and the private
     * game-library directory, recreates the four subdirectories, then copies videos, share images,
     * sound banks and XML, the top-level config files and the server list. Progress steps 0, 25,
     * 50, 75, 100 and 125 are posted along the way.
     */
    public void unzipAndCopyAssetsTo(){
        final String fromDir = "artres";
        String outputDir = getAssetsOutDir() + "/artres";
        final String version = "version.meta";
        String outputVersion = outputDir + "/" + version;

        File outputFile = new File(outputDir);

        boolean needCopy;

        try {
            if (outputFile.exists()) {
                if (new File(outputVersion).exists()
                        && !needToCopyNewRes("artres/version.meta", outputDir)) {
                    needCopy = false;
                } else {
                    needCopy = true;
                }
            } else {
                outputFile.mkdirs();
                needCopy = true;
            }

            File jsonServerlist = new File(outputDir + "/jsonserverlist");
            File shareImage = new File(outputDir + "/shareimage");
            File sound = new File(outputDir + "/sound");
            File videoingame = new File(outputDir + "/videoingame");
            // The four subdirectories are created on every run, even when nothing needs copying;
            // mkdir on an existing directory just returns false.
            jsonServerlist.mkdir();
            shareImage.mkdir();
            sound.mkdir();
            videoingame.mkdir();

        } catch (Exception e) {
            FlurryManager.LogEventException("EVENT_UPDATEENGINEACTIVITY_COPY_ASSETS_CHECKNEEDCOPY_EXCEPTION",e);
            e.printStackTrace();
            return;
        }

        if (needCopy) {
            FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UNZIPANDCOPYASSETSTO_START",true);
            if (outputFile.exists()) {
                RemoveDir(outputFile.getPath());
                // Removing the private library directory makes copyGameSo place a fresh library
                // from the new tree at hand-over.
                RemoveDir(getAppPrivateDir() + GameApp.getApp().getString(
        				GameApp.getApp().
        				getUpdateResourceId("R.string.gameso_private_path")));
                outputFile.mkdirs();
                File jsonServerlist = new File(outputDir + "/jsonserverlist");
                File shareImage = new File(outputDir + "/shareimage");
                File sound = new File(outputDir + "/sound");
                File videoingame = new File(outputDir + "/videoingame");
                jsonServerlist.mkdir();
                shareImage.mkdir();
                sound.mkdir();
                videoingame.mkdir();
            }

            try {
                AssetManager assetManager = getResources().getAssets();
                String videofile[] = assetManager.list(fromDir + "/videoingame");
                if (videofile != null) {
                    for (String name : videofile) {
                        if (name.contains("")) {
                            copyAssetsFile(name, fromDir + "/videoingame",
                                    outputDir + "/videoingame");
                        }
                    }
                }
                String shareimagefile[] = assetManager.list(fromDir + "/shareimage");
                if (shareimagefile != null) {
                    for (String name : shareimagefile) {
                        copyAssetsFile(name, fromDir + "/shareimage",
                                outputDir + "/shareimage");
                    }
                }

                NotifyStep(0);
                String soundfile[] = assetManager.list(fromDir + "/sound");
                if (videofile != null) {
                    for (String name : soundfile) {
                        if (name.contains(".bank")
                                || name.contains(".xml")) {
                            copyAssetsFile(name, fromDir + "/sound",
                                    outputDir + "/sound");
                        }
                    }
                }
                NotifyStep(25);
                copyAssetsFile("game.project", fromDir, outputDir);
                NotifyStep(50);
                copyAssetsFile("engine.xml", fromDir, outputDir);
                NotifyStep(75);
                copyAssetsFile("lordlog.cfg", fromDir, outputDir);
                NotifyStep(100);
                // version.meta is copied after the other top-level files; needToCopyNewRes checks
                // this file on the next launch.
                copyAssetsFile(version, fromDir, outputDir);
                NotifyStep(125);
                String jsonfile[] = assetManager.list(fromDir + "/jsonserverlist");
                if (videofile != null) {
                    for (String name : jsonfile) {
                        if (name.contains("")) {
                            copyAssetsFile(name, fromDir + "/jsonserverlist",
                                    outputDir + "/jsonserverlist");
                        }
                    }
                }

            } catch (Exception e) {
                FlurryManager.LogEvent("EVENT_COPYASSETSFILE_FAIL");
                e.printStackTrace();
            }
        }
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UNZIPANDCOPYASSETSTO_END");
    }
    
    /**
     * Adds up the entry counts of eleven asset listings under fromDir, then subtracts 11 from the
     * total. An IOException returns early and leaves whatever was summed so far.
     */
    private void CountAssetsWithoutVersion(String fromDir) {
        AssetManager assetManager = getResources().getAssets();
        try {
            String files[] = null;
            files = assetManager.list(fromDir);
            m_FilesCount += files.length;
            files = assetManager.list(fromDir + "/artres");
            m_FilesCount += files.length;
            files = assetManager.list(fromDir + "/artres/cfg");
            m_FilesCount += files.length;
            files = assetManager.list(fromDir + "/artres/cfg/movie");
            m_FilesCount += files.length;
            files = assetManager.list(fromDir + "/artres/fonts");
            m_FilesCount += files.length;
            files = assetManager.list(fromDir + "/artres/lib");
            m_FilesCount += files.length;
            files = assetManager.list(fromDir + "/artres/sound");
            m_FilesCount += files.length;
            files = assetManager.list(fromDir + "/artres/sound/monster");
            m_FilesCount += files.length;
            files = assetManager.list(fromDir + "/artres/sound/music");
            m_FilesCount += files.length;
            files = assetManager.list(fromDir + "/artres/sound/skill");
            m_FilesCount += files.length;
            files = assetManager.list(fromDir + "/artres/sound/ui");
            m_FilesCount += files.length;
            m_FilesCount -= 11;
        } catch (IOException e) {
            return;
        }
    }
    
    /**
     * Recursively copies an asset tree to toDir, skipping names containing ".version.meta". toDir
     * must end with "/", because child paths are built by appending names directly. An entry whose
     * listing is non-empty is treated as a directory. After each file, progress is copied / total
     * * 85, so 34 of 170 gives 17. Per-file errors are logged and the loop continues.
     */
    private void CopyAssetsWithoutVersion(String fromDir, String toDir) {
        String tmpDir = (new File(Environment.getExternalStorageDirectory(),
                m_PackageName + "cache")).getPath();

        // Clears <external storage>/<package>cache before copying.
        RemoveDir(tmpDir);

        String[] names = null;
        try {
            names = getResources().getAssets().list(fromDir);
        } catch (IOException e) {
            return;
        }
        File file = new File(toDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        for (int i = 0; i < names.length; i++) {
            try {
                String fileName = names[i];
                if (fileName.contains(".version.meta")) {
                    continue;
                }
                // An empty fromDir means the asset root, so names are used as they are rather than
                // prefixed with "/".
                if (fromDir.length() == 0) {
                    if (getResources().getAssets().list(names[i]).length != 0) {
                        CopyAssetsWithoutVersion(names[i], toDir + names[i]
                                + "/");
                        continue;
                    }
                } else {
                    if (getResources().getAssets()
                            .list(fromDir + "/" + names[i]).length != 0) {
                        CopyAssetsWithoutVersion(fromDir + "/" + names[i],
                                toDir + names[i] + "/");
                        continue;
                    }
                }
                String outName = fileName;
                if (fileName.contains("")) {
                    outName = fileName.substring(0, fileName.indexOf("."))
                            + "";
                }
                if (fileName.contains("")) {
                    outName = fileName.substring(0, fileName.indexOf("."))
                            + "";
                }
                File fout = new File(file, outName);
                if (fout.exists()) {
                    fout.delete();
                }
                InputStream in;

                if (fromDir.length() == 0) {
                    in = getAssets().open(names[i]);
                } else {
                    in = getAssets().open(fromDir + "/" + names[i]);
                }

                Log.d(TAG, "copy file " + names[i]);
                OutputStream out = new FileOutputStream(fout, true);

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                m_CopyCount++;
                int progress = (int) ((float) m_CopyCount / m_FilesCount * 85);
                NotifyStep(progress);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a single asset whose name contains ".version.meta" to the exact path toPath,
     * replacing any existing file; other names return without doing anything.
     */
    private void CopyAssetsVersion(String fileName, String toPath) {
        String fromDir = "";
        try {
            if (fileName.contains(".version.meta") == false) {
                return;
            }
            File fileTarget = new File(toPath);
            if (fileTarget.exists())
                fileTarget.delete();

            InputStream myInput = getAssets().open(fromDir + fileName);
            Log.d(TAG, "copy file " + fileName);
            OutputStream myOutput = new FileOutputStream(fileTarget, true);

            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);// 将buffer全部写入输出流
                length = myInput.read(buffer);
            }
            myInput.close();
            myOutput.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
    	if (JniProxy.usePlatformExit)
    	{
    		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_SHOWEXITSCREEN_TRUE");
    		JniProxy.showExitScreen();
    	}
    	else
    	{
    		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_SHOWEXITSCREEN_FALSE");
	    	// Without a platform exit screen, it asks for confirmation; yes stops the downloader,
	    	// ends the analytics session and exits the process, and no only closes the dialog.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(UpdateEngineActivity.this);
	        builder.setMessage(GameApp.getApp().getUpdateResourceId("R.string.exittip"));
	        builder.setPositiveButton(GameApp.getApp().getUpdateResourceId("R.string.exityes"), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                AsynFileDownloader.ShutDown();
	                FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_ONBACKPRESSED");
	                FlurryManager.EndSession(GameApp.getApp());
	                JniProxy.release();
	                GameApp.getApp().finish();
	                System.exit(0);
	            }
	        });
	        builder.setNegativeButton(GameApp.getApp().getUpdateResourceId("R.string.exitno"), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
	        builder.setCancelable(true);
	        m_AlertDialog = builder.create();
	        m_AlertDialog.show();
    	}
    }
	
	/**
	 * Sets up the update screen. It sets landscape, full-screen and keep-screen-on flags, inflates
	 * the layout through GameApp's resource lookup, and sizes the progress bar. It adds the
	 * throwaway GL view whose surface callback starts the update, registers the progress receiver
	 * and builds the UI message handler. Finally it reads the played flag and starts the logo
	 * videos, so videos and update run side by side.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Utils.currentActivity = UpdateEngineActivity.this;
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_ONCREATE");
			UpdateEngineActivity.HasCopiedSo = false;
			JniProxy.currentActivity = this;
			if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
				setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			
			getWindow().setFlags(
	    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// requestWindowFeature has to come before setContentView, or the platform throws an
			// AndroidRuntimeException.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(5894);

			setContentView(GameApp.getApp().getUpdateResourceId("R.layout.updateengine"));
			m_ProgressBar = ((ProgressBar) findViewById(GameApp.getApp()
					.getUpdateResourceId("R.id.progressBar")));			
			mVideoContainer = (FrameLayout) findViewById(GameApp.getApp().getUpdateResourceId("R.id.videoContainer"));
			LinearLayout linearLayout = (LinearLayout)findViewById(GameApp.getApp().getUpdateResourceId("R.id.linearLayout1"));
			
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			// in landscape, limit the content to a 1.78 aspect ratio and center it
			if (width > height)
			{
			    // Example: 2400x1080 gives a ratio of 2.22, at least 1.78, so the width becomes
			    // (int)(1080 * 1.78) = 1922, the X offset is (2400 - 1922) * 0.5 = 239, and the
			    // bar is 1537 by 43 pixels. A height of 0 uses 720 so the ratio is not a division
			    // by zero.
			    float hh = height;
			    if(height == 0 )
			    {
			    	hh = 720;
			    }
			    float ratio =  width * 1.0f /  hh;
			    float maxRatio = 1.78f;
			    if(ratio >= 1.78)
			    {
				    width = (int)(hh * maxRatio);
				    linearLayout.setX((metrics.widthPixels - width) * 0.5f);
			    }
				m_ProgressBar.getLayoutParams().width = (int)(width * 0.8f);
				m_ProgressBar.getLayoutParams().height = (int)(hh * 0.04f);
			}
		    
			LinearLayout layout = (LinearLayout) findViewById(GameApp.getApp().getUpdateResourceId("R.id.linearLayout2"));
			if (layout == null)
			{
				Log.d(TAG, "error: find layout node");
			}
			mVideoskipback = (RelativeLayout) findViewById(GameApp.getApp().getUpdateResourceId("R.id.relativeLayout3"));
			mVideoskipback.setVisibility(View.GONE);
			mVideoskipback.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onVideoPlayEnd();
				}
			});
			
			mVideoSkip = (Button) findViewById(GameApp.getApp().getUpdateResourceId(""));
			mVideoSkip.setVisibility(View.VISIBLE);
			mVideoSkip.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onVideoPlayEnd();
				}
			});

			mGlView = new GLSurfaceView(this);
			mGlView.setEGLContextClientVersion(2);
			mGlView.setRenderer(new NullRender());
			layout.addView(mGlView);

			// m_PackageName is set only here, so the getAssetsOutDir fallback and getAppPrivateDir
			// depend on onCreate having run first.
			m_PackageName = this.getPackageName();
			m_Receiver = new UpdateProgressReciever();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.UPDATE_RECEIVER");
	        registerReceiver(m_Receiver, filter);
			m_UpdateInfo = (TextView) findViewById(GameApp.getApp()
					.getUpdateResourceId("R.id.textViewInfo"));
			m_Percent = (TextView) findViewById(GameApp.getApp()
					.getUpdateResourceId("R.id.textViewPercent"));
			m_CurVer = (TextView) findViewById(GameApp.getApp()
					.getUpdateResourceId("R.id.textViewCurVer"));
			m_NewVer = (TextView) findViewById(GameApp.getApp()
					.getUpdateResourceId("R.id.textViewNewVer"));
			
			m_Image = (ImageView)findViewById(GameApp.getApp().getUpdateResourceId("R.id.image"));
			m_Image.setImageResource(R.drawable.gamelaunch);

			m_UpdateInfo.setText("");
			m_Percent.setText("");
			m_CurVer.setText("");
			m_NewVer.setText("");
			NativeCrashManager.createUpdateLogFile();
			// Runs on the UI thread and turns Notify* messages into view updates and dialogs. The
			// dialog strings are loaded on every message, with short English fallbacks if the
			// lookup fails.
			m_UpdateHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					String failTitle;
					String failMessage;
					String retryString;
					String exitString;
					String goOnString;
					try {
						failTitle = GameApp.getApp().getString(GameApp.getApp().
								getUpdateResourceId("R.string.strinfo_update_fail_tip")); //更新失败
						failMessage = GameApp.getApp().getString(GameApp.getApp().
								getUpdateResourceId("R.string.strinfo_update_retry_tip"));
					    retryString = GameApp.getApp().getString(GameApp.getApp().
								getUpdateResourceId("R.string.strinfo_retry"));
						exitString = GameApp.getApp().getString(GameApp.getApp().
								getUpdateResourceId("R.string.strinfo_exit"));
						goOnString = GameApp.getApp().getString(GameApp.getApp().
								getUpdateResourceId("R.string.strinfo_go_on"));
					} catch (Exception e) {
						e.printStackTrace();
						failTitle = "UpdateFail";
						failMessage = "UpdateRetry";
						retryString = "Retry";
						exitString = "Exit";
						goOnString = "Goon";
					}

					switch (message.what) {
					case UPDATE_ENGINE_NOTIFY_START:
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_START");
						NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_START");
						NativeCrashManager.SDXLLog("OS version:"
								+ AndroidSystemInfo.getOSVersion()
								+ ",ProductModel ="
								+ AndroidSystemInfo.getProductModel()
								+ ",CurNetWorkType="
								+ AndroidSystemInfo.getCurNetWorkType()
								+ ",MacAddress="
								+ AndroidSystemInfo.getMacAddress());
						NativeCrashManager.SDXLLog("Storage Space Left "
								+ AndroidSystemInfo.getAvailabeSpace()
								/ (1024 * 1024) + "");
						m_UpdateInfo
								.setText((CharSequence) message.obj);// 初始化中
						m_Percent.setText("");// 0
						m_ProgressBar.setProgress(0);
						break;

					case UPDATE_ENGINE_NOTIFY_MSG:
						Log.d(TAG,
								"UPDATE_ENGINE_NOTIFY_MSG"
										+ message.obj);
						m_UpdateInfo.setText((CharSequence) message.obj);
						break;

					case UPDATE_ENGINE_NOTIFY_LOCALVERSION:
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_LOCALVERSION");
						NativeCrashManager
								.SDXLLog("UPDATE_ENGINE_NOTIFY_LOCALVERSION,"
										+ message.obj);
						m_CurVer.setText((CharSequence) message.obj);
						break;

					case UPDATE_ENGINE_NOTIFY_LATESTVERSION:
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_LATESTVERSION");
						NativeCrashManager
								.SDXLLog("UPDATE_ENGINE_NOTIFY_LATESTVERSION, "
										+ message.obj);
						m_NewVer.setText((CharSequence) message.obj);
						break;

					// Marks the native update finished, shows 100%, stops the downloader and tries
					// the hand-over, which still waits for the videos.
					case UPDATE_ENGINE_NOTIFY_END:
						mUpdateEnd = true;
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_END");
						NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_END");
						m_Percent.setText("100%");
						m_ProgressBar.setProgress(100);
						FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_END_1");
						AsynFileDownloader.ShutDown();
						updateEngineRunEnd();
						FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_END_2");
						break;

					case UPDATE_ENGINE_NOTIFY_DOWNLOADEND:
						FlurryManager.LogEvent("EVENT_UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
						NativeCrashManager
								.SDXLLog("UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
						break;

					// Stops any video, shows 100%, runs NativeCrashManager.handleUpdateFiles and
					// shows a non-cancelable dialog: retry starts a new attempt through
					// StartUpdate, and exit ends the process.
					case UPDATE_ENGINE_NOTIFY_FAIL:
						FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_FAIL");
						stopVideo();
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_FAIL");
						NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_FAIL");
						AsynFileDownloader.ShutDown();
						m_Percent.setText("100%");
						m_ProgressBar.setProgress(100);
						NativeCrashManager.handleUpdateFiles();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Utils.currentActivity);
						builder.setTitle(failTitle);
						builder.setMessage(failMessage);
						builder.setPositiveButton(retryString,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										FlurryManager
												.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_FAIL_RETRY");
										StartUpdate();
									}
								});
						builder.setNegativeButton(exitString,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										FlurryManager
												.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NET_UNREACHABLE_EXITGAME");
										AsynFileDownloader.ShutDown();
										JniProxy.release();
										GameApp.getApp().finish();
										System.exit(0);
									}
								});

						builder.setCancelable(false);
						m_AlertDialog = builder.create();
						m_AlertDialog.show();
						break;

					case UPDATE_ENGINE_NOTIFY_STEP:
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_STEP");
						m_Percent.setText("" + message.arg1 + "%");
						m_ProgressBar.setProgress(message.arg1);
						break;
					case UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE:
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE");
						m_UpdateInfo.setText((CharSequence) message.obj);
						break;
					// The message carries the size as text. If it is at or above the
					// strinfo_too_large_size_1 threshold, the alternative tip is used, for example
					// size "120" against threshold "100". A size or threshold that does not parse
					// keeps the concatenated default text. Continue resumes the native update and
					// exit ends the process.
					case UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2:
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE");
						builder = new AlertDialog.Builder(UpdateEngineActivity.this);
						builder.setTitle("");
						String askfor_1_string_1 = "";
						String askfor_3_string_1 = "MB，是否继续？";
						String askfor_string_1 = askfor_1_string_1 + message.obj + askfor_3_string_1;
						String tmpString_1;
						try
						{
							tmpString_1 = GameApp.getApp().getString(GameApp.getApp().
																	 getUpdateResourceId("R.string.strinfo_too_large_size_1"));
								if(Float.valueOf(String.valueOf(message.obj)).floatValue() >= Float.valueOf(tmpString_1).floatValue())
								{
									tmpString_1 = GameApp.getApp().getString(GameApp.getApp().
																			 getUpdateResourceId("R.string.strinfo_big_update_tip_1"));   
									askfor_string_1 = String.format(tmpString_1, String.valueOf(message.obj));
								}else
							    {
									tmpString_1 = GameApp.getApp().getString(GameApp.getApp().
																			 getUpdateResourceId("R.string.strinfo_big_update_tip"));   
									askfor_string_1 = String.format(tmpString_1, String.valueOf(message.obj));
								}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						builder.setMessage(askfor_string_1);
						builder.setPositiveButton(goOnString, new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						            	nativeContinueResourceUpdate();
						            }
						 });
						builder.setNegativeButton(exitString, new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						            	AsynFileDownloader.ShutDown();
						            	JniProxy.release();
							            GameApp.getApp().finish();
						                System.exit(0);
						            }	                
						        });
						builder.setCancelable(false);
						m_AlertDialog = builder.create();
						m_AlertDialog.show();
						break;
						
					// Skipped while a new app version has blocked the hand-over; otherwise it
					// offers continue, which resumes the native update, or exit.
					case UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE:
						if (UpdateEngineActivity.cantChangeActivity) {
							break;
						}
						FlurryManager.LogEvent("EVENT_UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE");
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE");
						builder = new AlertDialog.Builder(
								UpdateEngineActivity.this);
						builder.setTitle("");
						String askfor_1_string = "";
						String askfor_3_string = "";
						String askfor_string = askfor_1_string
								+ message.obj + askfor_3_string;
						String tmpString;
						try {
							tmpString = GameApp.getApp().getString(GameApp.getApp().
									getUpdateResourceId("R.string.strinfo_big_update_tip"));
							askfor_string = String.format(tmpString,
									String.valueOf(message.obj));
						} catch (Exception e) {
							e.printStackTrace();
						}
						builder.setMessage(askfor_string);
						builder.setPositiveButton(goOnString,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_DOWNLOADLARGE_CONFIRM");
										nativeContinueResourceUpdate();
									}
								});
						builder.setNegativeButton(exitString,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_DOWNLOADLARGE_CANCEL");
										AsynFileDownloader.ShutDown();
										JniProxy.release();
										GameApp.getApp().finish();
										System.exit(0);
									}

								});
						builder.setCancelable(false);
						m_AlertDialog = builder.create();
						m_AlertDialog.show();
						break;
					// First step of the update: the GL extensions are now stored, so the throwaway
					// view is removed and StartUpdate is called.
					case UPDATE_ENGINE_NOTIFY_GOT_GLINFO:
						Log.d(TAG, "receive gl extensions notify");
						if (m_strGlExtensions == null
								|| m_strGlExtensions.length() == 0) {
							Log.d(TAG, "fail to get gl extensions!!!");
						}
						final LinearLayout linearLayout1 = (LinearLayout) findViewById(GameApp.getApp().getUpdateResourceId("R.id.linearLayout2"));
						if(linearLayout1 == null)
						{
							Log.d(TAG, "error: get layout node");
						}
						linearLayout1.removeView(mGlView);
						mGlView = null;
						StartUpdate();

						break;
	
					default:
						Log.d(TAG, "msg " + message.what + " not defined!");
						break;

					}
					

				}
			};
			
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_ONCREATE_END");
			
			// A stored played=yes marks the long logo as already seen, so only logoshort.mp4 plays
			// on later launches.
			mVideologoplayed = false;
			Properties p = Utils.loadConfig(getAssetsOutDir() + "/cgsetting");
			if (p != null) {
				String played = (String) p.get("played");
				if (played != null) {
					mVideologoplayed = played.equals("yes") ? true : false;
				}
			}
			
			mVideologoshortplayed = false;
		    playVideo();
	}
    
	/**
	 * Starts one update attempt: checkVersion runs on its own thread while a new UpdateThread
	 * copies assets and runs the native update. It is called from the GL info message and from the
	 * failure dialog's retry button.
	 */
	private void StartUpdate() {
		// A retry ends the previous update thread's loop first.
		if (m_UpdateThread != null && m_UpdateThread.m_UpdateEngineThreadHandler != null)
			m_UpdateThread.m_UpdateEngineThreadHandler.getLooper().quit();
		new Thread(new Runnable() {

			@Override
			public void run() {
				checkVersion();
			}
		}).start();
		m_UpdateThread = new UpdateThread();
		m_UpdateThread.start();
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATETHREAD_START");
	}
	
	private void StartDownLoad() {
		new Thread(new Runnable() {

			@Override
			public void run() {
			}
		}).start();
		m_DownLoadThread = new UpdateThread();
		m_DownLoadThread.start();
	}
}
