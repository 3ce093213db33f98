/*
 * Shows a full-screen splash ad popup that closes itself when the ad ends or fails, when the skip
 * view is tapped, or when a timer runs out. onCreate starts the ad load and a fallback one-second
 * timer; when the ad appears, the listener replaces that timer with a visible countdown on the
 * skip view. Both timers share delayTime and sit in one CompositeDisposable that onDismiss
 * disposes. Analytics events record display, exposure, clicks and skips.
 */
package net.renlerix.ddb.dialog.gdt;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import net.renlerix.ddb.R;
import net.renlerix.ddb.activity.BaseActivity;

public class SplashGdtDialog extends FullScreenPopupView {

  public static final String TAG = "devtag splashGdtDialog";
  private BaseActivity activity;


  private FrameLayout splash_container;
  private String adId;
  private SplashAD splashAD;
  private TextView adDaojishiTv;
  /**
   * Tick budget shared by both timers; each one-second tick subtracts one, so 5 means about five
   * seconds.
   */
  private long delayTime = 5;
  private Disposable jumpDisposable;
  /**
   * Set once the ad has appeared, so the fallback timer no longer dismisses.
   */
  private boolean isDaojishiTime = false;
  private CompositeDisposable mCompositeDisposable;

  public SplashGdtDialog(BaseActivity activity, String adId) {
    super(activity);
    Log.i(TAG, "SplashGdtDialog: adId="+adId);
    this.activity = activity;
    this.adId = adId;
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    splash_container = findViewById(R.id.splash_container);
    adDaojishiTv = findViewById(R.id.adDaojishiTv);
    adDaojishiTv.setOnClickListener(v->{
      MobclickAgent.onEvent(activity, "ad-kptg", "开屏-跳过");
      dismiss();
    });
    mCompositeDisposable = new CompositeDisposable();
    loadAd();
    // Fallback cap: if the ad never reports presence or failure, the popup still closes after five
    // ticks.
    jumpAfterTime();

  }

  private void daojishi() {
    isDaojishiTime = true;

    // Stops the fallback timer so it no longer decrements delayTime alongside the countdown.
    if (jumpDisposable!=null){
      jumpDisposable.dispose();
    }

      // Reset because the fallback may already have used ticks, for example leaving 3 after two
      // seconds.
      delayTime = 5;
    adDaojishiTv.setVisibility(View.VISIBLE);
    adDaojishiTv.setText(delayTime +"s | 跳过");

    jumpDisposable = Observable.interval(1, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(aLong -> {
          delayTime--;
          // Trace: the view starts at 5s, ticks show 4, 3, 2 and 1, and the fifth tick reaches 0
          // and dismisses.
          if (delayTime>0){
            adDaojishiTv.setText(delayTime + "s | 跳过");
          }else {
            dismiss();
          }
        },e->{
          e.printStackTrace();
          dismiss();
        });
    mCompositeDisposable.add(jumpDisposable);

  }

  private void jumpAfterTime() {

    jumpDisposable = Observable.interval(1, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(aLong -> {
          delayTime--;
          // The flag keeps this timer from closing the popup while the visible countdown runs.
          if (delayTime<=0 && !isDaojishiTime){
            dismiss();
          }
        },e->{
          e.printStackTrace();
          if (!isDaojishiTime){
            dismiss();
          }
        });
    mCompositeDisposable.add(jumpDisposable);

  }

  @Override
  protected void onDismiss() {
    super.onDismiss();
    // Disposes both timers so no later tick touches views or calls dismiss again.
    mCompositeDisposable.dispose();
  }

  @Override
  protected void onShow() {
    super.onShow();
    MobclickAgent.onEvent(activity, "qdym", "启动页面");
  }

  /**
   * 拉取广告
   */
  private void loadAd() {
    splashAD = new SplashAD(activity, adDaojishiTv, "YOUR_GDT_APP_ID", adId, new SplashADListener() {
      @Override
      public void onADDismissed() {
        Log.i(TAG, "onADDismissed");
        dismiss();
      }

      @Override
      public void onNoAD(AdError e) {
        Log.i(TAG, "onNoAD");
        dismiss();
      }

      @Override
      public void onADPresent() {
        Log.i(TAG, "onADPresent");
        MobclickAgent.onEvent(activity, "ad-kpbg", "开屏-曝光");
        daojishi();
      }

      @Override
      public void onADClicked() {
        Log.i(TAG, "onADClicked");
        MobclickAgent.onEvent(activity, "ad-kpdj", "开屏-点击");
      }

      @Override
      public void onADTick(long l) {
        Log.i(TAG, "onADTick");
      }

      @Override
      public void onADExposure() {
        Log.i(TAG, "onADExposure");
      }
    },0);
    // Needs splash_container, which onCreate looks up before calling loadAd.
    splashAD.fetchAndShowIn(splash_container);
  }

  @Override
  protected int getImplLayoutId() {
    return R.layout.activity_splash_csj;
  }




}
