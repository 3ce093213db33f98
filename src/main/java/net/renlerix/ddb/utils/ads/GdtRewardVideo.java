/*
 * Loads one rewarded video per instance and starts playback as soon as it has loaded, passing each
 * SDK event on to the given AdVideoCallBack.
 */
package net.renlerix.ddb.utils.ads;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通激励视频: 创建即加载, 加载完成立即播放
 */
public class GdtRewardVideo implements RewardVideoADListener {
    /**
     * Called without null checks on every event, so it must not be null.
     */
    private final AdVideoCallBack callBack;
    private final RewardVideoAD rewardVideoAD;

    public GdtRewardVideo(Activity activity, String codeId, AdVideoCallBack callBack) {
        this.callBack = callBack;
        rewardVideoAD = new RewardVideoAD(activity, codeId, this);
        rewardVideoAD.loadAD();
    }

    @Override
    public void onADLoad() {
        callBack.onADLoad();
        // The caller's onADLoad runs first, then playback starts.
        rewardVideoAD.showAD();
    }

    @Override
    public void onADShow() {
        callBack.onADShow();
    }

    @Override
    public void onVideoComplete() {
        callBack.onVideoComplete();
    }

    @Override
    public void onReward() {
    }

    @Override
    public void onADClose() {
        callBack.onADClose();
    }

    @Override
    public void onError(AdError error) {
        callBack.onError();
    }
}
