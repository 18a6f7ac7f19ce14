/*
 * Stand-in for the GT SDK's UpdateGuest screen (see InfoViewController).
 */
package vng.com.gtsdk.core.update.ViewController;

import vng.com.gtsdk.core.InfoViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;

public class UpdateGuestViewController extends InfoViewController {
    public LoginListener listener;

    public UpdateGuestViewController(int layout) {
        super(layout);
    }
}
