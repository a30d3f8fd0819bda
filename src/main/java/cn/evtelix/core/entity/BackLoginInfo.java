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

    public void reset() {
        userId = null;
    }
}
