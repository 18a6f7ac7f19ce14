/*
 * Presents a searchable, paged list of friends of a given type and lets the user check any number
 * of them. Pages of 20 are requested through ZaloHelper with this controller as the callback,
 * appended to fullList and shown by SelectFriendAdapter. Check and uncheck events from the adapter
 * keep selectedFriends up to date. Send gives that list to the SelectFriendView listener and
 * dismisses the controller, and Cancel notifies the listener and dismisses it. When the list
 * scrolls to its end, a null placeholder row is appended and then removed after one second, just
 * before the next page is requested.
 */
package vng.com.gtsdk.ViewController;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtzalokit.R;
import vng.com.gtsdk.helper.ZaloHelper;
import vng.com.gtsdk.view.SelectFriendAdapter;
import vng.com.gtsdk.view.SelectFriendView;

public class ZaloSelectFriendViewController extends ViewController implements SocialListener<SocialUserInfo[]> {
    SelectFriendAdapter mRcvAdapter;
    private SelectFriendView listener;
    private ArrayList<Friend> fullList;
    /**
     * Holds the friends the user has checked, and it is what Send hands
     * back.
     */
    private ArrayList<Friend> selectedFriends;
    /**
     * Start index of the next page to request; after each accepted page it equals the number of
     * friends loaded so far.
     */
    private int offset;
    private RecyclerView rvListFriends;
    private SocialModule.SocialFriendType type;
    /**
     * Cleared once a response is empty or larger than a page; after that, scroll-triggered loading
     * stops for good.
     */
    private boolean isLoadMore = true;

    public ZaloSelectFriendViewController( SocialModule.SocialFriendType type, SelectFriendView listener) {
        super(R.layout.gt_zalo_select_friend_view_controller);
        this.listener = listener;

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZaloSelectFriendViewController.this.listener.onCancel();
                GTSDK.shared.dismissController();
            }
        });

        Button btnSend = view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedFriends.size() > 0) {
                    ZaloSelectFriendViewController.this.listener.onSelectedFriend(selectedFriends);
                    GTSDK.shared.dismissController();
                } else {
                    Toast.makeText(Utils.getActivity(), R.string.gt_empty_friends, Toast.LENGTH_SHORT).show();
                }
            }
        });

        fullList = new ArrayList<>();
        selectedFriends = new ArrayList<>();
        rvListFriends = view.findViewById(R.id.ZSelectFriend_rvListFriends);

        offset = 0;

        this.type = type;

        // onSuccess and onFail both use mRcvAdapter, which is only created below, so the callback
        // for this first request must not run before the adapter is set.
        loadMore();

        rvListFriends.setLayoutManager(new LinearLayoutManager(Utils.getActivity()));
        mRcvAdapter = new SelectFriendAdapter(Utils.getActivity(), rvListFriends, fullList);
        rvListFriends.setAdapter(mRcvAdapter);

        mRcvAdapter.setItemClickListener(new SelectFriendAdapter.SelectItemFriendListener() {
            @Override
            public void onSelectedFriend(Friend friend) {
                // The adapter reports each check and uncheck, so this list mirrors the checked
                // rows; unchecking removes the friend by equals.
                selectedFriends.add(friend);
            }

            @Override
            public void onCancel(Friend friend) {
                selectedFriends.remove(friend);
            }
        });

        mRcvAdapter.setLoadMore(new SelectFriendAdapter.ILoadMore() {
            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    // The isLoading guard keeps repeated scroll events from stacking several
                    // placeholders while one request is pending.
                    if (!mRcvAdapter.isLoading()) {
                        // The null entry is a placeholder row at the end of the list; notifying
                        // its insertion makes it visible.
                        fullList.add(null);
                        mRcvAdapter.notifyItemInserted(fullList.size() - 1);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the placeholder, which is always the last element, before
                                // requesting the page; onSuccess then reports the removed
                                // position.
                                fullList.remove(fullList.size() - 1);
                                loadMore();
                            }
                        }, 1000);
                    }
                }
            }
        });

        SearchView searchView = view.findViewById(R.id.ZSelectFriend_searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Both submitting and every keystroke re-filter the adapter. Returning false
                // leaves the SearchView's default handling in place.
                mRcvAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                mRcvAdapter.getFilter().filter(s);
                return false;
            }
        });
    }

    private void loadMore() {
        // Requests up to 20 friends starting at offset; the result comes back through onSuccess,
        // onFail or onCancel below.
        ZaloHelper.requestFriends(type, offset, 20, this);
    }

    @Override
    protected void setupLocalizable() {

    }

    @Override
    public void onSuccess(SocialUserInfo[] data) {

        // An empty response, or one with more than 20 entries, ends paging and adds nothing. Any
        // page of 1 to 20 is appended. For example, 20 friends from offset 0 move offset to 20,
        // and a following page of 7 moves it to 27. A short page does not stop paging by itself;
        // only a later empty reply does.
        if (data.length > 20 || data.length <= 0) {
            isLoadMore = false;
        } else {
            for (SocialUserInfo userInfo : data) {
                Friend friend = new Friend(userInfo);
                fullList.add(friend);
            }
            mRcvAdapter.setLoaded();
            offset = fullList.size();
        }
        // fullList.size() is the position just past the last real friend, where the placeholder
        // row sat.
        mRcvAdapter.notifyItemRemoved(fullList.size());
        mRcvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFail(String error) {
        // Failure only clears the adapter's loading flag; offset and isLoadMore are unchanged, so
        // the next scroll retries the same page.
        mRcvAdapter.setLoaded();
        mRcvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Callback contract for a screen that returns the chosen friends or reports cancellation.
     */
    public interface SelectFriendListener {
        void onSelectedFriend(ArrayList<Friend> selectedFriends);

        void onCancel();
    }

    /**
     * Copies userID, name, email, birthday and avatarImageURL from a SocialUserInfo and adds a
     * checked flag that starts out false.
     */
    public static class Friend extends SocialUserInfo {
        public boolean checked;

        public Friend(SocialUserInfo userInfo) {
            this.userID = userInfo.userID;
            this.name = userInfo.name;
            this.email = userInfo.email;
            this.birthday = userInfo.birthday;
            this.avatarImageURL = userInfo.avatarImageURL;
            checked = false;
        }
    }
}
