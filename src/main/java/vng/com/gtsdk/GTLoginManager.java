/*
 * Static entry points drive the SDK login flow: showLogin, autoLogin and directLogin store the
 * caller's listener on the shared instance, open MainActivity and, once it is ready, run
 * login(boolean) or login(int). login(boolean) builds the login controller by class name and, for
 * an auto login with a saved typed user, logs in directly by type; otherwise it presents the form.
 * Guest protection then leads to showUserNotification, which passes the user to the listener and
 * closes the SDK whatever its request returns. loginForm, shared.loginListener and
 * currentloginType are static state shared by every call, so each new entry call replaces the
 * previous listener.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.forgot.ViewController.ForgotPasswordViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.protect.ViewController.ProtectGuestViewController;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.recovery.ViewController.RecoveryGuestViewController;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;
import vng.com.gtsdk.core.support.ViewController.SupportViewController;
import vng.com.gtsdk.core.update.ViewController.UpdateGuestViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.view.eventbutton.EventButton;
import vng.com.gtsdk.core.view.eventbutton.EventButtonItem;

public class GTLoginManager {
    /**
     * Single instance whose loginListener every static method here reads or writes.
     */
    public static GTLoginManager shared = new GTLoginManager();

    private LoginListener loginListener;
    /**
     * Kept static so onActivityResult, called on the shared instance, can forward results to the
     * form that login(boolean) built last.
     */
    private static BaseLoginViewController loginForm;

    public static void showLogin(Activity activity, LoginListener l) {
        // The activity is stored through Utils before MainActivity opens; later steps such as
        // showUserNotification read the package name from Utils.getActivity().
        Utils.setActivity(activity);
        shared.loginListener = l;
        // Login starts only from onReady; login(false) skips the saved-user check and always
        // presents the form.
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            public void onReady() {
                GTLoginManager.login(false);
            }
        });
    }

    public static void autoLogin(Activity activity, LoginListener l) {
        Utils.setActivity(activity);
        shared.loginListener = l;
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            public void onReady() {
                // Auto login tries the saved user first and falls back to the form.
                GTLoginManager.login(true);
            }
        });
    }

    public static void directLogin(Activity activity, final int loginType, LoginListener l)
    {
        Utils.setActivity(activity);
        shared.loginListener = l;
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            public void onReady() {
                // Skips the form and logs in with the given type once MainActivity is ready.
                GTLoginManager.login(loginType);
            }
        });
    }
    public static void logout() {
        GTSocialManager.shared.logout();
        // Each saved user type from 1 to 6 except 5 is loaded and logged out, so a type-5 user is
        // not touched here; lastLoginType is removed afterwards.
        for(int i = 1; i <= 6; i++){
            if(i != 5){
                UserInfo user = UserInfo.loadUserWithType(i);
                if(user != null)
                    user.logout();
            }
        }
        Utils.removeModel("lastLoginType");
    }

    /**
     * Set from UserInfo.stringType by login(int) and by an auto login with a saved typed user;
     * PluginUser.GetLoginType parses it back to an integer.
     */
    public static String currentloginType = "";

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach only the form built by login(boolean); forms built by login(int, l) are
        // local and never stored here.
        if (GTLoginManager.loginForm != null) {
            GTLoginManager.loginForm.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void login(boolean isAutoLogin) {
        // The controller is looked up by class name through BaseLoginViewController.create; a null
        // result is passed to Utils.throwException.
        String className = "vng.com.gtsdk.gtloginkit.ViewController.LoginViewController";
        loginForm = BaseLoginViewController.create(className);
        if (loginForm != null) {
            loginForm.listener = shared.loginListener;
        } else {
            Utils.throwException(new Exception(className + " not found."));
        }
        loginForm.isAutoLogin = isAutoLogin;
        // No saved user shows the form; a saved user with a nonzero type logs in by that type
        // without showing it; a saved type-0 user falls through to the form. E.g. a saved type-2
        // user sets currentloginType to UserInfo.stringType(2) and calls loginForm.login(2).
        if(isAutoLogin){
            UserInfo user = UserInfo.currentUser();
            if(user == null) {
                showView();
                return;
            }else if(user.type != 0){
                currentloginType = UserInfo.stringType(user.type);
                loginForm.login(user.type);
                return;
            }
        }
        showView();
    }

    private static void showView(){
        // isShowFullUI picks full-screen or regular presentation for the same form.
        if(loginForm.isShowFullUI)
            GTSDK.shared.presentControllerFullUI(loginForm);
        else
            GTSDK.shared.presentController(loginForm);
    }

    public static void login(final int loginType) {
        // currentloginType is set before the form is built, so it holds the requested type even if
        // that login then fails.
        currentloginType = UserInfo.stringType(loginType);
        GTLoginManager.login(loginType, shared.loginListener);
    }

    public static void login(final int loginType, LoginListener l) {
        // Replacing the shared listener means later forms such as guest protection and
        // showUserNotification report to l.
        shared.loginListener = l;
        String className = "vng.com.gtsdk.gtloginkit.ViewController.LoginViewController";
        BaseLoginViewController form = BaseLoginViewController.create(className);
        if (form != null) {
            form.listener = l;
        } else {
            Utils.throwException(new Exception(className + " not found."));
        }
        // This form logs in by type directly and is never presented here.
        form.login(loginType);
    }

    public static void showUpdateGuestForm(){
        UpdateGuestViewController updateController = new UpdateGuestViewController(R.layout.gt_update_guest_form);
        GTSDK.shared.presentController(updateController);
        // The update form reports to whatever listener the last entry call stored.
        updateController.listener = shared.loginListener;
        GTSDK.shared.hideHud();
    }

    public static void showProtectGuestForm(boolean isLoginSuccess){
        final UserInfo user = UserInfo.currentUser();
        if(isLoginSuccess){
            // After a successful login, a type-5 user whose map is false increments
            // counter_guest_login and sees the protect form once the count reaches
            // BootInfo.shared.protectAccountCounter; below that count, and for every other user,
            // it goes to showUserNotification. E.g. with a threshold of 3 the third such login
            // shows the form, and so does every later one, since the counter is not reset here.
            if(user.type == 5 && !user.map){
                int count = Utils.loadInt("counter_guest_login");
                count++;
                Utils.saveInt(count, "counter_guest_login");
                if(count >= BootInfo.shared.protectAccountCounter){
                    ProtectGuestViewController protectController = new ProtectGuestViewController(R.layout.gt_protect_guest_form);
                    protectController.setup(isLoginSuccess, UserInfo.currentUser(), shared.loginListener);
                    GTSDK.shared.presentController(protectController);
                    GTSDK.shared.hideHud();
                }else {
                    showUserNotification(user);
                }
            }else{
                showUserNotification(user);
            }
        }else{
            // When login did not succeed the protect form opens at once, with no counter change.
            ProtectGuestViewController protectController = new ProtectGuestViewController(R.layout.gt_protect_guest_form);
            protectController.setup(isLoginSuccess, UserInfo.currentUser(), shared.loginListener);
            GTSDK.shared.presentController(protectController);
            GTSDK.shared.hideHud();
        }
    }

    public static void showUserNotification(String content, UserNotificationListener l){
        // Shows the server's HTML full-screen; l decides what happens after it finishes or fails.
        UserNotificationViewController notiController = new UserNotificationViewController(R.layout.gt_webview, content, l);
        GTSDK.shared.presentControllerFullUI(notiController);
    }

    /**
     * Success reaches the listener on five paths: a null response, show being false, a request
     * failure, and completion or an error of the notification. The user ID is cut at the first "-"
     * on each path, so "12345-ab" becomes "12345".
     */
    public static void showUserNotification(final UserInfo user){
        // The null-response path closes the SDK without hideHud, while the other success path
        // hides it before deciding whether to show a notice.
        GTSDK.shared.showHub();
        final HashMap<String, String> params = new HashMap<>();
        // Popup.show asks the server whether a notice exists for this user, language and package.
        params.put("do", "Popup.show");
        params.put("os", "android");
        params.put("lang", Utils.getLocaleLanguage());
        params.put("userID", user.userId);
        params.put("package", Utils.getActivity().getPackageName());
        Request.post(Utils.getRootURL(), params, new RequestListener() {
            @Override
            public void success(JSONObject jsonObject) {
                if(jsonObject == null)
                {
                    // userId is changed in place on the object passed in, before onSuccess
                    // receives it.
                    user.userId = user.userId.split("-")[0];
                    shared.loginListener.onSuccess(user);
                    GTSDK.shared.close();
                    return;
                }
                GTSDK.shared.hideHud();
                // A missing "show" reads as false, and optString returns "" rather than null for a
                // missing "notify", so show true without notify still opens the view with empty
                // content.
                Boolean isShow = jsonObject.optBoolean("show");
                String htmlString = jsonObject.optString("notify");
                if (isShow && htmlString != null) {
                    showUserNotification(htmlString, new UserNotificationListener() {
                        @Override
                        public void onComplete() {
                            user.userId = user.userId.split("-")[0];
                            shared.loginListener.onSuccess(user);
                            GTSDK.shared.close();
                        }

                        @Override
                        public void onError(Error error) {
                            user.userId = user.userId.split("-")[0];
                            shared.loginListener.onSuccess(user);
                            GTSDK.shared.close();
                        }
                    });
                }else {
                    user.userId = user.userId.split("-")[0];
                    shared.loginListener.onSuccess(user);
                    GTSDK.shared.close();
                }
            }

            @Override
            public void fail(Error error) {
                // A failed request still reaches the listener as a successful login.
                user.userId = user.userId.split("-")[0];
                shared.loginListener.onSuccess(user);
                GTSDK.shared.close();
            }
        });
    }

    public static void showRecoveryGuestForm(){
        RecoveryGuestViewController recoveryController = new RecoveryGuestViewController(R.layout.gt_recovery_guest_form);
        recoveryController.listener = shared.loginListener;
        GTSDK.shared.presentController(recoveryController);
        GTSDK.shared.hideHud();
    }

    public static void showForgotPasswordForm(){
        ForgotPasswordViewController forgotController = new ForgotPasswordViewController(R.layout.gt_forgot_password_form);
        GTSDK.shared.presentController(forgotController);
    }

    public static void showSupportForm(){
        SupportViewController supportVC = new SupportViewController(R.layout.gt_support_form);
        GTSDK.shared.presentController(supportVC);
    }

    /**
     * An empty name gives a default ProtectGuestAdapter; otherwise the named class is built
     * through its public no-argument constructor, and any of the caught reflection failures prints
     * the trace and returns null.
     */
    public static ProtectGuestAdapter initAdapterProtectAccount(final String adapterClassName){
        ProtectGuestAdapter adapter = null;
        if(adapterClassName.isEmpty()){
            adapter = new ProtectGuestAdapter();
        }
        else {
            try {
                Class<?> adapterClass = Class.forName(adapterClassName);
                Constructor<?> constructor = adapterClass.getConstructor();
                constructor.setAccessible(true);
                return(ProtectGuestAdapter)constructor.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return adapter;
    }

    /**
     * Same lookup as initAdapterProtectAccount, producing a RecoveryGuestAdapter.
     */
    public static RecoveryGuestAdapter initAdapterRecoverAccount(final String adapterClassName){
        RecoveryGuestAdapter adapter = null;
        if(adapterClassName.isEmpty()){
            adapter = new RecoveryGuestAdapter();
        }
        else {
            try {
                Class<?> adapterClass = Class.forName(adapterClassName);
                Constructor<?> constructor = adapterClass.getConstructor();
                constructor.setAccessible(true);
                return(RecoveryGuestAdapter)constructor.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return adapter;
    }

    public static void showEventButton(final Activity activity, final EEventButtonPosition position){
        String userId = "";
        // With no current user the request is sent with an empty userID.
        if(GTSDK.currentUserInfo() != null)
            userId = GTSDK.currentUserInfo().userId;

        HashMap<String, String> params = new HashMap<>();
        params.put("do", "EventButton.show");
        params.put("os", "android");
        params.put("userID", userId);

        Request.post(Utils.getRootURL(), params, new RequestListener() {
            @Override
            public void success(JSONObject jsonObject) {
                // show must be the string "true", case ignored; a null response or any other value
                // only logs.
                String isShow = jsonObject == null ? "" : jsonObject.optString("show");
                if(!TextUtils.isEmpty(isShow) && isShow.equalsIgnoreCase("true")){
                    //show event button
                    ArrayList<EventButtonItem> lstItem = new ArrayList<>();
                    try {
                        // A missing data array or any item that is not an object throws, so the
                        // button is not shown at all, not even with the items already parsed.
                        JSONArray dataArr = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject itemJson = dataArr.getJSONObject(i);
                            EventButtonItem item = new EventButtonItem();
                            // Fields are copied as strings; a missing key becomes "".
                            item.show = itemJson.optString("show");
                            item.timeStamp = itemJson.optString("timestamp");
                            item.link = itemJson.optString("link");
                            item.index = itemJson.optString("index");
                            item.imageLink = itemJson.optString("image");
                            item.imageReddotLink = itemJson.optString("image_reddot");
                            lstItem.add(item);
                        }
                        EventButton.getInstance().show(activity, position, lstItem);
                    } catch (JSONException ex) {
                        Utils.printLog("showEventButton: " + ex.getMessage());
                    }
                }else {
                    Utils.printLog("showEventButton: " + isShow);
                }
            }
            @Override
            public void fail(Error error) {
                Utils.printLog("Error: " + error.getMessage());
            }
        });
    }

    public static void hideEventButton(){
        // Hides the button without any server request.
        EventButton.getInstance().hide();
    }
}
