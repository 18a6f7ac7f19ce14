/*
 * Shows a form for inviting friends who do not use the app. The friend selector is limited to
 * APP_NON_USERS. Send reads the typed message and the selected IDs and passes them, with the
 * caller's listener, to ZaloHelper.requestInviteFriend. Cancel reports onCancel to that listener
 * and dismisses the controller.
 */
package vng.com.gtsdk.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtzalokit.R;
import vng.com.gtsdk.helper.ZaloHelper;
import vng.com.gtsdk.view.SelectFriendView;

public class ZaloInviteFriendViewController extends ViewController {

    private EditText edtMessage;
    private SocialListener<String[]> listener;

    public ZaloInviteFriendViewController(SocialListener<String[]> listener) {
        super(R.layout.gt_zalo_invite_friend);
        this.listener = listener;
        // Runs after the listener is stored, because both button handlers capture the listener
        // field.
        initView();
    }

    @Override
    protected void setupLocalizable() {

    }

    private void initView() {
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                GTSDK.shared.dismissController();
            }
        });

        final SelectFriendView selectFriendView = view.findViewById(R.id.btnSelectFriend);
        // Restricts the selector to people who are not yet app users, so every ID sent from here
        // is an invite target.
        selectFriendView.setType(SocialModule.SocialFriendType.APP_NON_USERS);

        Button btnSend = view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // edtMessage is assigned only at the end of initView, so this read is safe because
                // it happens at click time rather than while the view is being built.
                String message = edtMessage.getText().toString();
                String[] ids = selectFriendView.getFriendsID();

                // With no friends picked, the user sees an alert and no request is made.
                if (ids.length == 0) {
                    Utils.showAlert(Utils.getString(R.string.gt_empty_friends));
                    return;
                }

                // The caller's listener is handed on directly, so the outcome of the invite
                // reaches the caller from ZaloHelper and this controller is not dismissed here.
                ZaloHelper.requestInviteFriend(ids, message, listener);
            }
        });

        edtMessage = view.findViewById(R.id.txtMessage);
    }
}
