/*
 * Stand-in for the GT SDK's screen base class: inflates the layout into view and sets up its texts.
 */
package vng.com.gtsdk.core;

import android.view.LayoutInflater;
import android.view.View;

import vng.com.gtsdk.core.helper.Utils;

public abstract class ViewController {
    public View view;
    public boolean allowBackButton;

    public ViewController(int layout) {
        view = LayoutInflater.from(Utils.getActivity()).inflate(layout, null);
        setupLocalizable();
    }

    protected void setupLocalizable() {
    }
}
