/*
 * Turns activity pauses and resumes into app-wide foreground and background notices. A pause
 * schedules a delayed check on the main thread, and a resume before that check runs cancels it. So
 * switching between activities, where one pauses and the next resumes, never reports background.
 * Each change of state notifies every listener once.
 */
package cn.evtelix.gamesdk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.evtelix.gamesdk.base.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app goes to the background (no activity resumed for CHECK_DELAY
 * ms after a pause) and when it comes back. Registered once per process by get(Application); the
 * app counts as in the foreground at registration (it is registered from a running activity).
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        /** Back in the foreground; activity is the one resumed. */
        void onBecameForeground(Activity activity);

        /** In the background; name is the simple class name of the activity paused last. */
        void onBecameBackground(String name);
    }

    public static final long CHECK_DELAY = 600;

    private static ForegroundCallbacks instance;

    /**
     * Copy-on-write, so a listener added during a notification loop does not disturb that loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts true, so the first resume after registration sends no foreground notice.
     */
    private boolean foreground = true;
    private boolean paused = false;
    /**
     * The pending background check, or null; each pause replaces it and each resume removes it.
     */
    private Runnable check;

    public static synchronized ForegroundCallbacks get(Application application) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Read before foreground is set, so only a real change from background sends a notice.
        boolean wasBackground = !foreground;
        foreground = true;
        if (check != null) {
            handler.removeCallbacks(check);
            check = null;
        }
        if (wasBackground) {
            for (Listener l : listeners) {
                // Each listener is guarded so that one which throws does not keep the others from
                // being told.
                try {
                    l.onBecameForeground(activity);
                } catch (Exception e) {
                    Logger.e("ForegroundCallbacks listener: " + e);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        final String name = activity.getClass().getSimpleName();
        // Only one check is ever pending, and it is timed from the latest pause.
        if (check != null) {
            handler.removeCallbacks(check);
        }
        check = new Runnable() {
            @Override
            public void run() {
                check = null;
                // Example: a pause at 0 ms and a resume at 300 ms removes this check. With no
                // resume it runs at 600 ms, sees paused still true, and reports background with
                // the name taken at pause.
                if (foreground && paused) {
                    foreground = false;
                    for (Listener l : listeners) {
                        try {
                            l.onBecameBackground(name);
                        } catch (Exception e) {
                            Logger.e("ForegroundCallbacks listener: " + e);
                        }
                    }
                }
            }
        };
        handler.postDelayed(check, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
