package cn.evtelix.core.entity;

/**
 * The logged-in player as the core and the ad-tracking adapters see it, process-wide; filled
 * after the fuse server checked the login, reset() on logout.
 */
public class BackLoginInfo {

    private static final BackLoginInfo INSTANCE = new BackLoginInfo();

    public static BackLoginInfo getInstance() {
        return INSTANCE;
    }

    public String userId;
    public String userName;
    public String token;
    /** 1 when the login was a new registration. */
    public int isRegUser;

    public void reset() {
        userId = null;
        userName = null;
        token = null;
        isRegUser = 0;
    }

    @Override
    public String toString() {
        return "BackLoginInfo{userId=" + userId + ", userName=" + userName + ", isRegUser=" + isRegUser + "}";
    }
}
