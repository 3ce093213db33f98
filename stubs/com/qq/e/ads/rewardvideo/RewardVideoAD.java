// Stand-in for the GDT (广点通, com.qq.e) ad SDK's reward video: loadAD answers onADLoad; showAD plays at once.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(listener::onADLoad);
    }

    public void showAD() {
        listener.onADShow();
        listener.onVideoComplete();
        listener.onReward();
        listener.onADClose();
    }
}
