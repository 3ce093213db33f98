/*
 * Runs the launch screen and decides how and when to move on to MainActivity. It first gets the
 * config from the application object or from the JSON cached under "myConfig". If firstRedBag is
 * still 0, or the config enables no ad, it shows a plain splash and leaves after one second.
 * Otherwise it shows a full-screen splash ad from one of two ad SDKs, picked from the first ad
 * entry's json1 list. A 3-second MSG_GO_MAIN timeout, the ad callbacks, the skip button and two
 * 1-second RxJava intervals all lead to goToMainActivity. They coordinate through mHasLoaded,
 * delayTime, isDaojishiTime and jumpDisposable.
 */
package net.renlerix.ddb.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.google.gson.Gson;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.bean.ConfigBean;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.TToast;
import net.renlerix.ddb.utils.WeakHandler;

/**
 * Implements the handler callback so that messages sent through mHandler arrive in handleMsg
 * without the handler holding the activity strongly.
 */
public class SplashActivity extends BaseActivity implements WeakHandler.IHandler {
    private static final String TAG = "appdev SplashActivity";
    private SplashAD splashAD;
    private String configString;

    private TextView adDaojishiTv;
    private FrameLayout mSplashContainer;
    //创建一个实例
    private final WeakHandler mHandler = new WeakHandler(this);
    /**
     * Cleared when the first ad entry's append1 is not "1". It is read only on the ad layout,
     * where it hides bottomRl.
     */
    private boolean isShowBottomPic = true;

    /**
     * Set in onStop and checked in onResume, so coming back from the background, for example after
     * an ad opened another screen, goes straight to the main screen.
     */
    private boolean mForceGoMain;// 判断是否强制进入主页
    private static final int AD_TIME_OUT = 3000;// 广告超时时间 3s
    private static final int MSG_GO_MAIN = 1;// 消息标示
    /**
     * Set by the ad callbacks once an ad has loaded, failed or been presented. While it is true,
     * the pending MSG_GO_MAIN timeout does nothing.
     */
    private boolean mHasLoaded;// 是否加载过
    private TTAdNative mTTAdNative;


    /**
     * Wraps the inherited getAppConfig. onCreate calls run() directly, so the request starts on
     * the calling thread and is not posted to a handler.
     */
    Runnable getAppConfigTask = new Runnable() {
        @Override
        public void run() {
            getAppConfig();
        }
    };

    /**
     * Seconds left before leaving the screen. It starts at 5 and is decremented once per tick by
     * whichever interval is current; daojishi resets it to 5.
     */
    private long delayTime = 5;
    private Disposable jumpDisposable;
    /**
     * Becomes true once the second SDK's ad is presented. From then on jumpAfterTime's fallback
     * stops navigating, and the visible countdown in daojishi decides when to leave.
     */
    private boolean isDaojishiTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "qdym", "启动页面");
        // Starts the config request before the config field is read below.
        getAppConfigTask.run();
        //初始化 检测配置数据
        configBean = MyApp.getInstance().getConfigBean();
        // Falls back to the JSON cached in MMKV. If both sources are missing, configBean stays
        // null, codeId stays empty and the plain splash path runs.
        if (configBean == null) {
            //本地数据
            configString = MmkvTools.getInstance().getString("myConfig", null);
            if (configString != null) {
                Gson gson = new Gson();
                configBean = gson.fromJson(configString, ConfigBean.class);
            }
        }

        // Used only as a switch: a non-empty value selects the ad layout. The code actually
        // requested comes from json1 in loadComplexAd. For example, db_status "1" and p1 "1" copy
        // the first ad entry's code here.
        String codeId = "";
        if (configBean != null && configBean.getChannel() != null && configBean.getChannel().getDb_status() != null) {
            if (configBean.getChannel().getDb_status().equals("1") && configBean.getChannel().getP1().equals("1")) {
                codeId = configBean.getAd().get(0).getCode();
            }
            if (!configBean.getAd().get(0).getAppend1().equals("1"))
                isShowBottomPic = false;
        }

        // getInt returns 0 when firstRedBag was never stored. In that case ads are skipped,
        // MainActivity opens after 1000 ms, and the return leaves the activity with no layout set.
        if (MmkvTools.getInstance().getInt("firstRedBag", 0) == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            }, 1000);
            return;
        }

        // Ad path: the layout holds the ad container and the countdown/skip text.
        if (codeId.length() > 0) {
            setContentView(R.layout.activity_splash_csj);
            //隐藏底部图片
            if (!isShowBottomPic) {
                findViewById(R.id.bottomRl).setVisibility(View.GONE);
            }
            adDaojishiTv = findViewById(R.id.adDaojishiTv);
            // Tapping the countdown text records a skip event and leaves at once, without waiting
            // for the ad.
            adDaojishiTv.setOnClickListener(view -> {
                MobclickAgent.onEvent(getBaseContext(), "ad-kptg", "开屏-跳过");
                goToMainActivity();
            });
            mSplashContainer = findViewById(R.id.splash_container);

            //创建TTAdNative对象,用于调用广告请求接口
            mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

            //设置超时
            mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
            // The MSG_GO_MAIN message sent just before this guarantees an exit after 3000 ms if no
            // ad callback has set mHasLoaded by then.
            loadComplexAd();
        } else {
            // Plain path: a full-screen splash under a transparent status bar, then an exit after
            // one second.
            setContentView(R.layout.activity_splash);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //设置状态栏为完全透明
                Window window = getWindow();
                View decorView = window.getDecorView();
                // Replaces the top system inset with 0 and keeps left, right and bottom, so
                // content draws behind the status bar.
                decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                        return defaultInsets.replaceSystemWindowInsets(
                                defaultInsets.getSystemWindowInsetLeft(),
                                0,
                                defaultInsets.getSystemWindowInsetRight(),
                                defaultInsets.getSystemWindowInsetBottom());
                    }
                });
                // Asks for insets to be applied again so the listener takes effect on the current
                // layout.
                ViewCompat.requestApplyInsets(decorView);
                window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
            }

            //然后延时进入下阶页面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SplashActivity.this.finish();
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }, 1000);
        }
    }


    /**
     * 加载有关的广告
     */
    private void loadComplexAd() {
        // Tries to fetch the config again if it is still missing. Without json1, nothing is
        // requested and only the timeout message leaves the screen.
        if (configBean == null) getAppConfig();
        if (configBean != null && configBean.getAd() != null && configBean.getAd().get(0) != null && configBean.getAd().get(0).getJson1() != null) {
            String adCodeStr = configBean.getAd().get(0).getJson1();
            // json1 is a comma-separated list. getAdCode reduces it to a pair, where [0] selects
            // the SDK and [1] is the ad code passed on. A key other than "1-0" or "2-0" loads no
            // ad.
            String[] adCodes = adCodeStr.split(",");
            String[] adCode = getAdCode(adCodes);
            if (adCode[0].equals("1-0")) {
                loadSplashAd(adCode[1]);
            } else if (adCode[0].equals("2-0")) {
                loadGdtAd(adCode[1]);
            }
        }
    }


    /**
     * 从后台返回时直接进入主页
     */
    @Override
    public void onResume() {
        MobclickAgent.onResume(this);
        // Clears the pending timeout so that MainActivity is not started a second time by
        // handleMsg.
        if (mForceGoMain) {
            mHandler.removeCallbacksAndMessages(null);
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, including one caused by an ad opening another screen, makes the next onResume
        // leave the splash.
        mForceGoMain = true;
    }


    /**
     * 加载广告
     */
    private void loadSplashAd(String codeId) {
        //获取SplashAd实例
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        // AD_TIME_OUT is also given to the SDK as its load timeout. onError and onTimeout set
        // mHasLoaded first, so the handler's timeout is ignored, and then leave.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, s);
                mHasLoaded = true;
                goToMainActivity();
            }

            @Override
            public void onTimeout() {
                mHasLoaded = true;
                goToMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                mHasLoaded = true;
                // Once an ad is delivered, the handler timeout is removed and the ad's own
                // callbacks decide when to leave.
                mHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad view replaces anything already in the container. Without a view there is
                // nothing to show, so the screen leaves at once.
                if (view != null) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    goToMainActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                        MobclickAgent.onEvent(getBaseContext(), "ad-kpdj", "开屏-点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        MobclickAgent.onEvent(getBaseContext(), "ad-kpbg", "开屏-曝光");
                    }

                    // Both the user skipping and the ad's display time ending lead to the main
                    // screen.
                    @Override
                    public void onAdSkip() {
                        MobclickAgent.onEvent(getBaseContext(), "ad-kptg", "开屏-跳过");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goToMainActivity();
                    }
                });
                // Only download-type ads get this listener. None of its callbacks navigates or
                // changes the activity.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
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
            }
        }, AD_TIME_OUT);
    }

    //跳转到主页面
    private void goToMainActivity() {
        // Shared exit for every path. finish() removes the splash from the back stack, so Back
        // from MainActivity does not return here.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void showToast(String msg) {
        TToast.show(SplashActivity.this, msg);
    }


    @Override
    public void handleMsg(Message msg) {
        // Only MSG_GO_MAIN is handled. It navigates only when no ad callback has set mHasLoaded
        // within AD_TIME_OUT.
        switch (msg.what) {
            case MSG_GO_MAIN:
                if (!mHasLoaded) {
                    goToMainActivity();
                }
                break;
        }
    }

    private void loadGdtAd(String codeId) {
        // Arms its own 3-second timeout. adDaojishiTv is handed to the SDK as the skip view, and
        // the final 0 is the fetch delay.
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
        this.splashAD = new SplashAD(mActivity, adDaojishiTv, "YOUR_GDT_APP_ID", codeId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                goToMainActivity();
            }

            @Override
            public void onNoAD(AdError error) {
                goToMainActivity();
            }

            @Override
            public void onADPresent() {
                // Presentation marks the ad as loaded, so the handler timeout is ignored, and
                // switches from the hidden fallback counter to the visible 5-second countdown.
                mHasLoaded = true;
                MobclickAgent.onEvent(mActivity, "ad-kpbg", "开屏-曝光");
                daojishi();
            }

            @Override
            public void onADClicked() {
                MobclickAgent.onEvent(mActivity, "ad-kpdj", "开屏-点击");
            }

            @Override
            public void onADTick(long l) {
                Log.i(TAG, "onADTick");
            }

            @Override
            public void onADExposure() {
                Log.i(TAG, "onADExposure");
            }
        }, 0);
        // Fetching and showing happen in one call into the container. jumpAfterTime then starts a
        // fallback exit that runs whether or not the ad appears.
        splashAD.fetchAndShowIn(mSplashContainer);
        jumpAfterTime();
    }

    /**
     * Shows a 5-second skip countdown on adDaojishiTv. For example, it shows "5s", then after
     * ticks at 1, 2, 3 and 4 seconds "4s" to "1s"; the fifth tick brings delayTime to 0 and
     * leaves.
     */
    private void daojishi() {
        //开始5s倒计时
        isDaojishiTime = true;
        // jumpDisposable is shared with jumpAfterTime. Disposing it here stops the fallback
        // interval before the countdown replaces it.
        if (jumpDisposable != null) {
            jumpDisposable.dispose();
        }
        delayTime = 5;
        adDaojishiTv.setVisibility(View.VISIBLE);
        adDaojishiTv.setText(delayTime + "s | 跳过");
        jumpDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aLong -> {
                            delayTime--;
                            if (delayTime > 0) {
                                adDaojishiTv.setText(delayTime + "s | 跳过");
                            } else {
                                //直接进入
                                goToMainActivity();
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();

                            //直接进入
                            goToMainActivity();
                        });

    }

    //延时后执行跳转
    private void jumpAfterTime() {
        // Fallback exit: starting from delayTime 5, the fifth tick (about 5 seconds) leaves,
        // unless onADPresent has set isDaojishiTime. An error also leaves, under the same
        // condition.
        jumpDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aLong -> {
                            delayTime--;
                            if (delayTime <= 0 && !isDaojishiTime) {
                                goToMainActivity();
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            if (!isDaojishiTime)
                                goToMainActivity();
                        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whichever interval is current, so that no tick calls goToMainActivity after the
        // activity is destroyed.
        if (jumpDisposable != null) {
            jumpDisposable.dispose();
        }
        try {
            // Detaches the ad view from the container. Any exception is only printed, so
            // destruction still completes.
            if (mSplashContainer != null) {
                mSplashContainer.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
