/*
 * Stand-in for the GT SDK's simple information screens (forgot password, support, update and recovery of a guest
 * account): a title and a text from the layout, and a back button that closes the screen.
 */
package vng.com.gtsdk.core;

import android.view.View;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;

public class InfoViewController extends ViewController {
    public InfoViewController(int layout) {
        super(layout);
        allowBackButton = true;
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });
    }
}
