/*
 * Holds the configuration and plugin set for one SDK channel, and receives the setup and lifecycle
 * calls that a channel subclass fills in. Each constructor registers the instance in a static slot
 * that getAgent returns. The three-argument form also stores the user, IAP and share plugins.
 * initSDK copies the app credentials and the activity, pushes the display settings into all three
 * plugins, then reads channel parameters from a string map and refills each null or empty value
 * with a default. setLanguage, setDebugMode and release work on this same stored state.
 */
package fendebex.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import fendebex.framework.enumtype.AgentFuncType;
import fendebex.framework.listener.SDKActionListener;

/**
 *
 * 如果接了新的SDK渠道，需要实现本接口，这里已经定义了不同SDK渠道之间的相同的逻辑，新的SDK渠道的Agent继承OnlySDKAgent 即可有上述的通用功能
 * 对于下面空的默认实现的函数，需要自己根据安卓生命周期的顺序来确定该把逻辑放在哪里
 *
 */

public abstract class FendeBexAgent
{
	/**
	 * Map keys that initSDK looks up in its dicParams; each one feeds the matching _str field
	 * below, e.g. "channelID" fills _strChannelID.
	 */
	public static final String _agentkey_sdkURL = "sdkURL";
	public static final String _agentkey_channelID = "channelID";
	public static final String _agentkey_payID = "payID";
	public static final String _agentkey_payKey = "payKey";
	public static final String _agentkey_merchantID = "merchantID";
	public static final String _agentkey_serverSeqNum = "serverSeqNum";
	public static final String _agentkey_channelIDName = "channelIDName";
	public static final String _agentkey_cpID = "cpID";
	public static final String _agentkey_gameID = "gameID";
	public static final String _agentkey_payRsaPublic = "payRsaPublic";
	public static final String _agentkey_payRsaPrivate = "payRsaPrivate";
	public static final String _agentkey_pushKey = "pushKey";
    public static final String _agentkey_qqAppId = "qqAppId";
    public static final String _agentkey_qqAppKey = "qqAppKey";
    public static final String _agentkey_wxAppId = "wxAppId";
    public static final String _agentkey_wxAppKey = "wxAppKey";
    public static final String _agentkey_msdkAppKey = "msdkAppKey";
	public static final String _agentkey_floatWndID = "floatWndID";
	public static final String _agentkey_floatWndSecret = "floatWndSecret";
	
	public static final String _agentkey_permission = "permission";
	/**
	 * Key that setLanguage reads from its map to choose _strCurLanguage.
	 */
	public static final String _agentkey_Language = "language";
	
	/**
	 * These are the only language names setLanguage keeps; matching uses String.equals, so case
	 * must be exact, and any other text becomes _c_lang_Chinese_Simple.
	 */
	public static final String _c_lang_English = "English";
    public static final String _c_lang_German = "German";
    public static final String _c_lang_Portuguese = "Portuguese";
    public static final String _c_lang_French = "French";
    public static final String _c_lang_Spanish = "Spanish";
    public static final String _c_lang_Italian = "Italian";
    public static final String _c_lang_Russian = "Russian";
    public static final String _c_lang_Turkish = "Turkish";
    public static final String _c_lang_Thai = "Thai";
    public static final String _c_lang_Chinese_Simple = "Chinese_Simple";
    public static final String _c_lang_Chinese_Tradition = "Chinese_Tradition";
    public static final String _c_lang_Japanese = "Japanese";
    public static final String _c_lang_Korean = "Korean";
	 
	/**
	 * 用户账号
	 */
	protected FendeBexUser _pUser = null;
	/**
	 * 平台
	 */
	protected OnlySDKIAP _pIAP = null;
	/**
	 * 分享
	 */
	protected FendeBexShare _pShare = null;
	/**
	 * 是否是DEBUG模式
	 */
	protected boolean _isDebugMode = false;
	/**
	 * SDK渠道名称
	 */
	protected String _channelName = "not known channel";
	/**
	 * 监听SDK事件
	 */
	protected SDKActionListener _lisenerSDKAct = null;
	
	//应用及安全相关参数
	public String _strAppName = "1";
	/**
	 * These start at "1" and are overwritten by initSDK with its arguments as given, without the
	 * null or empty checks that the map values get.
	 */
	public String _strAppID = "1";
	public String _strAppKey = "1";
	public String _strAppSecret = "1";
	public String _strPrivateKey = "1";
	
	/**
	 * Filled from dicParams by initSDK; a null or empty value there is replaced by "1".
	 */
	public String _strPayID = "1";
	public String _strPayKey = "1";
	public String _strFloatWndID = "1";
	public String _strFloatWndSecret = "1";
	public String _strPayRsaPublic = "1";
	public String _strPayRsaPrivate = "1";
	
	/**
	 * Null until initSDK stores the activity; the same activity is handed to each plugin's
	 * setDefaultData.
	 */
	public Activity _activity = null;
	/**
	 * Orientation and background flags that initSDK copies and passes on to the plugins.
	 */
	protected boolean _isLandScape = true;
	protected boolean _isBgTransparent = false;
	
	/**
	 * Read from dicParams in initSDK like the pay fields; on null or empty, _strChannelIDName
	 * falls back to "default", and _strSDKURL falls back to an empty string only when null.
	 */
	public String _strChannelID = "1";
	public String _strChannelIDName = "default";
	public String _strMerchantID = "1";
	public String _strServerSeqNum = "1";
	public String _strSDKURL = "";
	public String _strCPID = "1";
	public String _strGameID = "1";
	public String _strPushKey = "1";
	public String _strqqAppId = "1";
	public String _strqqAppKey = "1";
	public String _strwxAppId = "1";
	public String _strwxAppKey = "1";
	public String _strmsdkAppkey = "1";
	
	/**
	 * Current language name; setLanguage keeps it inside the _c_lang_ set.
	 */
	public String _strCurLanguage = _c_lang_Chinese_Simple;
	
	/**
	 * Shared slot for the most recently constructed agent; every constructor overwrites it, so
	 * creating a second agent replaces the first as seen by getAgent.
	 */
	protected static FendeBexAgent _agent = null;
	
	/**
	 * 初始化函数，接新的渠道之后需要实现该函数的变量初始化
	 */
	public FendeBexAgent()
	{
		// Registers this agent but leaves the plugin fields null, so a subclass must set _pUser,
		// _pIAP and _pShare before initSDK, which calls into all three.
		FendeBexAgent._agent = this;
	}
	
	/**
	 * 初始化函数，接新的渠道之后需要实现该函数的变量初始化，
	 * 新渠道的Agent可以通过新渠道创建的插件数据，初始化Agent创建的插件
	 * @param user 用户账号模块
	 * @param iap 平台模块
	 * @param share 分享模块
	 */
	public FendeBexAgent(FendeBexUser user, OnlySDKIAP iap, FendeBexShare share)
	{
		// The plugins stored here are the ones that initSDK, setDebugMode and release act on and
		// that the getters return.
		this._pUser = user;
		this._pIAP = iap;
		this._pShare = share;
		FendeBexAgent._agent = this;
	}
	
	/**
	 * 接完新的渠道之后，如果有释放数据的需求则需要实现该函数，没需求的不用实现该函数
	 */
	public void release()
	{
		// Each plugin is checked for null because the no-argument constructor leaves them unset.
		if(this._pUser != null)
		{
			this._pUser.releaseData();
		}
		if(this._pIAP != null)
		{
			this._pIAP.releaseData();
		}
		if(this._pShare != null)
		{
			this._pShare.releaseData();
		}
	}
	
	/**
	 * Returns null until some agent has been constructed.
	 */
	public final static FendeBexAgent getAgent()
    {
        return FendeBexAgent._agent;
    }
	
	/**
	 * Credentials and activity are stored first, then all three plugins receive the activity and
	 * display flags; these calls have no null check, so every plugin must be set beforehand or a
	 * NullPointerException is thrown.
	 */
	public void initSDK(String appName, String appId, String appKey, String appSecret, String strPrivatekey, Activity activity, boolean isLandScape, boolean isBgTransparent, HashMap<String, String> dicParams)
	{
		this._strAppName = appName;
		this._strAppID = appId;
		this._strAppKey = appKey;
		this._strAppSecret = appSecret;
		this._strPrivateKey = strPrivatekey;
		
		this._activity = activity;
		this._isLandScape = isLandScape;
		this._isBgTransparent = isBgTransparent;
		
		// Each plugin gets the same three values, so the plugins start with the display settings
		// the agent just stored.
		this._pUser.setDefaultData(activity, isLandScape, isBgTransparent);
		this._pIAP.setDefaultData(activity, isLandScape, isBgTransparent);
		this._pShare.setDefaultData(activity, isLandScape, isBgTransparent);
		
		// When dicParams is non-null, every field is overwritten with the map value, so a key
		// absent from the map first sets the field to null and the checks below then restore the
		// default rather than keeping an earlier value.
		if(dicParams != null)
		{
			this._strChannelID = dicParams.get(FendeBexAgent._agentkey_channelID);
			this._strChannelIDName = dicParams.get(FendeBexAgent._agentkey_channelIDName);
			this._strMerchantID = dicParams.get(FendeBexAgent._agentkey_merchantID);
			this._strServerSeqNum = dicParams.get(FendeBexAgent._agentkey_serverSeqNum);
			this._strSDKURL = dicParams.get(FendeBexAgent._agentkey_sdkURL);
			this._strPayID = dicParams.get(FendeBexAgent._agentkey_payID);
			this._strPayKey = dicParams.get(FendeBexAgent._agentkey_payKey);
			this._strFloatWndID = dicParams.get(FendeBexAgent._agentkey_floatWndID);
			this._strFloatWndSecret = dicParams.get(FendeBexAgent._agentkey_floatWndSecret);
			this._strPayRsaPublic = dicParams.get(FendeBexAgent._agentkey_payRsaPublic);
			this._strPayRsaPrivate = dicParams.get(FendeBexAgent._agentkey_payRsaPrivate);
			this._strCPID = dicParams.get(FendeBexAgent._agentkey_cpID);
			this._strGameID = dicParams.get(FendeBexAgent._agentkey_gameID);
			this._strPushKey = dicParams.get(FendeBexAgent._agentkey_pushKey);
			this._strqqAppId = dicParams.get(FendeBexAgent._agentkey_qqAppId);
			this._strqqAppKey = dicParams.get(FendeBexAgent._agentkey_qqAppKey);
			this._strwxAppId = dicParams.get(FendeBexAgent._agentkey_wxAppId);
			this._strwxAppKey = dicParams.get(FendeBexAgent._agentkey_wxAppKey);
			this._strmsdkAppkey = dicParams.get(FendeBexAgent._agentkey_msdkAppKey);
		}
		
		// Example: a map with "channelID" mapped to "" leaves _strChannelID as "", and this check
		// turns it into "1"; a null map skips the copy and only checks the current values.
		if(this._strChannelID == null || this._strChannelID.equals(""))
		{
			// Each default equals the field's initializer above, so a field ends up the same
			// whether it was never filled or filled with an empty string.
			this._strChannelID = "1";
		}
		if(this._strChannelIDName == null || this._strChannelIDName.equals(""))
		{
			this._strChannelIDName = "default";
		}
		if(this._strMerchantID == null || this._strMerchantID.equals(""))
		{
			this._strMerchantID = "1";
		}
		if(this._strServerSeqNum == null || this._strServerSeqNum.equals(""))
		{
			this._strServerSeqNum = "1";
		}
		// Only null is replaced here; an empty SDK URL is kept as it is.
		if(this._strSDKURL == null)
		{
			this._strSDKURL = "";
		}
		if(this._strPayID == null || this._strPayID.equals(""))
		{
			this._strPayID = "1";
		}
		if(this._strPayKey == null || this._strPayKey.equals(""))
		{
			this._strPayKey = "1";
		}
		if(this._strFloatWndID == null || this._strFloatWndID.equals(""))
		{
			this._strFloatWndID = "1";
		}
		if(this._strFloatWndSecret == null || this._strFloatWndSecret.equals(""))
		{
			this._strFloatWndSecret = "1";
		}
		
		if(this._strPayRsaPublic == null || this._strPayRsaPublic.equals(""))
		{
			this._strPayRsaPublic = "1";
		}
		if(this._strPayRsaPrivate == null || this._strPayRsaPrivate.equals(""))
		{
			this._strPayRsaPrivate = "1";
		}
		if(this._strCPID == null || this._strCPID.equals(""))
		{
			this._strCPID = "1";
		}
		if(this._strGameID == null || this._strGameID.equals(""))
		{
			this._strGameID = "1";
		}
		if(this._strPushKey == null || this._strPushKey.equals(""))
		{
			this._strPushKey = "1";
		}
		if(this._strqqAppId == null || this._strqqAppId.equals(""))
		{
			this._strqqAppId = "1";
		}
		if(this._strqqAppKey == null || this._strqqAppKey.equals(""))
		{
			this._strqqAppKey = "1";
		}
		if(this._strwxAppId == null || this._strwxAppId.equals(""))
		{
			this._strwxAppId = "1";
		}
		if(this._strwxAppKey == null || this._strwxAppKey.equals(""))
		{
			this._strwxAppKey = "1";
		}
		if(this._strmsdkAppkey == null || this._strmsdkAppkey.equals(""))
		{
			this._strmsdkAppkey = "1";
		}
	}
	
	/**
	 * With a null map the current language is kept but still validated; otherwise the map value
	 * replaces it, even when the key is missing.
	 */
	public void setLanguage(HashMap<String, String> dicParams)
    {
        if(dicParams != null)
        {
            this._strCurLanguage = dicParams.get(FendeBexAgent._agentkey_Language);
        }
        
        // Example: a map without "language" yields null here, which gives "Chinese_Simple"; a
        // value "english" passes this check but fails the case-sensitive match below and also ends
        // as "Chinese_Simple".
        if(this._strCurLanguage == null || this._strCurLanguage.equals(""))
        {
            this._strCurLanguage = _c_lang_Chinese_Simple;
        }
        
        // 不支持的语言回退为简体中文
        if(this._strCurLanguage.equals(_c_lang_English)
                || this._strCurLanguage.equals(_c_lang_German)
                || this._strCurLanguage.equals(_c_lang_Portuguese)
                || this._strCurLanguage.equals(_c_lang_French)
                || this._strCurLanguage.equals(_c_lang_Spanish)
                || this._strCurLanguage.equals(_c_lang_Italian)
                || this._strCurLanguage.equals(_c_lang_Russian)
                || this._strCurLanguage.equals(_c_lang_Turkish)
                || this._strCurLanguage.equals(_c_lang_Thai)
                || this._strCurLanguage.equals(_c_lang_Chinese_Simple)
                || this._strCurLanguage.equals(_c_lang_Chinese_Tradition)
                || this._strCurLanguage.equals(_c_lang_Japanese)
                || this._strCurLanguage.equals(_c_lang_Korean)
                )
        {
            
        }
        else
        {
            this._strCurLanguage = _c_lang_Chinese_Simple;
        }
    }
	
	/**
	 * Returns _channelName, which stays "not known channel" unless a subclass changes it.
	 */
	public final String getChannelName()
	{
		return this._channelName;
	}
	
	/**
	 * 设置是否是DEBUG模式
	 * @param isDebugMode 是否需要DEBUG模式，调试打包的时候需要设为true
	 */
	public void setDebugMode(boolean isDebugMode)
	{
		// Stores the flag and passes it to every plugin that is set, skipping null ones.
		this._isDebugMode = isDebugMode;
		if(this._pUser != null)
		{
			this._pUser.setDebugMode(isDebugMode);
		}
		if(this._pIAP != null)
		{
			this._pIAP.setDebugMode(isDebugMode);
		}
		if(this._pShare != null)
		{
			this._pShare.setDebugMode(isDebugMode);
		}
	}
	
	/**
	 * Stores a single listener; a later call replaces the earlier one, and null is accepted.
	 */
	public final void setActionListener(SDKActionListener listener)
	{
		this._lisenerSDKAct = listener;
	}
	
	/**
	 * Returns null until setActionListener has been called.
	 */
	public final SDKActionListener getActionListener()
	{
		return this._lisenerSDKAct;
	}
	
	/**
	 * These getters return null for any plugin that was never set.
	 */
	public final FendeBexUser getUserPlugin()
	{
		return this._pUser;
	}
	
	public final OnlySDKIAP getIAPPlugin()
	{
		return this._pIAP;
	}
	
	public final FendeBexShare getSharePlugin()
	{
		return this._pShare;
	}
	
	/**
	 * 获得SDK渠道的类型
	 * @return SDK渠道类型的值
	 */
	public abstract int getSDKType();
	
	/**
	 * 获得SDK的版本号
	 * @return SDK的版本号，如: 1.0.0
	 */
	public abstract String getSDKVersion();
	
	/**
	 * 根据SDK渠道来判断是否是初次游戏
	 * @param dicParams 参数，接新的渠道的时候可以忽略，留作扩展函数
	 * @return 返回是否是首次游戏的true or false，如果不覆盖写，则默认为false
	 */
	public boolean isFirstPlay(HashMap<String, String> dicParams) { return false; }
    
    /**
     * 根据不同的SDK渠道来确定是否支持某些功能
     * @param funcType 功能类型
     * @return 返回是否支持相应的功能，默认为false
     */
    public boolean isSupportFunction(AgentFuncType funcType) { return false; }
	
    /**
     * 初始化游戏部分操作在这里进行。不如SDK的Application调用，可以在游戏创建完ActivityEx后在做逻辑
     */
    public void initializeGameForSDK() { }
    
	/**
	 * 在SDKAgent的onCreate生命周期中的操作在这里进行，具体用法请参考安卓参考文档的onCreate生命周期
	 * @param bundle 参考安卓参考文档的onCreate生命周期的参数savedInstanceState，，如果没有就传null
	 */
	public void onCreateHandle(Bundle bundle) { }
    
    /**
     * 将对应的生命周期的操作在此进行
     */
    public void onRestart() { }
    
    /**
     * 在SDKAgent的onStart生命周期中的操作在这里进行，具体用法请参考安卓参考文档的onStart生命周期
     * @param dicParams 参考安卓参考文档的onStart生命周期的类似参数，如果没有就传null
     */
    public abstract void onStartHandle(HashMap<String, String> dicParams);
    
    /**
     * 在SDKAgent的onResume生命周期中的操作在这里进行，具体用法请参考安卓参考文档的onResume生命周期
     * @param dicParams 参考安卓参考文档的onResume生命周期的类似参数，如果没有就传null
     */
    public abstract void onResumeHandle(HashMap<String, String> dicParams);
    
    /**
     * 在SDKAgent的onPause生命周期中的操作在这里进行，具体用法请参考安卓参考文档的onPause生命周期
     * @param dicParams 参考安卓参考文档的onPause生命周期的类似参数，如果没有就传null
     */
    public abstract void onPauseHandle(HashMap<String, String> dicParams);
    
    /**
     * 在SDKAgent的onStop生命周期中的操作在这里进行，具体用法请参考安卓参考文档的onStop生命周期
     * @param dicParams 参考安卓参考文档的onStop生命周期的类似参数，如果没有就传null
     */
    public abstract void onStopHandle(HashMap<String, String> dicParams);
    
    /**
     * 在SDKAgent的onStop生命周期中调用super之前进行操作
     */
    public void onStopBeforeSuperHandle(HashMap<String, String> dicParams) { }
    
    /**
     * 在SDKAgent的onDestroy生命周期中的操作在这里进行，具体用法请参考安卓参考文档的onDestroy生命周期
     * @param dicParams 参考安卓参考文档的onDestroy生命周期的类似参数，如果没有就传null
     */
    public void onDestroyHandle(HashMap<String, String> dicParams) { }
    
    /**
     * 将onNewIntent的操作在此进行
     */
    public void onNewIntentHandle(Intent intent) { }
    
    /**
     * 将onSaveInstanceState的操作在此进行
     */
    public void onSaveInstanceStateHandle(Bundle outState, HashMap<String, String> dicParams) { }
    
    /**
     * 将onConfigurationChanged的操作在此进行
     */
    public void onConfigurationChangedHandle(Configuration newConfig, HashMap<String, String> dicParams) { }
    
    /**
     * 在SDKAgent的onActivityResult生命周期中的操作在这里进行，具体用法请参考安卓参考文档的onActivityResult生命周期
     * @param dicParams 参考安卓参考文档的onActivityResult生命周期的类似参数，如果没有就传null
     */
    public void onActivityResultHandle(int requestCode, int resultCode, Intent data, HashMap<String, String> dicParams) { }
    
    /**
     * 在SDKAgent的onWindowFocusChange生命周期中的操作在这里进行，具体用法请参考安卓参考文档的onWindowFocusChange生命周期
     * @param dicParams 参考安卓参考文档的onWindowFocusChange生命周期的类似参数，如果没有就传null
     */
    public void onWindowFocusChangedHandle(boolean hasFocus, HashMap<String, String> dicParams) { }
    
    /**
     * 在SDKAgent的onRequestPermissionsResult生命周期中的操作在这里进行，具体用法请参考安卓参考文档的onRequestPermissionsResult生命周期
     * @param dicParams 参考安卓参考文档的onRequestPermissionsResult生命周期的类似参数，如果没有就传null
     */
    public void onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults, HashMap<String, String> dicParams) { }
    
    /**
     * 在SDKAgent的onBackPressed生命周期中的操作在这里进行，具体用法请参考安卓参考文档的onBackPressed生命周期
     * @param dicParams 参考安卓参考文档的onBackPressed生命周期的类似参数，如果没有就传null
     */
    public void onBackPressedHandle(HashMap<String, String> dicParams) { }
}
