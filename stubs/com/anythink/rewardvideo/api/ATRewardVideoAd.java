// Stand-in for the TopOn (com.anythink) ad SDK's reward video: load answers onRewardedVideoAdLoaded; show plays at once.
package com.anythink.rewardvideo.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.network.mintegral.MintegralRewardedVideoSetting;

public class ATRewardVideoAd {
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
    }

    public void setUserData(String userId, String customData) {
    }

    public void addSetting(int networkType, MintegralRewardedVideoSetting setting) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Never calls onRewardedVideoAdFailed; the placement id, user data and settings are ignored,
     * though the SDK requests the ad with them.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public void show() {
        if (listener == null) return;
        ATAdInfo info = new ATAdInfo();
        listener.onRewardedVideoAdPlayStart(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onReward(info);
        listener.onRewardedVideoAdClosed(info);
    }

    public void onDestory() {
        listener = null;
    }
}
