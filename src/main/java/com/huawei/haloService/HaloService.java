package com.huawei.haloService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.huawei.haloService.svrController.BTBroadcastRcvr;

/**
 * Service whose only setup is registering a BTBroadcastRcvr against the base context when it is
 * created.
 */
public class HaloService extends Service {
	
    /** indicates how to behave if the service is killed */
	int mStartMode;       
     
    /** interface for clients that bind */
    IBinder mBinder;      
     
    /** indicates whether onRebind should be used */
    boolean mAllowRebind;
    
    private final static String TAG = "HaloService";
    
	Context	context;
	
    BTBroadcastRcvr btReceiver;
    
    /** Called when the service is being created. */
    @Override
    public void onCreate() {
        mAllowRebind = false;
        super.onCreate();
        /** 打印日志 */
        Log.v(TAG, "~~~IN onCreate()");
        
        context					= getBaseContext();
        
        btReceiver				= new BTBroadcastRcvr();
        btReceiver.register_action(context);
        
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Keeps the restart behaviour of the base Service; mStartMode is not consulted here.
		int result = super.onStartCommand(intent, flags, startId);

		// The intent is null when the system restarts the service after killing it, so only a real
		// start request is logged.
		if (intent != null) {

			Log.v(TAG, "~~~IN onStartCommand()");
		}

		return result;
	}

    /** A client is binding to the service with bindService() */
    @Override
    public IBinder onBind(Intent intent) {
    	
        return mBinder;
    }
 
    /** Called when all clients have unbound with unbindService() */
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never called, and a later bind goes through onBind
        // again.
        return mAllowRebind;
    }
 
    /** Called when a client binds again after onUnbind() */
    @Override
    public void onRebind(Intent intent) {

    }
 
    /** Called when The service is no longer used and is being destroyed */
    @Override
    public void onDestroy() {
        Log.v(TAG, "!!!~IN onDestroy().");
        context.unregisterReceiver(btReceiver);
        super.onDestroy();
    }

}
