/*
 * Runs the game's main Android activity, split into two stages. onCreate does one-time process
 * setup: analytics, a screen wake lock, battery monitoring and the channel id.
 * initializeApplication then waits out the splash time and starts UpdateEngineActivity. When that
 * activity returns result code 99999999, initializeGame builds GameView, the launch overlay and
 * the native crash handler. After that, lifecycle, key, controller and battery events are queued
 * onto the game thread through mView.gameThreadQueueEvent. Many members are static (mView,
 * mHandler, m_gameApp) so native bridge code can reach them, and most of them are null until
 * initializeGame has run.
 */
package com.dorrolin.shihun.game;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.halo.GameController.ControllerHelper;
import com.dorrolin.shihun.update.UpdateEngineActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.util.EncodingUtils;

/**
 * Subclasses provide the SDK setup and the generated resource class used to look up ids by name.
 */
public abstract class GameApp extends Activity implements IcefireHelper.IcefireHelperListener{
	private static final String TAG = "GameApp:";
	private static final int HANDLER_SHOW_DIALOG = 1;
	private static final String LOADTYPE_BXZW = "bxzw";
	private static final String LOADTYPE_GET = "get";

	/**
	 * First field of /proc/cpuinfo as built by getCpuInfo; filled in initializeGame.
	 */
	public static String m_CpuInfo;
	private OrientationEventListener mOrientationListener;

	/**
	 * Created in initializeGame; the dialog and exit-alert methods send messages to it and fail
	 * before then.
	 */
	public static IcefireHandler mHandler;
	public static InputMethodManager imm;
	/**
	 * Null until initializeGame, which is why the lifecycle and input handlers check it before
	 * queueing work.
	 */
	public static GameView mView;
	public static boolean isTouch = false;
	public boolean m_hasUpdateEnded = false;
	public boolean m_hasDownLoadApkSuc = false;
	public boolean canExit = false;

	/**
	 * Static, so it outlives an activity instance within the same process; onCreate uses it to
	 * spot a second creation and relaunch instead.
	 */
	public static Boolean m_isStart = false;
	private static GameAppHandler handler;
	
	private static String playerData = null;
	private static String packageName;

	private static boolean isFirstMSDKLogin = true;
	public static boolean isTasteClient = false;
	
	public static GameApp getApp(){return m_gameApp;}
	/**
	 * Set in the constructor, so getApp returns the most recently constructed instance.
	 */
	private static GameApp m_gameApp = null;
	
	private static Context m_appContext = null;
	
	/**
	 * Receives START_LOCATION from StartLocation and only passes it to the base Handler.
	 */
	private static Handler m_locationhandler = new Handler() {
	    public void handleMessage(Message msg) {   
	        super.handleMessage(msg);   
	    }
	};
	/**
	 * Guards StartLocation so that its message is sent at most once per process.
	 */
	public static boolean m_islocation = false;

	/**
	 * When true, initializeGame hands the stored wakeup values to native code and then clears all
	 * of them.
	 */
	public static boolean m_wakeupDelay;
	public static int m_wakeupType;
	public static int m_wakeupFlag;
	public static int m_wakeupPlatform;
	public static String m_wakeupOpenId = "";
	public static String m_wakeupMessageExt = "";
	public static String m_wakeupPlatformData = "";
	public static String m_wakeupGameData = "";
	

    /**
     * Acquired in onCreate and onResume and released in onPause; setReferenceCounted(false) makes
     * repeated acquires need only one release.
     */
    private PowerManager.WakeLock wakeLock = null;//关锁屏
    private PowerManager powerManager = null;	

    public static void setPlayerData(String data)
    {
    	playerData = data;
    }
    
    public static String getPlayerData()
    {
    	return playerData;
    }
    /**
     * Registers the instance with SystemUIUtil at construction, before onCreate, and starts with
     * channel "0" until onCreate loads the resource value.
     */
    public GameApp()
    {
    	super();
    	m_gameApp = this;
        SystemUIUtil.setActivity(m_gameApp);
    	m_channelID = "0";
    }

    private static final int START_LOCATION = 1;
    
    /**
     * Ignores msg.what: any message, in practice the one from initializeApplication's splash
     * thread, starts UpdateEngineActivity with request code 0 on the UI thread. onActivityResult
     * handles its result. overridePendingTransition(0, 0) switches off the transition animation.
     */
    private class GameAppHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			GameApp.getApp().runOnUiThread(new Runnable(){
				@Override
				public void run() {
			        FlurryManager.LogEventOnce("EVENT_UPDATEENGINEACTIVITY_START");
			        
					Intent myIntent = new Intent(GameApp.getApp(), UpdateEngineActivity.class);
					GameApp.getApp().startActivityForResult(myIntent, 0);
					overridePendingTransition(0, 0);
				}
			});
		}
	}
    protected abstract GameAppInitType initializeSDK();
    protected abstract Class<?> getUpdateResourceClass();
    
    public LocalBroadcastManager lbm;
    public BroadcastReceiver mReceiver;
    private String m_channelID ;

    public void setChannelID(String channelID)
    {
    	m_channelID = channelID;
    }

    static public void LogForLedoCrashSDK(String channel_name)
    {
    }
    
    private static final int HIDE_LAUNCH_VIEW = 0;

    public static RelativeLayout m_launchLayout;
    public static ImageView m_launchView;
    public static ImageView m_launchView_eye;
    public static ImageView m_launchView_mouth;
    public static ImageView m_launchView_loading;
    
    private static	final	int	LOADING_FRAME_TIME	=	40;
    private static	final	int	M_LAODING_COUNT		=	10;
    private static	final	int	EYE_FRAME_TIME		=	33;
    private static	final	int	M_EYE_COUNT 		=	19;
    private static	final	int	MOUTH_FRAME_TIME 	= 	20;
    private static	final	int	M_MOUTH_COUNT 		= 	20;    
    
    /**
     * Safe to call from any thread: it only posts HIDE_LAUNCH_VIEW, and m_handler changes the
     * views on the thread that created the activity.
     */
    public void onGameLaunched() {
		Message hide_msg = new Message();
		hide_msg.what = HIDE_LAUNCH_VIEW;
		m_handler.sendMessage(hide_msg);
	}
    
    /**
     * Built in a field initializer, so it binds to the looper of the thread constructing the
     * activity, normally the main thread. HIDE_LAUNCH_VIEW hides the overlay and detaches its
     * image views so they can be freed.
     */
    private Handler m_handler = new Handler() {
    	    public void handleMessage(Message msg) {   
    	        switch (msg.what) {   
    	        case HIDE_LAUNCH_VIEW: {
    	        	m_launchLayout.setVisibility(View.GONE);
    	        	m_launchLayout.removeAllViews();	
    	        }
    	        }
    	        super.handleMessage(msg);   
    	    }   
    	};         
    /**
     * Read by onResume and the battery receiver; both skip native calls while it is false.
     */
    public static	boolean	s_GameJniInited	=	false;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature must come before any content is set, so it runs ahead of
    	// super.onCreate.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);    	
		super.onCreate(savedInstanceState);

		// A saved bundle (onSaveInstanceState always writes one) or a set m_isStart means the
		// system is recreating the activity. The process then schedules its own relaunch about 50
		// ms later through AlarmManager and exits, so the game restarts cold.
		if (savedInstanceState != null ||  m_isStart){
			Log.e(TAG, "onCreate Restart!!-------------111111111111111111111111111111111------------");

			Intent intent = getIntent();
			PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50, restartIntent);
			getApp().finish();
			System.exit(0);
		}
		else{
			// Marked before any setup so a later creation in this process takes the relaunch
			// branch above.
			m_isStart = true;
			m_appContext = getApplicationContext();
			//Crash日志上传
			NativeCrashManager.UpLoadSDCrash();
	        FlurryManager.init(getApplicationContext());
	        FlurryManager.checkFirstInstall();
	        FlurryManager.LogEventOnce("EVENT_APPONCREATE");
	        ArcVoiceManager.setActivity(this);
			Log.i(TAG, "onCreate called");
			
			lbm = LocalBroadcastManager.getInstance(this.getApplicationContext());

			// Kept in a public field so other code can register it with lbm; it reads "Result"
			// from the extras and does nothing further.
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
			        Bundle bundle = intent.getExtras();
			        String result = bundle.getString("Result");
				}
			};		
			
			SetFullScreen();
			
			// The value from the constructor or setChannelID is cleared here, so the channel id
			// always comes from the R.string.channel_id resource.
			m_channelID = "";
			if (m_channelID==null || m_channelID.equals(""))
	    	{
				m_channelID = getString(getUpdateResourceId("R.string.channel_id"));
	    	}
			
	        // FLAG_KEEP_SCREEN_ON stops the display from timing out while the window is visible;
	        // the wake lock below adds to it.
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
	        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "my tag");   
	        wakeLock.setReferenceCounted(false);   
	        
	        wakeLock.acquire();

			
			// Created before the game is set up because onResume and onPause use it straight away.
			m_launchBGMp3 = new IcefireMusic(this);
			
			JniProxy.currentActivity	= this;
			
			// Must exist before initializeApplication's splash thread sends its message.
			handler = new GameAppHandler();
	        
	        initializeSDK();
	        // initType is assigned but not read again, so initialization always goes on directly.
	        GameAppInitType initType	= GameAppInitType.INIT_DIRECTLY;
	        qiniumanager.initQiniu();
	        monitorBatteryState(); //电池状态变化的监控
	        JniProxy.getPlatformID();//获取平台的UID
			// Writes a properties file "umengsetting" with umeng_write=yes into the update asset
			// output directory.
			Properties p = new Properties();
			p.put("umeng_write", "yes");
			com.dorrolin.shihun.update.Utils.saveConfig(UpdateEngineActivity.getAssetsOutDir()+"/umengsetting", p);
		}
	}
    
    
	public static IcefireMusic getLaunchBGMp3()
	{
		return m_launchBGMp3;
	}
	
	private static IcefireMusic m_launchBGMp3;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	FlurryManager.LogEvent("EVENT_GAMEAPP_ONACTIVITYRESULT");	
		super.onActivityResult(requestCode, resultCode, data);
		// Only this result code starts the game; any other result from UpdateEngineActivity leaves
		// the activity with the launch stage unfinished.
		if (resultCode == 99999999) {
			//游戏初始化的代码到此开始
			Log.d("gameapp", "initialize game!");
			m_hasUpdateEnded = true;
			FlurryManager.LogEventOnce("EVENT_UPDATEENGINEACTIVITYEND");
			initializeGame();
			
				JniProxy.currentActivity	= this;	
				// The listener tracks orientation in degrees. Readings between 80 and 100 send
				// home orientation 0, between 260 and 280 send 1, and between 170 and 190 do
				// nothing. Anything below 10 or above 350 is ignored. m_orientation stops the same
				// value being sent twice: at 90 it sends 0 once, further readings around 85 send
				// nothing, and 270 then sends 1.
				mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
		            private int m_orientation = -1; 
					@Override
					public void onOrientationChanged(int orientation) {
						if (orientation == ORIENTATION_UNKNOWN) return;
		                if (orientation <= 350 && orientation >= 10)
		                {
		                	if (orientation > 80 && orientation < 100)     //横屏    
			                {
		                		// Native calls wait until the native library has been copied
		                		// (HasCopiedSo) and the view exists; otherwise the reading is
		                		// dropped and m_orientation is left unchanged.
		                		if(UpdateEngineActivity.HasCopiedSo && m_orientation != 0 && mView != null)
		                		{
		                			m_orientation = 0;
		                			mView.gameThreadQueueEvent(new Runnable(){
										@Override
										public void run() {
											GameJNILib.SetHomeOrientation(0);
										}
									});
		                		}
			                }
			                else if (orientation > 170 && orientation < 190)//反横屏
			                {

			                }
			                else if (orientation > 260 && orientation < 280)    //反竖屏
			                {
			                	if(UpdateEngineActivity.HasCopiedSo && m_orientation != 1 && mView != null)
		                		{
		                			m_orientation = 1;
		                			mView.gameThreadQueueEvent(new Runnable(){
										@Override
										public void run() {
											GameJNILib.SetHomeOrientation(1);
										}
									});
		                		}
			                }		                
		                }				
					}		            
		        };
		        // Devices without a usable sensor get a disabled listener, and the home
		        // orientation then keeps its native default.
		        if (mOrientationListener.canDetectOrientation()) {            
		            mOrientationListener.enable();  
		        }
		        else {    
		            mOrientationListener.disable();   
		        } 
		}
	}
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus)
	{  
	    super.onWindowFocusChanged(hasFocus);  
	      
	    // Focus can return with the system bars shown, for example after a dialog, so full-screen
	    // flags are applied again.
	    if (hasFocus)   
	    {  
    		SetFullScreen();
	    }
	}	 
	

	private IntentFilter batteryLevelFilter ;
	private BroadcastReceiver batteryLevelRcvr;
	/**
	 * Starts the splash wait on a background thread so the UI thread is not blocked.
	 * R.string.splash_time is parsed as milliseconds. If it is not a number, parseInt throws on
	 * that thread and the update activity never starts.
	 */
	public void initializeApplication()
	{
		FlurryManager.LogEventOnce("EVENT_GAMEAPP_INITIALIZEAPPLICATION_NEW_THREADSTART");		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				long splash_time	= Integer.parseInt(getApp().getString(getUpdateResourceId("R.string.splash_time")));
 				try {
					Thread.sleep(splash_time);
					Message m = new Message();
					// The value 1 is arbitrary; GameAppHandler starts the update activity whatever
					// the message holds.
					m.what = 1;
					handler.sendMessage(m);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();

	}
	 
	
	/**
	 * Order matters: mHandler first so dialogs work, then the view and overlay, then the renderer,
	 * wakeup data and edit box. The native library is loaded only after that, and setUpBreakpad is
	 * native, so it must follow loadLib.
	 */
	private void initializeGame()
	{
		FlurryManager.LogEventOnce("EVENT_INITIALIZEGAMESTART");
		
        mHandler = new IcefireHandler(this);
        getSDCardPath();
        new IcefirePhoneStateListener();
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 取软件运行后的最后一个状态
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
        // availMem is in bytes and is divided by 1024, so MEM_UNUSED is in kilobytes, unlike
        // getCurFreeMemSize, which reports megabytes.
        MEM_UNUSED = (int) (mi.availMem/(1024));	
        M_maxmemory = getTotalMemory();
        m_CpuInfo = getCpuInfo()[0];

		mView = new GameView(getApplication());// 初始化游戏界面

   		m_launchView = new ImageView(this);
		m_launchView.setImageResource(R.drawable.gamelaunch);
		
		m_launchView_eye = new ImageView(this);
	
		m_launchView_mouth = new ImageView(this);
		
		m_launchView_loading = new ImageView(this);
		// The drawable is an animation list; it is started in the post below because an
		// AnimationDrawable cannot start before its view is attached to a window.
		m_launchView_loading.setImageResource(R.anim.loading1);
		
		m_launchLayout = new RelativeLayout(this);
		m_launchLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		m_launchLayout.setGravity(Gravity.CENTER);
		m_launchLayout.addView(m_launchView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); 
		m_launchLayout.addView(m_launchView_eye,l);
		m_launchLayout.addView(m_launchView_mouth,l);
		
	    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        DisplayMetrics metric = getResources().getDisplayMetrics();  
        int width = metric.widthPixels;     // 屏幕宽度（像素）  
        int height = metric.heightPixels;   // 屏幕高度（像素）
        // On landscape screens the loading spinner is inset by 2% of the height, and extra right
        // margin centres it inside a 1.78:1 area. Example 2340x1080: top = 21, w = 1922, right
        // margin = (2340-1922)*0.5 + 21 + 0.5 → 230, bottom margin = 21. For 1920x1080 the ratio
        // is 1.777, so both margins are 21. Portrait screens keep zero margins.
        if(width > height)//横屏设备
        {
        	// 高度为0时按720计算
        	float h = height == 0 ? 720 : height;
    		int top = (int)(0.02f * h);
	    	if(1.0f*width/h >= 1.78)
	    	{
	    		int w = (int) (1.78f*h);
	    		int r= (int) ((width-w)*0.5f + top + 0.5f);
	    		p.rightMargin=r;
	    		p.bottomMargin=top;
	    	}
	    	else
	    	{
	    		p.rightMargin=top;
	    		p.bottomMargin=top;
	    	}    		
        }
	    m_launchLayout.addView(m_launchView_loading,p);
	    
	    m_launchView_loading.post(new Runnable() {  
	        @Override  
	        public void run() {  
	            AnimationDrawable animationdrawable = (AnimationDrawable) m_launchView_loading.getDrawable();
	            animationdrawable.start();  
	        }  
	    }); 
	    
		// The game view fills the window and the launch overlay is added over it; onGameLaunched
		// later removes the overlay to show the game.
		setContentView(mView);
		addContentView(m_launchLayout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		mView.setLordRenderer(new LordRender(getApplication()));
	
		// The wakeup values are copied into finals before being queued because the statics are
		// cleared right afterwards, while the runnables run later on the game thread. Type and
		// flag are sent only when non-zero; OnWakeUpHandle is always sent.
		if(m_wakeupDelay)
		{
			if(m_wakeupType != 0)
			{
				final int wakeupType = m_wakeupType;
				mView.gameThreadQueueEvent(new Runnable(){
					@Override
					public void run() {
						GameJNILib.SetWakeupType(wakeupType);
					}
				});		
			}
			if(m_wakeupFlag != 0)
			{
				final int wakeupFlag = m_wakeupFlag;
				mView.gameThreadQueueEvent(new Runnable(){
					@Override
					public void run() {
						GameJNILib.SetWakeupFlag(wakeupFlag);
					}			
				});
			}	
			final int platform = m_wakeupPlatform;
			final int wakeupFlag = m_wakeupFlag;
			final String openId = m_wakeupOpenId;
			final String wakeupExt = m_wakeupMessageExt;
			final String wakeupPlatform = m_wakeupPlatformData;
			final String wakeupGame = m_wakeupGameData;

			mView.gameThreadQueueEvent(new Runnable(){
				@Override
				public void run() {
					GameJNILib.OnWakeUpHandle(platform, wakeupFlag, openId, wakeupExt, wakeupPlatform, wakeupGame);
				}
			});
			
			m_wakeupType = 0;
			m_wakeupFlag = 0;
			m_wakeupPlatform = 0;
			m_wakeupOpenId = "";
			m_wakeupMessageExt = "";
			m_wakeupPlatformData = "";
			m_wakeupGameData = "";
			m_wakeupDelay = false;
		}
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		IcefireEditText edit_text = new IcefireEditText(this);
		edit_text.setLayoutParams(param);
		mView.setIcefireEditText(edit_text);
        
        // This activity is passed as the IcefireHelper listener, so showDialog, showEditTextDialog
        // and runOnGLThread below are its callbacks.
        IcefireHelper.init(this, this);
        ControllerHelper.init_controller(this);
        GameJNILib.loadLib();
        setUpBreakpad(NativeCrashManager.getCrashesDir());
        FlurryManager.LogEventOnce("EVENT_GAMEAPP_INITGAME_END");
	}
	
	public static int MEM_UNUSED;
	public static int M_maxmemory;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 0 is handled; an empty grantResults counts as denied. The Retry dialog
		// appears only when the system still allows a rationale for coarse location and the API
		// level is 23 or above. Retry asks for three permissions again with code 0, so its result
		// comes back here.
		if (requestCode == 0) {
			int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						AlertDialog alertDialog = new AlertDialog.Builder(this)
								.setView(R.layout.alert_custom)
								.setTitle("Permission Denied")
								.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ActivityCompat.requestPermissions(GameApp.m_gameApp, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
									}
								})
								.setNegativeButton("Deny", null)
								.setCancelable(false)
								.create();
						alertDialog.show();
						// Button and window styling runs after show() because getButton returns
						// null before the dialog is shown; the catch covers a missing window or
						// button.
						try {
							WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
							DisplayMetrics displayMetrics = GameApp.this.getResources().getDisplayMetrics();
							if (layoutParams != null) {
								int halfWidth = (int) (0.5 * displayMetrics.widthPixels);
								layoutParams.width = halfWidth;
								alertDialog.getWindow().setAttributes(layoutParams);
							}
							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(12);
							alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(12);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Called from onCreate, onResume and on focus gain because the system can clear these UI
	 * visibility flags whenever the bars are revealed.
	 */
	public void SetFullScreen() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(0x00001706);
	}

	/**
	 * Factors outside 0.1 to 1.0 are ignored silently; valid ones are applied on the UI thread.
	 * mView must already exist.
	 */
	public static void SetFramebufferScale(final float factor) {
		if (factor < 0.1f || factor > 1.0f)
			return;

		getApp().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mView.setViewScale(factor);
			}
		});
	}
	/**
	 * Looks ids up by name in the subclass's resource class, for example "R.string.channel_id".
	 */
	public int getUpdateResourceId(String id) {
		return Utils.getResourceId(getUpdateResourceClass(), id);
	}
	public static void SetScreenRecordBar(boolean enable)
	{
		JniProxy.getPlatformID();
	}
	public static String getCurrentLanguage() {
		// 获取当前系统的语言
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Reports the kill to analytics first. System.exit normally does not return, so killProcess
	 * only runs if it does.
	 */
	public static void terminateProcess() {
		FlurryManager.onKillProcess(getApp().getApplicationContext());
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onStart() {
		// Unlike onStop and onResume, this does not wait for HasCopiedSo; it only needs the view.
		if(mView != null)
		{
			mView.gameThreadQueueEvent(new Runnable(){
				@Override
				public void run() {
					GameJNILib.onAppEnterForeground();
				}
			});
		}
		FlurryManager.LogEvent("EVENT_GAMEAPP_ONSTART", true);
		super.onStart();
		Log.e(TAG, "onStart called");
	}

	@Override
	protected void onStop() {
		// Background and foreground events are queued on the game thread, not called directly, so
		// native code sees them in order with rendering work.
		if(UpdateEngineActivity.HasCopiedSo && mView != null)
		{
			mView.gameThreadQueueEvent(new Runnable(){
				@Override
				public void run() {
					GameJNILib.OnAppEnterBackground();
				}
			});
		}
		FlurryManager.LogEvent("EVENT_GAMEAPP_ONSTOP", true);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		FlurryManager.LogEvent("EVENT_GAMEAPP_ONRESTART", true);
		super.onRestart();
		Log.i(TAG, "onRestarted called");
	}
	
	@Override
	protected void onResume() {
		FlurryManager.OnResume(getApplicationContext());
		FlurryManager.LogEvent("EVENT_GAMEAPP_ONRESUME", true);
		m_launchBGMp3.resumeBackgroundMusic();
		super.onResume();
		Log.i(TAG, "onResume called");
		// The resize is checked inside the runnable because the renderer and s_GameJniInited may
		// change before it runs. A zero renderer width means no surface size is known yet, so
		// nothing is sent.
		if(UpdateEngineActivity.HasCopiedSo && mView != null)
		{		
			mView.gameThreadQueueEvent(new Runnable(){
				@Override
				public void run() {
					GameJNILib.onResume();
					
					if(mView != null && mView.mlordrender != null && mView.mlordrender.mWidth != 0 && s_GameJniInited)
					{
						GameJNILib.resetWindowSize(mView.mlordrender.mWidth, mView.mlordrender.mHeight);
					}
				}
			});
		}		
		JniProxy.showPauseScreen();
		// Balances the release in onPause; because the lock is not reference counted, an extra
		// acquire does not need an extra release.
		wakeLock.acquire();

		ArcVoiceManager.onResume();

		if(isFirstMSDKLogin)
		{
			isFirstMSDKLogin = false;
        }
		
		SetFullScreen();
		
	}

	@Override
	protected void onPause() {

		FlurryManager.OnPause(getApplicationContext());
		FlurryManager.LogEvent("EVENT_GAMEAPP_ONPAUSE", true);
		m_launchBGMp3.pauseBackgroundMusic();
		super.onPause();
		Log.i(TAG, "onPause called");
		if(UpdateEngineActivity.HasCopiedSo && mView != null)
		{		
			mView.gameThreadQueueEvent(new Runnable(){
				@Override
				public void run() {
					GameJNILib.onPause();
				}
			});
		}
        wakeLock.release();	
		Log.w("onPause", "");	
        ArcVoiceManager.onPause();
	}

	@Override
	protected void onDestroy() {
		// Logs out of the platform and exits the process rather than allowing a warm restart; the
		// onCreate relaunch logic expects a fresh process.
		FlurryManager.LogEvent("EVENT_GAMEAPP_ONDESTROY", true);
		FlurryManager.onDestory();

		JniProxy.getPlatformID();
        JniProxy.logoutPlatform();
        getApp().finish();
		
		super.onDestroy();
		Log.i(TAG, "onDestroy called");
		FlurryManager.EndSession(this);
		System.exit(0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Makes sure a recreated activity receives a non-null bundle, which sends onCreate down
		// its relaunch branch.
		outState.putBoolean("isCreated", true);

		super.onSaveInstanceState(outState);
		Log.i(TAG, "OnSaveInstanceState called");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		Log.i(TAG, "OnRestoreInstanceState called");
	}

	/**
	 * Only checks that the given package exists and logs its APK path; a missing package ends in a
	 * RuntimeException.
	 */
	protected void setPackageName(String path) {
		PackageManager packageManager = getApplication().getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(path, 0);
			Log.w("apk path", applicationInfo.sourceDir);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
	}

	@Override
	public void showDialog(String title, String message) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = new IcefireHandler.DialogMessage(title, message);
		mHandler.sendMessage(msg);
	}

	@Override
	public void showEditTextDialog(String title, String message,
			int inputMode, int inputFlag, int returnType, int maxLength) {
		Message msg = new Message();
		// showEditTextDialog() without arguments sends the same message with empty values.
		msg.what = IcefireHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new IcefireHandler.EditBoxMessage(title, message, inputMode, inputFlag,
				returnType, maxLength);
		mHandler.sendMessage(msg);

	}

	
	@Override
	public void runOnGLThread(Runnable runnable) {
		mView.gameThreadQueueEvent(runnable);
	}


	/**
	 * Copies an asset folder tree into pathnew, which must end with "/". Entries containing a dot
	 * are treated as files and others as folders, which it recurses into. A ".pfs" file keeps only
	 * the part before its first dot, so "map.a.pfs" becomes "map.pfs". Output is opened in append
	 * mode, so a second copy adds to existing files. An I/O error on one entry is logged and the
	 * loop goes on.
	 */
	private void CopyAssets(String pathold, String pathnew) {
		String fileList[];
		try {
			fileList = getResources().getAssets().list(pathold);
		} catch (IOException e) {
			return;
		}
		File file = new File(pathnew);
		if (!file.exists()) {
			file.mkdirs();
		} // if file directory does not exists

		for (int i = 0; i < fileList.length; i++) {
			try {
				if (fileList[i].contains(".")) {

					// 支持pfs修改后缀
					String outCopyname = fileList[i];
					if (fileList[i].contains(".pfs")) {
						outCopyname = fileList[i].substring(0,
										fileList[i].indexOf("."));

						outCopyname += ".pfs";
					}

					File outFile = new File(file, outCopyname);

					InputStream is;
					// An empty pathold means the asset root, where names are opened without a
					// leading slash.
					if (pathold.length() != 0) {
						is = getAssets().open(pathold + "/" + fileList[i]);
					} else {
						is = getAssets().open(fileList[i]);
					}

					Log.d("activity", "copy file " + fileList[i]);

					OutputStream os;
					os = new FileOutputStream(outFile, true);

					byte[] buffer = new byte[1024];
					int count = 0;
					// 循环从输入流写入到输出流

					while ((count = is.read(buffer)) > 0) {
						os.write(buffer, 0, count);
					}
					is.close();
					os.close();
				} else {
					// if sub directory
					if (pathold.length() == 0)
						CopyAssets(fileList[i], pathnew + fileList[i] + "/");
					else
						CopyAssets(pathold + "/" + fileList[i], pathnew
								+ fileList[i] + "/");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getApkAssetsOutDir(){
		return UpdateEngineActivity.getApkDir();
	}
	public static String getAssetsOutDir() {

		return UpdateEngineActivity.getAssetsOutDir() + "/artres";
	}
	/**
	 * Removes the unpacked art resources and exits, so the update stage runs again on the next
	 * launch.
	 */
	public static void deleteArtresAndExit()
	{
		String path = UpdateEngineActivity.getAssetsOutDir() + "/artres";
		UpdateEngineActivity.RemoveDir(path);
		
		getApp().finish();
		System.exit(0);	
	}

	

	/**
	 * Deletes depth first, because a directory must be empty before File.delete can remove it. A
	 * missing file is a no-op and failures are ignored.
	 */
	public void deleteFile(File file)
	{
		if(!file.exists())
			return;
		
		if(file.isDirectory())
		{
			File[] files = file.listFiles();
			for(File f : files)
			{
				deleteFile(f);
			}
		}
		
		file.delete();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void getSDCardPath() {
		Environment.getExternalStorageDirectory().getAbsolutePath(); // 获取根目录
	}

	/**
	 * Returns two strings, both empty if the file cannot be read. Entry 0 joins the third and
	 * later words of the first line, each followed by a space: "Processor : AArch64 Processor rev
	 * 4" gives "AArch64 Processor rev 4 ". Entry 1 is the third word of the second line.
	 */
	public String[] getCpuInfo() {
		String path = "/proc/cpuinfo";
		String line = "";
		String[] cpuInfo = { "", "" };
		String[] fields;
		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();
			fields = line.split("\\s+");
			for (int i = 2; i < fields.length; i++) {
				cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
			}
			line = reader.readLine();
			fields = line.split("\\s+");
			cpuInfo[1] += fields[2];
			reader.close();
		} catch (IOException e) {
		}
		return cpuInfo;
	}

	/**
	 * Keeps only the digits of the first /proc/meminfo line, so "MemTotal: 3809236 kB" gives
	 * 3809236, in kilobytes. It returns 0 if the file cannot be read.
	 */
	private int getTotalMemory() {
		String path = "/proc/meminfo";
		String line = "";
		int result = 0;
		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();
			String[] fields = line.split("//s+");
			for (String num : fields) {
				Log.i(line, num + "/t");
			}
			result = Integer.valueOf(fields[0].replaceAll("\\D", ""));// 内存大小本来就是整数，所以把fields[0]中的所有非数字字符都删除了
			reader.close();
		} catch (IOException e) {
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Listed game and controller keys are sent to the renderer on the game thread and
		// consumed. Back goes to onBackPressed and is consumed, so the activity never finishes
		// through the default back handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_HOME : case KeyEvent.KEYCODE_1 :
			case KeyEvent.KEYCODE_2 : case KeyEvent.KEYCODE_3 : case KeyEvent.KEYCODE_4 :
			case KeyEvent.KEYCODE_DPAD_UP : case KeyEvent.KEYCODE_DPAD_DOWN :
			case KeyEvent.KEYCODE_DPAD_LEFT : case KeyEvent.KEYCODE_DPAD_RIGHT :
			case KeyEvent.KEYCODE_A : case KeyEvent.KEYCODE_D : case KeyEvent.KEYCODE_S : case KeyEvent.KEYCODE_W :
			case KeyEvent.KEYCODE_SPACE : case KeyEvent.KEYCODE_MENU : case KeyEvent.KEYCODE_MUTE :
			case KeyEvent.KEYCODE_BUTTON_A : case KeyEvent.KEYCODE_BUTTON_B :
			case KeyEvent.KEYCODE_BUTTON_X : case KeyEvent.KEYCODE_BUTTON_Y :
			case KeyEvent.KEYCODE_BUTTON_L1 : case KeyEvent.KEYCODE_BUTTON_R1 :
			if (mView != null) {
				mView.gameThreadQueueEvent(new Runnable(){
					@Override
					public void run() {
						if (mView.mlordrender != null)
							mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			handled = true;
			break;
			case KeyEvent.KEYCODE_BACK :
			onBackPressed();
			return true;
			default :
			break;
		}
		// Unlisted keys fall through to the default Activity handling.
		return handled ? handled : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Digit keys 1 to 4 and space are sent only on key down, so the renderer gets no key-up
		// event for them.
		switch (keyCode) {
			case KeyEvent.KEYCODE_HOME :
			case KeyEvent.KEYCODE_DPAD_UP : case KeyEvent.KEYCODE_DPAD_DOWN :
			case KeyEvent.KEYCODE_DPAD_LEFT : case KeyEvent.KEYCODE_DPAD_RIGHT :
			case KeyEvent.KEYCODE_A : case KeyEvent.KEYCODE_D : case KeyEvent.KEYCODE_S : case KeyEvent.KEYCODE_W :
			case KeyEvent.KEYCODE_MENU : case KeyEvent.KEYCODE_MUTE :
			case KeyEvent.KEYCODE_BUTTON_A : case KeyEvent.KEYCODE_BUTTON_B :
			case KeyEvent.KEYCODE_BUTTON_X : case KeyEvent.KEYCODE_BUTTON_Y :
			case KeyEvent.KEYCODE_BUTTON_L1 : case KeyEvent.KEYCODE_BUTTON_R1 :
			if (mView != null) {
				mView.gameThreadQueueEvent(new Runnable(){
					@Override
					public void run() {
						if (mView.mlordrender != null)
							mView.mlordrender.handleKeyup(keyCode);
					}
				});
			}
			handled = true;
			break;
			default :
			break;
		}

		return handled ? handled : super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Axis values are read on the UI thread into finals because the MotionEvent may be
		// recycled after this method returns, before the game thread runs.
		final float LS_X = event
				.getAxisValue(MotionEvent.AXIS_X); /* LEFT STICK */
		final float LS_Y = event.getAxisValue(MotionEvent.AXIS_Y);

		final float RS_X = event.getAxisValue(MotionEvent.AXIS_Z); /* RIGHT STICK */
		final float RS_Y = event.getAxisValue(MotionEvent.AXIS_RZ);

		final float LTRIGGER = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
		final float RTRIGGER = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);

		if (mView != null) {
			mView.gameThreadQueueEvent(new Runnable(){
				@Override
				public void run() {
					if (mView.mlordrender != null)
						mView.mlordrender.handleMotionController(LS_X, LS_Y,
								RS_X, RS_Y, LTRIGGER, RTRIGGER);
				}
			});
		}

		// Always reports the event as handled, even when the view is not created yet.
		return true;
	}

	// 当前可用内存（MB），至少为1
	public int getCurFreeMemSize() {
		int mbSize = 0;
		try {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// Example: availMem of 524288000 bytes gives 500. Any positive value below 1 MB
			// becomes 1; if the query throws, the result is 0.
			mbSize = (int) (mi.availMem / (1024 * 1024));
			if (mbSize < 1) {
				mbSize = 1;
			}
			Log.i("getCurFreeMemSize", mbSize + "MByte");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mbSize;
	}

	/**
	 * Returns "WIFI", "EDGE", "OTHERS", "no connection" or "invalidResult", or an empty string
	 * when no ConnectivityManager is available.
	 */
	public String getCurNetWorkType() {
		String msg = "";
		// 得到当前的手机网络类型
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			try {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getTypeName().equals("WIFI")) {
						msg = "WIFI";
					} else if ("EDGE".equals(info.getSubtypeName())) {
						msg = "EDGE";
					} else {
						msg = "OTHERS";
					}

				} else {
					msg = "no connection";
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				msg = "invalidResult";
			}
		}
		return msg;
	}

	/**
	 * Returns an empty string when the Wi-Fi service or connection info is unavailable; otherwise
	 * it returns whatever WifiInfo reports.
	 */
	public String getMacAddress() {
		String msg = "";
		WifiManager wifi = null;
		WifiInfo info = null;

		try {
			wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
			wifi = null;
		}
		if (wifi != null) {
			info = wifi.getConnectionInfo();
		}

		if (null != info) {
			msg = info.getMacAddress();
		}

		return msg;
	}

	/**
	 * Each screen query returns an empty string if reading the display metrics throws.
	 */
	public String getScreenWidthInfo() {
		String msg = "";
		try {
			DisplayMetrics dm = new DisplayMetrics();// 创建了一张白纸
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels; // 取得屏幕的宽度
			msg = "" + width;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return msg;
	}

	public String getScreenHeightInfo() {
		String msg = "";
		try {
			DisplayMetrics dm = new DisplayMetrics();// 创建了一张白纸
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int height = dm.heightPixels; // 取得屏幕的高度
			msg = "" + height;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return msg;
	}

	public String getScreenResolution() {
		String msg = "";
		try {
			DisplayMetrics dm = new DisplayMetrics();// 创建了一张白纸
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels; // 取得屏幕的宽度
			int height = dm.heightPixels; // 取得屏幕的高度
			msg = width + "x" + height;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return msg;
	}

	/**
	 * Requires initializeGame to have run and the renderer to be set; otherwise it throws.
	 */
	public String getGPUName() {
		return mView.mlordrender.getGPUName();
	}

	 public static String getIceFirePackageName(){
		return "icefire";
	 }

		/**
		 * True only when there is an active network that reports both isConnected and state
		 * CONNECTED; any exception returns false.
		 */
		public static boolean checkNetwork(Context context)
		{
			try{
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (null != manager)
				{
					NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
					if (null != activeNetwork
							&& activeNetwork.isConnected()
							&& activeNetwork.getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			} catch (Exception e)
			{
				return false;
			}
			return false;
		}	 
	    
	    public String getChannelId(){return m_channelID;}
		
	/**
	 * Before the native library is ready, back presses are dropped entirely.
	 */
	public void onBackPressed() {
		if(UpdateEngineActivity.HasCopiedSo && mView != null)
		{
			mView.gameThreadQueueEvent(new Runnable(){
				@Override
				public void run() {
					GameJNILib.onBackPressed();
					
				}
			});
		}
	}
	
	/**
	 * Returns null if the asset cannot be opened; the caller owns the stream and must close it.
	 */
	public InputStream GetInnerAssetFile(String filename)
	{
        InputStream tmpInStream = null;
		try {
	        tmpInStream = getResources().getAssets().open(filename);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return tmpInStream;
	}
	

	public static	void lookAV() {
	}

	private int mCurBatteryLevel = 0;
	private int mCurBatteryStatus = 0;
	private int mCurBatteryTemperature = -1;
	private int mCurBatteryVolt = -1;
	private Intent mBatteryStatusIntent = null;
	private void monitorBatteryState()
	{
        // The null check on the filter makes registration happen once per instance.
        if (batteryLevelFilter == null) {  
        	batteryLevelRcvr = new BroadcastReceiver() {  
                public void onReceive(Context context, Intent intent) {
					// Events are dropped until the native side is ready; the cached temperature
					// and voltage stay unchanged, so the first reading after that is forwarded.
					if(!UpdateEngineActivity.HasCopiedSo || mView == null || !s_GameJniInited)return;
					
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                    int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                    
                    // Converts to a percentage: level 45 on scale 50 gives 90. A missing level or
                    // non-positive scale gives -1.
                    level = (level >=0 && scale>0) ? (level*100/scale):-1;
					GameJNILib.onBatteryPowerChange(level);

        			// Temperature and voltage go to native code only when they change, whereas the
        			// level is sent on every broadcast.
        			if(temperature != mCurBatteryTemperature)
        			{
        				mCurBatteryTemperature = temperature;
        				GameJNILib.onSetBatteryTemperature(temperature);
        			}

        			if(voltage != mCurBatteryVolt)
        			{
        				mCurBatteryVolt = voltage;
        				GameJNILib.onSetBatteryVolt(voltage);
        			}        			
                }
        	};        
        	batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        	// ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last battery
        	// intent; the getters below use it as their fallback.
        	mBatteryStatusIntent = this.registerReceiver(batteryLevelRcvr, batteryLevelFilter);                   	
        }
	}
	
	public int getBatteryLevel()
	{
		// The receiver never sets mCurBatteryLevel, so this returns the raw EXTRA_LEVEL from the
		// sticky intent, not the percentage sent to native code. Once a non-zero value (even -1)
		// is read, it is cached for good.
		if(mCurBatteryLevel != 0)return mCurBatteryLevel;
		if(mBatteryStatusIntent != null)
		{
			mCurBatteryLevel = mBatteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			return mCurBatteryLevel;
		}
		return mCurBatteryLevel;
	}
	
	public int getBatteryTemperature()
	{
		// Prefers the value cached by the receiver; otherwise it reads the sticky intent again on
		// each call without caching it.
		if(mCurBatteryTemperature != -1)return mCurBatteryTemperature;
		if(mBatteryStatusIntent != null)
		{
			return mBatteryStatusIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		}
		return mCurBatteryTemperature;
	}
	public int getBatteryVolt()
	{
		if(mCurBatteryVolt != -1)return mCurBatteryVolt;
		if(mBatteryStatusIntent != null)
		{
			return mBatteryStatusIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
		}
		return mCurBatteryVolt;
	}
	
	/**
	 * Sends the request on a new thread and drops its result; errors are only printed.
	 */
	private static void postHttpUrl(final String url, final String data)
	{
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					sendPOSTRequest(url, data);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
    /**
     * Sends content as a UTF-8 form body with a 5-second connect timeout. It returns true only for
     * HTTP 200; other codes give false, and network errors are thrown to the caller.
     */
    private static boolean sendPOSTRequest(String path, String content) throws Exception { 
        // 得到该支持中文的编码，防止乱码  
        byte[] data = EncodingUtils.getBytes(content, "UTF-8"); 
        URL url = new URL(path); 
        // flow通道作为输出流向服务器提交 
        HttpURLConnection ucon = (HttpURLConnection) url.openConnection(); 

        ucon.setConnectTimeout(5*1000);
        ucon.setRequestMethod("POST"); 
        ucon.setDoOutput(true);//设置可输出流       
        ucon.setDoInput(true); //设置可输入流
        ucon.setUseCaches(false);//设置Post方式不能使用缓存    
        ucon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");  
        ucon.setRequestProperty("Content-Length", data.length+""); 
        ucon.connect();//连接
        DataOutputStream os = new DataOutputStream(ucon.getOutputStream()); 
        // 写入编码后的实体串 
        os.write(data);   
        os.close(); 
        int resultCode = ucon.getResponseCode();
        if(resultCode == HttpURLConnection.HTTP_OK)
        {
            ucon.disconnect();
            return true;
        }
        ucon.disconnect();
		return false;
    } 
    
    private native void setUpBreakpad(String pathToCrashes);    
    
/*****************打开相机拍照****************************/
    public static void takePicture(float aspect)
    {
    	CameraActivity.setSelectProperty( CameraActivity.TAKEPICTURE );
    	CameraActivity.setAspect(aspect);
	    Intent intent = new Intent(getApp(),CameraActivity.class);
	    getApp().startActivity(intent);
    }
    public static void takePhoto(float aspect)
    {    	
    	CameraActivity.setSelectProperty( CameraActivity.TAKEPHOTO );
    	CameraActivity.setAspect(aspect);
	    Intent intent = new Intent(getApp(),CameraActivity.class);
	    getApp().startActivity(intent);
    }
    
    public static void ReplayCG()
    {
    	Intent intent = new Intent(GameApp.getApp(),  PlayVideoActivity.class);
		GameApp.getApp().startActivity(intent);
		GameApp.getApp().overridePendingTransition(0, 0);
    }
    
    /**
     * Runs once per process because of m_islocation; later calls return at once.
     */
    private static void StartLocation()
    {
		if(m_islocation)
			return;
		m_islocation = true;
		Message m = new Message();
		m.what = START_LOCATION;
		m_locationhandler.sendMessage(m);
    }
    public static Context GetAppContext(){
    	return m_appContext;
    }	

    public static void LoginWithQQOrWX(int iPlatform)
    {
    	
    }

    /**
     * The exit alert carries an empty EditBoxMessage as payload. Like the other dialog calls, it needs
     * mHandler from initializeGame.
     */
    public static void showExitAlert() {
		Message msg = new Message();
		msg.what = IcefireHandler.HANDLER_SHOW_EXIT_ALERT;
		msg.obj = new IcefireHandler.EditBoxMessage("", "", 0, 0, 0, 0);
		mHandler.sendMessage(msg);
    }
    
    /**
     * Sends the edit box message with empty title, text and zero settings; mHandler must already
     * exist.
     */
    public static void showEditTextDialog() {
		Message msg = new Message();
		msg.what = IcefireHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new IcefireHandler.EditBoxMessage("", "", 0, 0, 0, 0);
		mHandler.sendMessage(msg);
    }
}
