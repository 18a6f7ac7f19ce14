/*
 * Stand-in for the GT SDK's login adapter base: keeps the listener of the login it runs.
 */
package vng.com.gtsdk.core.login.adapter;

import vng.com.gtsdk.core.model.UserInfo;

public class LoginAdapter {
    public LoginListener listener;

    public void create(LoginListener listener) {
        this.listener = listener;
    }

    public void updateSession(UserInfo user, LoginListener listener) {
        this.listener = listener;
    }
}
