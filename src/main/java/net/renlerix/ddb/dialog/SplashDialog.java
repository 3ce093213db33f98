/*
 * Shows a full-screen splash ad popup with a hard time limit. onCreate starts the ad request and a
 * fallback timer together, and the ad's view goes into the container when it loads. The popup is
 * dismissed when the ad errors, times out, is skipped or runs out its time, or when the fallback
 * timer reaches zero. Each interval subscription is added to one CompositeDisposable, which
 * onDismiss disposes so the timers stop once the popup closes.
 */
package net.renlerix.ddb.dialog;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lxj.xpopup.impl.FullScreenPopupView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.activity.BaseActivity;
import net.renlerix.ddb.config.TTAdManagerHolder;

public class SplashDialog extends FullScreenPopupView {
    public static final String TAG = "开屏广告弹窗";



    /**
     * False hides the bottom area. It defaults to shown when the config can't be read.
     */
    private boolean isShowBottomPic = true;
    private FrameLayout splash_container;

    private TextView adDaojishiTv;
    private Disposable jumpDisposable;
    /**
     * Seconds remaining, shared by the fallback timer and the visible countdown.
     */
    private long delayTime = 5;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Once the visible countdown starts, the fallback timer no longer dismisses the popup, so only
     * the countdown decides when it closes.
     */
    private boolean isDaojishiTime = false;

    private BaseActivity activity;
    private String adId;

    public SplashDialog(BaseActivity activity,String adId) {
        super(activity);
        this.activity = activity;
        this.adId = adId;

        try {
            // The bottom picture is kept only when the first ad entry's append1 is "1". A null
            // config or missing entry throws, is caught, and leaves the picture shown.
            if(!activity.configBean.getAd().get(0).getAppend1().equals("1")){
                isShowBottomPic = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.activity_splash_csj;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        splash_container = findViewById(R.id.splash_container);
        adDaojishiTv = findViewById(R.id.adDaojishiTv);
        if(!isShowBottomPic) findViewById(R.id.bottomRl).setVisibility(View.GONE);
        // Tapping the skip label closes the popup at any time.
        adDaojishiTv.setOnClickListener(view -> {
            dismiss();
        });
        mCompositeDisposable = new CompositeDisposable();
        fetchCsj(this.adId);
        jumpAfterTime();
    }

    /**
     * Restarts delayTime at 5 and shows a visible skip countdown. The previous subscription is
     * disposed first so two timers don't both decrement delayTime.
     */
    private void daojishi() {
        isDaojishiTime = true;
        //判空
        if(jumpDisposable!=null) jumpDisposable.dispose();
        delayTime = 5;
        adDaojishiTv.setVisibility(View.VISIBLE);
        adDaojishiTv.setText(delayTime+"s | 跳过");
        // The first tick comes after one second. The label starts at 5s, ticks 1 to 4 show 4 down
        // to 1, and tick 5 dismisses the popup.
        jumpDisposable = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {

            delayTime -= 1;
            if(delayTime > 0){
                adDaojishiTv.setText(delayTime+"s | 跳过");
            }else{
                dismiss();
            }
        }, throwable -> {
            throwable.printStackTrace();
            dismiss();
        });
        mCompositeDisposable.add(jumpDisposable);


    }

    /**
     * Fallback close. Starting from a delayTime of 5, ticks at 1 to 5 s bring it to 0, so the
     * popup closes about five seconds in even if the ad never loads, unless the visible countdown
     * has started.
     */
    private void jumpAfterTime() {
        jumpDisposable = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            delayTime -= 1;
            if (delayTime > 0) {
            } else if (!isDaojishiTime) {
                dismiss();
            }
        }, throwable -> {
            throwable.printStackTrace();
            if (!isDaojishiTime) dismiss();
        });
        mCompositeDisposable.add(jumpDisposable);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Stops every timer added to the composite, so no tick calls dismiss or updates views
        // after the popup closes.
        mCompositeDisposable.dispose();
    }


    private void fetchCsj(String codeId) {

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920) //	进行开屏广告图片拉取时的参数
                .build();

        //创建开屏广告请求回调
        TTAdNative.SplashAdListener splashListener = new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, message);
                dismiss();
            }

            @Override
            public void onTimeout() {
                dismiss();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                // With a null ad nothing is shown, and the fallback timer closes the popup.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View splashView = ad.getSplashView();
                // Emptied first so the splash view is the container's only child.
                splash_container.removeAllViews();
                //把SplashView 添加到ViewGroup中
                splash_container.addView(splashView);

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {

                        Log.d(TAG, "onAdShow");

                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        // Skipping the ad, like the ad running its full time below, closes the
                        // popup.
                        dismiss();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        dismiss();
                    }
                });


            }


        };

        // 5000 ms is the load timeout passed to the SDK. Exceeding it calls onTimeout, which
        // dismisses the popup.
        TTAdManagerHolder.get().createAdNative(activity).loadSplashAd(adSlot, splashListener, 5000);
    }

    private void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(MyApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
        }
    }



}
