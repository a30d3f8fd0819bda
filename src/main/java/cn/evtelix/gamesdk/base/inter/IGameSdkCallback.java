/*
 * Results reported back to the game, one method for each operation, each given as a code and a
 * message whose meaning depends on the operation.
 */
package cn.evtelix.gamesdk.base.inter;

/**
 * The game's callback for EvtelixPlaySdk.init. code 0 is success.
 */
public interface IGameSdkCallback {

    void initOnFinish(int code, String msg);

    /** msg is JSON: {"user_id":..,"cp_sign":..} on success. */
    void loginOnFinish(int code, String msg);

    void payOnFinish(int code, String msg);

    /** code 0 ends the game. */
    void exitOnFinish(int code, String msg);

    void reLoginByFloatWindow(int code, String msg);
}
