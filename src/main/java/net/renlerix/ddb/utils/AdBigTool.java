/*
 * Fills one pre-inflated big-image ad card with a feed ad from the openadsdk API. The constructor
 * gets an ad loader from TTAdManagerHolder, inflates the card once without a parent and caches its
 * title, description and image views. loadAd requests a single feed ad; when one arrives it logs
 * an exposure event, keeps the ad in mTTFeedAd, writes the texts and hands the first valid cover
 * URL to Glide, which sizes the image view once the picture is ready. bindData registers a root
 * layout as the click area and logs clicks.
 */
package net.renlerix.ddb.utils;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.activity.BaseActivity;
import net.renlerix.ddb.config.TTAdManagerHolder;

/**
 * 大图广告工具类
 */
public class AdBigTool {
    private BaseActivity activity;
    private TTAdNative adNative;

    public static final String TAG = "---AdBigTools---";

    /**
     * Card root inside the inflated layout, of the LinearLayout type that bindData takes as its
     * click area.
     */
    public LinearLayout adView;//广告容器
    /**
     * Inflated with a null parent, so it appears only after the caller adds it to a view tree.
     */
    public View adRootView;

    /**
     * Holds the latest loaded ad; a failed or empty load leaves the previous value in place.
     */
    public TTFeedAd mTTFeedAd;

    private TextView titleTv;
    private TextView descTv;
    private ImageView adIv;

    public AdBigTool(BaseActivity activity) {
        this.activity = activity;
        adNative = TTAdManagerHolder.get().createAdNative(activity);

        adRootView = LayoutInflater.from(activity).inflate(R.layout.layout_ad_big1, null);
        adView = adRootView.findViewById(R.id.adRootView);

        titleTv = adRootView.findViewById(R.id.titleTv);
        descTv = adRootView.findViewById(R.id.descTv);
        adIv = adRootView.findViewById(R.id.adIv);
    }

    /**
     * A null or empty codeID falls back to the built-in default code ID; the request asks for one
     * ad with a 640x320 image and deep links allowed.
     */
    public void loadAd(String codeID) {
        String mCodeId = "938871143";
        if (!TextUtils.isEmpty(codeID)) {
            mCodeId = codeID;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: " + code + ", " + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // With no ads nothing changes: no event is logged, no text is written, and
                // mTTFeedAd keeps its old value.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                MobclickAgent.onEvent(activity, "ad-gkbg", "刮卡-弹窗曝光");
                //这里拿到的是原生模板广告的数据集合，为了简单起见，我们只示例一条的处理逻辑，您可以通过for循环的方式处理更多数据
                TTFeedAd ad = ads.get(0);
                mTTFeedAd = ad;

                //显示图片封面
                String imageUrl = null;
                // Only the first image is used, and only if it reports itself valid; otherwise
                // imageUrl stays null and Glide is given a null source.
                if (ad != null && ad.getImageList() != null && ad.getImageList().size() > 0) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        imageUrl = image.getImageUrl();
                    }
                }

                //显示标题/描述
                String title = ad.getTitle();
                String desc = ad.getDescription();
                // The longer string goes into titleTv. Title "Go" (2) with description "Play now"
                // (8) puts the description on top; equal lengths also swap.
                if (title.length() > desc.length()) {
                    titleTv.setText(title);
                    descTv.setText(desc);
                } else {
                    titleTv.setText(desc);
                    descTv.setText(title);
                }

                Log.i("------", "imageUrl=" + imageUrl);
                Glide.with(activity).load(imageUrl).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource == null) return;

                        Log.i("------", "width=" + resource.getIntrinsicWidth() + ", height=" + resource.getIntrinsicHeight());
                        // Width is screen width minus 46dp, and height keeps the picture's aspect
                        // ratio with the multiplication done before the integer division. A 1080px
                        // screen, a dip2px result of 138 and a 640x320 image give w = 942 and h =
                        // 942 * 320 / 640 = 471.
                        int w = MyApp.getScreenWidth(activity) - MyApp.dip2px(activity, 46);
                        int h = w * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                        ViewGroup.LayoutParams params1 = adIv.getLayoutParams();
                        // The height is written into the view's existing LayoutParams object in
                        // place, before the drawable is set.
                        params1.height = h;
                        adIv.setImageDrawable(resource);
                    }
                });
            }
        });
    }

    /**
     * Registers the given root as both the click and the creative view, so a tap anywhere on it
     * counts; both click callbacks log the same analytics event and onAdShow does nothing.
     */
    private void bindData(LinearLayout rootView, TTFeedAd ttFeedAd) {
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(rootView);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(rootView);
        ttFeedAd.registerViewForInteraction(rootView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
    }
}
