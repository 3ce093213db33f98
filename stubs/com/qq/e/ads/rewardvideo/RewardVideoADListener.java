// Stand-in for the GDT (广点通, com.qq.e) ad SDK's reward video listener.
package com.qq.e.ads.rewardvideo;

public interface RewardVideoADListener {
    void onADLoad();
    void onADShow();
    void onVideoComplete();
    void onReward();
    void onADClose();
}
