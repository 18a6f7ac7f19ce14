/*
 * Turns Zalo OAuth callbacks into calls on a ZaloLoginListener. A successful authorization passes
 * the response straight through. An error becomes either onCancel or onFailed, depending on its
 * code.
 */
package vng.com.gtsdk.listener;

import com.ralravel.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.ralravel.zalo.zalosdk.oauth.OauthResponse;

public class OAuthCompleteListenerListener extends OAuthCompleteListener {
    private ZaloLoginListener mZaloLoginListener;

    public OAuthCompleteListenerListener(ZaloLoginListener listener) {
        this.mZaloLoginListener = listener;
    }

    @Override
    public void onAuthenError(int errorCode, String message) {
        // -1114 and -1111 are treated as a user cancel
        if (errorCode == -1114
                || errorCode == -1111) {
            mZaloLoginListener.onCancel();
        } else {
            // A null or empty message is replaced with a fixed placeholder, so onFailed always
            // receives non-empty text.
            if (message == null || message.length() == 0) {
                // TODO: ZALO message error
                message = "// TODO: ZALO message error";
            }
            mZaloLoginListener.onFailed(message);
        }
    }

    @Override
    public void onGetOAuthComplete(OauthResponse oauthResponse) {
        mZaloLoginListener.onComplete(oauthResponse);
    }
}
