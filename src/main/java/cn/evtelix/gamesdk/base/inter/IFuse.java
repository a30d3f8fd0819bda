/*
 * The contract every channel or ad-tracking adapter implements. init comes first and hands over
 * the ImplCallback through which login, payment and exit results come back. After that, the game
 * drives the login, charge and exit calls.
 */
package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;

/**
 * A channel or ad-tracking adapter. Lifecycle calls other than onDestroy are in IActivityCycle.
 */
public interface IFuse {

    void init(Activity activity, GameInitInfo gameInitInfo, ImplCallback implCallback);

    void login(Activity activity);

    void reLogin(Activity activity);

    void charge(Activity activity, GameChargeInfo gameChargeInfo);

    void setPrePayOrderInfo(GameChargeInfo gameChargeInfo);

    String getUserId();

    boolean hasExitView(Activity activity);

    void showExitView(Activity activity);

    String getChannelName();

    String getChannelVersion();

    void onDestroy(Activity activity);
}
