/*
 * Combines a select button with a four-column grid of the friends chosen so far. Tapping the
 * button opens a new select-friend controller, with this view registered as its listener.
 * onSelectedFriend keeps the returned list, shows it through a DisplayFriendAdapter and moves the
 * button to the right with no text. When the grid's delete callback empties the selection, the
 * button goes back to full width with its label. getFriendsID returns the user IDs of the current
 * selection.
 */
package vng.com.gtsdk.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.ViewController.ZaloSelectFriendViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtzalokit.R;

public class SelectFriendView extends RelativeLayout implements ZaloSelectFriendViewController.SelectFriendListener {
    Button btnSelect;
    /**
     * Starts empty, so getFriendsID returns an empty array before anything is chosen.
     */
    ArrayList<ZaloSelectFriendViewController.Friend> friendSelected;
    /**
     * Passed to each new controller, so setType must be called before the button is tapped to take
     * effect.
     */
    private SocialModule.SocialFriendType mType = SocialModule.SocialFriendType.APP_USERS;

    public void setType(SocialModule.SocialFriendType type) {
        this.mType = type;
    }

    public SelectFriendView(Context context) {
        super(context);
        init(context);

    }

    public SelectFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The IDs come back in the same order as the selection list, for example three selected
     * friends give an array of their three userIDs.
     */
    public String[] getFriendsID() {
        int length = friendSelected.size();
        String[] ids = new String[length];
        for (int index =0; index < length; index++) {
            ZaloSelectFriendViewController.Friend friend = friendSelected.get(index);
            ids[index] = friend.userID;
        }
        return ids;
    }

    private void init(Context context)
    {
        friendSelected = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gt_select_friend_view, this, true);
        btnSelect = findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh controller with the current mType.
                ZaloSelectFriendViewController zaloSelectFriendViewController = new ZaloSelectFriendViewController(mType, SelectFriendView.this);
                GTSDK.shared.presentController(zaloSelectFriendViewController);
            }
        });
    }

    @Override
    public void onSelectedFriend(final ArrayList<ZaloSelectFriendViewController.Friend> friends) {
        // An empty result is ignored, which leaves the previous selection and layout in place.
        if (friends.size() > 0) {
            // The adapter is given the same list object, so the removal in onDeteleFriend is what
            // the adapter's redraw then shows.
            friendSelected = friends;

            DisplayFriendAdapter displayFriendAdapter = new DisplayFriendAdapter(Utils.getActivity(),friends);
            GridLayoutManager layoutManager = new GridLayoutManager(Utils.getActivity(),4);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            final RecyclerView friendList = findViewById(R.id.GTSelectFriend_rvDisplayFriends);
            friendList.setLayoutManager(layoutManager);
            friendList.setAdapter(displayFriendAdapter);
            displayFriendAdapter.setItemDeleteListener(new DisplayFriendAdapter.DeleteItemFriendListener() {
                @Override
                public void onDeteleFriend(ZaloSelectFriendViewController.Friend friend) {
                    // Removes the first entry equal to the tapped friend.
                    friendSelected.remove(friend);
                    if (friendSelected.size() == 0) {
                        setIsChooseFriendStatus(btnSelect, friendList, false);
                    }
                }
            });
            // Switches to the grid layout only after the adapter and its listener are in place.
            setIsChooseFriendStatus(btnSelect, friendList, true);
        }
    }

    private void setIsChooseFriendStatus(final Button btnSelect, RecyclerView friendList, Boolean isChooseFriend) {
        RelativeLayout.LayoutParams params = (LayoutParams) btnSelect.getLayoutParams();
        if (!isChooseFriend) {
            friendList.setVisibility(GONE);
            // An anchor of 0 removes the ALIGN_PARENT_RIGHT rule.
            params.addRule(ALIGN_PARENT_RIGHT, 0);
            params.width = LayoutParams.MATCH_PARENT;
            btnSelect.setText(Utils.getActivity().getString(R.string.gt_text_create_friend_list));
        } else {
            friendList.setVisibility(VISIBLE);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.width = LayoutParams.WRAP_CONTENT;
            btnSelect.setText("");
        }
        // Setting the params again is what applies the changed rule and width to the button.
        btnSelect.setLayoutParams(params);
    }

    @Override
    public void onCancel() {

    }
}
