/*
 * Wires the game process into the fuse SDK at the two points Android offers, attachBaseContext and
 * onCreate. It also records each activity from creation to destruction through lifecycle
 * callbacks, so finishAllActivity can close the whole app. A static reference to itself serves
 * code that has no Context.
 */
package com.belvenor.jqgamesdk.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import cn.evtelix.gamesdk.EvtelixPlaySdk;

/**
 * The game's Application: starts the fuse layer (EvtelixPlaySdk), keeps the activities it has
 * created so finishAllActivity can end them, and keeps itself for the jq helpers that take no
 * Context (ToastUtils, DeviceUtils, NetworkUtils, ResourceUtils).
 */
public class JqApplication extends Application {

    /**
     * Callers get null before attachBaseContext runs.
     */
    private static Context sContext;

    /**
     * Filled and emptied only by the lifecycle callbacks below, which Android delivers on the main
     * thread.
     */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * The application context: this application once attached.
     */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before the SDK is attached, so getContext is already usable from inside that call.
        sContext = this;
        EvtelixPlaySdk.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
        EvtelixPlaySdk.getInstance().initApplication(this);
    }

    /**
     * Finishes every activity created since start that is not yet destroyed.
     */
    public void finishAllActivity() {
        // Iterates over a copy, so an activity removed by onActivityDestroyed while looping cannot
        // disturb the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // Activities already finishing are skipped rather than finished twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
