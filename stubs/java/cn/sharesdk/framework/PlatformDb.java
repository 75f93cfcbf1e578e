package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb (ShareSDK is not served): the signed-in account of one
 * platform. Empty until a sign-in completes, and emptied by Platform.removeAccount.
 */
public class PlatformDb {

    /**
     * Kept in memory only; ShareSDK's PlatformDb stores the account across app runs.
     */
    private String userId;
    private String userName;
    private String userGender;
    private String userIcon;

    PlatformDb() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserIcon() {
        return userIcon;
    }

    void set(String userId, String userName, String userGender, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userGender = userGender;
        this.userIcon = userIcon;
    }

    void clear() {
        set(null, null, null, null);
    }
}
