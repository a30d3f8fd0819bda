/*
 * Connects the server's ad configuration to RewardVideoAdNetwork. setAdInfo keeps the
 * rewarded-video entry and starts the network with its app id. loadVideo later loads the
 * configured position and shows the ad as soon as it loads. It relays click, completion, reward
 * and close events to the caller's IAdServerLoadCallback, together with the position id and
 * content type. setAdInfo must run before loadVideo; otherwise loading fails at once.
 */
package cn.evtelix.gamesdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.entity.GameAdInfo;
import cn.evtelix.gamesdk.base.inter.IAdServerLoadCallback;
import cn.evtelix.gamesdk.base.utils.Logger;

import com.evtelix.stub.RewardVideoAdNetwork;

import org.json.JSONObject;

/**
 * Rewarded videos: the ad config comes from the fuse server (getAdChannelConfig, one setAdInfo per
 * entry: {"type":1,"app_id":..,"position_id":..,"content_type":..}) and the ad network of that type
 * plays the video.
 */
public class PlatAdSdkImpl {

    /** The config type of the rewarded-video ad network (RewardVideoAdNetwork). */
    public static final int AD_TYPE_REWARD_VIDEO = 1;

    private Context mContext;
    private final int channelId;
    /**
     * The last accepted rewarded-video entry. It is null until setAdInfo keeps one, and each later
     * supported entry replaces it.
     */
    private JSONObject adConfig;

    public PlatAdSdkImpl(Context context, int channelId) {
        this.mContext = context;
        this.channelId = channelId;
    }

    public void initApplication(Application application) {
        // Swaps in the application, so any later network initialisation uses it instead of the
        // constructor's context.
        mContext = application;
    }

    public void init(Activity activity) {
        Logger.d("PlatAdSdkImpl init, cid " + channelId + ", ad config " + (adConfig != null));
    }

    /**
     * Keeps an entry of the ad network this package plays, and starts the network with its app id.
     * Entries of other types are skipped.
     */
    public void setAdInfo(JSONObject info) {
        int type = info.optInt("type", -1);
        if (type != AD_TYPE_REWARD_VIDEO) {
            Logger.e("PlatAdSdkImpl: ad type " + type + " not supported");
            return;
        }
        String appId = info.optString("app_id");
        // The network is initialised again only when the entry's app id differs from
        // RewardVideoAdNetwork.getAppId().
        if (!appId.equals(RewardVideoAdNetwork.getAppId())) {
            RewardVideoAdNetwork.init(mContext, appId);
        }
        adConfig = info;
    }

    public void loadVideo(final Activity activity, GameAdInfo gameAdInfo, final IAdServerLoadCallback callback) {
        // Both checks fail synchronously with code -1, before any network call.
        if (adConfig == null) {
            callback.onAdLoadError(-1, "广告配置为空");
            return;
        }
        final String positionId = adConfig.optString("position_id");
        // A missing content_type reads as 0.
        final int contentType = adConfig.optInt("content_type");
        if (TextUtils.isEmpty(positionId)) {
            callback.onAdLoadError(-1, "广告位为空");
            return;
        }
        Logger.i("loadVideo " + positionId + " for role " + gameAdInfo.getRoleId());
        RewardVideoAdNetwork.load(activity, positionId, new RewardVideoAdNetwork.Listener() {
            @Override
            public void onLoaded(RewardVideoAdNetwork.Ad ad) {
                // The ad is shown as soon as it loads; the caller has no separate show step.
                ad.show(activity);
            }

            @Override
            public void onError(int code, String msg) {
                // Network errors are passed on with the network's own code and message.
                callback.onAdLoadError(code, msg);
            }

            @Override
            public void onShow() {
                Logger.i("ad show " + positionId);
            }

            @Override
            public void onClick() {
                callback.onAdClick(positionId, AD_TYPE_REWARD_VIDEO, contentType);
            }

            @Override
            public void onVideoComplete() {
                callback.onPlayComplete(positionId);
            }

            @Override
            public void onReward() {
                callback.onAdReward(positionId, AD_TYPE_REWARD_VIDEO, contentType);
            }

            @Override
            public void onClose() {
                callback.onAdClose(positionId);
            }
        });
    }
}
