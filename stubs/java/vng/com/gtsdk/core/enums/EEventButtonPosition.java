/*
 * Stand-in for the GT SDK's event button corners.
 */
package vng.com.gtsdk.core.enums;

import android.view.Gravity;

public enum EEventButtonPosition {
    TOP_RIGHT(Gravity.TOP | Gravity.RIGHT);

    public final int gravity;

    EEventButtonPosition(int gravity) {
        this.gravity = gravity;
    }
}
