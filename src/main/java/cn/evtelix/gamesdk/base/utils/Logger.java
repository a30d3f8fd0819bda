/*
 * Wraps android.util.Log with one fixed tag. Debug and info lines are dropped unless DEBUG is set,
 * errors always go out, and logHandler forwards text to whatever Handler the game installed.
 */
package cn.evtelix.gamesdk.base.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * The SDK's log. DEBUG (the settings' debug flag, set by FuseSdkImpl) gates d and i; e always logs.
 * handler (EvtelixPlaySdk.logHandler) receives what logHandler sends, as a Message whose obj is
 * the text.
 */
public class Logger {

    public static final String TAG = "EvtelixSdk";
    /** Message.what of the messages sent to handler. */
    public static final int WHAT_LOG = 0;

    public static boolean DEBUG = false;
    public static Handler handler;

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Hands msg to the game's handler, if one is set. */
    public static void logHandler(String msg) {
        // The static field is read once into a local, so a change between the null check and the
        // send cannot make the send use null.
        Handler h = handler;
        if (h != null) {
            // Message.obtain takes a pooled message with target h, what WHAT_LOG and obj msg; the
            // text is then handled on h's looper thread.
            h.sendMessage(Message.obtain(h, WHAT_LOG, msg));
        }
    }
}
