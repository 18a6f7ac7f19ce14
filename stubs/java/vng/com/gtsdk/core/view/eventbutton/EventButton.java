/*
 * Stand-in for the GT SDK's floating event button: one image button per item whose show is "true" (any letter
 * case) in a corner of the activity; a press opens the item's link.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.enums.EEventButtonPosition;

public class EventButton {
    private static final EventButton instance = new EventButton();

    private LinearLayout bar;

    public static EventButton getInstance() {
        return instance;
    }

    public void show(final Activity activity, EEventButtonPosition position, ArrayList<EventButtonItem> items) {
        hide();
        bar = new LinearLayout(activity);
        bar.setId(R.id.gtEventButton);
        bar.setOrientation(LinearLayout.VERTICAL);
        for (final EventButtonItem item : items) {
            if (!"true".equalsIgnoreCase(item.show))
                continue;
            ImageButton button = new ImageButton(activity);
            button.setImageResource(R.drawable.ic_play);
            button.setContentDescription(item.link);
            if (!TextUtils.isEmpty(item.imageLink))
                Picasso.with(activity).load(item.imageLink).placeholder(R.drawable.ic_play).into(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
                }
            });
            bar.addView(button);
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, position.gravity));
    }

    public void hide() {
        if (bar != null && bar.getParent() instanceof ViewGroup)
            ((ViewGroup) bar.getParent()).removeView(bar);
        bar = null;
    }
}
