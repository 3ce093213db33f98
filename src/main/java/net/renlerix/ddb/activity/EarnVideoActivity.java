/*
 * Plays one rewarded video ad and then passes the user to EarnRewardActivity with the reward
 * amounts. onCreate reads the reward type and gold from the Intent, then calls LoadAndPlayAd. That
 * method picks an ad entry from a comma-separated config string and hands it to one of three
 * loaders: the TTAdNative path, GdtRewardVideo, or ATRewardVideoAd. Every loader's error callback
 * calls LoadAndPlayAd again, which moves to the next entry, until five tries are used up.
 * Completion callbacks write the gold row, and close callbacks start EarnRewardActivity and finish
 * this screen.
 */
package net.renlerix.ddb.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.mintegral.MintegralRewardedVideoSetting;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.ads.AdVideoCallBack;
import net.renlerix.ddb.utils.ads.GdtRewardVideo;

public class EarnVideoActivity extends BaseActivity {
    private static final String TAG = "devtag ERA";
    private FrameLayout mExpressContainer;
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Holds the chosen entry: element 0 is a type tag matched in LoadAndPlayAd, and element 1 is
     * the unit id passed to the loader.
     */
    private String[] adCode;
    private boolean mHasShowDownloadActive = false;
    /**
     * Counts calls to LoadAndPlayAd across all retries. It is never reset, so the limit of five
     * covers the whole life of the activity.
     */
    private int loadAdTimes = 0;

    MyApp app;
    ATRewardVideoAd mRewardVideoAd;

    private int tmp_gold = 100;
    /**
     * This initializer runs at construction with the default of 100. onCreate recomputes it from
     * the Intent's gold, so this value only lasts until then.
     */
    private int tmp_multiple_gold = get_multiple_gold(tmp_gold);
    private String rewardType = "taskAdVideo";
    private long count_seconds = 0;
    private Disposable timerDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_reward);
        //先拿到uid
        app = MyApp.getInstance();
        // Sets the inherited uid from the Intent, defaulting to 0. saveEarnAdReward later
        // overwrites it with the MMKV value, and the close handlers forward whichever value is
        // current.
        uid = getIntent().getIntExtra("uid",0);

        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        mExpressContainer = findViewById(R.id.scratch_express_container);

        rewardType = getIntent().getStringExtra("rewardType");
        // The two known reward types each log their own analytics event; any other value logs
        // nothing here.
        if(rewardType.equals("taskAdVideo")){
            MobclickAgent.onEvent(this, "zh-ksp", "赚赚-看视频");
            Log.i(TAG, "赚赚-看视频");
        }else if(rewardType.equals("signGiftAdVideo")){
            MobclickAgent.onEvent(this, "zh-qdkfb", "签到可翻倍按钮点击");
            Log.i(TAG, "签到可翻倍按钮点击");
        }
        // A missing extra gives 0 gold. The doubled amount is derived from it right away, so both
        // extras forwarded later stay consistent.
        tmp_gold = getIntent().getIntExtra("gold", 0);
        tmp_multiple_gold = get_multiple_gold(tmp_gold);

        // The loading indicator stays up until an ad is shown; only the ATRewardVideoAd path
        // dismisses it explicitly.
        showLoading();
        LoadAndPlayAd();
    }

    /**
     * Each call is one attempt. Trace: the first call makes loadAdTimes 1 and uses getAdCode.
     * Retries 2 to 5 use getAdCodeWithNum with 1 to 4. The sixth call makes it 6, which is greater
     * than 5, so the activity finishes.
     */
    private void LoadAndPlayAd(){
        if(++loadAdTimes > 5) {
            EarnVideoActivity.this.finish();
            return;
        }
        try {
            // Each link of the config chain is checked before get(7) is read. If any link is null
            // or Json2 is empty, the else branch fetches config and closes the screen instead of
            // playing.
            if(app.getConfigBean() != null && app.getConfigBean().getAd() != null
                    && app.getConfigBean().getAd().get(7) != null
                    && app.getConfigBean().getAd().get(7).getJson2() != null && app.getConfigBean().getAd().get(7).getJson2().length() > 0){
                if(loadAdTimes == 1) adCode = getAdCode(app.getConfigBean().getAd().get(7).getJson2().split(","));
                else if(loadAdTimes > 1) adCode = getAdCodeWithNum(app.getConfigBean().getAd().get(7).getJson2().split(","), loadAdTimes-1);

                // A null result means no entry was available for this attempt. The screen closes
                // rather than waiting on an ad that was never requested.
                if(adCode == null) {
                    Log.i(TAG, "LoadAndPlayAd: adCode null");
                    EarnVideoActivity.this.finish();
                    return;
                }

                if (adCode[0].equals("1-3")) { //pangolin
                    loadAd(adCode[1], TTAdConstant.VERTICAL);
                } else if (adCode[0].equals("2-3")) { //gdt
                    loadGdtVideoAd(adCode[1]);
                } else if (adCode[0].equals("3-3")) {//topon
                    initTopOn(adCode[1]);
                    // load() is called only after initTopOn has attached the listener, so the
                    // loaded and failed results reach this activity.
                    mRewardVideoAd.load();
                }
            }else{
                // getAppConfig is called before finishing, so a later opening of this screen may
                // find the config present.
                getAppConfig();
                EarnVideoActivity.this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            EarnVideoActivity.this.finish();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ATRewardVideoAd instance, if one was created, when the activity is torn
        // down.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.onDestory();
        }
    }

    /**
     * Requests a vertical or horizontal rewarded video for the given code id through TTAdNative,
     * then shows it as soon as it loads.
     */
    private void loadAd(String codeId, int orientation) {
        //step3:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation) //设置横竖屏
                .build();
        //step4:请求广告，调用激励视频广告异步请求接口
        if (mTTAdNative == null) {
            // The instance from onCreate used the application context. If it is null, creation is
            // retried with this activity. If it is still null, the method returns without loading.
            try {
                mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mTTAdNative == null) {
            return;
        }
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load failure starts the next attempt in LoadAndPlayAd.
                LoadAndPlayAd();
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        if (rewardType != null) {
                            if (rewardType.equals("taskAdVideo")) {
                                MobclickAgent.onEvent(getApplication(), "jlsp-rw-bg", "任务-激励视频曝光");
                            } else if (rewardType.equals("signGiftAdVideo")) {
                                MobclickAgent.onEvent(getApplication(), "zh-qdkfb-jispbg", "签到可翻倍激励视频曝光");
                            }
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (rewardType != null) {
                            if (rewardType.equals("taskAdVideo")) {
                                MobclickAgent.onEvent(getApplication(), "jlsp-rw-dj", "任务-激励视频点击");
                            } else if (rewardType.equals("signGiftAdVideo")) {
                                MobclickAgent.onEvent(getApplication(), "zh-qdkfb-jlspdj", "签到可翻倍激励视频点击");
                            }
                        }
                    }

                    @Override
                    public void onAdClose() {

                        // The reward screen is opened only while an Application object is
                        // reachable. It receives the type, uid, base gold and doubled gold, and
                        // this screen then finishes.
                        if(getApplication() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("rewardType", rewardType);
                            intent.putExtra("uid", uid);
                            intent.putExtra("gold", tmp_gold);
                            intent.putExtra("multiple_gold", tmp_multiple_gold);
                            intent.setClass(getApplicationContext(), EarnRewardActivity.class);
                            startActivity(intent);
                            EarnVideoActivity.this.finish();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        // Recording happens when playback completes, not on close, so closing
                        // early records nothing. onRewardVerify and onSkippedVideo below do
                        // nothing.
                        saveEarnAdReward();
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error also counts as a failed attempt and moves on to the
                        // next entry.
                        LoadAndPlayAd();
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
                        // The flag tracks whether a download has reported progress. Idle clears
                        // it, and the first onDownloadActive sets it.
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
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
                //展示广告，并传入广告展示的场景
                mttRewardVideoAd.showRewardVideoAd(EarnVideoActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                // The reference is dropped once show has been called. Nothing else in this class
                // reads mttRewardVideoAd.
                mttRewardVideoAd = null;
            }
        });
    }

    /**
     * Only the constructor is called and no reference is kept, so all further flow arrives through
     * the AdVideoCallBack methods below.
     */
    private void loadGdtVideoAd(String adCode) {
        new GdtRewardVideo(this, adCode, new AdVideoCallBack() {
            @Override
            public void onADLoad() {
                Log.i(TAG, "loadGdtVideoAd onADLoad");
            }

            @Override
            public void onADShow() {
                if(rewardType != null){
                    if(rewardType.equals("taskAdVideo"))
                        MobclickAgent.onEvent(getBaseContext(), "jlsp-rw-bg", "任务-激励视频曝光");
                    else if(rewardType.equals("signGiftAdVideo"))
                        MobclickAgent.onEvent(getBaseContext(), "zh-qdkfb-jispbg", "签到可翻倍激励视频曝光");
                }
            }

            @Override
            public void onADClick() {
                if(rewardType != null){
                    if(rewardType.equals("taskAdVideo"))
                        MobclickAgent.onEvent(getBaseContext(), "jlsp-rw-dj", "任务-激励视频点击");
                    else if(rewardType.equals("signGiftAdVideo"))
                        MobclickAgent.onEvent(getBaseContext(), "zh-qdkfb-jlspdj", "签到可翻倍激励视频点击");
                }
            }

            @Override
            public void onVideoComplete() {
                // The gold row is recorded when the video completes, the same as on the other two
                // ad paths.
                saveEarnAdReward();
            }

            @Override
            public void onADClose() {
                Intent intent = new Intent();
                intent.putExtra("rewardType", rewardType);
                intent.putExtra("uid", uid);
                intent.putExtra("gold", tmp_gold);
                intent.putExtra("multiple_gold", tmp_multiple_gold);
                intent.setClass(getBaseContext(), EarnRewardActivity.class);
                startActivity(intent);
                EarnVideoActivity.this.finish();
            }

            @Override
            public void onError() {
                // The retry runs before the log line, so the next attempt begins first.
                LoadAndPlayAd();
                Log.i(TAG, "onError: loadGdtVideoAd");
            }
        });
    }

    /**
     * Any previous instance is destroyed first, because retries can call this more than once in
     * the same activity.
     */
    private void initTopOn(String adCode){
        if (mRewardVideoAd != null) {
            mRewardVideoAd.onDestory();
            mRewardVideoAd = null;
        }
        mRewardVideoAd = new ATRewardVideoAd(this, adCode);
        // Sets user data on the instance before the listener is attached; load() is only called
        // afterwards.
        mRewardVideoAd.setUserData("test_userid_001", "");
        addSetting();

        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(TAG, "topon AdLoaded");
                // The ad is shown as soon as it loads, so the loading indicator is hidden first.
                dismissLoading();
                mRewardVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorInfo) {
                // A load failure moves on to the next entry. errorInfo.printStackTrace() supplies
                // the text for the log line.
                LoadAndPlayAd();
                Log.i(TAG, "topon AdFailed error:" + errorInfo.printStackTrace());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayStart");
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayEnd");
                // The reward is recorded at play end. onReward below only logs.
                saveEarnAdReward();
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorInfo, ATAdInfo entity) {
                // A playback failure starts another attempt, the same as a load failure.
                LoadAndPlayAd();
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Log.i(TAG, "topon AdClosed ");
                // Forwards the same extras as the other close handlers, so EarnRewardActivity gets
                // the same data from every path.
                Intent intent = new Intent();
                intent.putExtra("rewardType", rewardType);
                intent.putExtra("uid", uid);
                intent.putExtra("gold", tmp_gold);
                intent.putExtra("multiple_gold", tmp_multiple_gold);
                intent.setClass(getApplicationContext(), EarnRewardActivity.class);
                startActivity(intent);
                EarnVideoActivity.this.finish();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayClicked");
            }

            @Override
            public void onReward(ATAdInfo info) {

                Log.i(TAG, "topon onReward");
            }
        });
    }

    private void addSetting(){
        MintegralRewardedVideoSetting mintegralSetting = new MintegralRewardedVideoSetting();
        // Registers a MintegralRewardedVideoSetting on the current instance under key 6. It must
        // run after mRewardVideoAd is assigned.
        mRewardVideoAd.addSetting(6,mintegralSetting);
    }

    /**
     * Records the base tmp_gold, not the doubled amount, as one row in the gold table, then calls
     * updateUserGold with the same amount.
     */
    private void saveEarnAdReward(){
        // The uid stored in MMKV is used here, replacing the Intent value. A value of 0 or below
        // skips the write and only logs.
        uid = MmkvTools.getInstance().getInt("uid",0);
        if (uid > 0) {
            // If no database is open, nothing is written and nothing is logged.
            if (sqLiteDatabase != null) {
                int gold_type;
                // Gold type 9 is used for signGiftAdVideo and 6 for every other reward type.
                if(rewardType.equals("signGiftAdVideo"))
                    gold_type = 9;
                else
                    gold_type = 6;

                ContentValues contentValues_adlog = new ContentValues();
                contentValues_adlog.put("gold", tmp_gold);
                contentValues_adlog.put("gold_type", gold_type);
                long cnt = sqLiteDatabase.insert("gold", null, contentValues_adlog);
                // SQLiteDatabase.insert returns the new row id, or -1 on failure. The user's total
                // is updated only when the row was written.
                if (cnt > 0) {
                    updateUserGold(tmp_gold);
                }
            }
        } else {
            Log.i(TAG, "saveAdReward: uid为空");
        }
    }

    //屏蔽返回键
    @Override
    public void onBackPressed() {
    }
}
