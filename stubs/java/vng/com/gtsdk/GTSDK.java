/*
 * Stand-in for the GT SDK's entry class: reads the SDK settings asset, registers the Zalo module, keeps the game info
 * and shows the SDK's screens (controllers) over the current activity.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;

public class GTSDK {
    public static final String SETTINGS_ASSET = "gtsdk_settings.json";

    public static GTSDK shared = new GTSDK();

    public GameInfo gameInfo = new GameInfo();

    private final ArrayList<ViewController> controllers = new ArrayList<>();
    private ProgressBar hud;

    public static class GameInfo {
        public String gameID;
        public String gameVersion;
    }

    public interface GTSDKListener {
        void onComplete();
        void onFail(int code, String message);
    }

    public static void INIT(Activity activity, List<String> interceptPlugins, GTSDKListener listener) {
        Utils.setActivity(activity);
        try {
            JSONObject settings = new JSONObject(Utils.assetReadJson(SETTINGS_ASSET));
            shared.gameInfo.gameID = settings.getString("gameID");
            shared.gameInfo.gameVersion = settings.getString("gameVersion");
            GTSocialManager.shared.register("Zalo", new GTZaloSocial(activity, settings));
        } catch (Exception e) {
            listener.onFail(-1, String.valueOf(e.getMessage()));
            return;
        }
        listener.onComplete();
    }

    public static String getVersion() {
        return "1.2.3";
    }

    public static UserInfo currentUserInfo() {
        return UserInfo.currentUser();
    }

    public void presentController(ViewController controller) {
        present(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void presentControllerFullUI(ViewController controller) {
        present(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void present(final ViewController controller, FrameLayout.LayoutParams params) {
        content().addView(controller.view, params);
        // Back takes the screen away when the screen allows it.
        controller.view.setFocusableInTouchMode(true);
        controller.view.requestFocus();
        controller.view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || !controller.allowBackButton)
                    return false;
                if (event.getAction() == KeyEvent.ACTION_UP)
                    dismissController();
                return true;
            }
        });
        controllers.add(controller);
        if (hud != null && hud.getParent() != null)
            hud.bringToFront();
    }

    public void dismissController() {
        if (!controllers.isEmpty())
            detach(controllers.remove(controllers.size() - 1).view);
    }

    public void close() {
        while (!controllers.isEmpty())
            dismissController();
        hideHud();
    }

    public void showHub() {
        if (hud == null || hud.getContext() != Utils.getActivity())
            hud = new ProgressBar(Utils.getActivity());
        if (hud.getParent() == null)
            content().addView(hud, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void hideHud() {
        if (hud != null)
            detach(hud);
    }

    private static ViewGroup content() {
        return (ViewGroup) Utils.getActivity().findViewById(android.R.id.content);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
    }
}
