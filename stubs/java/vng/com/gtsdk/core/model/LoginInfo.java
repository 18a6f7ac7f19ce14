/*
 * Stand-in for the GT SDK's login channel entry: one button of the login screen and the adapter it runs.
 */
package vng.com.gtsdk.core.model;

public class LoginInfo {
    public int id;
    public String name;
    public int iconRes;
    public String title;
    public int backgroundRes;
    public String adapterClassName;
    public int textColorRes;

    public LoginInfo(int id, String code, String name, int iconRes, String title, int backgroundRes, String adapterClassName, int textColorRes) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
        this.title = title;
        this.backgroundRes = backgroundRes;
        this.adapterClassName = adapterClassName;
        this.textColorRes = textColorRes;
    }
}
