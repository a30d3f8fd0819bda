/*
 * Fetches the device's OAID, VAID and AAID through the MdidSdkHelper library and keeps them in one
 * shared instance. getDeviceIds answers from the cached DevicesInfo when it has one; otherwise it
 * starts the library, whose listener builds the cache and hands it to the callback. The library's
 * start result code is only logged. getDevicesInfo returns whatever is cached, which is null
 * before the first query that succeeds with a callback.
 */
package cn.evtelix.gamesdk;

import android.content.Context;
import android.util.Log;

import cn.evtelix.gamesdk.base.entity.DevicesInfo;
import cn.evtelix.gamesdk.base.inter.AppIdsUpdater;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OaidHelper {

    public static class OaidHelperHolder {
        public static OaidHelper instance = null;
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static OaidHelper getInstance() {
        if (OaidHelperHolder.instance == null)
            OaidHelperHolder.instance = new OaidHelper();
        return OaidHelperHolder.instance;
    }

    private volatile DevicesInfo devicesInfo;

    public void getDeviceIds(Context cxt, final AppIdsUpdater callback) {

        // A cached result is delivered at once on the calling thread and the library is not
        // started again; with a null callback this returns without doing anything.
        if (devicesInfo != null) {
            if (callback != null) {
                callback.onOAID(devicesInfo);
            }
            return;
        }

        int reason = MdidSdkHelper.InitSdk(cxt, true, new IIdentifierListener() {

            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // A null supplier leaves the cache empty and the callback uncalled.
                if (supplier == null) {
                    return;
                }
                // Stored only when a callback was given. With a null callback nothing is cached
                // and the next call queries again.
                // The ids are set before the object is published to other threads.
                if (callback != null) {
                    DevicesInfo info = new DevicesInfo();
                    info.oaid = supplier.getOAID();
                    info.vaid = supplier.getVAID();
                    info.aaid = supplier.getAAID();
                    devicesInfo = info;
                    callback.onOAID(info);
                }
            }

        });
        long time = System.currentTimeMillis();
        // The result code only selects a log message; the ids themselves arrive through the
        // listener above.
        if (reason == 1008612) {
            //不支持的设备
            Log.d(OaidHelper.class.getSimpleName(), "不支持的设备");
        } else if (reason == 1008613) {
            //加载配置文件出错
            Log.d(OaidHelper.class.getSimpleName(), "加载配置文件出错");
        } else if (reason == 1008611) {
            //不支持的设备厂商
            Log.d(OaidHelper.class.getSimpleName(), "不支持的设备厂商");
        } else if (reason == 1008614) {
            //获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
            Log.d(OaidHelper.class.getSimpleName(), "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (reason == 1008615){
            //反射调用出错
            Log.d(OaidHelper.class.getSimpleName(), "反射调用出错");
        }
        Log.d(OaidHelper.class.getSimpleName(), "return value: " + reason +"time is " + time);

    }

    public DevicesInfo getDevicesInfo() {
        return devicesInfo;
    }
}
