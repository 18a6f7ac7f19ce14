/*
 * Stand-in for the GT SDK's payment order.
 */
package vng.com.gtsdk.core.model;

public class PaymentInfo {
    private String userID;
    private String serverID;
    private String addInfo;
    private double amount;
    private String appTransID;
    private String itemID;
    private String roleID;
    private String itemDisplayName;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAppTransID(String appTransID) {
        this.appTransID = appTransID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setItemDisplayName(String itemDisplayName) {
        this.itemDisplayName = itemDisplayName;
    }

    @Override
    public String toString() {
        return "item " + itemID + " (" + itemDisplayName + ", " + addInfo + ") amount " + amount + " user " + userID
                + " server " + serverID + " role " + roleID + " order " + appTransID;
    }
}
