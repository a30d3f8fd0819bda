/*
 * Callback that receives the device ids together as one DevicesInfo once they are read.
 */
package cn.evtelix.gamesdk.base.inter;

import cn.evtelix.gamesdk.base.entity.DevicesInfo;

public interface AppIdsUpdater {

    void onOAID(DevicesInfo devicesInfo);
}
