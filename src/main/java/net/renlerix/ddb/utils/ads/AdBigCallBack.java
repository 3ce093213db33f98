/*
 * Events that a feed ad wrapper reports: load, no fill, show, close, click and error.
 */
package net.renlerix.ddb.utils.ads;

/**
 * 信息流(大图)广告回调
 */
public interface AdBigCallBack {
    void onADLoad();

    void onNoAD();

    void onADShow();

    void onADClose();

    void onADClick();

    void onError();
}
