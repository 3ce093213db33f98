/*
 * Shows a full-screen reward popup that announces the coins earned and hosts one feed ad, then
 * lets the user close it after a short countdown. The constructor reads the remote ad config to
 * pick one of three ad paths and starts loading that ad. The loaders only fill shared fields: the
 * tool's feed ad, csjAdView or gdtAdFeed. The once-per-second timer started in onShow polls those
 * fields and attaches whichever ad is ready, and isBindAdClick keeps it from attaching twice. When
 * the countdown ends the close control appears, and dismissing the popup releases the ad, stops
 * the timer and finishes the host activity.
 */
package net.renlerix.ddb.dialog;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.activity.BaseActivity;
import net.renlerix.ddb.activity.DislikeDialog;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.AdBigTool;
import net.renlerix.ddb.utils.LogUtils;
import net.renlerix.ddb.utils.ads.GdtAdFeed;

public class GuakaDialog extends FullScreenPopupView {
    public static final String TAG = "---GuakaDialog---";

            //1穿山甲自渲染 2 穿山甲模板 3广点通
    private int showType = 1;
    private AdBigTool adBigTool;
    private LinearLayout centerLl;
    private View iv_close;
    private TextView tv_time,tv_reward;
    private FrameLayout express_container;
    private BaseActivity activity;
    private String adId;
    private int gold;

    private Disposable timerDisposable;
    /**
     * Ticks left before the close control appears. The first tick fires immediately, so 4 gives
     * the labels 3, 2, 1 and the close control about three seconds after show.
     */
    private int timeCount = 4;
    private GdtAdFeed gdtAdFeed;
    /**
     * Set once an ad view has been attached or registered, so later timer ticks don't add it
     * again.
     */
    private boolean isBindAdClick = false;
    // 穿山甲 sdk
    private TTNativeExpressAd mTTAd;
    /**
     * Filled by onRenderSuccess from an SDK callback and read by the onShow timer; it stays null
     * until a template ad renders.
     */
    private View csjAdView;
    private TTAdNative mTTAdNative;
    /**
     * Set just before render so onRenderFail can log how long rendering took.
     */
    private long startTime = 0;
    private ImageView iv_reward_gif;



    public GuakaDialog(BaseActivity activity,String adId,int gold, AdBigTool adBigTool) {
        super(activity);
        this.activity = activity;
        this.adId = adId;
        this.gold = gold;
        this.adBigTool = adBigTool;

        try {
            if(activity.configBean != null){
                // The sixth ad entry's json1 is a comma list handed to getAdCode. The result's
                // first element is a type key and its second is the ad slot id. A shorter ad list
                // throws here and is caught below, leaving showType at 1 with no ad loading.
                String[] codes = activity.getAdCode( activity.configBean.getAd().get(5).getJson1().split(",") );
                // For example, a result of {"1-2", slotId} selects the template path, while any
                // key other than the three below leaves no ad loaded.
                if(codes[0].equals("1-1")){
                    //穿山甲自渲染
                    LogUtils.showLog(TAG, "穿山甲自渲染");
                    showType = 1;
                    adBigTool.loadAd(codes[1]);
                }else if(codes[0].equals("1-2")){
                    showType = 2;
                    //穿山甲模板
                    LogUtils.showLog(TAG, "穿山甲模板");
                    mTTAdNative = TTAdManagerHolder.get().createAdNative(getContext());
                    loadCsjMubanAd(codes[1]);
                }else if(codes[0].equals("2-2")){
                    //广点通模板
                    LogUtils.showLog(TAG, "广点通模板");
                    showType = 3;
                    loadGdtAd(codes[1]);

                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_ad_big;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        centerLl = findViewById(R.id.centerLl);
        tv_time = findViewById(R.id.tv_time);
        tv_reward = findViewById(R.id.tv_reward);
        iv_close = findViewById(R.id.tv_close);
        iv_reward_gif = findViewById(R.id.iv_reward_gif);

        RelativeLayout rl_reward_close = findViewById(R.id.rl_reward_close);

        try {
            //顶部距离
            if (activity != null && activity.configBean!=null){
                // The top margin for the close/reward row comes from remote config in pixels. A
                // non-numeric value throws NumberFormatException, which is caught below, and the
                // layout default is kept.
                int popDistance2 = Integer.parseInt(activity.configBean.getOther().getPopDistance2());

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (rl_reward_close.getLayoutParams());
                layoutParams.setMargins(0, popDistance2, 0, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        express_container = findViewById(R.id.express_container);

        // Only the amount sits inside the font tag, so gold 50 shows the plain prefix followed by
        // "50" and the coin label in orange.
        String content = "恭喜获得<font color='#ff9c00'>"+gold+"金币</font>";
        tv_reward.setText(Html.fromHtml(content));

        //旋转动画
        Animation operatingAnim = AnimationUtils.loadAnimation(activity,  R.anim.rotate_anim);
        iv_reward_gif.startAnimation(operatingAnim);

    }

    @Override
    protected void onShow() {
        super.onShow();
        // Disposing first keeps a repeated show from running two timers against the same counter.
        if(timerDisposable!=null) timerDisposable.dispose();
        // With zero initial delay the interval fires at once, then every second. Each tick first
        // tries to attach the ad if its load has finished, then steps the countdown. Ticks are
        // observed on the main thread because they touch views.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {

            try{
                if(showType == 1){
                    //穿山甲自渲染
                    if(adBigTool.mTTFeedAd != null && !isBindAdClick){
                        isBindAdClick = true;
                        //广告的父布局
                        if(adBigTool.adRootView != null && adBigTool.adRootView.getParent() == null){
                            express_container.addView(adBigTool.adRootView);
                        }
                        bindData(adBigTool.adView,adBigTool.mTTFeedAd);
                    }
                } else if(showType == 2){

                    //穿山甲模板
                    if(csjAdView!=null && !isBindAdClick){
                        isBindAdClick = true;
                        // Clearing first leaves the rendered template as the container's only
                        // child.
                        express_container.removeAllViews();
                        express_container.addView(csjAdView);
                    }

                }else if(showType == 3){

                    //广点通模板
                    if(!isBindAdClick && express_container != null) {
                        gdtAdFeed.setContainer(express_container);
                        // The flag is set only when showAd reports success, so an ad that has not
                        // loaded yet is retried on each tick until the countdown ends.
                        if(gdtAdFeed.showAd()) isBindAdClick = true;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // With timeCount 4, ticks 0 to 2 show 3, 2 and 1. Tick 3 reaches 0, stops the timer
            // and reveals the close control, so an ad still loading by then is never attached.
            timeCount--;
            if(timeCount>0){
                tv_time.setText((timeCount+""));
            }else{
                if(timerDisposable!=null) timerDisposable.dispose();
                timerEnd();
            }
        }, throwable -> {
            // A stream error still ends the countdown, so the user can close the popup.
            throwable.printStackTrace();
            timerEnd();
        });
    }

    /**
     * Registers the self-rendered ad's view with the SDK so it reports clicks and impressions. The
     * same view is both the clickable view and the creative view, so any tap on it counts. A click
     * logs an analytics event and dismisses the popup, which also finishes the activity.
     */
    private void bindData(LinearLayout adView, TTFeedAd ad) {
        //可以被点击的view, 也可以把convertView放进去意味item可被点击
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adView);

        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(adView);

        //注册View
        ad.registerViewForInteraction(adView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");

                dismiss();
            }
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");
                dismiss();

            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-gkbg", "福利-刮卡成功-弹窗广告曝光");


            }

        });
    }

    /**
     * Clears the countdown label and shows the close control; this is the only place the control
     * gets a click listener.
     */
    private void timerEnd() {
        tv_time.setText("");

        //可点击关闭
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(view -> {
            dismiss();
        });

    }

    //隐藏回调
    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Releasing the feed ad and stopping the timer here means no further tick runs against
        // this popup's views.
        if(gdtAdFeed!=null) gdtAdFeed.release();
        if(timerDisposable!=null) timerDisposable.dispose();
        try{
            // Dismissing the popup also ends the hosting activity; if finish throws, the error is
            // only logged.
            activity.finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadGdtAd(String adId){
        gdtAdFeed = new GdtAdFeed(activity,adId,express_container);

    }

    /**
     * Requests one template feed ad. The result arrives asynchronously and is rendered, and only
     * the rendered view is kept for the onShow timer to attach.
     */
    private void loadCsjMubanAd(String codeId){
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(MyApp.px2dp(activity,MyApp.getScreenWidth(activity) - MyApp.dip2px(activity, 46)), 0) //期望模板广告view的大小，单位dp
                .setImageAcceptedSize(640, 320)
                .build();

        //调用feed广告异步请求接口
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                LogUtils.showLog(TAG, "onError code=" + i + ", message=" + s);
                // On load failure the container is emptied. csjAdView stays null, so the timer
                // never attaches anything.
                if(express_container != null) express_container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    return;
                }
                // Only the first ad is used, matching the request count of one.
                mTTAd = list.get(0);
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();  //调用render开始渲染广告
            }
        });
    }

    /**
     * On this template path, click and show only log analytics events; unlike the self-rendered
     * path, a click does not dismiss the popup.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            public void onAdClicked(View view, int type) {
                LogUtils.showLog(TAG, "onAdClicked");

                MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");

            }
            public void onAdShow(View view, int type) {
                LogUtils.showLog(TAG, "onAdShow");
                MobclickAgent.onEvent(activity, "ad-gkbg", "福利-刮卡成功-弹窗广告曝光");


            }
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
                LogUtils.showLog(TAG, "onRenderFail");
            }
            public void onRenderSuccess(View view, float width, float height) {
                LogUtils.showLog(TAG, "onRenderSuccess");

                // The view is handed over through this field rather than added directly, and the
                // onShow timer attaches it on its next tick, which happens only while the
                // countdown runs.
                csjAdView = view;

            }
        });

        // false selects the SDK's default dislike popup in the branch below.
        bindDislike(ad, false);
    }

    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(getContext(), words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    express_container.removeAllViews();
                }

            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                express_container.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
