/*
 * Shows a short Android toast from any thread: on the main thread it shows at once, elsewhere it
 * is posted to the main looper; a null context shows nothing.
 */
package cn.evtelix.support.jarvis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Short toasts, shown on the main thread whatever thread asks.
 */
public class Toast {

    public static void toastInfo(final Context context, final String message) {
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
