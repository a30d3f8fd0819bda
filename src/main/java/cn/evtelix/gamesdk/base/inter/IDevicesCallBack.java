/*
 * Receives all three ids together in one call, in the order oaid, vaid, aaid.
 */
package cn.evtelix.gamesdk.base.inter;

public interface IDevicesCallBack {

    void onGet(String oaid, String vaid, String aaid);
}
