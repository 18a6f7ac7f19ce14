/*
 * Builds the login form controller. The constructor passes the gt_login_form layout to the base
 * controller, fills the shared static channel table, sets the user URL and then calls getCountry.
 * The table is static, so only the first instance to find it null decides the channels, and later
 * instances reuse that table unchanged.
 */
package vng.com.gtsdk.gtloginkit.ViewController;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.LoginInfo;

public class LoginViewController extends BaseLoginViewController {
    public LoginViewController() {
        super(R.layout.gt_login_form);

        // If s_loginChannels already holds a table, it is kept as is and none of the entries below
        // are built.
        if (s_loginChannels == null) {
            // Builds six entries from a numeric id, two short strings, an icon drawable, a label,
            // a background resource, an adapter name string and a colour resource. Ids are not in
            // array order; for example, the entry at index 2 has id 5. The guest label is looked
            // up with Utils.getString when the table is built, so it reflects the resources at
            // that moment.
            s_loginChannels =
                    new LoginInfo[]{
                            new LoginInfo(
                                    1,
                                    "FB",
                                    "Facebook",
                                    R.drawable.ic_play_fb,
                                    "Facebook",
                                    R.drawable.draw_facebook_button,
                                    "FacebookLoginAdapter",
                                    R.color.white_text),
                            new LoginInfo(
                                    3,
                                    "GG",
                                    "Google",
                                    R.drawable.ic_play_gg,
                                    "Google",
                                    R.drawable.draw_google_button,
                                    "GoogleLoginAdapter",
                                    R.color.grey_pressed),
                            new LoginInfo(
                                    5,
                                    "GU",
                                    "Guest",
                                    R.drawable.ic_play,
                                    Utils.getString(R.string.button_play_now),
                                    R.drawable.draw_guest_button,
                                    "GuestLoginAdapter",
                                    R.color.white_text),
                            new LoginInfo(
                                    6,
                                    "LINE",
                                    "Line",
                                    R.drawable.ic_play,
                                    "Zalo",
                                    R.color.bg_facebook,
                                    "LineLoginAdapter",
                                    R.color.white_text),
                            new LoginInfo(
                                    2,
                                    "ZL",
                                    "Zalo",
                                    R.drawable.ic_play_zalo,
                                    "Zalo",
                                    R.drawable.draw_zalo_button,
                                    "ZaloLoginAdapter",
                                    R.color.white_text),
                            new LoginInfo(
                                    4,
                                    "ZM",
                                    "Zing",
                                    R.drawable.ic_play_z,
                                    "Zing ID",
                                    R.drawable.draw_zing_button,
                                    "ZingLoginAdapter",
                                    R.color.white_text),};
        }


        // Unlike the channel table, the user URL is set on every construction, so it applies even
        // when the table already exists.
        Utils.setUserURL("https://pp.example");
        getCountry();
    }
}
