/*
 * Game-side events for a rewarded video, each keyed by positionId; finishing playback and getting
 * the reward are separate events.
 */
package cn.evtelix.gamesdk.base.inter;

/**
 * The game's callback for a rewarded video.
 */
public interface IAdLoadCallback {

    void onAdLoadError(int code, String msg);

    void onAdClick(String positionId);

    void onPlayComplete(String positionId);

    void onAdClose(String positionId);

    /** Given only after the server logged the reward. */
    void onAdReward(String positionId);

    void onAdRewardError(String msg);
}
