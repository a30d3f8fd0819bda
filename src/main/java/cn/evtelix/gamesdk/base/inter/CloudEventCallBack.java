/*
 * One method for each action the cloud side can ask for; charges and role events carry their data
 * objects, while relogin and registerReport take none.
 */
package cn.evtelix.gamesdk.base.inter;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;

/**
 * The local side (cid 249): messages that the cloud side sent, to be done here.
 */
public interface CloudEventCallBack {

    void charge(GameChargeInfo gameChargeInfo);

    void relogin();

    void registerReport();

    void roleCreate(GameRoleInfo gameRoleInfo);

    void roleLogin(GameRoleInfo gameRoleInfo);

    void roleUpgrade(GameRoleInfo gameRoleInfo);
}
