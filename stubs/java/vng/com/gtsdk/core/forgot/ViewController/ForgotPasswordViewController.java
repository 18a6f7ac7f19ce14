/*
 * Stand-in for the GT SDK's ForgotPassword screen (see InfoViewController).
 */
package vng.com.gtsdk.core.forgot.ViewController;

import vng.com.gtsdk.core.InfoViewController;

public class ForgotPasswordViewController extends InfoViewController {
    public ForgotPasswordViewController(int layout) {
        super(layout);
    }
}
