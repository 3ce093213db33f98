/*
 * Wraps a single SDK template feed ad. The constructor requests one ad, the first view returned is
 * kept, and showAd puts it into the current container and renders it. Render success reaches
 * AdBigCallBack as onADShow, and no fill arrives as onNoAD. release destroys and clears the view,
 * after which showAd returns false.
 */
package net.renlerix.ddb.utils.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广点通模板信息流广告: 创建即加载, showAd() 把广告放进容器
 */
public class GdtAdFeed implements NativeExpressAD.NativeExpressADListener {
    private ViewGroup container;
    private AdBigCallBack adBigCallBack;
    private NativeExpressADView adView;

    public GdtAdFeed(Activity activity, String codeId, ViewGroup container) {
        this.container = container;
        // Loading starts here, so setAdBigCallBack must be called before the result arrives or
        // onADLoad goes unseen.
        new NativeExpressAD(activity, codeId, this).loadAD(1);
    }

    public void setAdBigCallBack(AdBigCallBack adBigCallBack) {
        this.adBigCallBack = adBigCallBack;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /** 广告已加载且有容器时展示, 返回是否展示 */
    public boolean showAd() {
        if (adView == null || container == null) return false;
        // The view is re-added only when it is not already in this container, so repeated calls do
        // not clear and rebuild it.
        if (adView.getParent() != container) {
            container.removeAllViews();
            container.addView(adView);
        }
        adView.render();
        return true;
    }

    public void release() {
        if (adView != null) adView.destroy();
        adView = null;
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> ads) {
        adView = ads.get(0);
        if (adBigCallBack != null) adBigCallBack.onADLoad();
    }

    @Override
    public void onNoAD(AdError error) {
        if (adBigCallBack != null) adBigCallBack.onNoAD();
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
        if (adBigCallBack != null) adBigCallBack.onADShow();
    }
}
