package vng.com.gtsdk.gtzalokit.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.StubServer;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.social.SocialListener;

/** Shared set-up for the Zalo tests: the stub server, an activity, the SDK initialised from its settings. */
public class ZaloTestKit {
    /** Starts with the given Zalo account on the device (null: none) and no Zalo session. */
    public static Activity start(String zaloUserId) {
        StubServer.start();
        signInAs(zaloUserId);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(activity, null, new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        // GTSDK.shared is static and outlives a test, so close drops any screens and progress bar
        // left from an earlier run before this activity is used.
        GTSDK.shared.close();
        return activity;
    }

    public static void signInAs(String zaloUserId) {
        // Resets both the static token and the SDK's session, so a previous test's sign-in does
        // not carry over.
        GTZaloSocial.token = null;
        ZaloSDK.Instance.unauthenticate();
        if (zaloUserId == null) {
            System.clearProperty("zalo.stub.userId");
        } else {
            System.setProperty("zalo.stub.userId", zaloUserId);
            System.setProperty("zalo.stub.displayName", "Zalo " + zaloUserId);
        }
    }

    /** Runs the main looper until done holds (server answers arrive from other threads). */
    public static void await(BooleanSupplier done) {
        // The wait gives up after 15 seconds. Each round sleeps 10 ms so other threads can
        // deliver, then idle runs whatever they posted to the main looper.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen on top of the activity (the progress indicator aside), or null. */
    public static View topScreen(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Children are walked from last to first because the last one added is drawn on top;
        // content children [selectView, picker, ProgressBar] yield picker.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (!(content.getChildAt(i) instanceof ProgressBar)) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * done is set by whichever of the three callbacks fires, and await polls it while pumping the
     * looper.
     */
    public static class Result<T> implements SocialListener<T> {
        public T value;
        public String failure;
        public boolean cancelled;
        public boolean done;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void onFail(String message) {
            failure = message;
            done = true;
        }

        @Override
        public void onCancel() {
            cancelled = true;
            done = true;
        }

        public Result<T> await() {
            ZaloTestKit.await(() -> done);
            return this;
        }
    }
}
