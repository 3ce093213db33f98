/*
 * Events a rewarded video reports: load, show, click, playback complete, close and error.
 */
package net.renlerix.ddb.utils.ads;

/**
 * 激励视频广告回调
 */
public interface AdVideoCallBack {
    void onADLoad();

    void onADShow();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError();
}
