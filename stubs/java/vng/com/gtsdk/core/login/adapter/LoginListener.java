/*
 * Stand-in for the GT SDK's login callback.
 */
package vng.com.gtsdk.core.login.adapter;

import vng.com.gtsdk.core.model.UserInfo;

public interface LoginListener {
    void onSuccess(UserInfo user);
    void onFail(Error error);
}
