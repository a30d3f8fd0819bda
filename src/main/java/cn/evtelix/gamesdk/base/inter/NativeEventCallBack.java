/*
 * The cloud side's counterpart of CloudEventCallBack: it receives the local side's init answer and
 * relogin requests.
 */
package cn.evtelix.gamesdk.base.inter;

/**
 * The cloud side (cid 249 run in the cloud): messages that the local side sent.
 */
public interface NativeEventCallBack {

    /** The local side's fuse init answer (its data as JSON text). */
    void initSuccess(String cloudInitBean);

    void relogin();
}
