/*
 * Stand-in for the GT SDK's social profile record.
 */
package vng.com.gtsdk.core.model;

public class SocialUserInfo {
    public String userID;
    public String name;
    public String email;
    public String birthday;
    public String avatarImageURL;
}
