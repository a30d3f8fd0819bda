/*
 * Holds method names as string constants. Each value is used as a method name, so it must match
 * its target's spelling exactly. Renaming a method leaves these strings stale, and the compiler
 * cannot catch the mismatch.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * Names of the FuseSdkImpl methods that EvtelixPlaySdk reaches through FuseManager: each value is
 * the exact method name.
 */
public final class FuseFunctionName {

    /**
     * Private and empty, so the class serves only as a home for constants.
     */
    private FuseFunctionName() {
    }

    public static final String attachBaseContext = "attachBaseContext";
    public static final String initApplication = "initApplication";
    public static final String initWelcomeActivity = "initWelcomeActivity";
    public static final String initFuseSdk = "initFuseSdk";
    public static final String login = "login";
    public static final String reLogin = "reLogin";
    public static final String charge = "charge";
    public static final String roleCreate = "roleCreate";
    public static final String roleLogin = "roleLogin";
    public static final String roleUpgrade = "roleUpgrade";
    public static final String submitRoleInfo = "submitRoleInfo";
    /**
     * hasExitView and showExitView match the two exit methods that IFuse declares.
     */
    public static final String hasExitView = "hasExitView";
    public static final String showExitView = "showExitView";
    public static final String loadAdVideo = "loadAdVideo";
    public static final String getCurrentUserId = "getCurrentUserId";
    public static final String getCurrentChannelVersion = "getCurrentChannelVersion";
    public static final String getCurrentFuseVersionCode = "getCurrentFuseVersionCode";
    public static final String getCurrentFuseVersionName = "getCurrentFuseVersionName";
    /**
     * The lifecycle names from here down match IActivityCycle's methods, except onDestroy, which
     * IFuse declares.
     */
    public static final String onStart = "onStart";
    /**
     * The field is named onRestart but its value is onReStart, the spelling IActivityCycle uses;
     * keep the capital S.
     */
    public static final String onRestart = "onReStart";
    public static final String onResume = "onResume";
    public static final String onPause = "onPause";
    public static final String onStop = "onStop";
    public static final String onDestroy = "onDestroy";
    public static final String onNewIntent = "onNewIntent";
    public static final String onConfigurationChanged = "onConfigurationChanged";
    public static final String onActivityResult = "onActivityResult";
    public static final String onRequestPermissionsResult = "onRequestPermissionsResult";
}
