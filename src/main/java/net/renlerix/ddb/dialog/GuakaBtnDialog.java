/*
 * Full-screen popup that announces the gold just won and shows one feed ad rendered into a custom
 * child layout. The constructor inflates that layout and starts the ad request before the popup's
 * own views exist; the load callback stores the ad, while onShow polls once a second on the main
 * thread until the ad is present, then attaches the layout into adRl and registers it for clicks.
 * An ad click, or the cancel button, dismisses the popup, and dismissal stops polling and finishes
 * the hosting activity.
 */
package net.renlerix.ddb.dialog;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.renlerix.ddb.R;
import net.renlerix.ddb.activity.BaseActivity;
import net.renlerix.ddb.config.TTAdManagerHolder;

public class GuakaBtnDialog extends FullScreenPopupView{

    public static final String TAG = "刮卡模板广告";
    private BaseActivity activity;
    private TextView topTv;
    private FrameLayout adRl;
    private TextView lookTv;
    private TextView cancelTv;
    private Disposable timerDisposable;
    /**
     * Guards against attaching and binding the ad more than once if a tick arrives before the
     * timer is disposed.
     */
    private boolean isBindAdClick = false;

    private String adId;
    private int gold;
    private TTAdNative adNative;
    /**
     * Written by the load callback and read by the poll in onShow; stays null until an ad arrives.
     */
    private TTFeedAd mTTFeedAd;

    private TextView adTitleTv;
    private ImageView adIv;
    private LinearLayout adRootView;

    public GuakaBtnDialog(BaseActivity context, String adId, int gold) {
        super(context);
        this.activity = context;
        this.adId = adId;
        this.gold = gold;
        this.adNative = TTAdManagerHolder.get().createAdNative(activity);

        // Inflated with no parent, so it stays detached until the poll adds it to adRl.
        adRootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ad_guaka_child, null);
        adTitleTv = adRootView.findViewById(R.id.adTitleTv);
        adIv = adRootView.findViewById(R.id.adIv);

        // lookTv is only assigned in onCreate, so a load callback that arrives earlier hits a null
        // lookTv; the try blocks in the callbacks catch that case.
        loadAd();
    }

    private void loadAd() {
        //创建信息流广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1) //请求广告数量为1条
                .build();
        //请求广告，加载到广告后，拿到广告素材自定义渲染
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "onError i=" + i + ", s=" + s);
                // On a failed load, the look button is relabelled as close and only dismisses,
                // since no ad will be bound to it.
                try {
                    lookTv.setText("关闭");
                    lookTv.setOnClickListener(view -> dismiss());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                Log.i(TAG, "onFeedAdLoad ads=" + ads);
                if (ads == null || ads.isEmpty()) {
                    try {
                        lookTv.setText("关闭");
                        lookTv.setOnClickListener(view -> dismiss());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Only the first ad is used, matching the request for a single ad.
                TTFeedAd ad = ads.get(0);
                mTTFeedAd = ad;
                String imageUrl = null;
                if (ad != null && ad.getImageList() != null && ad.getImageList().size() > 0) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        imageUrl = image.getImageUrl();
                    }
                }
                String title = ad.getTitle();//标题
                String description = ad.getDescription();//描述
                // Shows whichever text is longer; e.g. a 6-character title and a 20-character
                // description show the description, and equal lengths also pick the description.
                if (title.length() > description.length()) {
                    adTitleTv.setText(title);
                } else {
                    adTitleTv.setText(description);
                }

                Glide.with(activity)
                        .load(imageUrl)
                        .into(adIv);
            }
        });
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        topTv = findViewById(R.id.topTv);
        adRl = findViewById(R.id.adRl);
        lookTv = findViewById(R.id.lookTv);
        cancelTv = findViewById(R.id.cancelTv);
        cancelTv.setOnClickListener(view -> dismiss());
        // The gold amount is rendered as bold, coloured HTML inside the message.
        topTv.setText(Html.fromHtml("恭喜获得<b><font color='#EEAD0E'>" + gold + "金币</font></b>"));
    }

    @Override
    protected void onShow() {
        super.onShow();

        // Disposing any earlier timer keeps a second show from leaving two polls running.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }

        // 每秒检查一次广告是否已加载，加载后绑定到布局
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())//通知主线程输出
                .subscribe(aLong -> {
                    try {
                        // Ticks before the ad arrives, or after it is bound, do nothing; the
                        // interval starts at 0, so the first check is immediate.
                        if (mTTFeedAd == null || isBindAdClick) {
                            return;
                        }
                        if (timerDisposable != null) {
                            timerDisposable.dispose();//解除订阅
                        }
                        isBindAdClick = true;
                        // The parent check keeps the same view from being added to adRl twice.
                        if (adRootView != null && adRootView.getParent() == null) {
                            adRl.addView(adRootView);
                            bindData(adRootView, mTTFeedAd);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, throwable -> throwable.printStackTrace());
    }

    private void bindData(LinearLayout rootView, TTFeedAd ad) {
        // 触发点击的view列表
        List<View> clickViews = new ArrayList<>();
        // lookTv and the ad layout are both click and creative views, so taps on either are
        // reported through the listener below.
        clickViews.add(lookTv);
        clickViews.add(rootView);
        // 触发创意点击的view列表
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(lookTv);
        creativeViews.add(rootView);
        ad.registerViewForInteraction(rootView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // Both click callbacks log the same analytics event and dismiss, which in turn
                // finishes the activity.
                MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");
                dismiss();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");
                dismiss();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                // Logs an exposure event when the ad is shown.
                MobclickAgent.onEvent(activity, "ad-gkbg", "福利-刮卡成功-弹窗广告曝光");
            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Stops the poll so no tick touches the views after dismissal.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        try {
            // Dismissing the popup also closes the screen that hosts it.
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_guaka_btn;
    }
}
