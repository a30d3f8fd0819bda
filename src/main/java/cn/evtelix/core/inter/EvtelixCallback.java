package cn.evtelix.core.inter;

/**
 * What the evtelix core reports to its host (FuseSdkEvtelix).
 */
public interface EvtelixCallback {

    /** 0 = the core is ready. */
    void initOnFinish(int code, String msg);

    /** 0 with msg = {"token":..,"is_reg_user":0|1}; otherwise the reason (-1 "取消登录" when closed). */
    void loginOnFinish(int code, String msg);

    /** 0 = the order is paid; otherwise the order's state as text. */
    void payOnFinish(int code, String msg);

    /** The account was logged out (switch account); a new login follows. */
    void reLoginOnFinish(int code, String msg);

    /** 0 = leave the game, -1 = go on playing. */
    void exitOnFinish(int code, String msg);

    /** A new account was registered; data is the account as JSON. */
    void registerReport(String data);
}
