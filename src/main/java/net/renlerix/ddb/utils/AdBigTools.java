/*
 * Shows one big-image feed ad from the openadsdk API inside a FrameLayout supplied by the caller.
 * loadAd clears the container and requests a single feed ad. In the callback it clears the
 * container again, inflates a fresh card, adds it, and fills in the title, description and cover
 * image. It then registers the card for clicks through bindData, while Glide loads the cover
 * asynchronously and resizes the image view when the picture arrives. The container is emptied on
 * every request, error and result, and each add follows a clear in the same callback, so at most
 * one card from this object sits in it.
 */
package net.renlerix.ddb.utils;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class AdBigTools {
    private BaseActivity activity;
    private TTAdNative adNative;

    public static final String TAG = "---AdBigTools---";

    /**
     * Owned by the caller; this class removes every child in it, not only the views it added
     * itself.
     */
    private FrameLayout mExpressContainer;//广告容器

    public AdBigTools(BaseActivity activity,FrameLayout expressContainer) {
        this.activity = activity;
        adNative = TTAdManagerHolder.get().createAdNative(activity);
        mExpressContainer = expressContainer;
    }

    /**
     * A null or empty codeID falls back to the built-in default code ID. Clearing first removes
     * the previous card while the new request is in flight.
     */
    public void loadAd(String codeID) {
        String mCodeId = "938871143";
        if (!TextUtils.isEmpty(codeID)) {
            mCodeId = codeID;
        }
        mExpressContainer.removeAllViews();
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
                // An error leaves the container empty, so a failed reload hides the earlier ad
                // instead of keeping it.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // Cleared before the empty check, so a null or empty list also leaves the
                // container empty.
                mExpressContainer.removeAllViews();
                if (ads == null || ads.size() == 0) {
                    return;
                }
                MobclickAgent.onEvent(activity, "ad-gkbg", "刮卡-弹窗曝光");
                //这里拿到的是原生模板广告的数据集合，为了简单起见，我们只示例一条的处理逻辑，您可以通过for循环的方式处理更多数据
                TTFeedAd ad = ads.get(0);

                //显示图片封面
                String imageUrl = null;
                if (ad != null && ad.getImageList() != null && ad.getImageList().size() > 0) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        imageUrl = image.getImageUrl();
                    }
                }

                // A new card is inflated for every loaded ad, and its views are looked up on that
                // card rather than cached in fields.
                View adView = LayoutInflater.from(activity).inflate(R.layout.layout_ad_big, null);
                mExpressContainer.addView(adView);

                // This root is what bindData registers for clicks at the end of this callback,
                // before Glide has delivered the image.
                LinearLayout adRootView = adView.findViewById(R.id.adRootView);
                TextView titleTv = adView.findViewById(R.id.titleTv);
                TextView descTv = adView.findViewById(R.id.descTv);
                ImageView adIv = adView.findViewById(R.id.adIv);

                //显示标题/描述
                String title = ad.getTitle();
                String desc = ad.getDescription();
                // The longer text becomes the title. Title "Win" with description "Scratch to win"
                // puts the description on top; on equal lengths the description is used as the
                // title too.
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
                        // Width is screen width minus 40dp, and height follows the picture's
                        // aspect ratio in integer math, multiplication first. A 1080px screen, a
                        // dip2px result of 120 and an 800x400 image give w = 960 and h = 960 * 400
                        // / 800 = 480.
                        int w = MyApp.getScreenWidth(activity) - MyApp.dip2px(activity, 40);
                        int h = w * resource.getIntrinsicHeight()/resource.getIntrinsicWidth();
                        ViewGroup.LayoutParams params1 = adIv.getLayoutParams();
                        // The height is set on the view's current LayoutParams object directly,
                        // before the drawable is assigned.
                        params1.height = h;
                        adIv.setImageDrawable(resource);
                    }
                });

                //绑定点击事件
                bindData(adRootView, ad);
            }
        });
    }

    /**
     * Both lists hold only rootView, so the whole card is the click and creative area; either kind
     * of click logs the same analytics event, and onAdShow does nothing.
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
