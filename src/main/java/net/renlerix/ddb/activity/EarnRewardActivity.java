/*
 * Shows a reward popup with the gold just earned and an ad below it, for a sign-in, a doubled
 * sign-in or a finished video task. onCreate reads the reward extras from the Intent and opens the
 * per-user database when a uid is given. It also starts a four-second countdown, works out the
 * screen size in dp and calls initView, which writes the reward text and then calls loadComplexAd.
 * loadComplexAd reads an ad code from the app config and picks one of three loaders, and each
 * loader clears and refills mExpressContainer from its own callback. rewardType, turned into a
 * non-null string in onCreate, decides which analytics event each ad callback and the close click
 * report.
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
import android.widget.Button;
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
 * The back key is swallowed by onBackPressed, so in this class the only call to finish() is in the
 * close view's listener, and that listener is attached only when the countdown ends.
 */
public class EarnRewardActivity extends BaseActivity {

    private static final String TAG = "appdev ERA";
    private Context mContext;
    private TextView iv_close;
    private Integer goldType;
    private Integer gold;
    /**
     * Read from the Intent and logged in onCreate; the reward text shows gold, not this value.
     */
    private Integer multiple_gold;//翻倍后的金币数
    private Integer uid;
    private Integer steps;
    private MySQLiteOpenHelper dbHelper;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Set to true when the countdown finishes, at the same moment the close view becomes visible.
     */
    private boolean canClose = false;
    private TextView tv_reward;
    private Button rewardCloseBtn;
    private LinearLayout centerLl;
    private RelativeLayout reward_iv1,reward_top_rl;
    private ImageView iv_reward_gif;
    private RelativeLayout rl_reward_close;
    private TextView tv_time;

    private TextView tv_rewardDouble;
    private TextView tv_rewardDouble_msg;
    private String rewardType;//奖励类型
    private String rewardId;
    /**
     * Stays 0 unless rewardType is "sign", and initView switches to the longer sign-in text only
     * when it is above 0.
     */
    private int signDays = 0;//连续签到n天
    private int loadAdTimes = 0;
    private FrameLayout mExpressContainer;
    private boolean isClickedVideo = false;
    MyApp app;
    private long startTime = 0;
    private TTAdNative mTTAdNative;
    private GdtAdFeed gdtAdFeed;
    private TTNativeExpressAd mTTAd;
    /**
     * Screen size in dp, not px, computed in onCreate and used by loadTemplateAd to size the
     * template ad.
     */
    private int screenWidth;
    private int screenHeight;
    private String[] adCode;
    private boolean zzFbcg;

    /**
     * Runs for 4000 ms with a tick every 1000 ms and drives the tv_time countdown. The close view
     * is hidden until onFinish, and because the timer is started in onCreate and cancelled in
     * onDestroy, onFinish cannot touch views after the activity is gone.
     */
    CountDownTimer timer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 2980 ms left shows "2". A tick with under 1000 ms
            // left gives 0, which the check below skips, so the text never reads 0.
            long time = millisUntilFinished / 1000;
            if (time > 0) {
                tv_time.setText(String.valueOf(time));
            }
        }

        @Override
        public void onFinish() {
            canClose = true;
            tv_time.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rewardType is never null by the time this runs, since onCreate replaces null
                    // with "". The check only guards the event calls, and finish() runs for every
                    // rewardType.
                    if (rewardType != null) {
                        if (rewardType.equals("signGiftAdVideo")) {
                            MobclickAgent.onEvent(getBaseContext(), "zh-qdfbgb", "赚赚-签到翻倍完成-弹窗关闭");
                        } else if (rewardType.equals("taskAdVideo")) {
                            MobclickAgent.onEvent(getBaseContext(), "zh-sprw-gb", "赚赚-任务-视频任务完成弹窗-关闭");
                        }
                    }
                    finish();
                }
            });
            // 关闭时间也停止
            timer.cancel();
        }
    };

    private boolean apv_for_reward1;

    private boolean mHasShowDownloadActive1 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        app = MyApp.getInstance();
        goldType = 0;
        // Missing extras fall back to 0, so gold, uid and steps are never null even though they
        // are boxed Integers.
        gold = getIntent().getIntExtra("gold", 0);
        multiple_gold = getIntent().getIntExtra("multiple_gold", 0);
        Log.i(TAG, "onCreate: multiple_gold=" + multiple_gold);
        uid = getIntent().getIntExtra("uid", 0);
        steps = getIntent().getIntExtra("steps", 0);
        rewardType = getIntent().getStringExtra("rewardType");
        rewardId = getIntent().getStringExtra("rewardId");
        tv_reward = findViewById(R.id.tv_reward);
        centerLl = findViewById(R.id.centerLl);
        // Each user gets a database named "db_" plus the uid, for example "db_42". With no uid
        // extra, dbHelper stays null, which is why onDestroy checks it before closing.
        if (uid > 0) {
            dbHelper = new MySQLiteOpenHelper(this, "db_" + uid);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }
        tv_rewardDouble = findViewById(R.id.tv_rewardDouble);
        tv_rewardDouble_msg = findViewById(R.id.tv_rewardDouble_msg);
        iv_close = findViewById(R.id.tv_close);
        reward_top_rl = findViewById(R.id.reward_top_rl);
        rl_reward_close = findViewById(R.id.rl_reward_close);
        // popDistance1 from the config is parsed as the close row's top margin in px. A missing
        // config part or a non-numeric value throws, and the catch leaves the layout's own margin
        // in place.
        try {
            if (app != null) {
                if (app.getConfigBean() != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_reward_close.getLayoutParams();
                    layoutParams.setMargins(0, Integer.parseInt(app.getConfigBean().getOther().getPopDistance1()), 0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_reward_gif = findViewById(R.id.iv_reward_gif);
        // 启动奖励图标动画
        Animation rotateAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
        iv_reward_gif.startAnimation(rotateAnim);

        tv_time = findViewById(R.id.tv_time);
        // 开启计时器
        timer.start();
        // Every later rewardType.equals call, including those in the ad callbacks, runs on this
        // field, so it is made non-null here before any ad is loaded.
        if (rewardType == null) {
            rewardType = "";
        }
        // Only the "sign" type reads signDays, so other types keep 0 and get the plain reward
        // text.
        if(rewardType.equals("sign")){
            MobclickAgent.onEvent(EarnRewardActivity.this, "zh-qdtc-bg", "赚赚-签到弹窗-曝光");
            signDays = getIntent().getIntExtra("signDays", 0);
        } else if(rewardType.equals("taskAdVideo")){
            MobclickAgent.onEvent(EarnRewardActivity.this, "zh-sprw-bg", "赚赚-任务-视频任务完成弹窗-曝光");
        }


        // Must be created before initView, because initView ends in loadComplexAd, which may call
        // loadSelfRender or loadTemplateAd, and both use mTTAdNative.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        mContext = this.getApplicationContext();

        mExpressContainer = findViewById(R.id.express_container);
        // 屏幕宽高换算为dp
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        float width = displayMetrics.widthPixels;
        float height = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        // Pixels divided by density give dp. For example, 1080 px at density 3.0 gives 360 dp.
        screenWidth = (int) (width / density);
        screenHeight = (int) (height / density);
        initView();

    }

    private void initView() {
        if (configBean == null){
            getAppConfig();
        }

        // Html.fromHtml turns the font tags into colored spans, so only the number and the word
        // after it are drawn in the accent color.
        String strGold = "恭喜获得<font color='#ff9c00'>" + gold + "金币</font>";
        tv_reward.setText(Html.fromHtml(strGold));

        // Replaces the text set just above, so a sign-in popup shows both the streak and the gold.
        // For example, signDays 3 and gold 20 read as signed 3 days, got 20 gold.
        if(signDays > 0){
            // 需要加上连续签到几天
            String strSign = "已签到<font color='#ff9c00'>" + signDays
                    + "</font>天 获得<font color='#ff9c00'>" + gold
                    + "</font>金币";
            tv_reward.setText(Html.fromHtml(strSign));
        }
        tv_rewardDouble.setVisibility(View.GONE);
        tv_rewardDouble_msg.setVisibility(View.GONE);
        //加载广告
        loadComplexAd();
    }

    /**
     * Uses the ad config entry at index 8. Its json1 string is split on commas and passed to
     * getAdCode. Element 0 of the result chooses the loader and element 1 is passed on as the ad
     * slot id. A first element other than "1-1", "1-2" or "2-2", or a null config or ad list,
     * loads no ad and leaves the container empty.
     */
    private void loadComplexAd() {
        if (configBean == null){
            getAppConfig();
        }
        if (configBean != null){
            if (configBean.getAd() != null){
                String adCodeString =  app.getConfigBean().getAd().get(8).getJson1();
                String[] adCode = getAdCode(adCodeString.split(","));
                if(adCode[0].equals("1-1")){
                    loadSelfRender(adCode[1]);
                } else if(adCode[0].equals("1-2")){
                    loadTemplateAd(adCode[1]);
                } else if(adCode[0].equals("2-2")){
                    loadGdtAd(adCode[1]);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops onFinish from running after the activity is destroyed, since it would otherwise
        // change views and attach a listener on a finished screen.
        timer.cancel();

        // mTTAd is set only by the template path, so it stays null when the self-render or the
        // second SDK path was used.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Requests one feed ad with a 640x320 px image and builds its view by hand from
     * layout_ad_big1. The container is cleared both before the request and in each callback, so a
     * late response replaces rather than stacks on an earlier ad.
     */
    private void loadSelfRender(String adCodeIdTT) {
        Log.i(TAG, "loadSelfRender: ");
        //移除之前的广告view
        mExpressContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCodeIdTT) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)    //图片大小，单位px
                .setAdCount(1)
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                //请求失败回调
                Log.i(TAG, "onError: " + code + ", " + message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                mExpressContainer.removeAllViews();
                if (ads == null || ads.size() == 0) {
                    return;
                }

                // Only the first ad is used. icon stays null when the ad has no images or the
                // first image is not valid.
                TTFeedAd ad  = ads.get(0);
                String icon = null;
                if (ad != null && ad.getImageList() != null
                        && ad.getImageList().size() > 0) {
                    final TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        icon = image.getImageUrl();
                    }
                }
                View inflate = LayoutInflater.from(mActivity).inflate(R.layout.layout_ad_big1,null);
                mExpressContainer.addView(inflate);
                LinearLayout linearLayout_root=inflate.findViewById(R.id.adRootView);
                TextView tv_title=inflate.findViewById(R.id.titleTv);
                TextView tv_desc=inflate.findViewById(R.id.descTv);
                final ImageView iv=inflate.findViewById(R.id.adIv);
                String title = ad.getTitle();
                String description = ad.getDescription();
                // Whichever text is longer goes into the title view. For example, a title of 4
                // chars and a description of 13 chars are swapped, so the description shows as the
                // title.
                if (title.length() > description.length()){
                    tv_title.setText(title);
                    tv_desc.setText(description);
                }else {
                    tv_title.setText(description);
                    tv_desc.setText(title);
                }
                Glide.with(mActivity).load(icon).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource == null) return;
                        Log.i("------","width="+resource.getIntrinsicWidth()+", height="+resource.getIntrinsicHeight());
                        // The image fills the screen width minus 40 dp, and its height keeps the
                        // picture's aspect ratio. For example, a 1080 px screen at density 3 gives
                        // 960 px wide, and a 640x320 image then gets 960*320/640 = 480 px of
                        // height.
                        int picWidth = (MyApp.getScreenWidth(mActivity) - MyApp.dip2px(mActivity, 40));
                        int picHeight = picWidth * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                        iv.getLayoutParams().height = picHeight;
                        iv.setImageDrawable(resource);
                    }
                });
                // Runs as soon as the view is added, without waiting for Glide, so clicks register
                // before the image arrives.
                selfAdBindData(linearLayout_root,ad);
            }
        });
    }

    //穿山甲原生广告
    private void selfAdBindData(LinearLayout linearLayout_root, TTFeedAd ad) {
        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>();
        //如果需要点击图文区域也能进行下载或者拨打电话动作，请将图文区域的view传入
        creativeViewList.add(linearLayout_root);
        //可以被点击的view
        List<View> clickViewList = new ArrayList<>();
        // The same root view is both the click view and the creative view, so a tap anywhere on
        // the ad counts as a creative click. Only onAdCreativeClick sends a fallback event for
        // reward types that match none of the three names.
        clickViewList.add(linearLayout_root);
        ad.registerViewForInteraction(linearLayout_root, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if(rewardType.equals("sign")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-qddj", "赚赚-签到弹窗-广告点击");
                } else if(rewardType.equals("signGiftAdVideo")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-qdfbdj", "赚赚-签到翻倍完成-广告点击");
                } else if(rewardType.equals("taskAdVideo")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-sprwdj", "赚赚-任务-视频任务完成弹窗-广告点击");
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if(rewardType.equals("sign")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-qddj", "赚赚-签到弹窗-广告点击");
                } else if(rewardType.equals("signGiftAdVideo")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-qdfbdj", "赚赚-签到翻倍完成-广告点击");
                } else if(rewardType.equals("taskAdVideo")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-sprwdj", "赚赚-任务-视频任务完成弹窗-广告点击");
                } else {
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-tcdj", " 普通弹窗创意区域点击");
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if(rewardType.equals("sign")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-qdbg", "赚赚-签到弹窗-广告曝光");
                } else if(rewardType.equals("signGiftAdVideo")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-qdfbbg", "赚赚-签到翻倍完成-广告曝光");
                } else if(rewardType.equals("taskAdVideo")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-sprwbg", "赚赚-任务-视频任务完成弹窗-广告曝光");
                }
            }
        });
    }

    //广点通广告
    private void loadGdtAd(String codeId) {
        // GdtAdFeed is given the container and renders into it. showAd is called only after
        // onADLoad reports a loaded ad, and every other callback is left empty, so a failed load
        // just leaves the container blank.
        mExpressContainer.removeAllViews();
        gdtAdFeed = new GdtAdFeed(this, codeId,mExpressContainer);
        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
            @Override
            public void onADLoad() {
                gdtAdFeed.showAd();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onNoAD() {

            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADClose() {

            }

            @Override
            public void onADClick() {

            }
        });
    }

    //穿山甲模板广告
    private void loadTemplateAd(String codeId) {
        //移除之前的广告view
        mExpressContainer.removeAllViews();

        //计算出自己想要的dp宽高
        int dpWidth = screenWidth-40;
        // With a 360 dp screen this gives a width of 320 dp, and the width passed below is 320 - 6
        // = 314 dp.
        int dpHeight = dpWidth*3/4;

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(dpWidth-6, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)    //图片大小，单位px
                .build();

        //请求广告，对请求回调的广告作渲染处理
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
                // Kept in the mTTAd field so onDestroy can destroy it. The listener is bound
                // before render(), because the rendered view reaches the screen only through
                // onRenderSuccess.
                mTTAd = ads.get(0);
                templateAdBindListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render(); //调用render开始渲染广告
            }
        });


    }

    //穿山甲模板广告
    private void templateAdBindListener(TTNativeExpressAd ad) {
        // Only onAdShow and onRenderSuccess do anything here. Clicks and render failures are
        // ignored, so a failed render leaves the container empty.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {
                if(rewardType.equals("sign")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-qdbg", "赚赚-签到弹窗-广告曝光");
                } else if(rewardType.equals("signGiftAdVideo")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-qdfbbg", "赚赚-签到翻倍完成-广告曝光");
                } else if(rewardType.equals("taskAdVideo")){
                    MobclickAgent.onEvent(EarnRewardActivity.this.getBaseContext(), "ad-sprwbg", "赚赚-任务-视频任务完成弹窗-广告曝光");
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clears the container first so a second render of this ad does not add a
                // duplicate view.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        // Passes false, so the SDK's default dislike popup is used, not DislikeDialog.
        bindDislike(ad, false);
        // The download listener is set only on ads whose interaction type is download. Every other
        // type returns here with only the listener and dislike callback bound.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag only ever goes from false to true, and no other download callback does
                // anything.
                if (!mHasShowDownloadActive1) {
                    mHasShowDownloadActive1 = true;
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

    //穿山甲模板广告
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom path needs at least one filter word; with none it returns without setting any
        // dislike handling. Both paths react to a chosen reason by clearing the container, which
        // removes the ad but leaves the reward text and close controls in place.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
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
