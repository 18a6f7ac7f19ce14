/*
 * Stand-in for the GT SDK's Support screen (see InfoViewController).
 */
package vng.com.gtsdk.core.support.ViewController;

import vng.com.gtsdk.core.InfoViewController;

public class SupportViewController extends InfoViewController {
    public SupportViewController(int layout) {
        super(layout);
    }
}
