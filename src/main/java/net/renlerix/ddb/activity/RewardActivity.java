/*
 * Shows a reward popup that records a coin grant in the per-user SQLite database, then offers to
 * add more coins through a rewarded video while a display ad fills the lower area. onCreate reads
 * the amounts and rewardType from the Intent and runs the matching save routine. It also starts a
 * four-second timer that unlocks the close control, and calls initView, which decides whether the
 * doubling button appears and preloads the video. The video provider comes from configured codes:
 * the bytedance openadsdk, the GdtRewardVideo wrapper or the anythink ATRewardVideoAd. A failed
 * load falls back through LoadAndPlayAd to further codes, and every provider's completion callback
 * credits multiple_gold, swaps the text and reloads the display ad. The flags isClickedVideo,
 * apv_for_reward1 and doubleSucceeded carry state between the button, the asynchronous ad
 * callbacks and the close control.
 */
package net.renlerix.ddb.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.mintegral.MintegralRewardedVideoSetting;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.bean.ConfigBean;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.MapListener;
import net.renlerix.ddb.utils.MySQLiteOpenHelper;
import net.renlerix.ddb.utils.ads.AdBigCallBack;
import net.renlerix.ddb.utils.ads.AdVideoCallBack;
import net.renlerix.ddb.utils.ads.GdtAdFeed;
import net.renlerix.ddb.utils.ads.GdtRewardVideo;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The popup can be left only through the finish call in the close listener that the countdown
 * installs, because onBackPressed below is empty.
 */
public class RewardActivity  extends BaseActivity {

    /**
     * Holds the current feed-ad wrapper so its load callback can call showAd on the same instance;
     * loadGdtAd replaces it on each call.
     */
    private GdtAdFeed gdtAdFeed;
    /**
     * Helper and handle exist only when uid is positive, opened on a database named "db_" plus the
     * uid, so uid 42 opens db_42. Each save routine checks uid>0 or the null handle before
     * writing, and onDestroy closes the helper.
     */
    private MySQLiteOpenHelper dbHelper;
    private SQLiteDatabase sqLiteDatabase;
    private static final String TAG = "jdoe RewardActivity";
    /**
     * Created in onCreate before initView runs, because initView can reach loadAd, loadSelfRender
     * and loadTemplateAd, which all request ads through it.
     */
    private TTAdNative mTTAdNative;
    private FrameLayout mExpressContainer;
    /**
     * mVerticalCodeId is filled by getCodeId from config ad index 4 and handed to saveAdReward.
     */
    private String mVerticalCodeId, mHorizontalCodeId;
    /**
     * Two-part code from getAdCode or getAdCodeWithNum: element 0 picks the rewarded-video
     * provider ("1-3", "2-3" or "3-3") and element 1 is the slot id passed to it. While it is
     * null, playVideo does nothing.
     */
    private String[] adCode;

    /**
     * Base reward from the gold extra, 0 when missing. Its size also picks the doubling wording in
     * initView (1 to 99 versus 100 and up) and the saved reward type, 7 below 100 and 8 otherwise.
     */
    private Integer gold;
    /**
     * Extra coins granted after a finished rewarded video. At 0, initView hides the doubling
     * button and the completion callbacks skip saveAdReward.
     */
    private Integer multiple_gold;
    private Integer steps;
    /**
     * Stays 0 except for toGetZhikeReward2, where it names the gold_type whose pending rows
     * saveZhikeReward2 marks as paid.
     */
    private Integer goldType;
    /**
     * Switched to true by the timer's onFinish when the close control appears.
     */
    private boolean canClose = false;
    private Button rewardCloseBtn;
    /**
     * Filled only for the sign type; a positive count makes initView show the longer text that
     * names the streak length.
     */
    private int signDays = 0;

    private TextView tv_reward;
    private TextView tv_rewardDouble;
    private TextView tv_rewardDouble_msg;
    private TextView tv_time;
    private Context mContext;
    /**
     * Picks the save routine in onCreate and the analytics event in every callback. onCreate turns
     * null into an empty string, so the equals chains in the ad callbacks always have a string to
     * work on.
     */
    private String rewardType;
    /**
     * Id of the pending row in the gold table that saveRandReward marks as paid.
     */
    private String rewardId;
    /**
     * Html text shown after a video completes. initView builds it only when doubling is offered,
     * holding the sum of multiple_gold and gold.
     */
    private String doubledRewardStr;
    private TextView iv_close;
    private ImageView iv_reward_gif;
    /**
     * Counts LoadAndPlayAd calls; the pre-increment there ends the fallback chain after the fifth
     * call.
     */
    private int loadAdTimes = 0;
    /**
     * Set when a video was requested before any ad was ready, by the button or by immediate-video
     * mode. Each load callback checks it and calls playVideo, and each completion callback clears
     * it, so one request yields one playback.
     */
    private boolean isClickedVideo = false;
    /**
     * Set by the video close callbacks for the step and box types. Afterwards the close control
     * and the display-ad callbacks report the doubling-success events for those types.
     */
    private boolean doubleSucceeded;
    /**
     * Screen size in dp, not pixels, computed in onCreate; the width sizes the template ad.
     */
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout reward_iv1;
    private Integer uid;
    private LinearLayout centerLl;
    /**
     * Kept so onDestroy can destroy the template ad loaded last.
     */
    private TTNativeExpressAd mTTAd;
    private TTFeedAd mTTFeedAd;
    MyApp app;
    /**
     * When true, the popup exists to play the video at once. onCreate hides the top area, and
     * saveRandReward refuses to run until a completion callback clears this flag. The base gold is
     * therefore stored only after the video has finished.
     */
    private boolean apv_for_reward1;
    private RelativeLayout reward_top_rl;
    private RelativeLayout rl_reward_close;
    /**
     * Set on the first download progress of the openadsdk rewarded video and cleared by its
     * onIdle.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * Wall-clock milliseconds recorded just before the template ad's render call.
     */
    private long startTime = 0L;
    /**
     * Same first-progress flag as above, for the template ad's download listener.
     */
    private boolean mHasShowDownloadActive1 = false;

    // 计时器，4秒倒计时
    CountDownTimer timer = new CountDownTimer(4000, 1000) {
        // millisUntilFinished is divided as an integer, so 3998 shows 3 and 1997 shows 1. A tick
        // below 1000 gives 0 and is skipped, so the label never reads 0 before onFinish hides it.
        @Override
        public void onTick(long millisUntilFinished) {
            long time = (millisUntilFinished/1000);
            if(time > 0){
                tv_time.setText(String.valueOf(time));
            }
        }
        // Replaces the countdown label with the close control and only then attaches its click
        // listener. No listener is set on it before four seconds have passed.
        @Override
        public void onFinish() {
            canClose = true;
            tv_time.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends one close event chosen by rewardType. doubleSucceeded is tested before
                    // the step and box types, so after a successful doubling those types report
                    // the doubling-close event instead of the plain close.
                    if(rewardType!=null){
                        if(rewardType.equals("sign")){
                            MobclickAgent.onEvent(getBaseContext(), "zh-qdtc-gb", "赚赚-签到弹窗-关闭");
                            Log.i(TAG, "onClick: 赚赚-签到弹窗-关闭");
                        }else if(rewardType.equals("signGiftAdVideo")){
                            MobclickAgent.onEvent(getBaseContext(), "zh-qdfbgb", "赚赚-签到翻倍完成-弹窗关闭");
                            Log.i(TAG, "onClick: 赚赚-签到翻倍完成-弹窗关闭");
                        }else if(rewardType.equals("taskAdVideo")){
                            MobclickAgent.onEvent(getBaseContext(), "zh-sprw-gb", "赚赚-任务-视频任务完成弹窗-关闭");
                            Log.i(TAG, "onClick: 赚赚-任务-视频任务完成弹窗-关闭");
                        }else if(doubleSucceeded){
                            MobclickAgent.onEvent(getBaseContext(), "zz-fbcg-tcgb" ,"走走-翻倍成功-弹窗关闭");
                            Log.i(TAG, "onClick: 走走-翻倍成功-弹窗关闭");
                        }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")){
                            MobclickAgent.onEvent(getBaseContext(), "zz-tcgb", "走走-弹窗关闭");
                            Log.i(TAG, "onClick: 走走-弹窗关闭");
                        }
                    }
                    // Removes any loading indicator left from immediate-video mode before the
                    // activity ends.
                    dismissLoading();
                    RewardActivity.this.finish();
                }
            });
            timer.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        Log.i(TAG, "onCreate: ");
        app=MyApp.getInstance();
        // Reset to 0 here; only the toGetZhikeReward2 branch below reads a value for it.
        goldType = 0;
        apv_for_reward1 = getIntent().getBooleanExtra("apv_for_reward1", false);
        // Every amount defaults to 0 when its extra is missing. A uid of 0 opens no database, so
        // every save routine below then returns early or only logs.
        gold = getIntent().getIntExtra("gold", 0);
        multiple_gold =  getIntent().getIntExtra("multiple_gold", 0);
        Log.i(TAG, "onCreate: multiple_gold="+multiple_gold);

        uid = getIntent().getIntExtra("uid", 0);
        steps =  getIntent().getIntExtra("steps", 0);
        rewardType = getIntent().getStringExtra("rewardType");
        rewardId = getIntent().getStringExtra("rewardId");

        tv_reward = findViewById(R.id.tv_reward); //显示奖励金币的UI
        centerLl = findViewById(R.id.centerLl);
        //创建表,得到一个可读、写的sqLiteDatabase
        if(uid>0) {
            // The database must be open before the rewardType dispatch below, because each save
            // routine writes through sqLiteDatabase.
            dbHelper = new MySQLiteOpenHelper(this, "db_"+uid);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }


        tv_rewardDouble = findViewById(R.id.tv_rewardDouble);
        tv_rewardDouble_msg = findViewById(R.id.tv_rewardDouble_msg);
        iv_close = findViewById(R.id.tv_close);

        reward_top_rl = findViewById(R.id.reward_top_rl);

        rl_reward_close = findViewById(R.id.rl_reward_close);
        // popDistance1 from the remote config becomes the close row's top margin in pixels. A
        // missing config object or a non-numeric string throws, the exception is caught, and the
        // layout's own margin stays.
        try {
            if(app!=null){
                if(app.getConfigBean()!=null){
                    String marginTop = app.getConfigBean().getOther().getPopDistance1();
                    LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) rl_reward_close.getLayoutParams();
                    marginParams.setMargins(0,Integer.parseInt(marginTop),0,0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        iv_reward_gif = findViewById(R.id.iv_reward_gif);
        //加载旋转动画
        Animation rotate_anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
        //开始动画
        iv_reward_gif.startAnimation(rotate_anim);

        doubleSucceeded = false;
        tv_time = findViewById(R.id.tv_time);
        // The countdown starts before any ad or database work, so the close control appears four
        // seconds after creation whatever those steps do.
        timer.start();

        // An unknown or missing type records no reward; the popup still shows the gold text and
        // ads.
        if(rewardType==null){
            rewardType="";
        }
        // At most one save routine runs here, before any ad loads, so the base reward is stored as
        // soon as the popup opens. The exception is saveRandReward in immediate-video mode, which
        // waits for the video's completion callback instead.
        if(rewardType.equals("saveBackStepsReward")){  //走走-盲盒弹窗-曝光
            MobclickAgent.onEvent(this, "zz-tccs", "走走-弹窗曝光");
            Log.i(TAG, "onCreate: 走走-弹窗曝光");
            saveBackStepsReward();
        }else if(rewardType.equals("saveRandReward")){ //走走-宝箱弹窗-曝光
            MobclickAgent.onEvent(this, "zz-tccs", "走走-弹窗曝光");
            Log.i(TAG, "onCreate: 走走-弹窗曝光");
            if(!apv_for_reward1){
                saveRandReward();
            }
        }else if(rewardType.equals("sign")){ //赚赚-签到弹窗-曝光
            Log.i(TAG, "onCreate: sign");
            MobclickAgent.onEvent(this, "zh-qdtc-bg", "赚赚-签到弹窗-曝光");
            Log.i(TAG, "onCreate: 赚赚-签到弹窗-曝光");
            // Read only for the sign type; initView uses it to add the streak to the text.
            signDays = getIntent().getIntExtra("signDays", 0); //显示已經連續簽到了幾天
        }else if(rewardType.equals("saveCodeReward")) {
            Log.i(TAG, "onCreate: saveCodeReward");
            saveCodeReward();  //填邀请码奖励
        } else if(rewardType.equals("saveNewReward")) {
            Log.i(TAG, "onCreate: saveNewReward");
            saveNewReward(); //新用户奖励
        } else if(rewardType.equals("saveFirstWithdrawReward")) {
            Log.i(TAG, "onCreate: saveFirstWithdrawReward");
            saveFirstWithdrawReward(); //首次提现奖励
        }else if(rewardType.equals("save1wStepsReward")) {
            Log.i(TAG, "onCreate: save1wStepsReward");
            save1wStepsReward(); //今日走路超过1万奖励
        }else if(rewardType.equals("saveBindWxReward")) {
            Log.i(TAG, "onCreate: saveBindWxReward");
            saveBindWxReward(); //保存用户绑定微信的奖励
        }else if(rewardType.equals("toGetPidGold1")) {
            Log.i(TAG, "onCreate: toGetPidGold1");
            savePidGold1();
        } else if(rewardType.equals("taskAdVideo")){
            MobclickAgent.onEvent(this, "zh-sprw-bg", "赚赚-任务-视频任务完成弹窗-曝光");
            Log.i(TAG, "onCreate: taskAdVideo 赚赚-任务-视频任务完成弹窗-曝光");
        }else if(rewardType.equals("saveScratchReward")) { //保存刮卡完成奖励
            saveScratchReward();
            Log.i(TAG, "onCreate: saveScratchReward 赚赚-刮卡完成");
        } else if(rewardType.equals("toSaveNotification")) {
            saveNotificationReward();
            Log.i(TAG, "onCreate: saveNotificationReward");
        }else if(rewardType.equals("toGetZhikeReward")) {
            Log.i(TAG, "onCreate: toGetZhikeReward");
            saveZhikeReward();
        }else if(rewardType.equals("toGetNovelReward")) {
            Log.i(TAG, "onCreate: toGetNovelReward");
            saveNovelReward();
        }else if(rewardType.equals("toGetZhikeReward2")) {
            Log.i(TAG, "onCreate: toGetZhikeReward2");
            // The target gold_type travels in the Intent for this type only; a missing extra
            // leaves 0.
            goldType = getIntent().getIntExtra("goldType", 0);
            saveZhikeReward2(goldType);
        }

        //step1:获取sdk管理对象
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //step2:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(getApplicationContext());

        // getCodeId needs app, set above, and initClickEvent needs the doubling views found above.
        getCodeId();
        initClickEvent();
        mContext = getApplicationContext();
        mExpressContainer = findViewById(R.id.express_container);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        // Pixels divided by density give dp: 1080 px at density 3.0 becomes 360, which
        // loadTemplateAd reduces by 46 to 314.
        screenWidth = (int) (width / density);
        screenHeight = (int) (height / density);

        // Runs after mExpressContainer and the dp width are known, because the display-ad loaders
        // it calls use both.
        initView();

        // The loading indicator covers the wait, and isClickedVideo makes whichever load callback
        // finishes later start playback. The immediate playVideo call here works only if initView
        // has already set adCode.
        if(apv_for_reward1){
            showLoading();
            reward_top_rl.setVisibility(View.GONE);
            isClickedVideo = true;
            playVideo();
        }
    }

    /**
     * Starts the video for the provider in adCode. The openadsdk ad is shown only after its load
     * has finished, and the field is then cleared so one loaded ad is never shown twice. If it is
     * still loading, onRewardVideoAdLoad calls back here because isClickedVideo is set. The "2-3"
     * path requests a new ad through loadGdtVideoAd on every call, and the "3-3" path calls show
     * on the object built in initTopOn.
     */
    private void playVideo() {
        if(adCode!=null){
            if(adCode[0].equals("1-3")){ //优先播放穿山甲视频
                if(mttRewardVideoAd!=null){
                    mttRewardVideoAd.showRewardVideoAd(this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    mttRewardVideoAd = null;
                }
            }else if(adCode[0].equals("2-3")){  //优先播放广点通视频
                loadGdtVideoAd(adCode[1]);
            } else if(adCode[0].equals("3-3")) {
                mRewardVideoAd.show();
            }
        }
    }

    /**
     * Fills the reward text and picks a layout. Config ad index 4 may have a non-empty code while
     * multiple_gold is positive. Then the doubling button and message appear, the index 3 popup ad
     * loads, and a video is preloaded from index 4's json2 codes. Otherwise both views are hidden
     * and the ordinary index 8 popup ad loads.
     */
    private void initView() {
        Log.i(TAG, "进入initView: ");

        //获取后台配置的广告
        if(configBean==null){
            // The config is requested again when the cached one is missing; loadComplexAd repeats
            // this check before reading any ad code.
            getAppConfig();  //获取配置
        }

        String str = "恭喜获得<font color='#ff9c00'>"+gold+"金币</font>";
        tv_reward.setText(Html.fromHtml(str));
        // A positive signDays replaces the first text. For example, 5 days with 20 gold names the
        // 5-day streak and the 20 coins.
        if(signDays > 0){
            String str2 = "已签到<font color='#ff9c00'>"+signDays+"</font>天 获得<font color='#ff9c00'>"+gold+"</font>金币";
            tv_reward.setText(Html.fromHtml(str2));
        }

        if(app.getConfigBean()!=null && app.getConfigBean().getAd()!=null && app.getConfigBean().getAd().get(4)!=null
                && app.getConfigBean().getAd().get(4).getCode()!=null && app.getConfigBean().getAd().get(4).getCode().length()>0
                && multiple_gold>0 ){//如果开启翻倍权限
            // Worked example: gold 50 with multiple_gold 250 gives the doubling wording with a
            // total of 300. Gold 120 with multiple_gold 500 gives the extra-reward wording with a
            // total of 620. A gold of 0 or below matches neither branch.
            if(gold>0 && gold<100){
                doubledRewardStr = "翻倍成功 共获得<font color='#ff9c00'>"+(multiple_gold+ gold)+"金币</font>";
                tv_rewardDouble.setText("奖励翻倍");
                tv_rewardDouble_msg.setText("最高6倍");
            }else if(gold>99 && multiple_gold>0){
                doubledRewardStr = "恭喜 共获得<font color='#ff9c00'>"+(multiple_gold+ gold)+"金币</font>";
                tv_rewardDouble.setText("额外奖励");
                tv_rewardDouble_msg.setText("最高800金币");
            }

            tv_rewardDouble.setVisibility(View.VISIBLE);
            tv_rewardDouble_msg.setVisibility(View.VISIBLE);
            // The index 3 display ad is shown while doubling is on offer; after a completed video
            // every provider switches to index 8 through loadComplexAd(2).
            loadComplexAd(1);

            // Preloading lets a later tap on the doubling button play without a wait. Any
            // exception while splitting or reading the codes is caught and leaves no video
            // preloaded.
            try {
                if( app!=null && app.getConfigBean().getAd()!=null  &&  app.getConfigBean().getAd().get(4)!=null
                        &&  app.getConfigBean().getAd().get(4).getJson2()!=null && app.getConfigBean().getAd().get(4).getJson2().length()>0){
                    adCode = getAdCode(app.getConfigBean().getAd().get(4).getJson2().split(","));
                    if(adCode[0].equals("1-3")){
                        loadAd(adCode[1], TTAdConstant.VERTICAL);
                    }else if(adCode[0].equals("2-3")){  //优先播放广点通视频
                        loadGdtVideoAd(adCode[1]);
                    }else if(adCode[0].equals("3-3")) {
                        // initTopOn must run before load so the listener is attached to the newly
                        // created object.
                        initTopOn(adCode[1]);
                        mRewardVideoAd.load();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            tv_rewardDouble.setVisibility(View.GONE);
            tv_rewardDouble_msg.setVisibility(View.GONE);
            loadComplexAd(2); //加载普通弹窗
        }
    }


    ATRewardVideoAd mRewardVideoAd;
    /**
     * Destroys any earlier anythink ad before creating one for adId, so each LoadAndPlayAd retry
     * replaces the instance rather than adding another. The listener follows the same steps as the
     * openadsdk path, with onReward doing the crediting.
     */
    private void initTopOn(String adId) {
        if(mRewardVideoAd != null){
            mRewardVideoAd.onDestory();
            mRewardVideoAd = null;
        }
        mRewardVideoAd = new ATRewardVideoAd(this, adId); //step1:在此初始化激励视频广告，请务必传入正确的广告位ID，如果广告位须设置服务器回传参数，需要单独调用该接口。如不需要服务器回传参数，可以在setAdListener之前的任意位置调用即可。
        mRewardVideoAd.setUserData("test_userid_001", "");

        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() { //激励视频 广告加载完成
                Log.i(TAG, "onRewardedVideoAdLoaded");
                // Plays at once only when the user has already asked for the video; otherwise the
                // ad waits for the button.
                if(isClickedVideo) {
                    playVideo();
                }
            }

            @Override
            public void onRewardedVideoAdFailed(final AdError errorCode) { //激励视频 广告加载失败
                Log.i(TAG, "onRewardedVideoAdFailed error:" + errorCode.printStackTrace());

                // A failed load hands over to the fallback chain, which may pick another provider
                // or code.
                LoadAndPlayAd(); //加载并立即播放广告
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) { //激励视频 广告播放开始
                Log.i(TAG, "onRewardedVideoAdPlayStart");
                if(rewardType.equals("sign")){
                    MobclickAgent.onEvent(mActivity, "zh-qdfb-jlspbg", "赚赚-签到翻倍-激励视频曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到翻倍-激励视频曝光");
                }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")){
                    MobclickAgent.onEvent(mActivity, "zz-jlspbg", "走走-弹窗-激励视频曝光");
                    Log.i(TAG, "onAdShow: 走走-弹窗-激励视频曝光");
                }else{
                    Log.i(TAG, "onAdShow: 翻倍-激励视频曝光");
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) { //激励视频 广告播放结束
                Log.i(TAG, "onRewardedVideoAdPlayEnd");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) { //激励视频 广告播放失败
                Log.i(TAG, "onRewardedVideoAdPlayFailed error:" + errorCode.printStackTrace());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) { //激励视频 广告关闭
                Log.i(TAG, "onRewardedVideoAdClosed ");
                if(rewardType.equals("sign")){
                    MobclickAgent.onEvent(mActivity, "zh-qdfbbg", "赚赚-签到翻倍完成-弹窗曝光");
                    Log.i(TAG, "onVideoComplete: 赚赚-签到翻倍完成-弹窗曝光");
                }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                    MobclickAgent.onEvent(mActivity, "zz-fbcg-tcbg", "走走-翻倍成功-弹窗曝光");
                    // Lets the close control and display-ad callbacks report doubling-success
                    // events for the step and box types.
                    doubleSucceeded = true;
                    Log.i(TAG, "onAdShow: 走走-翻倍成功-弹窗曝光");
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) { //激励视频 广告点击
                Log.i(TAG, "onRewardedVideoAdPlayClicked");
            }

            // Credits the extra coins: hides the button, shows doubledRewardStr, and picks type 7
            // for a base gold below 100 or 8 for 100 and up. In immediate-video mode saveAdReward
            // is skipped. The base gold text returns instead, and apv_for_reward1 is cleared
            // before saveRandReward, because that method returns at once while the flag is true.
            @Override
            public void onReward(ATAdInfo entity) {
                Log.i(TAG, "onReward");
                isClickedVideo = false;
                tv_rewardDouble.setVisibility(View.GONE);
                tv_rewardDouble_msg.setVisibility(View.GONE);
                tv_reward.setText(Html.fromHtml(doubledRewardStr));
                int type = 7;
                if(gold>99){
                    type = 8;
                }
                if(multiple_gold>0 && !apv_for_reward1){
                    saveAdReward(type, multiple_gold, mVerticalCodeId);
                }
                if(apv_for_reward1){
                    dismissLoading();
                    String goldStr = "恭喜获得<font color='#ff9c00'>"+String.valueOf(gold)+"金币</font>";
                    tv_reward.setText(Html.fromHtml(goldStr));
                    apv_for_reward1 = false;
                    reward_top_rl.setVisibility(View.VISIBLE);
                    saveRandReward();
                }
                // Switches the display area to the ordinary popup ad from config index 8.
                loadComplexAd(2);
            }
        });
    }


    /**
     * Attaches a Mintegral rewarded-video setting to the current anythink ad under key 6;
     * mRewardVideoAd must already exist from initTopOn.
     */
    private void addSetting() {
        MintegralRewardedVideoSetting mintegralSetting = new MintegralRewardedVideoSetting();
        mRewardVideoAd.addSetting(6, mintegralSetting);
    }

    //加载复杂广告
    private void loadComplexAd(int num) {
        // num 1 reads config ad index 3 and num 2 reads index 8. The first part of the chosen code
        // picks the renderer: "1-1" for a self-rendered feed ad, "1-2" for a template ad, "2-2"
        // for a GDT feed ad. Any other code or a missing config loads nothing and leaves the
        // container unchanged.
        if(configBean==null){
            getAppConfig();  //获取配置
        }
        if(num==1){
            if(configBean!=null && configBean.getAd()!=null){
                String [] codeStr = getAdCode(app.getConfigBean().getAd().get(3).getJson1().split(","));
                if(codeStr[0].equals("1-1")){
                    loadSelfRender(codeStr[1]); //穿山甲自渲染广告
                }else if(codeStr[0].equals("1-2")){
                    loadTemplateAd(codeStr[1]); //穿山甲模板广告
                }else if(codeStr[0].equals("2-2")){
                    loadGdtAd(codeStr[1]);  //gdt自渲染
                }
            }
        }else if(num==2){
            if(configBean!=null && configBean.getAd()!=null){
                String [] codeStr = getAdCode(app.getConfigBean().getAd().get(8).getJson1().split(","));
                if(codeStr[0].equals("1-1")){
                    loadSelfRender(codeStr[1]); //穿山甲自渲染广告
                }else if(codeStr[0].equals("1-2")){
                    loadTemplateAd(codeStr[1]); //穿山甲模板广告
                }else if(codeStr[0].equals("2-2")){
                    loadGdtAd(codeStr[1]);  //gdt自渲染
                }
            }
        }
    }

    /**
     * 友盟 统计
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    // 保存步数奖励，同一天同金额只保存一次
    private void saveBackStepsReward() {
        // Credits a step reward at most once per day for each amount: an existing row with
        // gold_type 5, today's rq and the same gold blocks the insert. If 30 gold is already
        // stored today, a second 30 does nothing while 40 is still saved.
        if(uid>0) {
            if(sqLiteDatabase==null){   //防止用户id为空
                return;
            }
            //查询
            Cursor cursor = sqLiteDatabase.query("gold", new String[]{"id","gold","gold_type","rq"},
                    "gold_type=? and rq=? and gold=?", new String[]{"5",globalToday,String.valueOf(gold)}, null,
                    null, "id desc", "1");
            // The query is limited to one row, so the first match closes the cursor and returns
            // without inserting.
            while (cursor.moveToNext()){
                cursor.close();
                return;
            }
            cursor.close();

            //插入
            ContentValues values = new ContentValues();
            //开始组装第一条数据
            values.put("gold", gold);
            values.put("gold_type", 5);
            values.put("steps", steps);
            sqLiteDatabase.insert("gold", null, values);
            // The running total is raised right after the type-5 row is written, carrying the step
            // count from the Intent.
            updateUserGold(gold); //更新用户金币总数
        }
    }

    // 保存盲盒弹窗奖励
    private void saveRandReward() {
        // Pays a box reward that already exists as a pending row. Only the row with id rewardId
        // and db_status 0 is switched to 1, and gold is credited only when the update touched a
        // row. A second call sees db_status 1 and credits nothing.
        if(apv_for_reward1){
            return;
        }

        if(uid>0) {
            if(sqLiteDatabase==null){   //防止用户id为空
                return;
            }
            //开始更新一条数据
            Cursor cursor = sqLiteDatabase.query("gold", new String[]{"id","gold","db_status"},
                    "id=?", new String[]{rewardId}, null,
                    null, "id desc", "1");
            if(cursor.moveToNext()){
                if(cursor.getInt(cursor.getColumnIndex("db_status"))==0){
                    ContentValues values = new ContentValues(); //insert update 数据时，都是用这个ContentValues类来组装数据
                    values.put("db_status", "1");
                    int ret = sqLiteDatabase.update("gold", values, "id=?", new String[]{rewardId});
                    if(ret>0){  //更新用户金币总数
                        updateUserGold(gold);
                    }
                }

            }
            cursor.close();
        }

    }

    /**
     * The vars key pid_gold marks the grant as done. The first call stores it and writes the
     * 1000-coin row through saveCodeRewardOk, and later calls skip the local grant. The server
     * request is sent on every call with a positive uid and an open database, and its listener
     * overrides nothing.
     */
    private void saveCodeReward() {  //保存填邀请码奖励

        if(uid>0 && sqLiteDatabase!=null) {
            String pid_gold = getOneField("vars", "v", "k='pid_gold'");
            if (pid_gold == null) {
                ContentValues values = new ContentValues();
                values.put("k", "pid_gold");
                values.put("v", 1000);
                if(sqLiteDatabase!=null){
                    sqLiteDatabase.insert("vars", null, values);
                    saveCodeRewardOk();
                }
            }
            RequestBody formBody = new FormBody.Builder()
                    .add("ac", "saveCodeReward")
                    .add("uid", String.valueOf(uid))
                    .build();
            netReq(formBody, new MapListener(){
            });
        }
    }

    /**
     * Writes the invite-code grant as type 10 with db_status already 1 and credits the fixed 1000,
     * not the Intent gold.
     */
    private void saveCodeRewardOk() { //保存填邀请码奖励
        //开始组装第一条数据
        ContentValues values = new ContentValues();
        values.put("gold", 1000);
        values.put("multiple_gold", multiple_gold);
        values.put("gold_type", 10);
        values.put("db_status", 1);
        sqLiteDatabase.insert("gold", null, values);
        updateUserGold(1000); //更新用户金币总数
    }

    /**
     * Grants 6000 coins once, as type 15, with the vars key new_gold as the marker. uid>0 means
     * onCreate opened sqLiteDatabase, so the inserts need no separate null check.
     */
    private void saveNewReward() {  //新用户 6000 金币奖励
        if(uid>0) {

            String newGold = getOneField("vars", "v", "k='new_gold'");
            if(newGold==null){
                //开始组装第一条数据
                ContentValues values = new ContentValues();
                values.put("k", "new_gold");
                values.put("v", "6000");
                sqLiteDatabase.insert("vars", null, values);
                //开始组装第一条数据
                ContentValues values1 = new ContentValues();
                values1.put("gold", "6000");
                values1.put("gold_type", "15");
                sqLiteDatabase.insert("gold", null, values1);
                updateUserGold(6000); //更新用户金币总数
            }
        } else {
            Log.i(TAG, "saveNewReward: uid为空");
        }
    }

    //保存首次提现奖励
    private void saveFirstWithdrawReward() {
        // Pays 100 coins, as type 17, only when first_wd_gold_rq is recorded and
        // receive_first_reward is not. The marker is written before the gold row, so any later
        // call fails the second condition.
        if(uid>0) {
            String first_wd_gold_rq = getOneField("vars", "v", "k='first_wd_gold_rq'");
            String receive_first_reward = getOneField("vars", "v", "k='receive_first_reward'");
            if (first_wd_gold_rq != null && receive_first_reward==null) {
                //开始组装第一条数据
                ContentValues values = new ContentValues();
                values.put("k", "receive_first_reward");
                values.put("v", "1");
                sqLiteDatabase.insert("vars", null, values);

                //开始组装第一条数据
                ContentValues values1 = new ContentValues();
                values1.put("gold", "100");
                values1.put("gold_type", "17");
                sqLiteDatabase.insert("gold", null, values1);

                updateUserGold(100);
            }
        } else {
            Log.i(TAG, "saveFirstWithdrawReward: uid为空");
        }
    }

    //保存今日走路超过1万步奖励
    private void save1wStepsReward() {
        // One 100-coin grant, type 20, per day: an existing type-20 row whose rq equals
        // globalToday blocks the insert.
        if(uid>0) {
            String reward = getOneField("gold", "id", "gold_type=20 and rq='"+globalToday+"'");
            if (reward == null) {
                //开始组装第一条数据
                ContentValues values1 = new ContentValues();
                values1.put("gold", "100");
                values1.put("gold_type", "20");
                sqLiteDatabase.insert("gold", null, values1);
                updateUserGold(100);
            }
        } else {
            Log.i(TAG, "save1wStepsReward: uid为空");
        }
    }

    /**
     * One 200-coin grant, type 16, per day, checked the same way against today's rq.
     */
    private void saveScratchReward() {
        if(uid>0) {
            String reward = getOneField("gold", "id", "gold_type=16 and rq='"+globalToday+"'");
            if (reward == null) {
                //开始组装第一条数据
                ContentValues values1 = new ContentValues();
                values1.put("gold", "200");
                values1.put("gold_type", "16");
                sqLiteDatabase.insert("gold", null, values1);
                updateUserGold(200);
            }
        } else {
            Log.i(TAG, "saveScratchReward: uid为空");
        }
    }

    /**
     * Grants 100 coins, type 13, once; the vars key allowNotification is the marker checked first.
     */
    private void saveNotificationReward() {
        if(uid>0) {
            String isAllowNotification = getOneField("vars", "v", "k='allowNotification'");
            if (isAllowNotification == null) {
                //开始组装第一条数据
                ContentValues values = new ContentValues();
                values.put("k", "allowNotification");
                values.put("v", "100");
                sqLiteDatabase.insert("vars", null, values);

                //开始组装第一条数据
                ContentValues values1 = new ContentValues();
                values1.put("gold", "100");
                values1.put("gold_type", "13");
                sqLiteDatabase.insert("gold", null, values1);

                updateUserGold(100);
            }
        } else {
            Log.i(TAG, "saveNotificationReward: uid为空");
        }
    }

    /**
     * The first binding time is stored under bind_wx_gold_rq, formatted as yyyy-MM-dd HH:mm:ss.
     * The server request is sent whether or not the key existed. The 100-coin type-14 row and the
     * credit are written only in the success callback, which does not read the marker.
     */
    private void saveBindWxReward() { //保存绑定微信奖励
        if(uid>0) {
            String bindwx = getOneField("vars", "v", "k='bind_wx_gold_rq'");
            if (bindwx == null) {
                String current_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                ContentValues wxValues = new ContentValues();
                wxValues.put("k", "bind_wx_gold_rq");
                wxValues.put("v", current_time);
                DbInsert("vars", wxValues);
            }
            RequestBody formBody = new FormBody.Builder()
                    .add("ac", "saveBindWxReward")
                    .add("uid", String.valueOf(uid))
                    .build();
            netReq(formBody, new MapListener(){
                @Override
                public void onSuccess(JSONObject obj) {
                    super.onSuccess(obj);
                    Log.i(TAG, "onSuccess: obj=" + obj.toString());
                    ContentValues goldValues = new ContentValues();
                    goldValues.put("gold", "100");
                    goldValues.put("gold_type", "14");
                    DbInsert("gold", goldValues);
                    updateUserGold(100);
                }
            });

        } else {
            Log.i(TAG, "saveBindWxReward: uid为空");
        }
    }

    /**
     * Needs a positive gold. Once the server call succeeds, the Intent gold is saved as type 19
     * and credited, and the pid_gold1 key is deleted from vars.
     */
    private void savePidGold1() {  //保存pid_gold1奖励
        if(uid>0 && gold>0 ) {
            RequestBody formBody = new FormBody.Builder()
                    .add("ac", "savePidGold1")
                    .add("uid", String.valueOf(uid))
                    .build();
            netReq(formBody, new MapListener(){
                @Override
                public void onSuccess(JSONObject obj) {
                    ContentValues goldValues = new ContentValues();
                    goldValues.put("gold", gold);
                    goldValues.put("gold_type", 19);
                    DbInsert("gold", goldValues);
                    updateUserGold(gold);
                    DbExecSQL("delete from vars where k='pid_gold1'");
                }
            });
        } else {
            Log.i(TAG, "savePidGold1: uid为空");
        }
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, so the total is raised only
     * for a stored row. The completion callbacks pass type 7 or 8 with multiple_gold as adGold.
     */
    private void saveAdReward(int type, int adGold, String mVerticalCodeId) {  //保存翻倍金币
        if(uid>0) {
            if(sqLiteDatabase==null){   //防止用户id为空
                return;
            }
            ContentValues values = new ContentValues();
            //开始组装第一条数据
            values.put("gold", adGold);
            values.put("multiple_gold", multiple_gold);
            values.put("gold_type", type);
            long id = sqLiteDatabase.insert("gold", null, values);
            if(id>0){
                updateUserGold(adGold); //更新用户金币总数
            }
        } else {
            Log.i(TAG, "saveAdReward: uid为空");
        }
    }

    /**
     * Marks every pending type-21 row as paid in one update and credits the Intent gold once,
     * whatever number of rows the update matched.
     */
    private void saveZhikeReward() { //普通知客弹窗奖励
        if(uid>0 && gold>0){ //uid判断必要
            //开始更新一条数据
            ContentValues values = new ContentValues(); //insert update 数据时，都是用这个ContentValues类来组装数据
            values.put("db_status", "1");
            DbUpdate("gold", values, "db_status=0 and gold_type=21", null);//gold_type=21是普通知客弹窗
            updateUserGold(gold);
        } else {
            Log.i(TAG, "saveZhikeReward: uid为空");
        }
    }

    /**
     * Same as saveZhikeReward, but the gold_type comes from the Intent and is concatenated into
     * the where clause; a missing extra gives 0.
     */
    private void saveZhikeReward2(int goldType) {  //收到知客消息通知弹窗
        if(uid>0 && gold>0){ //uid判断必要
            //开始更新一条数据
            ContentValues values = new ContentValues(); //insert update 数据时，都是用这个ContentValues类来组装数据
            values.put("db_status", "1");
            DbUpdate("gold", values, "db_status=0 and gold_type="+goldType, null);
            updateUserGold(gold);
        } else {
            Log.i(TAG, "saveZhikeReward2: uid为空");
        }
    }

    /**
     * Same pattern for pending type-22 rows, crediting the Intent gold once.
     */
    private void saveNovelReward() { //知客书城弹窗奖励
        if(uid>0 && gold>0){ //uid判断必要
            //开始更新一条数据
            ContentValues values = new ContentValues(); //insert update 数据时，都是用这个ContentValues类来组装数据
            values.put("db_status", "1");
            DbUpdate("gold", values, "db_status=0 and gold_type=22", null); //gold_type=22是弹窗知客书城奖励
            updateUserGold(gold);
        } else {
            Log.i(TAG, "saveNovelReward: uid为空");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onFinish from touching views after the activity is gone. The
        // template ad, the anythink ad and the helper's database are released here.
        timer.cancel();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        if (mRewardVideoAd != null) {
            mRewardVideoAd.onDestory();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    //get传递的广告id
    private void getCodeId() {
        // mVerticalCodeId comes from config ad index 4, the entry whose code enables doubling in
        // initView. It stays null when no config is loaded.
        if (getIntent() == null) {
            return;
        }
        if(app.getConfigBean()!=null) {
            mVerticalCodeId = app.getConfigBean().getAd().get(4).getCode(); //这里4是指奖励翻倍弹窗广告
        }
    }

    private void initClickEvent() {
        // The loading label and isClickedVideo are set before playVideo, so if no ad is ready yet,
        // the next load callback starts the video.
        tv_rewardDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //加载激励视频
                tv_rewardDouble.setText("加载中，请稍后...");
                isClickedVideo = true;
                if(rewardType.equals("saveRandReward") || rewardType.equals("saveBackStepsReward")){
                    MobclickAgent.onEvent(getBaseContext(), "zz-fbdj", "走走-弹窗-翻倍按钮点击");
                    Log.i(TAG, "onClick: 走走-弹窗-翻倍按钮点击");
                }
                playVideo();
            }
        });
    }

    // 穿山甲激励视频
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Requests an openadsdk rewarded video for codeId. On success the ad is stored in
     * mttRewardVideoAd and its listeners are attached. It plays at once in immediate-video mode or
     * when the button was already tapped. On error LoadAndPlayAd tries the next configured code.
     */
    private void loadAd(String codeId, int orientation) { //加载激励视频
        Log.i(TAG, "loadAd: code=" + codeId);
        //创建激励视频广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(orientation)//必填参数，期望视频的播放方向：TTAdConstants.HORIZONTAL 或 TTAdConstants.VERTICAL
                .build();
        //step5:请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LoadAndPlayAd();
                Log.e("loadAd", "onError(" + code + ", " + message + ")");
            }

            @Override
            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            public void onRewardVideoCached() {
            }

            @Override
            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                //实例化成员变量
                mttRewardVideoAd = ad;

                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        if(rewardType.equals("sign")){
                            MobclickAgent.onEvent(mActivity, "zh-qdfb-jlspbg", "赚赚-签到翻倍-激励视频曝光");
                            Log.i(TAG, "onAdShow: 赚赚-签到翻倍-激励视频曝光");
                        }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")){
                            MobclickAgent.onEvent(mActivity, "zz-jlspbg", "走走-弹窗-激励视频曝光");
                            Log.i(TAG, "onAdShow: 走走-弹窗-激励视频曝光");
                        }else{
                            Log.i(TAG, "onAdShow: 翻倍-激励视频曝光");
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if(rewardType.equals("sign")){
                            MobclickAgent.onEvent(mActivity, "zh-qdfb-jlspdj", "赚赚-签到翻倍-激励视频点击");
                            Log.i(TAG, "onAdVideoBarClick: 赚赚-签到翻倍-激励视频点击");
                        }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")){
                            MobclickAgent.onEvent(mActivity, "zz-jlspdj", "走走-弹窗-激励视频点击");
                            Log.i(TAG, "onAdShow: 走走-弹窗-激励视频点击");
                        }else{
                            Log.i(TAG, "onAdVideoBarClick: 翻倍-激励视频点击");
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if(rewardType.equals("sign")){
                            MobclickAgent.onEvent(mActivity, "zh-qdfbbg", "赚赚-签到翻倍完成-弹窗曝光");
                            Log.i(TAG, "onVideoComplete: 赚赚-签到翻倍完成-弹窗曝光");
                        }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                            MobclickAgent.onEvent(mActivity, "zz-fbcg-tcbg", "走走-翻倍成功-弹窗曝光");
                            // Lets the close control report the doubling-success event for step
                            // and box types.
                            doubleSucceeded = true;
                            Log.i(TAG, "onAdShow: 走走-翻倍成功-弹窗曝光");
                        }
                    }

                    @Override
                    public void onVideoComplete() {  //视频播放完成回调
                        // Same crediting sequence as the anythink onReward: type 7 or 8 by gold,
                        // saveAdReward outside immediate-video mode, and inside it the flag is
                        // cleared before saveRandReward. The index 8 popup ad then loads.
                        Log.i(TAG, "onVideoComplete:");
                        isClickedVideo = false;
                        tv_rewardDouble.setVisibility(View.GONE);
                        tv_rewardDouble_msg.setVisibility(View.GONE);
                        tv_reward.setText(Html.fromHtml(doubledRewardStr));
                        int type = 7;
                        if(gold>99){
                            type = 8;
                        }
                        if(multiple_gold>0 && !apv_for_reward1){
                            saveAdReward(type, multiple_gold, mVerticalCodeId);
                        }
                        if(apv_for_reward1){
                            dismissLoading();
                            String goldStr = "恭喜获得<font color='#ff9c00'>"+String.valueOf(gold)+"金币</font>";
                            tv_reward.setText(Html.fromHtml(goldStr));
                            apv_for_reward1 = false;
                            reward_top_rl.setVisibility(View.VISIBLE);
                            saveRandReward();
                        }
                        loadComplexAd(2); //加载普通弹窗

                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }


                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }
                });
                // In immediate-video mode the ad is shown here and the field cleared. The
                // playVideo call just below then finds null and does not show it a second time.
                if(apv_for_reward1){ //弹窗立刻看视频
                    //step6:在获取到广告后展示
                    mttRewardVideoAd.showRewardVideoAd(RewardActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES,"scenes_test");
                    mttRewardVideoAd = null;
                }
                if(isClickedVideo){ //加载视频完成后，判断用户是否点击了翻倍按钮，触发视频自动播放
                    playVideo();
                }
            }
        });
    }

    /**
     * Requests one feed ad and builds the layout_ad_big1 view itself. It sets the texts, loads the
     * first valid image scaled to the screen width, and registers the root view for clicks and
     * impressions. An error or an empty result leaves the container empty.
     */
    private void loadSelfRender(String codeId) { //穿山甲自渲染广告
        Log.i(TAG, "loadSelfRender: ");
        mExpressContainer.removeAllViews();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: " + code + ", " + message);
                mExpressContainer.removeAllViews();
            }
            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                mExpressContainer.removeAllViews();
                if (ads == null || ads.size() == 0) {
                    return;
                }
                TTFeedAd ad = ads.get(0);
                String imageUrl = null;
                if(ad!=null){
                    if(ad.getImageList() != null && ad.getImageList().size() > 0){
                        TTImage image = ad.getImageList().get(0);
                        if (image != null && image.isValid()) {
                            imageUrl = image.getImageUrl();
                        }
                    }
                }

                View adView = LayoutInflater.from(mActivity).inflate(R.layout.layout_ad_big1, null);
                mExpressContainer.addView(adView);

                LinearLayout adRootView = adView.findViewById(R.id.adRootView);
                TextView titleTv = adView.findViewById(R.id.titleTv);
                TextView descTv = adView.findViewById(R.id.descTv);
                ImageView adIv = adView.findViewById(R.id.adIv);

                String title = ad.getTitle();
                String desc = ad.getDescription();
                // The longer string goes into titleTv. A 6-character title with a 20-character
                // description puts the description on top, and equal lengths also swap them.
                if(title.length() > desc.length()){
                    titleTv.setText(title);
                    descTv.setText(desc);
                }else{
                    titleTv.setText(desc);
                    descTv.setText(title);
                }

                Glide.with(mActivity).load(imageUrl).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if(resource == null){
                            return;
                        }
                        Log.i("------","width=" + resource.getIntrinsicWidth() + ", height=" + resource.getIntrinsicHeight());
                        ViewGroup.LayoutParams params = adIv.getLayoutParams();
                        // The height keeps the image's aspect ratio at the computed width. If that
                        // width is 960 and the image is 640 by 320, the height is 960 × 320 / 640
                        // = 480.
                        int maxWidth = MyApp.getScreenWidth(mActivity) - MyApp.dip2px(mActivity, 40);
                        int maxHeight = maxWidth * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                        params.height = maxHeight;
                        adIv.setImageDrawable(resource);
                    }
                });

                //绑定视频广告点击事件
                selfAdBindData(adRootView, ad);

            }
        });
    }

    /**
     * The whole root view is both the click area and the creative area, so any tap on the ad
     * reaches the SDK callbacks. Those callbacks report events by rewardType and test
     * doubleSucceeded only after the type names.
     */
    private void selfAdBindData(LinearLayout adRootView, TTFeedAd ad) {

        List<View> clickViewList = new ArrayList();
        clickViewList.add(adRootView);

        List<View> creativeViewList = new ArrayList();
        //如果需要点击图文区域也能进行下载或者拨打电话动作，请将图文区域的view传入
        creativeViewList.add(adRootView);
        //重要! 这个涉及到广告计费，必须正确调用。convertView必须使用ViewGroup。
        ad.registerViewForInteraction(adRootView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        if(rewardType.equals("sign")){
                            MobclickAgent.onEvent(getBaseContext(), "ad-qddj", "赚赚-签到弹窗-广告点击");
                            Log.i(TAG, "onAdClicked: 赚赚-签到弹窗-广告点击");
                        }else if(rewardType.equals("signGiftAdVideo")){
                            MobclickAgent.onEvent(getBaseContext(), "ad-qdfbdj", "赚赚-签到翻倍完成-广告点击");
                            Log.i(TAG, "onAdClicked: 赚赚-签到翻倍完成-广告点击");
                        }else if(rewardType.equals("taskAdVideo")){
                            MobclickAgent.onEvent(getBaseContext(), "ad-sprwdj", "赚赚-任务-视频任务完成弹窗-广告点击");
                            Log.i(TAG, "onAdClicked: 赚赚-任务-视频任务完成弹窗-广告点击");
                        }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) { //走走和宝箱弹窗
                            MobclickAgent.onEvent(getBaseContext(), "ad-zztcdj", "走走-弹窗广告点击");
                            Log.i(TAG, "onAdShow: 走走-弹窗广告点击");
                        }else if(doubleSucceeded){
                            MobclickAgent.onEvent(getBaseContext(), "ad-zz-fbcgdj", "走走-翻倍成功-弹窗广告点击");
                            Log.i(TAG, "onAdShow: 走走-翻倍成功-弹窗广告曝光");
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        if(rewardType.equals("sign")){
                            MobclickAgent.onEvent(getBaseContext(), "ad-qddj", "赚赚-签到弹窗-广告点击");
                            Log.i(TAG, "onAdClicked: 赚赚-签到弹窗-广告点击");
                        }else if(rewardType.equals("signGiftAdVideo")){
                            MobclickAgent.onEvent(getBaseContext(), "ad-qdfbdj", "赚赚-签到翻倍完成-广告点击");
                            Log.i(TAG, "onAdClicked: 赚赚-签到翻倍完成-广告点击");
                        }else if(rewardType.equals("taskAdVideo")){
                            MobclickAgent.onEvent(getBaseContext(), "ad-sprwdj", "赚赚-任务-视频任务完成弹窗-广告点击");
                            Log.i(TAG, "onAdClicked: 赚赚-任务-视频任务完成弹窗-广告点击");
                        }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")){
                            MobclickAgent.onEvent(getBaseContext(), "ad-zztcdj", "走走-弹窗广告点击");
                            Log.i(TAG, "onAdShow: 走走-弹窗广告点击");
                        }else if(doubleSucceeded){
                            MobclickAgent.onEvent(getBaseContext(), "ad-zz-fbcgdj", "走走-翻倍成功-弹窗广告点击");
                            Log.i(TAG, "onAdShow: 走走-翻倍成功-弹窗广告曝光");
                        }else {
                            MobclickAgent.onEvent(getBaseContext() ,"ad-tcdj"," 普通弹窗创意区域点击");
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        if(rewardType.equals("sign")){
                            MobclickAgent.onEvent(getBaseContext(), "ad-qdbg", "赚赚-签到弹窗-广告曝光");
                            Log.i(TAG, "onAdShow: 赚赚-签到弹窗-广告曝光");
                        }else if(rewardType.equals("signGiftAdVideo")){
                            MobclickAgent.onEvent(getBaseContext(), "ad-qdfbbg", "赚赚-签到翻倍完成-广告曝光");
                            Log.i(TAG, "onAdShow: 赚赚-签到翻倍完成-广告曝光");
                        }else if(rewardType.equals("taskAdVideo")){
                            MobclickAgent.onEvent(getBaseContext(), "ad-sprwbg", "赚赚-任务-视频任务完成弹窗-广告曝光");
                            Log.i(TAG, "onAdShow: 赚赚-任务-视频任务完成弹窗-广告曝光");
                        }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")){
                            MobclickAgent.onEvent(getBaseContext(), "ad-zztcbg", "走走-弹窗广告曝光");
                            Log.i(TAG, "onAdShow: 走走-弹窗广告曝光");
                        }else if(doubleSucceeded){
                            MobclickAgent.onEvent(getBaseContext(), "ad-zz-fbcgbg", "走走-翻倍成功-弹窗广告曝光");
                            Log.i(TAG, "onAdShow: 走走-翻倍成功-弹窗广告曝光");
                        }else{
                            Log.i(TAG, "onAdShow: 普通弹窗曝光");

                        }
                    }
                });
    }

    /**
     * Replaces the container content with a new GdtAdFeed. Once it loads, the ad is shown, and a
     * pending video request is retried through playVideo.
     */
    private void loadGdtAd(String codeId) { //加载 广点通信息流广告
        mExpressContainer.removeAllViews();
        gdtAdFeed = new GdtAdFeed(this, codeId, mExpressContainer);
        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
            @Override
            public void onADLoad() {
                gdtAdFeed.showAd();
                if(isClickedVideo){ //加载视频完成后，判断用户是否点击了翻倍按钮，触发视频自动播放
                    playVideo();
                }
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

            @Override
            public void onError() {
            }
        });
    }

    //gdt激励视频
    private void loadGdtVideoAd(String codeId) { //加载 广点通视频广告
        // Each call builds a new GdtRewardVideo. Its show callback ends the immediate-video wait,
        // completion runs the same crediting sequence as the other providers, and an error falls
        // back to LoadAndPlayAd.
        new GdtRewardVideo(mActivity, codeId, new AdVideoCallBack() {
            @Override
            public void onADLoad() {
                Log.i(TAG, "onADLoad: loadGdtVideoAd");
            }

            @Override
            public void onADShow() {
                dismissLoading();
                if(rewardType.equals("sign")){
                    MobclickAgent.onEvent(mActivity, "zh-qdfb-jlspbg", "赚赚-签到翻倍-激励视频曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到翻倍-激励视频曝光");
                }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")){
                    MobclickAgent.onEvent(mActivity, "zz-jlspbg", "走走-弹窗-激励视频曝光");
                    Log.i(TAG, "onAdShow: 走走-弹窗-激励视频曝光");
                }else{
                    Log.i(TAG, "onAdShow: 翻倍-激励视频曝光");
                }
            }

            @Override
            public void onADClick() {
                if(rewardType.equals("sign")){
                    MobclickAgent.onEvent(mActivity, "zh-qdfb-jlspdj", "赚赚-签到翻倍-激励视频点击");
                    Log.i(TAG, "onAdVideoBarClick: 赚赚-签到翻倍-激励视频点击");
                }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")){
                    MobclickAgent.onEvent(mActivity, "zz-jlspdj", "走走-弹窗-激励视频点击");
                    Log.i(TAG, "onAdShow: 走走-弹窗-激励视频点击");
                }else{
                    Log.i(TAG, "onAdVideoBarClick: 翻倍-激励视频点击");
                }
            }

            @Override
            public void onADClose() {
                if(rewardType.equals("sign")){
                    MobclickAgent.onEvent(mActivity, "zh-qdfbbg", "赚赚-签到翻倍完成-弹窗曝光");
                    Log.i(TAG, "onADClose: 赚赚-签到翻倍完成-弹窗曝光");
                }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                    MobclickAgent.onEvent(mActivity, "zz-fbcg-tcbg", "走走-翻倍成功-弹窗曝光");
                    // Lets the close control report the doubling-success event for step and box
                    // types.
                    doubleSucceeded = true;
                    Log.i(TAG, "onADClose: 走走-翻倍成功-弹窗曝光");
                }
            }

            @Override
            public void onVideoComplete() {  //视频播放完成回调
                // Same crediting sequence as the other providers' completion callbacks, ending
                // with the index 8 popup ad.
                isClickedVideo = false;
                tv_rewardDouble.setVisibility(View.GONE);
                tv_rewardDouble_msg.setVisibility(View.GONE);
                tv_reward.setText(Html.fromHtml(doubledRewardStr));
                int type = 7;
                if(gold>99){
                    type = 8;
                }
                if(multiple_gold>0 && !apv_for_reward1){
                    saveAdReward(type, multiple_gold, mVerticalCodeId);
                }
                if(apv_for_reward1){
                    dismissLoading();
                    String goldStr = "恭喜获得<font color='#ff9c00'>"+String.valueOf(gold)+"金币</font>";
                    tv_reward.setText(Html.fromHtml(goldStr));
                    apv_for_reward1 = false;
                    reward_top_rl.setVisibility(View.VISIBLE);
                    saveRandReward();
                }
                loadComplexAd(2); //加载普通弹窗

            }

            @Override
            public void onError() {
                LoadAndPlayAd();
                Log.i(TAG, "onError: loadGdtVideoAd");
            }
        });
    }

    private void loadTemplateAd(String codeId) { //加载 模板类型广告
        //step4:创建模板类型广告请求参数AdSlot,具体参数含义参考文档
        mExpressContainer.removeAllViews();
        // The template width is the screen width in dp minus 46 with a height of 0, so a 360 dp
        // screen asks for 314.
        int expressWidth = screenWidth;
        //adCount = 1 代码位请求几个广告,如果不设置,默认为1,最多不能超过3个
        int expressHeight = 0;

        AdSlot adSlot;
        adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth - 46, expressHeight)
                .setImageAcceptedSize(640, 320)
                .build();
        //step5:请求广告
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
                // The loaded ad is kept in mTTAd and its listeners are bound before render, so
                // onRenderSuccess is caught and the rendered view is placed in the container.
                mTTAd = ads.get(0);
                templateAdBindListener(mTTAd);  //绑定广告的监听器
                startTime = System.currentTimeMillis();
                mTTAd.render();  // 调用render方法进行渲染
            }
        });
    }

    private void templateAdBindListener(TTNativeExpressAd ad) {

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG, "bindAdListener广告展示");
                if(rewardType.equals("sign")){
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdbg", "赚赚-签到弹窗-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到弹窗-广告曝光");
                }else if(rewardType.equals("signGiftAdVideo")){
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdfbbg", "赚赚-签到翻倍完成-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到翻倍完成-广告曝光");
                }else if(rewardType.equals("taskAdVideo")){
                    MobclickAgent.onEvent(getBaseContext(), "ad-sprwbg", "赚赚-任务-视频任务完成弹窗-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-任务-视频任务完成弹窗-广告曝光");
                }else if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")){
                    MobclickAgent.onEvent(getBaseContext(), "ad-zztcbg", "走走-弹窗广告曝光");
                    Log.i(TAG, "onAdShow: 走走-弹窗广告曝光");
                }else if(doubleSucceeded){
                    MobclickAgent.onEvent(getBaseContext(), "ad-zz-fbcgbg", "走走-翻倍成功-弹窗广告曝光");
                    Log.i(TAG, "onAdShow: 走走-翻倍成功-弹窗广告曝光");
                }else{
                    Log.i(TAG, "onAdShow: 普通弹窗曝光");

                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The container is cleared before the rendered view is added, so only the newest
                // ad is shown.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        // Passes false, so the SDK's own dislike dialog is used.
        bindDislike(ad, false);

        // 只有下载类广告才设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            // Ads that are not download ads get no download listener and return here.
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onIdle() {
            }

        });
    }

    /**
     * With customStyle false, the SDK's default dislike dialog is used, and choosing a reason
     * empties the container. The custom branch needs a non-empty list of filter words; otherwise
     * it returns without attaching a dialog.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            // With no filter words there is nothing to offer, so no custom dialog is attached.
            if (words == null || words.isEmpty()) {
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

    /**
     * Fallback chain for failed video loads. The counter rises before the test, so calls 1 to 5
     * run and the sixth returns. Call 1 uses getAdCode on index 4's json2 list, and each later
     * call n uses getAdCodeWithNum with n−1, so the third call passes 2. A null code ends the
     * attempt, and a missing config triggers getAppConfig without loading anything.
     */
    private void LoadAndPlayAd() {
        if(++loadAdTimes>5){
            return;
        }
        try{
            if( app.getConfigBean()!=null && app.getConfigBean().getAd()!=null  &&  app.getConfigBean().getAd().get(4)!=null
                    &&  app.getConfigBean().getAd().get(4).getJson2()!=null && app.getConfigBean().getAd().get(4).getJson2().length()>0){

                if(loadAdTimes==1){   // 第一个广告id
                    adCode = getAdCode(app.getConfigBean().getAd().get(4).getJson2().split(","));
                }else if(loadAdTimes>1){
                    adCode = getAdCodeWithNum(app.getConfigBean().getAd().get(4).getJson2().split(","), loadAdTimes - 1);  //第二、三个广告id
                }
                if(adCode==null){
                    return ;
                }
                if(adCode[0].equals("1-3")){
                    loadAd(adCode[1], TTAdConstant.VERTICAL);
                }else if(adCode[0].equals("2-3")){  //优先播放广点通视频
                    loadGdtVideoAd(adCode[1]);
                }else if(adCode[0].equals("3-3")) {
                    // The new anythink object is created before load so its listener, and the
                    // playVideo call on load, apply to this attempt.
                    initTopOn(adCode[1]);
                    mRewardVideoAd.load();
                }
            }else{
                getAppConfig();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Without a call to super, the back key does nothing, so the close control is the way out of
     * the popup.
     */
    @Override
    public void onBackPressed() {
    }

}
