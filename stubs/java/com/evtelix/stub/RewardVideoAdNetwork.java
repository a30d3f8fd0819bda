/*
 * STAND-IN for the rewarded-video ad network SDK that cn.evtelix.gamesdk.impl.PlatAdSdkImpl drives
 * (an outside SDK that no registry serves). It shows nothing and earns nothing: it keeps what it was
 * told (init, loads, shows) and lets a test play the ad's events (click, complete, reward, close)
 * or make the next load fail. Loads answer on the main looper, as a network would.
 */
package com.evtelix.stub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class RewardVideoAdNetwork {

    /** What the network reports about one rewarded video. */
    public interface Listener {
        void onLoaded(Ad ad);

        void onError(int code, String msg);

        void onShow();

        void onClick();

        void onVideoComplete();

        void onReward();

        void onClose();
    }

    /** One loaded video; a test drives it. */
    public static final class Ad {
        public final String positionId;
        private final Listener listener;
        private boolean shown;
        private boolean closed;

        Ad(String positionId, Listener listener) {
            this.positionId = positionId;
            this.listener = listener;
        }

        public void show(Activity activity) {
            if (!shown && !closed) {
                shown = true;
                listener.onShow();
            }
        }

        public boolean isShown() {
            return shown;
        }

        public void click() {
            if (shown && !closed) listener.onClick();
        }

        public void complete() {
            if (shown && !closed) listener.onVideoComplete();
        }

        public void reward() {
            if (shown && !closed) listener.onReward();
        }

        public void close() {
            if (shown && !closed) {
                closed = true;
                listener.onClose();
            }
        }
    }

    private static String appId;
    private static Ad lastAd;
    private static int failCode;
    private static String failMsg;

    private RewardVideoAdNetwork() {
    }

    public static synchronized void init(Context context, String networkAppId) {
        appId = networkAppId;
    }

    public static synchronized String getAppId() {
        return appId;
    }

    /** Loads a video for the position; the answer comes on the main looper. */
    public static void load(Activity activity, final String positionId, final Listener listener) {
        final int code;
        final String msg;
        synchronized (RewardVideoAdNetwork.class) {
            if (appId == null || appId.isEmpty()) {
                code = 1001;
                msg = "ad network not initialised";
            } else if (positionId == null || positionId.isEmpty()) {
                code = 1002;
                msg = "no position id";
            } else {
                code = failCode;
                msg = failMsg;
            }
            failCode = 0;
            failMsg = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code != 0) {
                listener.onError(code, msg);
                return;
            }
            Ad ad = new Ad(positionId, listener);
            synchronized (RewardVideoAdNetwork.class) {
                lastAd = ad;
            }
            listener.onLoaded(ad);
        });
    }

    // ---- for tests ----

    /** The last video loaded, or null. */
    public static synchronized Ad lastAd() {
        return lastAd;
    }

    /** The next load answers onError(code, msg). */
    public static synchronized void failNextLoad(int code, String msg) {
        failCode = code;
        failMsg = msg;
    }

    public static synchronized void reset() {
        appId = null;
        lastAd = null;
        failCode = 0;
        failMsg = null;
    }
}
