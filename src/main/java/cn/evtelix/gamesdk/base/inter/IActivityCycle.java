/*
 * Mirrors an activity's lifecycle and result callbacks so an adapter can react, and each method
 * gets the activity the event came from. The method names match the lifecycle entries of
 * FuseFunctionName, including the capital S in onReStart.
 */
package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle calls an adapter wants (onDestroy is in IFuse).
 */
public interface IActivityCycle {

    void onStart(Activity activity);

    void onReStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
