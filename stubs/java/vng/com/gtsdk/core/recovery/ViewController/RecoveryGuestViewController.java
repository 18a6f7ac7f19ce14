/*
 * Stand-in for the GT SDK's guest-recovery screen: shows its layout's text.
 */
package vng.com.gtsdk.core.recovery.ViewController;

import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;

public class RecoveryGuestViewController extends ViewController {
    public LoginListener listener;

    public RecoveryGuestViewController(int layout) {
        super(layout);
        allowBackButton = true;
    }
}
