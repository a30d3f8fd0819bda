/*
 * Channel adapters report every outcome through this one callback, which IFuse.init hands them. A
 * login success passes the data the fuse server checks plus the channel's own ids, while failures
 * carry a code and a message.
 */
package cn.evtelix.gamesdk.base.inter;

import org.json.JSONObject;

/**
 * What a channel adapter (IFuse.init) reports back to the fuse layer.
 */
public interface ImplCallback {

    void onInitFinish(int code, String msg);

    /**
     * @param loginJson what the fuse server checks ({"token":..,"is_reg_user":..} for evtelix)
     * @param channelUserId the channel's own user id, if it has one (may be null)
     * @param channelToken  the channel's own session token, if it has one (may be null)
     */
    void onLoginSuccess(JSONObject loginJson, String channelUserId, String channelToken);

    void onLoginFail(int code, String msg);

    void onPayFinish(int code, String msg);

    void onReLoginByFloatWindow(int code, String msg);

    void onExitFinish(int code, String msg);

    /** A new account was registered on the channel. */
    void registerReport(String data);
}
