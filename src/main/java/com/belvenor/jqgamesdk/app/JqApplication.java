package com.belvenor.jqgamesdk.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import com.belvenor.jqgamesdk.common.InitCallbacks;

import cn.evtelix.gamesdk.EvtelixPlaySdk;

/**
 * The game's Application: starts the fuse layer (EvtelixPlaySdk), keeps the activities it has
 * created so finishAllActivity can end them, and keeps itself for the jq helpers that take no
 * Context (ToastUtils, DeviceUtils, NetworkUtils, ResourceUtils).
 */
public class JqApplication extends Application {

    private static Context sContext;

    private final List<Activity> activities = new ArrayList<>();

    /**
     * The application context: this application once attached; in a game whose Application is
     * another class, the application context of the activity JqGame.init was given.
     */
    public static Context getContext() {
        if (sContext == null && InitCallbacks.activity != null) {
            return InitCallbacks.activity.getApplicationContext();
        }
        return sContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sContext = this;
        EvtelixPlaySdk.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.add(activity);
                }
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
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
        EvtelixPlaySdk.getInstance().initApplication(this);
    }

    /**
     * Finishes every activity created since start that is not yet destroyed.
     */
    public void finishAllActivity() {
        List<Activity> copy;
        synchronized (activities) {
            copy = new ArrayList<>(activities);
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
