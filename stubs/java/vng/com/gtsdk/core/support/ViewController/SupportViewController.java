/*
 * Stand-in for the GT SDK's support screen: shows its layout's text.
 */
package vng.com.gtsdk.core.support.ViewController;

import vng.com.gtsdk.core.ViewController;

public class SupportViewController extends ViewController {
    public SupportViewController(int layout) {
        super(layout);
        allowBackButton = true;
    }
}
