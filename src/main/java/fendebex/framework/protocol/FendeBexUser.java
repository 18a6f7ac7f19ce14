/*
 * Base type for a channel's user/account plugin: subclasses implement the abstract account and
 * platform actions, each taking a String-to-String info map, while this class holds the login
 * flag, user ID, user name, session ID and float-window flag plus the user-action and exit-game
 * callbacks. The ID, name and session getters return their fields only after SetLoginState(true);
 * before that, or after releaseData, they return "". Hooks such as trackAccount,
 * submitExtendDataToSDK, submitEventToSDK and the capability queries default to no-ops, false or
 * fixed values, so a subclass overrides only what its channel supports.
 */
package fendebex.framework.protocol;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.List;

import fendebex.framework.enumtype.UserFunctionType;
import fendebex.framework.listener.ExitGameCallBack;
import fendebex.framework.listener.UserActionListener;

abstract public class FendeBexUser extends FendeBexProtocol {
    /**
     * Public key-name constants; each value equals the part of the constant name after _userkey_,
     * except _userkey_roleFactionName, whose value is "factionName".
     */
    final public static String _userkey_userid = "userid";
    
    final public static String _userkey_serviceName = "serviceName";
    final public static String _userkey_sex = "sex";
    final public static String _userkey_profession = "profession";
    final public static String _userkey_gameFlowType = "gameFlowType";
    final public static String _userkey_roleID = "roleID";
    final public static String _userkey_roleName = "roleName";
    final public static String _userkey_roleLevel = "roleLevel";
    final public static String _userkey_zoneID = "zoneID";
    final public static String _userkey_zoneName = "zoneName";
    final public static String _userkey_balance = "balance";
    final public static String _userkey_vipLevel = "vipLevel";
    final public static String _userkey_partyid = "partyid";
    final public static String _userkey_partyname = "partyname";
    final public static String _userkey_expSum = "expSum";
    final public static String _userkey_roleCreateTime = "roleCreateTime";
    final public static String _userkey_loginTime = "loginTime";
    final public static String _userkey_eventID = "eventID";
    final public static String _userkey_msgType = "msgType";
    
    final public static String _userkey_extra = "extra";
    final public static String _userkey_professionid = "professionid";
    final public static String _userkey_professionroleid = "professionroleid";
    final public static String _userkey_professionrolename = "professionrolename";
    final public static String _userkey_partyroleid = "partyroleid";
    final public static String _userkey_partyrolename = "partyrolename";
    final public static String _userkey_vipExp = "vipExp";
    final public static String _userkey_power = "power";
    final public static String _userkey_type="type";
    final public static String _userkey_fightpower="fightpower";
    final public static String _userkey_friendlist="friendlist";
    final public static String _userkey_ranking="ranking";
	final public static String _userkey_lastScene="lastScene";
	final public static String _userkey_loginType="loginType";
	final public static String _userkey_roleExp="roleExp";
	final public static String _userkey_vip="vip";
	final public static String _userkey_money="money";
	final public static String _userkey_gender="gender";
	// 渠道新增字段
	final public static String _userkey_roleFactionName="factionName"; // 角色陣營名字
	final public static String _userkey_accesstoken="accesstoken"; //access token
	final public static String _userkey_firstCurrency="firstCurrency"; //第一貨幣
	final public static String _userkey_secondCurrency="secondCurrency"; //第二貨幣
	final public static String _userkey_lastLogoutTime="lastLogoutTime"; //登出的時間
	final public static String _userkey_onlineTime="onlineTime"; //在線時間
	final public static String _userkey_moneySum="moneySum"; //累計充值金額
	final public static String _userkey_lastOperation="lastOperation"; //最後進行操作的時間
	final public static String _userkey_newAccount="newAccount"; //是否第一次創建角色

		
	// gameFlowType 的取值
	final public static String  _c_userkey_gameFlowType_enterWorld="enterWorld";//玩家进入游戏
	/**
	 * These gameFlowType values can differ in case from their constant suffixes, e.g.
	 * _c_userkey_gameFlowType_LoginGame is "loginGame" and _c_userkey_gameFlowType_OnLogout is
	 * "onlogout", so compare against the constants rather than retyping the text.
	 */
	final public static String  _c_userkey_gameFlowType_LoginGame="loginGame";//玩家登陆游戏
	final public static String  _c_userkey_gameFlowType_CreateRole="createRole";//玩家创建角色
	final public static String  _c_userkey_gameFlowType_UpgradeLevel="upgradeLevel";//玩家升级
	final public static String  _c_userkey_gameFlowType_UpgradeLevelTo="upgradeLevelTo";//玩家升级到多少的时候
	final public static String  _c_userkey_gameFlowType_ExitGame="exitGame";//玩家退出游戏
	final public static String  _c_userkey_gameFlowType_OnLogout="onlogout";//玩家登出
	final public static String  _c_userkey_gameFlowType_OnStop="onstop";//玩家退出程序
	
    /**
     * Read by isLogined and used to gate getSessionId, getUserID and getUserName; within this
     * class it is changed only through SetLoginState.
     */
    protected boolean _isLogin = false;
    /**
     * Public and writable directly; the gated getters hide these values while _isLogin is false,
     * but releaseData does not clear them, so an earlier ID, name or session survives a release.
     */
    public String _strCurUserID = "";
    public String _strCurUserName = "";
    public String _strSessionID = "";
    /**
     * Reset to false by releaseData; nothing else in this class sets it.
     */
    public boolean _isOpenedFloatWnd = false;
    /**
     * Null until setActionListener is called, so any code reading it through getActionListener
     * must null-check.
     */
    protected UserActionListener _lisenerUserAct = null;
    protected ExitGameCallBack _exitGameCallBack = null;   

    
    
    abstract public void login(HashMap<String, String> infoDict);
    abstract public void logout(HashMap<String, String> infoDict);
    abstract public void switchAccount(HashMap<String, String> infoDict);
    abstract public void enterPlatformForum(HashMap<String, String> infoDict);
    abstract public void enterPlatformCenter(HashMap<String, String> infoDict);
    abstract public void enterPlatformFeedback(HashMap<String, String> infoDict);
    abstract public void openSDKFloatWnd(HashMap<String, String> infoDict);
    abstract public void showExitScreen(HashMap<String, String> infoDict);
    abstract public void doRealNameRegister(HashMap<String, String> infoDict);
    abstract public void doAntiAddictionQuery(HashMap<String, String> infoDict);
    abstract public void doGuestRegister(HashMap<String, String> infoDict);
    abstract public void showPauseScreen(HashMap<String, String>infoDict);

    /**
     * Optional hooks with empty bodies; a channel without the matching feature can leave them, and
     * calls are silently ignored.
     */
    public void trackAccount(HashMap<String,String> infoDict){};

    public void submitExtendDataToSDK(HashMap<String,String> beseInfo){};

    public void submitEventToSDK(HashMap<String,String> event){};

	/**
	 * Resets only the login flag and float-window flag; the stored ID, name and session strings
	 * are kept but read as "" through the getters because the login flag is now false. An override
	 * should call super to keep this reset.
	 */
	public void releaseData()
    {
        SetLoginState(false);
        _isOpenedFloatWnd = false;
    }

    /**
     * final, so subclasses cannot change how login state is set; it touches nothing but _isLogin,
     * so user ID and session must be stored separately.
     */
    final public void SetLoginState(boolean isLoginSuccess){
        _isLogin = isLoginSuccess;
    }

    public boolean isLogined(){
        return _isLogin;
    }

    /**
     * Example: with _strSessionID "abc" and _isLogin false this returns ""; after
     * SetLoginState(true) it returns "abc".
     */
    public String getSessionId() {
        return _isLogin ? _strSessionID : "";
    }


    public String getUserID(){
        return _isLogin ? _strCurUserID : "";
    }

    /**
     * Stores the ID without touching _isLogin, so getUserID still returns "" until
     * SetLoginState(true) is called, whichever order the two calls come in.
     */
    final public void SetUserID(String userID){
        _strCurUserID = userID;
    }

    public String getUserName() {
        return _isLogin ? _strCurUserName : "";
    }

    final public void setActionListener(UserActionListener listener) {
        _lisenerUserAct = listener;
    }

    final public UserActionListener getActionListener() {
        return _lisenerUserAct;
    }

	  //退出游戏回调
	  final public void setExitGameCallBack(ExitGameCallBack exitGameCallBack) {
		  _exitGameCallBack = exitGameCallBack;
	  }
	
	  //退出游戏回调
	  final public  ExitGameCallBack getExitGameCallBack() {
		  return _exitGameCallBack;
	  }

    /**
     * Default no-op and fixed answers: GetLoginType reports 0, getPluginName returns "UserPlugin",
     * and RequestProductsInfo ignores its raw List.
     */
    public void Mirrativ(HashMap<String,String> infoDict) {}
    public int GetLoginType() { return 0; }
    public String getPluginName() { return "UserPlugin"; }
    public void RequestProductsInfo(List productNames) {}

    /**
     * Returns false unless overridden; this base version neither reads the key event nor the info
     * map.
     */
    public boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event, HashMap<String, String> infoDict){
        return false;
    }
    
    /**
     * 判断渠道是否支持某功能
     * @return true-支持 false-不支持
     */
    public boolean isSupportFunction(UserFunctionType functionType){
    	// Base answer is false for every UserFunctionType, so a channel must override to report
    	// any function as supported.
    	return false;
    }
    
	/**
     * 判断是否是游客登录
     * @return true-是游客登录用户 false-非游客登录
     */
    public boolean isGuest(){
    	// Base treats every user as a non-guest.
    	return false;
    }
}
