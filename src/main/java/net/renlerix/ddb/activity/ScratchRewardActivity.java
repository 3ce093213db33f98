/*
 * Runs one rewarded video for the scratch-card flow and then closes itself. It reads a
 * comma-separated list of candidate ad codes from entry 6 of the app config and loads the chosen
 * one through one of three SDKs. Every SDK's failure callback calls LoadAndPlayAd again, which
 * picks the next candidate, so loadAdTimes, adCode and mRewardVideoAd are shared across retries.
 * The activity finishes when the ad is closed or clicked, when no candidate is left, when the
 * config is missing, or after five attempts.
 */
package net.renlerix.ddb.activity;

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

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.bean.ConfigBean;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.TToast;
import net.renlerix.ddb.utils.ads.AdVideoCallBack;
import net.renlerix.ddb.utils.ads.GdtRewardVideo;

public class ScratchRewardActivity extends BaseActivity {

    private final static String TAG = "devlog ScratchRA";

    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;
    MyApp app;
    ATRewardVideoAd mRewardVideoAd;
    private FrameLayout mExpressContainer;

    private String[] adCode;
    /**
     * Shared across every retry, because each failure callback re-enters LoadAndPlayAd, which
     * increments it before doing anything else.
     */
    private int loadAdTimes = 0; // 加载广告计数器
    /**
     * Set to true on the first onDownloadActive and reset to false by onIdle; it is read only
     * inside that download listener.
     */
    private boolean mHasShowDownloadActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scratch_reward);

        app = MyApp.getInstance();

        // 获取uid
        this.uid = getIntent().getIntExtra("uid", 0);

        //初始化sdk
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        mExpressContainer = this.findViewById(R.id.scratch_express_container);

        // The loading indicator stays up until an SDK callback dismisses it once an ad has loaded
        // or is shown.
        showLoading();                // 播放加载框
        LoadAndPlayAd(); // 加载广告

    }

    /**
     * 加载广告
     */
    private void LoadAndPlayAd() {
        // 加载次数大于5次(不包含第0次)，关闭窗口，不参与奖励
        if (++loadAdTimes > 5) {
            finish();
            return;
        }
        try {
            // Entry 6 must exist and have a non-empty json2, which is split on commas into the
            // candidate list; a list shorter than seven entries makes get(6) throw, which the
            // catch below turns into finish().
            if (app.getConfigBean() != null && app.getConfigBean().getAd() != null
                    && app.getConfigBean().getAd().get(6) != null
                    && app.getConfigBean().getAd().get(6).getJson2() != null
                    && app.getConfigBean().getAd().get(6).getJson2().length() > 0) {
                // Trace: first call gives loadAdTimes 1 and uses getAdCode; calls two to five give
                // 2..5 and pass 1..4 to getAdCodeWithNum; the sixth call reaches 6, fails the
                // check above and finishes.
                if (loadAdTimes == 1){
                    // 拿到当前广告平台可以利用的第一个广告
                    adCode = getAdCode(app.getConfigBean().getAd().get(6).getJson2().split(","));
                }else if (loadAdTimes >1){
                    // 拿到当前广告平台可以利用的第几个广告
                    adCode = getAdCodeWithNum(app.getConfigBean().getAd().get(6).getJson2().split(","), loadAdTimes - 1);
                }
                // A null result means no usable candidate, so the activity closes without a
                // reward.
                if (adCode == null) {
                    Log.i(TAG, "LoadAndPlayAd: adCode null");
                    finish();
                    return;
                }
                // adCode[0] chooses the SDK and adCode[1] is passed on as that SDK's code id; a
                // prefix that matches none of the three branches starts no load.
                if (adCode[0].equals("1-3")) {
                    loadAd(adCode[1], TTAdConstant.VERTICAL); // 加载穿山甲竖版视频广告
                } else if (adCode[0].equals("2-3")) {
                    loadGdtVideoAd(adCode[1]); //  加载广点通广告
                } else if (adCode[0].equals("3-3")) {
                    // initTopOn must run first because it creates mRewardVideoAd and attaches the
                    // listener that shows the ad once it has loaded.
                    initTopOn(adCode[1]);
                    mRewardVideoAd.load();
                }
            } else {
                //重新获取广告信息
                getAppConfig();
                // The config refresh is only requested; the activity still closes right away
                // instead of waiting for the new config.
                finish();
            }
        } catch (Exception e) {
            // Any exception thrown while choosing a candidate or starting a load ends the
            // activity.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Logs the platform and code of config entry 6 when the whole chain is present, then dismisses
     * the loading indicator in every case.
     */
    private void playScratchVideo() {
        if (app != null && app.getConfigBean() != null && app.getConfigBean().getAd() != null
                && app.getConfigBean().getAd().get(6) != null
                && app.getConfigBean().getAd().get(6).getPlatform() != null) {
            Log.i(TAG, "playScratchVideo: platform=" + app.getConfigBean().getAd().get(6).getPlatform());
            Log.i(TAG, "playScratchVideo: code=" + app.getConfigBean().getAd().get(6).getCode());
        }

        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the TopOn ad is held in a field past its callbacks, so it is the one object
        // released here.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.onDestory();
        }
    }

    /**
     * 加载穿山甲广告
     */
    private void loadAd(String codeId, int orientation) {
        // The reward name and amount are fixed. The orientation comes from the caller, and
        // LoadAndPlayAd always passes VERTICAL.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // A load error moves on to the next candidate through LoadAndPlayAd, still bounded
                // by the five-attempt counter.
                LoadAndPlayAd();
                Log.e("loadAd", "onError(" + code + ", " + message + ")");
            }

            @Override
            public void onRewardVideoCached() {
                //do nothing
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad is shown as soon as it arrives. The loading indicator is dismissed first,
                // then the listeners are attached before showRewardVideoAd.
                dismissLoading();
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        MobclickAgent.onEvent(mActivity, "jlsp-gk-bg", "刮卡-激励视频曝光");
                        Log.i(TAG, "onAdShow: " + "刮卡-激励视频曝光");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        MobclickAgent.onEvent(mActivity, "jlsp-gk-dj", "刮卡-激励视频点击");
                        Log.i(TAG, "onAdVideoBarClick: " + "刮卡-激励视频点击");
                        // A click on the video bar ends the activity as well, just as closing the
                        // ad does.
                        finish();
                    }

                    @Override
                    public void onAdClose() {
                        finish();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "onVideoComplete:");
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error falls back to the next candidate, the same way a load
                        // error does.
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
                TToast.show(mActivity, "视频结束后可继续刮奖");
                mttRewardVideoAd.showRewardVideoAd(ScratchRewardActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                // The field is not read again after this point; each load receives a fresh object
                // in this callback.
                mttRewardVideoAd = null;
            }

        });
    }

    /**
     * 加载广点通激励视频
     */
    private void loadGdtVideoAd(String codeId) {
        // The instance is not kept; everything after this arrives through the callback. onADLoad
        // shows the loading indicator again and onADShow hides it.
        new GdtRewardVideo(mActivity, codeId, new AdVideoCallBack() {
            @Override
            public void onADLoad() {
                showLoading();
            }

            @Override
            public void onADShow() {
                dismissLoading();
                MobclickAgent.onEvent(mActivity, "jlsp-gk-bg", "刮卡-激励视频曝光");
            }

            @Override
            public void onADClick() {
                MobclickAgent.onEvent(mActivity, "jlsp-gk-dj", "刮卡-激励视频点击");
                finish();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClose() {
                finish();
            }

            @Override
            public void onError() {
                // A failure hands over to the next candidate through LoadAndPlayAd.
                LoadAndPlayAd();
            }
        });
    }

    // TopOn API
    private void initTopOn(String codeId) {
        // A retry can call this again with a different code id, so the previous instance is
        // destroyed before a new one replaces it.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.onDestory();
            mRewardVideoAd = null;
        }
        mRewardVideoAd = new ATRewardVideoAd(this, codeId);
        mRewardVideoAd.setUserData("test_userid_001", "");
        addSetting();
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(TAG, "topon AdLoaded");
                dismissLoading();
                // Shows the ad as soon as it has loaded, so loading and showing are one step for
                // this SDK.
                mRewardVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError error) {
                // The retry starts before the error is logged.
                LoadAndPlayAd();
                Log.i(TAG, "topon AdFailed error:" + error.printStackTrace());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayStart");
                MobclickAgent.onEvent(mActivity, "jlsp-gk-bg", "刮卡-激励视频曝光");
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayEnd");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayFailed error:" + error.printStackTrace());
                LoadAndPlayAd();
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Log.i(TAG, "topon AdClosed ");
                finish();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayClicked");
                MobclickAgent.onEvent(mActivity, "jlsp-gk-dj", "刮卡-激励视频点击");
            }

            @Override
            public void onReward(ATAdInfo entity) {
                Log.i(TAG, "topon onReward");
            }

        });
    }

    private void addSetting() {
        MintegralRewardedVideoSetting mintegralSetting = new MintegralRewardedVideoSetting();
        // Registers a Mintegral setting under key 6 on the current instance. It runs before the
        // listener is attached and before LoadAndPlayAd calls load().
        mRewardVideoAd.addSetting(6, mintegralSetting);
    }

    /**
     * Because super is not called, the back key never closes this screen; only the ad's own
     * callbacks, the retry limit or a failure path do.
     */
    @Override
    public void onBackPressed() {
        // 播放广告期间屏蔽返回键
    }


}
