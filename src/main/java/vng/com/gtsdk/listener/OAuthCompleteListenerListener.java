package vng.com.gtsdk.listener;

import com.ralravel.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.ralravel.zalo.zalosdk.oauth.OauthResponse;

public class OAuthCompleteListenerListener extends OAuthCompleteListener {
    private ZaloLoginListener mZaloLoginListener;

    public OAuthCompleteListenerListener(ZaloLoginListener listener) {
        this.mZaloLoginListener = listener;
    }

    @Override
    public void onAuthenError(int i, String s) {
        // -1114 and -1111 are treated as a user cancel
        if (i == -1114
                || i == -1111) {
            mZaloLoginListener.onCancel();
        } else {
            if (s == null || s.length() == 0) {
                // TODO: ZALO message error
                s = "// TODO: ZALO message error";
            }
            mZaloLoginListener.onFailed(s);
        }
    }

    @Override
    public void onGetOAuthComplete(OauthResponse oauthResponse) {
        mZaloLoginListener.onComplete(oauthResponse);
    }
}
