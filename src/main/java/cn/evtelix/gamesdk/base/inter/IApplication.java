/*
 * Hooks for an adapter that must act during Application start-up; attachBaseContext comes first,
 * as in Android's own start order.
 */
package cn.evtelix.gamesdk.base.inter;

import android.app.Application;
import android.content.Context;

/**
 * An adapter that needs the Application's start.
 */
public interface IApplication {

    void attachBaseContext(Application application, Context context);

    void initApplication(Application application);
}
