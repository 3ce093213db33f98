/*
 * Shows a reward popup after a doubling event: it reads the gold amounts from the launching
 * intent, shows a coloured total over a spinning image, and loads one feed ad into a shared
 * container. onCreate reads the extras and opens a per-user database when a uid is given. It also
 * starts a 4-second countdown and measures the screen in dp, then calls initView, which sets the
 * text and calls loadComplexAd. loadComplexAd reads an ad position from the app config and
 * dispatches to one of three loaders. Each loader first clears mExpressContainer and fills it from
 * its own load or render callback. The back key is ignored, so the popup can only be left through
 * the close button, which appears when the countdown finishes; onDestroy cancels the timer,
 * destroys any template ad and closes the database.
 */
package net.renlerix.ddb.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.MySQLiteOpenHelper;
import net.renlerix.ddb.utils.ads.AdBigCallBack;
import net.renlerix.ddb.utils.ads.GdtAdFeed;

/**
 *
 * 奖励详情弹窗-翻倍活动
 */
public class GoldRewardActivity2 extends BaseActivity{
    private static final String TAG = "gujunqi GRA2";
    MyApp app;
    private TextView tv_reward,iv_close,tv_time;
    /**
     * Boxed values filled from intent extras that default to 0 when absent; goldType is always set
     * to 0 here.
     */
    private Integer goldType,gold,multiple_gold,uid,steps;
    private MySQLiteOpenHelper dbHelper;
    private SQLiteDatabase sqLiteDatabase;
    private Context mContext;
    private String rewardType,rewardId;
    /**
     * apv_for_reward1 switches the headline from the doubled total to the plain gold amount.
     */
    private boolean apv_for_reward1,zzFbcg;
    private ImageView iv_reward_gif;
    private LinearLayout centerLl;


    private FrameLayout mExpressContainer;
    private RelativeLayout reward_iv1;
    /**
     * Screen size in dp, not pixels, computed in onCreate and used to size the template ad
     * request.
     */
    private int screenWidth, screenHeight;
    private TTAdNative mTTAdNative;
    private int loadAdTimes = 0;

    private boolean isClickedVideo = false;

    /**
     * Set just before a template ad is told to render.
     */
    private long startTime = 0;
    /**
     * 翻倍成功弹窗
     */
    private TextView tv_rewardDouble,tv_rewardDouble_msg;
    /**
     * Views of the doubling-success layout; the two doubling text views are hidden in initView.
     */
    private RelativeLayout reward_top_rl,rl_reward_close;

    //广点通
    private GdtAdFeed gdtAdFeed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        Log.i(TAG, "onCreate: ");
        app = MyApp.getInstance();

        goldType = 0;
        // Amounts arrive through intent extras, and a missing extra reads as 0, so the headline
        // can show 0 gold.
        gold = getIntent().getIntExtra("gold",0);
        multiple_gold = getIntent().getIntExtra("multiple_gold",0);
        uid = getIntent().getIntExtra("uid",0);
        steps = getIntent().getIntExtra("steps",0);

        //弹窗广告
        rewardType = getIntent().getStringExtra("rewardType");
        // rewardType may be null here; it is replaced with an empty string after the timer starts.
        rewardId = getIntent().getStringExtra("rewardId");
        apv_for_reward1 = getIntent().getBooleanExtra("apv_for_reward1",false);


        tv_reward = findViewById(R.id.tv_reward);
        centerLl = findViewById(R.id.centerLl);
        //按用户打开数据库
        if (uid>0){
            // Each user gets a separate database file named "db_" plus the uid. A uid of 0, the
            // default when the extra is missing, opens nothing, and onDestroy's null check covers
            // that case.
            dbHelper = new MySQLiteOpenHelper(this,"db_" + uid);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }

        tv_rewardDouble = findViewById(R.id.tv_rewardDouble);
        tv_rewardDouble_msg =findViewById(R.id.tv_rewardDouble_msg);
        iv_close = findViewById(R.id.tv_close);
        reward_top_rl = findViewById(R.id.reward_top_rl);
        rl_reward_close =findViewById(R.id.rl_reward_close);

        try {
            // The config value is a string parsed as a pixel top margin for the close row. A
            // missing config skips this block, and a bad number is caught, so the layout keeps its
            // default margin.
            if (app!=null && app.getConfigBean()!=null){
                //关闭按钮，动态修改顶部margin
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_reward_close.getLayoutParams();
                layoutParams.setMargins(0,Integer.parseInt(app.getConfigBean().getOther().getPopDistance1()),0,0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        //旋转或显示图片
        iv_reward_gif = findViewById(R.id.iv_reward_gif);

        //播放旋转动画
        Animation animation = AnimationUtils.loadAnimation(mActivity,R.anim.rotate_anim);
        // The rotation animation is loaded from resources and runs on the reward image for as long
        // as the popup is shown.
        iv_reward_gif.startAnimation(animation);

        // tv_time and iv_close must be looked up before timer.start(), because the timer callbacks
        // write to both views.
        tv_time = findViewById(R.id.tv_time);


        //开启定时器，倒计时结束后显示关闭按钮
        timer.start();
        // Guards later string use of rewardType; from here on it is never null.
        if (rewardType==null){
            rewardType = "";
        }

        //穿山甲广告
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());

        // Application context rather than the activity, so it does not hold the activity alive.
        mContext = this.getApplicationContext();
        mExpressContainer = findViewById(R.id.express_container);


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;           //屏幕密度（0.75 / 1.0 / 1.5）
        // Pixels divided by density give dp. For example, 1080 px at density 3.0 gives 360 dp.
        screenWidth = (int) (width / density);  //屏幕宽dp
        screenHeight = (int) (height / density);//屏幕高dp

        initView();
    }

    /**
     * 初始化view视图
     */
    private void initView(){
        Log.i(TAG, "进入initView: ");
        // configBean is inherited; if it is not loaded yet, getAppConfig is asked to fill it
        // before the ad choice reads it.
        if (configBean==null){
            getAppConfig();
        }

        String msg;
        // The total is the sum of both extras inside an HTML font tag, so gold 100 and
        // multiple_gold 200 show "300金币" in orange once passed through Html.fromHtml.
        msg = "翻倍成功 共获得<font color='#ff9c00'>" + (multiple_gold+gold) + "金币</font>";

        if (apv_for_reward1){
            msg = "恭喜获得<font color='#ff9c00'>" + gold + "金币</font>";
        }
        tv_reward.setText(Html.fromHtml(msg));

        tv_rewardDouble.setVisibility(View.GONE);
        tv_rewardDouble_msg.setVisibility(View.GONE);


        //加载广告
        loadComplexAd();

    }

    /**
     * 加载广告：根据配置的广告代码选择穿山甲自渲染、穿山甲模板或广点通信息流
     */
    private void loadComplexAd(){
        if (configBean==null){
            getAppConfig();
        }

        // The ad is skipped silently when config or its ad list is absent.
        if (configBean!=null && configBean.getAd()!=null  ){
            //广告弹窗
            String pos = app.getConfigBean().getAd().get(8).getJson1();
            String[] adCode = getAdCode(pos.split(","));
            Log.i(TAG, "loadComplexAd: adcode0="+adCode[0]);
            Log.i(TAG, "loadComplexAd: adcode1="+adCode[1]);

            // "1-1" loads a self-rendered feed ad, "1-2" a template ad and "2-2" the second
            // network's feed. Any other value loads no ad and leaves the container empty.
            if (adCode[0].equals("1-1")) {
                // 穿山甲自渲染
               loadSelfRender(adCode[1]);
           }else if (adCode[0].equals("1-2")) {
                loadTemplateAd(adCode[1]);
           }else if (adCode[0].equals("2-2")) {
               loadGdtAd(adCode[1]);
           }
       }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }


    /**
     * 开启定时器
     */
    CountDownTimer timer = new CountDownTimer(4000,1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 3999 ms becomes 3. The final value under
            // one second becomes 0 and is not shown, leaving the previous number in place.
            millisUntilFinished = millisUntilFinished / 1000;
            if (millisUntilFinished>0){
                tv_time.setText(String.valueOf(millisUntilFinished));
            }

        }

        @Override
        public void onFinish() {
            //显示关闭按钮，可关闭
            canClose = true;
            // Swaps the countdown label for the close button, and only then attaches its click
            // handler, so closing is impossible before the four seconds pass.
            tv_time.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rewardType was made non-null in onCreate, so this event is logged on every
                    // close that follows a finished countdown.
                    if (rewardType!=null){
                        MobclickAgent.onEvent(getBaseContext(),"zz-fbcg-tcgb","走走-翻倍成功-弹窗关闭");
                    }
                    finish();
                }
            });
            timer.cancel();
        }
    };


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cancelling stops pending ticks from touching views of a destroyed activity.
        timer.cancel();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }


    /**
     * Leaving the body empty, without calling super, swallows the back key entirely.
     */
    @Override
    public void onBackPressed() {
        //屏蔽物理返回键
    }



    /// 穿山甲广告
    private boolean canClose = false;


    //-------模板--------
    private TTNativeExpressAd mTTAd;
    /**
     * Only the template ad is kept in a field, because onDestroy must destroy it; the self-render
     * path holds its ad locally.
     */
    private TTFeedAd mTTFeedAd;
    /**
     * 标记位:是否已经触发过下载中回调
     */
    private boolean hasShowDownloadActive1 = false;


    private String[] adCode;


    /**
     * 自渲染广告
     */
    private void loadSelfRender(String codeId) {
        Log.i(TAG, "loadSelfRender: ");
        // Clearing first keeps a stale ad from staying next to a new one when the container is
        // reused.
        mExpressContainer.removeAllViews();
        // Requests a single feed ad with a 640x320 image slot and deep-link support.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();

        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "onError: " + errorCode + ", " + message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onFeedAdLoad(final List<TTFeedAd> ads) {
                mExpressContainer.removeAllViews();
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first returned ad is used. Its first valid image URL becomes iconUrl,
                // and iconUrl stays null when the ad has no image list, an empty list or an
                // invalid first image.
                TTFeedAd ad = ads.get(0);
                String iconUrl;
                if (ad == null) {
                    iconUrl = null;
                }else{
                    if (ad.getImageList() == null || ad.getImageList().size() <= 0) {
                        iconUrl = null;
                    }else{
                        TTImage image = ad.getImageList().get(0);
                        iconUrl = image == null || !image.isValid() ? null : image.getImageUrl();
                    }
                }

                // Inflated without a parent and then added, so the container supplies the layout
                // params.
                View renderView = LayoutInflater.from(mActivity).inflate(R.layout.layout_ad_big1, null);
                mExpressContainer.addView(renderView);

                //*** 自渲染广告绑定数据 ***//
                LinearLayout adRootView = renderView.findViewById(R.id.adRootView);
                TextView titleTv = renderView.findViewById(R.id.titleTv);
                TextView descTv = renderView.findViewById(R.id.descTv);
                ImageView adIv = renderView.findViewById(R.id.adIv);


                String title = ad.getTitle();
                String desc = ad.getDescription();
                // The longer of the two strings always goes in the title view. A title of 5
                // characters and a description of 20 put the description on top.
                if (title.length() > desc.length()) {
                    titleTv.setText(title);
                    descTv.setText(desc);
                } else {
                    titleTv.setText(desc);
                    descTv.setText(title);
                }


                //设置广告图片
                Glide.with(mActivity).load(iconUrl).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource == null){
                            return;
                        }

                        Log.i("------","width="+resource.getIntrinsicWidth()+", height="+resource.getIntrinsicHeight());
                        // The image width is the screen width minus 40 dp, and the height keeps
                        // the source aspect ratio. On a 1080 px screen at density 3 this gives 960
                        // px wide, and a 640x320 image gets 480 px of height.
                        int ww = MyApp.getScreenWidth(mActivity)-MyApp.dip2px(mActivity,40);
                        int viewHeight = ww*resource.getIntrinsicHeight()/resource.getIntrinsicWidth();
                        adIv.getLayoutParams().height = viewHeight;
                        adIv.setImageDrawable(resource);
                    }
                });
                // Binding runs right after inflation and does not wait for the image callback,
                // which may arrive later.
                selfAdBindData(adRootView,ad);
            }
        });
    }

    /**
     * 绑定自渲染广告
     * @param adRootView
     * @param ad
     */
    private void selfAdBindData(LinearLayout adRootView,TTFeedAd ad){
        // The root view is both the clickable view and the creative view, so a tap anywhere on the
        // card reaches the SDK.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adRootView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(adRootView);

        //可以被点击的view, 也可以把convertView放进来意味item可被点击
        ad.registerViewForInteraction(adRootView, clickViews , creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                //这里会被回调广告被点击的事件
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                //这里会被回调广告创意按钮或者是装载广告的view被点击了
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                //这里会被回调广告显示了
            }
        });
    }


    //广点通广告
    private void loadGdtAd(String pos) {
        mExpressContainer.removeAllViews();
        // The helper is given the container directly and renders into it itself.
        gdtAdFeed = new GdtAdFeed(this, pos, mExpressContainer);
        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
            @Override
            public void onADLoad() {
                // The ad is shown as soon as it finishes loading; the other callbacks take no
                // action.
                gdtAdFeed.showAd();
            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onNoAD() {
            }

            @Override
            public void onADClick() {

            }

            @Override
            public void onADClose() {

            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 穿山甲模板
     * @param codeId
     */
    private void loadTemplateAd(String codeId) {
        mExpressContainer.removeAllViews();
        float expressViewWidth = (screenWidth -40) * 3/4;
        // 设置拉取的广告宽度和高度
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(screenWidth -46, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: load error : " + code + ", " + message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // The ad is stored in mTTAd before rendering so onDestroy can release it even if
                // rendering never completes.
                mTTAd = ads.get(0);
                templateAdBindListener(mTTAd);
                startTime = System.currentTimeMillis();
                // Rendering is asynchronous, and the view only reaches the screen in
                // onRenderSuccess.
                mTTAd.render();

            }
        });
    }

    /**
     * 绑定模板广告
     * @param ad
     */
    private void templateAdBindListener(TTNativeExpressAd ad){
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clears again at render time in case something was added to the container between
                // the request and this callback.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // A download listener is attached only to ads whose interaction is an app download; every
        // other type returns here.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        //可选，下载监听设置
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Records the first download-active callback; later progress callbacks leave the
                // flag unchanged.
                if (!hasShowDownloadActive1) {
                    hasShowDownloadActive1 = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * 设置广告的不喜欢, 注意：强烈建议设置该逻辑，如果不设置dislike点击会没有反应
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom branch needs filter words from the ad and returns without any dislike
        // handling when there are none.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words==null || words.isEmpty()){
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //屏蔽广告
                    mExpressContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }


}
