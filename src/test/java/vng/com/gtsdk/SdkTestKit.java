package vng.com.gtsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorrolin.shihun.game.GameApp;
import com.dorrolin.shihun.game.SystemUIUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import vng.com.gtsdk.core.view.eventbutton.EventButton;

/** The host around the SDK layer: an activity as the game's (with the app context GameApp.onCreate keeps), the
 *  stand-in servers, and the user's part: clicks, typing, waiting for answers. */
public final class SdkTestKit {
    private SdkTestKit() {
    }

    public static Activity host() throws Exception {
        StubServer.start();
        System.clearProperty("zalo.stub.userId");
        GTSDK.shared.close();
        EventButton.getInstance().hide();
        GTLoginManager.currentloginType = "";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Field context = GameApp.class.getDeclaredField("m_appContext");
        context.setAccessible(true);
        context.set(null, activity.getApplicationContext());
        SystemUIUtil.setActivity(activity);
        return activity;
    }

    /** Idles the main thread until cond holds (the stand-in servers answer on other threads). */
    public static void await(String what, BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
        }
    }

    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login screen's button for a channel (by name). */
    public static View channel(Activity activity, String name) {
        ViewGroup buttons = activity.findViewById(R.id.layoutLoginButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (name.contentEquals(buttons.getChildAt(i).getContentDescription()))
                return buttons.getChildAt(i);
        }
        return null;
    }

    /** Fills the Zing form and presses its login button. */
    public static void zing(Activity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.txtAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        click(activity.findViewById(R.id.btnLogin));
    }

    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
