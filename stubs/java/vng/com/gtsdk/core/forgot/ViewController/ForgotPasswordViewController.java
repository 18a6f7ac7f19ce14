/*
 * Stand-in for the GT SDK's forgot-password screen: shows its layout's text.
 */
package vng.com.gtsdk.core.forgot.ViewController;

import vng.com.gtsdk.core.ViewController;

public class ForgotPasswordViewController extends ViewController {
    public ForgotPasswordViewController(int layout) {
        super(layout);
        allowBackButton = true;
    }
}
