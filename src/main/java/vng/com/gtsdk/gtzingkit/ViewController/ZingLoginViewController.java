/*
 * Presents a Zing ID sign-in form whose login button passes the account and password to the
 * listener only once both fields hold text, while the back button dismisses the controller through
 * GTSDK.shared. The constructor wires the buttons, and setupLocalizable sets the texts, binds both
 * input fields and prefills the saved account, so the login handler relies on that method having
 * run before a tap.
 */
package vng.com.gtsdk.gtzingkit.ViewController;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;

public class ZingLoginViewController extends ViewController {
    public interface ZingLoginViewControllerListener {
        void login(String account, String password);
    }

    /**
     * Receives the credentials only after the click handler's checks pass; the form itself sends
     * nothing anywhere.
     */
    private ZingLoginViewControllerListener listener;

    private EditText txtAccount;
    private EditText txtPass;

    public ZingLoginViewController(final ZingLoginViewControllerListener listener) {
        super(R.layout.gt_zing_login_form);
        allowBackButton = true;
        this.listener = listener;

        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });

        Button button = (Button) view.findViewById(R.id.btnLogin);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hub is shown before validation, so every early return below must hide it
                // again; on the success path this handler leaves it visible and hands off to the
                // listener as its last step.
                GTSDK.shared.showHub();
               String userName =  txtAccount.getText().toString();
                String password = txtPass.getText().toString();

                // Checked first so that a form with both fields blank shows one combined message;
                // the single-field checks below run only when at least one field has text.
                if(TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)){
                    Utils.showAlert(Utils.getString(vng.com.gtstk.gtzingkit.R.string.mess_missing_userid_and_password));
                    GTSDK.shared.hideHud();
                    return;
                }
                if(TextUtils.isEmpty(userName)){
                    Utils.showAlert(Utils.getString(vng.com.gtstk.gtzingkit.R.string.mess_missing_userid));
                    GTSDK.shared.hideHud();
                    return;
                }
                if(TextUtils.isEmpty(password)){
                    Utils.showAlert(Utils.getString(vng.com.gtstk.gtzingkit.R.string.mess_missing_password));
                    GTSDK.shared.hideHud();
                    return;
                }
                ZingLoginViewController.this.listener.login(userName,password);
            }
        });
    }

    @Override
    protected void setupLocalizable() {
        TextView title = (TextView) view.findViewById(R.id.lblTitle);
        title.setText(R.string.screen_title_zingid);
        TextView backLabel = (TextView) view.findViewById(R.id.tvBack);
        backLabel.setText(R.string.button_back);
        txtAccount = (EditText)view.findViewById(R.id.txtAccount);
        txtAccount.setHint(R.string.hint_enter_accout);
        // Prefills the account with the value stored under ZingUserName; when that is null the
        // field stays empty and shows its hint.
        String userName = Utils.loadString("ZingUserName");
        if(userName!=null){
            txtAccount.setText(userName);
        }
        txtPass = (EditText)view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.hint_enter_password);
    }
}
