/*
 * Lets an adapter fetch each device id on its own and answer through IDevicesCallBack; initJLib
 * comes first when the adapter needs the library.
 */
package cn.evtelix.gamesdk.base.inter;

import android.content.Context;

/**
 * An adapter that can read the device ids itself (OAID family).
 */
public interface IDevices {

    /** Loads the device id library, when the adapter needs it. */
    void initJLib(Context context);

    void getOaid(Context context, IDevicesCallBack callBack);

    void getVaid(Context context, IDevicesCallBack callBack);

    void getAaid(Context context, IDevicesCallBack callBack);
}
