/*
 * Holds the logged-in player's details in one shared object whose public fields callers read and
 * write directly.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * The fuse server's answer to a login (the logged-in player), process-wide. reset() on logout.
 */
public class FuseBackLoginInfo {

    private static final FuseBackLoginInfo INSTANCE = new FuseBackLoginInfo();

    public static FuseBackLoginInfo getInstance() {
        return INSTANCE;
    }

    public String userId;
    public String cpSign;
    public String formId;
    public String aid;
    /** 1 when the player has a real-name record. */
    public int hasRealName;
    /** 1 when the anti-addiction rules apply (a minor). */
    public int antiStatus;
    public String antiTips;
    public String realNameTips;

    /**
     * Sets every field back to null or 0, so after logout hasRealName and antiStatus read as no
     * record and no rules.
     */
    public void reset() {
        userId = null;
        cpSign = null;
        formId = null;
        aid = null;
        hasRealName = 0;
        antiStatus = 0;
        antiTips = null;
        realNameTips = null;
    }
}
