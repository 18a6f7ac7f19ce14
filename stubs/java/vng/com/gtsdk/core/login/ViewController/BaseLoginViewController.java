/*
 * Stand-in for the GT SDK's login screen base: one button per login channel; a login loads the channel's adapter
 * from vng.com.gtsdk.login.adapter and creates a user, or refreshes the saved user of that type. A successful login
 * becomes the current user and goes on through GTLoginManager.showProtectGuestForm.
 */
package vng.com.gtsdk.core.login.ViewController;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Locale;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;

public class BaseLoginViewController extends ViewController {
    protected static LoginInfo[] s_loginChannels;

    public LoginListener listener;
    public boolean isAutoLogin;
    public boolean isShowFullUI;

    public BaseLoginViewController(int layout) {
        super(layout);
        // The subclass sets s_loginChannels after this constructor: the buttons are made when the screen is shown.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                addChannelButtons();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public static BaseLoginViewController create(String className) {
        try {
            return (BaseLoginViewController) Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            Utils.printLog("create " + className + ": " + e);
            return null;
        }
    }

    protected String getCountry() {
        return Locale.getDefault().getCountry();
    }

    private void addChannelButtons() {
        ViewGroup buttons = (ViewGroup) view.findViewById(R.id.layoutLoginButtons);
        for (final LoginInfo info : s_loginChannels) {
            Button button = new Button(view.getContext());
            button.setText(info.title);
            button.setContentDescription(info.name);
            button.setTextColor(view.getContext().getResources().getColor(info.textColorRes));
            button.setBackgroundResource(info.backgroundRes);
            button.setCompoundDrawablesWithIntrinsicBounds(info.iconRes, 0, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GTLoginManager.login(info.id);
                }
            });
            buttons.addView(button);
        }
    }

    public void login(int type) {
        LoginInfo info = null;
        for (LoginInfo channel : s_loginChannels) {
            if (channel.id == type)
                info = channel;
        }
        LoginAdapter adapter;
        try {
            adapter = (LoginAdapter) Class.forName("vng.com.gtsdk.login.adapter." + info.adapterClassName).getConstructor().newInstance();
        } catch (Exception e) {
            GTSDK.shared.hideHud();
            Utils.showAlert(Utils.getString(R.string.mess_login_not_available, info == null ? String.valueOf(type) : info.name));
            return;
        }
        LoginListener result = new LoginListener() {
            @Override
            public void onSuccess(UserInfo user) {
                user.setCurrent();
                GTLoginManager.showProtectGuestForm(true);
            }

            @Override
            public void onFail(Error error) {
                GTSDK.shared.hideHud();
                if (listener != null)
                    listener.onFail(error);
            }
        };
        UserInfo saved = UserInfo.loadUserWithType(type);
        if (saved != null)
            adapter.updateSession(saved, result);
        else
            adapter.create(result);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GTZaloSocial zalo = (GTZaloSocial) GTSocialManager.getModule(GTZaloSocial.class);
        if (zalo != null)
            zalo.onActivityResult(requestCode, resultCode, data);
    }
}
