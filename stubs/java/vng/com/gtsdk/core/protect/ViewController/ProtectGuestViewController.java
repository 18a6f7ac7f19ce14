/*
 * Stand-in for the GT SDK's guest-protection screen: offers to link the guest account (the update-guest screen,
 * or the recovery screen after a failed login); "later" goes on with the login.
 */
package vng.com.gtsdk.core.protect.ViewController;

import android.view.View;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;

public class ProtectGuestViewController extends ViewController {
    private boolean isLoginSuccess;
    private UserInfo user;
    private LoginListener listener;

    public ProtectGuestViewController(int layout) {
        super(layout);
        view.findViewById(R.id.btnProtect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
                if (isLoginSuccess)
                    GTLoginManager.showUpdateGuestForm();
                else
                    GTLoginManager.showRecoveryGuestForm();
            }
        });
        view.findViewById(R.id.btnLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
                if (isLoginSuccess)
                    GTLoginManager.showUserNotification(user);
                else
                    listener.onFail(new Error(Utils.getString(R.string.mess_guest_login_failed)));
            }
        });
    }

    public void setup(boolean isLoginSuccess, UserInfo user, LoginListener listener) {
        this.isLoginSuccess = isLoginSuccess;
        this.user = user;
        this.listener = listener;
    }
}
