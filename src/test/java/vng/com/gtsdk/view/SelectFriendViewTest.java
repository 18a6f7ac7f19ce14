/*
 * Drives SelectFriendView through its friend picker against the stub server, signed in as Zalo
 * user 1001. setUp logs in through the registered GTZaloSocial module and attaches the view to the
 * activity's content frame. Each test opens the picker with btnSelect and waits for its
 * RecyclerView to fill. It then scrolls, filters with the SearchView, checks rows and reads the
 * picked IDs back. The counts asserted depend on the friend list the stub server returns: 20 on
 * the first page, 23 in all, 3 matching "hoa".
 */
package vng.com.gtsdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.gtzalokit.R;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;
import vng.com.gtsdk.gtzalokit.social.ZaloTestKit;
import vng.com.gtsdk.gtzalokit.social.ZaloTestKit.Result;

@RunWith(RobolectricTestRunner.class)
public class SelectFriendViewTest {
    private Activity activity;
    private SelectFriendView selectView;

    @Before
    public void setUp() {
        activity = ZaloTestKit.start("1001");
        Result<HashMap<String, Object>> login = new Result<>();
        GTSocialManager.getModule(GTZaloSocial.class).login(login);
        // Login answers asynchronously, so setup waits until its Result is done before creating
        // the view.
        login.await();
        selectView = new SelectFriendView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(selectView);
    }

    private static void idle(long millis) {
        // idleFor advances the paused main-looper clock by the given time, running posted and
        // delayed work such as scroll animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void scrollToEnd(RecyclerView list) {
        // A smooth scroll animates over time, so 2000 ms of looper time lets it reach the last
        // item and trigger the next page load.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(2000);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the list
        // is scrolled there and given 100 ms to lay it out first.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickerPagesFiltersChecksAndHandsTheCheckedFriendsBack() {
        selectView.findViewById(R.id.btnSelect).performClick();
        View picker = ZaloTestKit.topScreen(activity);
        final RecyclerView list = picker.findViewById(R.id.ZSelectFriend_rvListFriends);
        // The first page holds 20 friends.
        ZaloTestKit.await(() -> list.getAdapter().getItemCount() == 20);

        // Scrolling to the end loads the next page (3 more).
        scrollToEnd(list);
        ZaloTestKit.await(() -> list.getAdapter().getItemCount() == 23);

        SearchView search = picker.findViewById(R.id.ZSelectFriend_searchView);
        search.setQuery("hoa", false);
        // Filtering narrows the 23 loaded friends to the 3 whose names match "hoa", with Hoa Le
        // first.
        ZaloTestKit.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Hoa Le", ((TextView) row(list, 0).findViewById(R.id.GTFriendRow_tvName)).getText().toString());
        search.setQuery("", false);
        // An empty query restores all 23 loaded rows.
        ZaloTestKit.await(() -> list.getAdapter().getItemCount() == 23);

        // Done with nobody checked is refused and the picker stays.
        picker.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.gt_empty_friends), ShadowToast.getTextOfLatestToast());
        assertSame(picker, ZaloTestKit.topScreen(activity));

        row(list, 0).performClick();
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.GTFriendRow_ckSelect)).isChecked());
        // A second tap on the same row unchecks it, so only rows 2 and 21 end up checked.
        row(list, 0).performClick();
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.GTFriendRow_ckSelect)).isChecked());
        row(list, 2).performClick();
        row(list, 21).performClick();
        picker.findViewById(R.id.btnSend).performClick();
        // Done with friends checked dismisses the picker, leaving the select view on top.
        assertSame(selectView, ZaloTestKit.topScreen(activity));
        // Rows 2 and 21 give IDs 1004 and 1023, so in this data the friend at position p has ID
        // 1002 + p.
        assertArrayEquals(new String[]{"1004", "1023"}, selectView.getFriendsID());

        // The chosen friends show as avatars; tapping one drops it, dropping the last restores the button.
        RecyclerView avatars = selectView.findViewById(R.id.GTSelectFriend_rvDisplayFriends);
        Button button = selectView.findViewById(R.id.btnSelect);
        assertEquals(View.VISIBLE, avatars.getVisibility());
        // With friends chosen the button shows no text, and the avatar row appears beside it.
        assertEquals("", button.getText().toString());
        // Avatar 0 is friend 1004; once it is removed, the remaining 1023 becomes avatar 0.
        row(avatars, 0).performClick();
        assertArrayEquals(new String[]{"1023"}, selectView.getFriendsID());
        row(avatars, 0).performClick();
        assertEquals(0, selectView.getFriendsID().length);
        assertEquals(View.GONE, avatars.getVisibility());
        assertEquals(activity.getString(R.string.gt_text_create_friend_list), button.getText().toString());
    }

    @Test
    public void filteringWhileTheNextPageLoadsSkipsTheLoadingRow() {
        selectView.findViewById(R.id.btnSelect).performClick();
        View picker = ZaloTestKit.topScreen(activity);
        final RecyclerView list = picker.findViewById(R.id.ZSelectFriend_rvListFriends);
        ZaloTestKit.await(() -> list.getAdapter().getItemCount() == 20);

        // The user types while the next page's loading row shows.
        list.smoothScrollToPosition(19);
        // Polls up to 20 times at 50 ms each, 1 s of looper time, for the count to reach 21: the
        // 20 friends plus the loading row shown while page two is fetched.
        for (int i = 0; i < 20 && list.getAdapter().getItemCount() != 21; i++) {
            idle(50);
        }
        assertEquals(21, list.getAdapter().getItemCount());
        ((SearchView) picker.findViewById(R.id.ZSelectFriend_searchView)).setQuery("hoa", false);
        // The filter must yield only the 3 matches, not the loading row as a fourth item, while
        // the page load may still be in flight.
        ZaloTestKit.await(() -> list.getAdapter().getItemCount() == 3);
    }
}
