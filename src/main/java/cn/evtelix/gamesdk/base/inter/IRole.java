/*
 * Three role events, each given the current activity and the GameRoleInfo bean that carries the
 * role's data.
 */
package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;

import cn.evtelix.gamesdk.base.entity.GameRoleInfo;

/**
 * An adapter that wants the role reports.
 */
public interface IRole {

    void roleCreate(Activity activity, GameRoleInfo gameRoleInfo);

    void roleLogin(Activity activity, GameRoleInfo gameRoleInfo);

    void roleUpgrade(Activity activity, GameRoleInfo gameRoleInfo);
}
