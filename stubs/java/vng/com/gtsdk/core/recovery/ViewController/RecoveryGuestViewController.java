/*
 * Stand-in for the GT SDK's RecoveryGuest screen (see InfoViewController).
 */
package vng.com.gtsdk.core.recovery.ViewController;

import vng.com.gtsdk.core.InfoViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;

public class RecoveryGuestViewController extends InfoViewController {
    public LoginListener listener;

    public RecoveryGuestViewController(int layout) {
        super(layout);
    }
}
