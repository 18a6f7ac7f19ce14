/*
 * Stand-in for the GT SDK's screen that links a guest account: shows its layout's text.
 */
package vng.com.gtsdk.core.update.ViewController;

import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;

public class UpdateGuestViewController extends ViewController {
    public LoginListener listener;

    public UpdateGuestViewController(int layout) {
        super(layout);
        allowBackButton = true;
    }
}
