/*
 * Callbacks through which the splash screen is told what to show and how its setup ended;
 * onFailure also gives a resource id.
 */
package cn.evtelix.gamesdk.base.inter;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/**
 * The splash screen's side of initWelcomeActivity.
 */
public interface IWelcome {

    /** The animation the splash shows. */
    void setAnimation(Animation anim);

    /** A channel's own splash image (channel: "bilibili", "4399", ...). */
    void onLoadImage(Bitmap bm, String channel);

    void onSuccess(String msg);

    void onFailure(String msg, int resourceId);
}
