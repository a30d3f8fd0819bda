/*
 * Adapter-side ad events; unlike IAdLoadCallback, click and reward here also carry the network
 * type and content type.
 */
package cn.evtelix.gamesdk.base.inter;

/**
 * What the ad adapter (PlatAdSdkImpl) reports to the fuse layer.
 *
 * type: the ad network's type; position: the content type of the ad.
 */
public interface IAdServerLoadCallback {

    void onAdLoadError(int code, String msg);

    void onAdClick(String positionId, int type, int position);

    void onAdReward(String positionId, int type, int position);

    void onPlayComplete(String positionId);

    void onAdClose(String positionId);
}
