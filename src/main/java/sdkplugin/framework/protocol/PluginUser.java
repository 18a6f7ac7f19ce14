/*
 * Adapts the game's user-plugin calls to GTLoginManager. The login screen's success callback
 * stores the user ID and session, then requestUserProfile picks a path by login type and sends
 * kLoginSuccess through _lisenerUserAct. logout and switchAccount log out of the SDK and send
 * kLogoutSuccess. submitExtendDataToSDK caches role and zone fields, and enterPlatformCenter logs
 * whatever was cached last, or the empty defaults before the first call. getUserID and
 * getSessionId return "" whenever _isLogin is false, whatever the stored values hold.
 */
package sdkplugin.framework.protocol;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.dorrolin.shihun.game.FlurryManager;
import com.dorrolin.shihun.game.GameApp;
import com.dorrolin.shihun.game.SystemUIUtil;

import java.util.HashMap;
import java.util.Map;

import fendebex.framework.enumtype.UserActionResultCode;
import fendebex.framework.enumtype.UserFunctionType;
import fendebex.framework.protocol.FendeBexUser;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;

/**
 * Binds the FendeBex user interface to GTLoginManager. Login results reach the game only through
 * _lisenerUserAct, and the game reads the user ID and session afterwards through getUserID and
 * getSessionId.
 */
public final class PluginUser extends FendeBexUser {
    //dataStore
    protected String str_roleID = ""; //游戏角色ID
    /**
     * Role and zone data cached by submitExtendDataToSDK; each stays "" until that method first
     * runs with a non-null map.
     */
    String str_roleName = ""; //游戏角色名称
    String str_roleLevel = ""; //游戏角色级别
    String str_zoneID = ""; //游戏角色所在的区ID
    String str_zoneName = ""; //游戏角色所在的区名称

    public PluginUser() {
        // Initial identity values; the login success callback later overwrites _strCurUserID,
        // while _strCurUserName keeps this value everywhere in this class.
        _strCurUserID = "gtsdk_user";
        _strCurUserName = "gtsdk_user";
        _channelName = "gtsdk";
    }

    /**
     * 释放用户相关资源(如果有，没有就注释掉，不能注释掉父类资源释放的调用)
     */
    @Override
    public void releaseData() {
        super.releaseData();
    }

    /**
     * 用户登陆(游戏调用SDK的登陆接口后，SDK会调用该接口)
     */
    @Override
    public void login(final HashMap<String, String> soStringParams) {
        // A null map ends the call with no SDK screen opened and no result sent to
        // _lisenerUserAct.
        if (soStringParams == null) {
            return;
        }
        // loginType steers both the analytics event below and the fallback in onFail; it is final
        // so the anonymous listener can still read it when the SDK calls back later.
        final String loginType = soStringParams.get("loginType");
        // A "showLogin" type records a HasToken event with Value "True" before the SDK screen
        // opens; other types record nothing.
        if (loginType.equals("showLogin")) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("Value", "True");
            AppsFlyerLib.getInstance().trackEvent(GameApp.GetAppContext(), "HasToken", eventValue);
        }

        // GTLoginManager keeps this listener as its single shared listener, so a later showLogin,
        // autoLogin or directLogin call replaces it.
        GTLoginManager.showLogin(_activity, new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // When success arrives through GTLoginManager.showUserNotification, the ID has
                // already been cut at its first "-", so "12345-ab" is stored as "12345".
                _strCurUserID = userInfo.userId;
                _strSessionID = userInfo.sessionId;

                // Success is not reported here; requestUserProfile decides by userInfo.type
                // whether and when kLoginSuccess reaches the game.
                requestUserProfile(userInfo.type);
            }

            @Override
            public void onFail(Error error) {
                // The error text is logged, then a "guest" type goes to GuestLogin and any other
                // type to LoginWithUI; neither sends a result to _lisenerUserAct.
                FlurryManager.LogEvent(error.getMessage());

                if (loginType.equals("guest"))
                {
                    GuestLogin();
                }
                else
                    LoginWithUI();
            }
        });
    }

    /**
     * 用户注销(游戏调用SDK的注销接口后，SDK会调用该接口)
     */
    @Override
    public void logout(HashMap<String, String> soStringParams) {

        // The SDK accounts are logged out and the local login state is cleared before
        // kLogoutSuccess is sent, so the game sees the logged-out state when it handles the
        // result.
        GTLoginManager.logout();
        SetLoginState(false);

        //****** 账号注销完成调用 ******
        _lisenerUserAct.onUserActionResult(UserActionResultCode.kLogoutSuccess, "", null);
    }

    //取得用户信息
    public void requestUserProfile(int type) {
        // Types 1 and 2 fetch a social profile and report success only from its onSuccess; types 4
        // and 5 report success at once; any other type reports nothing. A profile failure or
        // cancel is only logged, so the game gets no login result then.
        switch (type) {
            case 1:
                GTFacebookSocial.getProfile(_activity, new SocialListener<SocialUserInfo>() {
                    @Override
                    public void onSuccess(SocialUserInfo socialUserInfo) {
                        // The info text goes only to FlurryManager, shaped as "UserID: <id>\nName:
                        // <name>\nimage: <url>".
                        String info = "UserID: " + socialUserInfo.userID + "\n";
                        info = info + "Name: " + socialUserInfo.name + "\n";
                        info = info + "image: " + socialUserInfo.avatarImageURL;


                        FlurryManager.LogEventOnce("requestProfile Success:" + info );

                        // Without a registered listener neither the login state nor registGCM
                        // runs, even though the profile was fetched.
                        if (_lisenerUserAct != null) {
                            SetLoginState(true);
                            HashMap<String, String> params = new HashMap<String, String>();
                            // account and accesstoken are always sent empty; the identity is
                            // available through getUserID and getSessionId instead.
                            params.put("account", "");
                            params.put("accesstoken", "");
                            // registGCM receives the social profile's userID, not the GT user ID
                            // stored in _strCurUserID.
                            registGCM(socialUserInfo.userID);
                            //****** 账号登录成功后调用 ******
                            _lisenerUserAct.onUserActionResult(UserActionResultCode.kLoginSuccess, "", params);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        FlurryManager.LogEventOnce("requestProfile Failed");
                    }

                    @Override
                    public void onCancel() {
                        FlurryManager.LogEventOnce("requestProfile Cancel");
                    }
                });
                break;
            case 2:
                // Same flow as case 1, but the profile comes from GTZaloSocial.
                GTZaloSocial.getProfile(_activity, new SocialListener<SocialUserInfo>() {
                    @Override
                    public void onSuccess(SocialUserInfo socialUserInfo) {
                        String info = "UserID: " + socialUserInfo.userID + "\n";
                        info = info + "Name: " + socialUserInfo.name + "\n";
                        info = info + "image: " + socialUserInfo.avatarImageURL;


                        FlurryManager.LogEventOnce("requestProfile Success:" + info );

                        if (_lisenerUserAct != null) {
                            SetLoginState(true);
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("account", "");
                            params.put("accesstoken", "");
                            registGCM(socialUserInfo.userID);
                            //****** 账号登录成功后调用 ******
                            _lisenerUserAct.onUserActionResult(UserActionResultCode.kLoginSuccess, "", params);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        FlurryManager.LogEventOnce("requestProfile Failed");
                    }

                    @Override
                    public void onCancel() {
                        FlurryManager.LogEventOnce("requestProfile Cancel");
                    }
                });
                break;
            case 5:
                // Reports success immediately, without a profile fetch and without registGCM.
                if (_lisenerUserAct != null) {
                    SetLoginState(true);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("account", "");
                    params.put("accesstoken", "");
                    //****** 账号登录成功后调用 ******
                    _lisenerUserAct.onUserActionResult(UserActionResultCode.kLoginSuccess, "", params);
                }
                break;
            case 4:
                // Type 4 takes the same immediate path as type 5.
                if (_lisenerUserAct != null) {
                    SetLoginState(true);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("account", "");
                    params.put("accesstoken", "");
                    //****** 账号登录成功后调用 ******
                    _lisenerUserAct.onUserActionResult(UserActionResultCode.kLoginSuccess, "", params);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 用户切换账号
     */
    @Override
    public void switchAccount(HashMap<String, String> soStringParams) {
        //*** 注销 ***
        logout(soStringParams);
    }

    /**
     * 是否已经登陆
     */
    @Override
    public boolean isLogined() {
        return _isLogin;
    }

    /**
     * 获取登陆sessionid
     */
    @Override
    public String getSessionId() {
        // After logout or before login this returns "" regardless of what _strSessionID still
        // holds; getUserID follows the same rule for _strCurUserID.
        if (_isLogin) {
            return _strSessionID;
        } else {
            return "";
        }
    }

    /**
     * 获取用户ID
     */
    @Override
    public String getUserID() {
        if (_isLogin) {
            return _strCurUserID;
        } else {
            return "";
        }
    }


    /**
     * 获取插件版本
     */
    @Override
    public String getPluginVersion() {
        // Fixed string reported to the framework; it is not read from the SDK.
        return "0.1.0";
    }

    /**
     * 提交角色数据(接入方可能需要)
     */
    @Override
    public void submitExtendDataToSDK(HashMap<String, String> soStringParams) {
        // _isDebugMode only gates logging; the values are stored either way.
        if (_isDebugMode) {
            Log.d(_channelName, "submitExtendDataToSDK");
        }
        // A null map leaves the previously cached role data untouched.
        if (soStringParams == null) {
            return;
        }
        // gameFlowType is read only for the debug log and is not stored.
        String gameFlowType = soStringParams.get("gameFlowType");

        // 角色ID
        str_roleID = soStringParams.get("roleID");
        // 角色名称
        str_roleName = soStringParams.get("roleName");
        // 角色等级
        str_roleLevel = soStringParams.get("roleLevel");
        // 角色所在区ID
        str_zoneID = soStringParams.get("zoneID");
        // 角色所在区名称
        str_zoneName = soStringParams.get("zoneName");

        // Logging runs before the null checks below, so missing keys print as "null" here.
        if (_isDebugMode) {
            if (gameFlowType == null) {
                Log.d(_channelName, "gameFlowType: null");
            } else {
                Log.d(_channelName, "gameFlowType: " + gameFlowType);
            }
            if (str_roleID == null) {
                Log.d(_channelName, "roleID: null");
            } else {
                Log.d(_channelName, "roleID: " + str_roleID);
            }
            if (str_roleName == null) {
                Log.d(_channelName, "roleName: null");
            } else {
                Log.d(_channelName, "roleName: " + str_roleName);
            }
            if (str_roleLevel == null) {
                Log.d(_channelName, "roleLevel: null");
            } else {
                Log.d(_channelName, "roleLevel: " + str_roleLevel);
            }
            if (str_zoneID == null) {
                Log.d(_channelName, "zoneID: null");
            } else {
                Log.d(_channelName, "zoneID: " + str_zoneID);
            }
            if (str_zoneName == null) {
                Log.d(_channelName, "zoneName: null");
            } else {
                Log.d(_channelName, "zoneName: " + str_zoneName);
            }
        }
        // Missing keys become "" so enterPlatformCenter can call equals on these fields without a
        // null check.
        if (str_roleID == null) {
            str_roleID = "";
        }
        if (str_roleName == null) {
            str_roleName = "";
        }
        if (str_roleLevel == null) {
            str_roleLevel = "";
        }
        if (str_zoneID == null) {
            str_zoneID = "";
        }
        if (str_zoneName == null) {
            str_zoneName = "";
        }

    }


    /**
     * 获取用户登陆具体的平台(0表示未登录或者无法判断)
     */
    @Override
    public int GetLoginType() {
        // Parses the type string that GTLoginManager stored when login(int) ran, or when an auto
        // login found a saved user with a nonzero type.
        int type = Integer.parseInt(GTLoginManager.currentloginType);
        if (type == 0) {
            return 0;
        }
        return type;
    }

    /**
     * 注销账号的时候，如果有开启查询实名认证在此处添加代码
     */
    @Override
    public void doRealNameRegister(HashMap<String, String> soStringParams) {
    }


    /**
     * 游客登录的一些操作
     */
    public void GuestLogin() {

    }

    /*
    游客直接登录,上报防沉迷
     */
    @Override
    public void doGuestRegister(HashMap<String, String> soStringParams) {

    }

    /**
     * 注销账号的时候，如果有开启查询防沉迷则在此处添加代码
     */
    @Override
    public void doAntiAddictionQuery(HashMap<String, String> soStringParams) {
    }

    /**
     * 用户登陆用的界面
     */
    public void LoginWithUI() {

    }

    /**
     * 打开平台中心(如果有单独的平台中心，用来给接入方提供一个平台中心的入口)
     */
    @Override
    public void openSDKFloatWnd(HashMap<String, String> soStringParams) {
        // Only flips _isOpenedFloatWnd to true; no SDK window is opened here, and repeated calls
        // change nothing.
        if (!_isOpenedFloatWnd) {
            _isOpenedFloatWnd = true;
        }
    }

    //记录服务器ID、昵称和版本号
    @Override
    public void enterPlatformCenter(HashMap<String, String> soStringParams) {
        // A zone ID of "0" is logged as server "1", and an empty role name as 未登入; e.g. zone "0"
        // and name "" give "ServerID:1\nnickName:未登入\nVersion:" plus the app version.
        String info = "ServerID:" + (str_zoneID.equals("0") ?"1" :str_zoneID)+"\n";
        info += "nickName:"+ (str_roleName.equals("")?"未登入":str_roleName) + "\n";
        info += "Version:"+ SystemUIUtil.getVersionStr();
        FlurryManager.LogEventOnce(info);
    }

    public void registGCM(String userID)
    {

    }

    /**
     * 是否支持该功能
     */
    @Override
    public boolean isSupportFunction(UserFunctionType eFunc) {
        // Only forum, platform center and login are reported as supported; every other
        // UserFunctionType returns false, including those whose methods exist in this class.
        boolean bSupport = true;
        switch (eFunc) {
            case kUserFuncTypeEnterForum:
                bSupport = true;
                break;
            case kUserFuncTypeEnterPlatformCenter:
                bSupport = true;
                break;
            case kUserFuncTypeLogIn:
                bSupport = true;
                break;
            default:
                bSupport = false;
                break;
        }

        return bSupport;
    }

    /**
     * 是否游客
     */
    @Override
    public boolean isGuest() {
        // Always false, whatever login type was used.
        return false;
    }

    /**
     * 打开论坛功能
     */
    @Override
    public void enterPlatformForum(HashMap<String, String> soStringParams) {

    }

    /**
     * 打开客服入口
     */
    @Override
    public void enterService(HashMap<String, String> soStringParams) {

    }

    /**
     * 打开用户反馈界面
     */
    @Override
    public void enterPlatformFeedback(HashMap<String, String> soStringParams) {

    }

    /**
     * 暂停游戏
     */
    @Override
    public void showPauseScreen(HashMap<String, String> soStringParams) {

    }

    /**
     * 打开退出界面
     */
    @Override
    public void showExitScreen(HashMap<String, String> soStringParams) {

    }
}
