/*
 * Shows a reward popup after the user earns gold. It reads the amount, reward type and ids from
 * the launching intent. For two reward types it credits the gold into the per-user SQLite "gold"
 * table. A countdown delays the close control, and an optional button hands the same reward values
 * on to GoldVideoActivity. It also loads one ad into express_container, with the renderer chosen
 * from a config-derived code pair. The database handle, countdown timer and template ad are fields
 * that onDestroy releases.
 */
package net.renlerix.ddb.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import net.renlerix.ddb.bean.ConfigBean;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.MySQLiteOpenHelper;
import net.renlerix.ddb.utils.ads.AdBigCallBack;
import net.renlerix.ddb.utils.ads.GdtAdFeed;

/**
 * The back key is swallowed, so the screen can only be left through the close control (after the
 * countdown) or the doubling button; both call finish().
 */
public class GoldRewardActivity1 extends BaseActivity {

  private static final String TAG = "devuser GRA1";
  private RelativeLayout reward_iv1;
  private ImageView iv_reward_gif;
  /**
   * Gold amount from the "gold" extra (0 when absent); it is shown in the headline, written to the
   * database and forwarded to the video screen.
   */
  private Integer gold;
  private TextView tv_reward;
  private TextView tv_rewardDouble;
  private TextView tv_rewardDouble_msg;
  private LinearLayout centerLl;
  private Button rewardCloseBtn;
  private boolean canClose = false;
  private Integer uid;
  private Integer goldType;
  private MySQLiteOpenHelper dbHelper;
  private SQLiteDatabase sqLiteDatabase;
  private String rewardType;
  private Integer steps;
  private int signDays = 0;
  private boolean zzFbcg;
  private Integer multiple_gold; //翻倍奖励金币数
  private TextView iv_close;
  MyApp app;
  private int screenWidth;
  private boolean apv_for_reward1;
  private int loadAdTimes = 0;
  private TextView tv_time;
  private boolean isClickedVideo = false;
  /**
   * Id of an existing row in the "gold" table that saveRandReward marks as claimed; it is used
   * directly as the query argument.
   */
  private String rewardId;
  private long startTime = 0;
  private FrameLayout mExpressContainer;
  //广告
  private GdtAdFeed gdtAdFeed;
  /**
   * Kept in a field only so onDestroy can destroy the loaded template ad.
   */
  private TTNativeExpressAd mTTAd;
  private TTAdNative mTTAdNative;
  private Context mContext;
  private RelativeLayout reward_top_rl;
  private TTFeedAd mTTFeedAd;
  private String[] adCode;
  private RelativeLayout rl_reward_close;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reward);
    app = MyApp.getInstance();
    goldType = 0;
    // Numeric extras default to 0. rewardType can be null here and is normalized to "" further
    // down, before anything compares it.
    gold = getIntent().getIntExtra("gold", 0);
    multiple_gold = getIntent().getIntExtra("multiple_gold", 0);
    uid = getIntent().getIntExtra("uid", 0);
    steps = getIntent().getIntExtra("steps", 0);
    rewardType = getIntent().getStringExtra("rewardType");

    rewardId = getIntent().getStringExtra("rewardId");
    tv_reward = findViewById(R.id.tv_reward);

    centerLl = findViewById(R.id.centerLl);

    //记录金币
    if (uid > 0) {
      dbHelper = new MySQLiteOpenHelper(GoldRewardActivity1.this, "db_" + uid);
      sqLiteDatabase = dbHelper.getWritableDatabase();//创建数据库
    }

    tv_rewardDouble = findViewById(R.id.tv_rewardDouble);
    tv_rewardDouble_msg = findViewById(R.id.tv_rewardDouble_msg);
    iv_close = findViewById(R.id.tv_close);
    reward_top_rl = findViewById(R.id.reward_top_rl);
    rl_reward_close = findViewById(R.id.rl_reward_close);
    // Moves the close row down by popDistance1 from the config, used as a pixel top margin. A
    // missing nested config object or a non-numeric value is caught and printed, and the layout's
    // own margin stays.
    try {
      if (app != null && app.getConfigBean() != null){
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)rl_reward_close.getLayoutParams();
        param.setMargins(0,Integer.parseInt(app.getConfigBean().getOther().getPopDistance1()),0,0);

      }
    }catch (Exception e){
      e.printStackTrace();
    }
    iv_reward_gif = findViewById(R.id.iv_reward_gif);
    Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
    iv_reward_gif.startAnimation(operatingAnim);
    tv_time = findViewById(R.id.tv_time);
    // The timer field is built when the activity is constructed, so it already exists here.
    // Starting it now begins the roughly four-second wait before closing is allowed.
    timer.start();
    // Later code calls rewardType.equals(...) in click and ad callbacks without null checks, so
    // this replacement must stay before any of them can run.
    if (rewardType == null) {
      rewardType = "";
    }
    MobclickAgent.onEvent(GoldRewardActivity1.this,"zz-tccs","走走-弹窗曝光");

    // Only these two reward types write to the database; every other type only displays the popup.
    if (rewardType.equals("saveBackStepsReward")) {
      saveBackStepsReward();
    } else if (rewardType.equals("saveRandReward")) {
      Log.i(TAG, "onCreate: saveRandReward" );
      saveRandReward();
    }

    mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
    mContext = getApplicationContext();
    mExpressContainer = findViewById(R.id.express_container);
    // Screen size is converted from pixels to dp; for example, 1080 px at density 3 gives 360 dp.
    // loadTemplateAd reads screenWidth, so this must run before initView.
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dm);
    int w = dm.widthPixels;
    int h = dm.heightPixels;
    final float density = dm.density;
    screenWidth = (int) (w / density);  //屏幕宽度
    screenHeight = (int) (h / density);  //屏幕高度
    initView();
    initClickEvent();

  }

  private void initView() {
    Log.i(TAG, "进入initView: ");
    //取本地配置
    if (configBean ==null) getAppConfig();

    // The amount is wrapped in an orange font tag; for example, gold 50 renders the text with
    // "50金币" colored.
    String str = "恭喜获得<font color='#ff9c00'>" + gold + "金币</font>";
    tv_reward.setText(Html.fromHtml(str));
    // The doubling button only appears when config ad entry 4 has a non-empty code and
    // multiple_gold > 0. Gold 1–99 shows the "double" labels, and gold of 100 or more shows the
    // "extra reward" labels. With gold ≤ 0, both views are still made visible but keep their
    // layout text.
    if (app.getConfigBean() != null && app.getConfigBean().getAd() != null
        && app.getConfigBean().getAd().get(4) != null
        && app.getConfigBean().getAd().get(4).getCode() != null
        && app.getConfigBean().getAd().get(4).getCode().length() > 0) {
      if (multiple_gold > 0) {
        if (gold > 0 && gold < 100) {
          tv_rewardDouble.setText("奖励翻倍");

          tv_rewardDouble_msg.setText("最高6倍");

        } else if (gold > 99 && multiple_gold > 0) {
          tv_rewardDouble.setText("额外奖励");

          tv_rewardDouble_msg.setText("最高800金币");

        }
        tv_rewardDouble.setVisibility(View.VISIBLE);
        tv_rewardDouble_msg.setVisibility(View.VISIBLE);

      }
    }

    loadComplexAd();
  }

  private void initClickEvent() {
    tv_rewardDouble.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Analytics for the button click are only sent for the two self-credited reward types; the
        // navigation below happens for every type.
        if (rewardType.equals("saveRandReward")||rewardType.equals("saveBackStepsReward")){
          MobclickAgent.onEvent(getBaseContext(),"zz-fbdj","走走-弹窗-翻倍按钮点击");
          Log.i(TAG, "onClick: 走走-弹窗-翻倍按钮点击");
        }

        // The video screen receives the same reward values with steps forced to 0. finish() closes
        // this popup, so the user does not come back to it.
        Intent intent = new Intent();
        intent.putExtra("rewardType", rewardType);
        intent.putExtra("uid", uid);
        intent.putExtra("gold", gold);
        intent.putExtra("multiple_gold", multiple_gold);
        intent.putExtra("steps", 0);
        intent.setClass(getBaseContext(), GoldVideoActivity.class);
        startActivity(intent);
        finish();
      }
    });
  }

  /**
   * Reads json1 of config ad entry 8, splits it on commas, and passes it through getAdCode. Index
   * 0 selects the renderer ("1-1" self-rendered feed, "1-2" express template, "2-2" GdtAdFeed) and
   * index 1 is the slot code. Any other selector loads no ad.
   */
  private void loadComplexAd() {
    if (configBean ==null) getAppConfig();
    if (configBean !=null && configBean.getAd() !=null) {
      String[] adCode = getAdCode(app.getConfigBean().getAd().get(8).getJson1().split(","));
      Log.i(TAG, "loadComplexAd: adcode0=" + adCode[0]);
      Log.i(TAG, "loadComplexAd: adcode1=" + adCode[1]);
      if (adCode[0].equals("1-1")){
        loadSelfRender(adCode[1]);

      }else if (adCode[0].equals("1-2")){
        loadTemplateAd(adCode[1]);
      }else if (adCode[0].equals("2-2")){
        loadGdtAd(adCode[1]);
      }
    }
  }

  @Override public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  /**
   * Cancelling the timer keeps onTick/onFinish from touching views after destruction. Closing the
   * helper also releases the writable database opened in onCreate.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (timer != null) {
      timer.cancel();
    }
    if (null != mTTAd) {
      mTTAd.destroy();
    }
    if (dbHelper != null) {
      dbHelper.close();
    }
  }

  /**
   * Left empty on purpose in effect: back presses do nothing, so the countdown and close control
   * cannot be bypassed this way.
   */
  @Override public void onBackPressed() {

  }

  /**
   * 加载自渲染模板广告
   */
  private void loadSelfRender(String code) {
    Log.i(TAG, "loadSelfRender: ");
    // Clears any earlier ad view so at most one ad occupies the container.
    mExpressContainer.removeAllViews();
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(code)
        .setSupportDeepLink(true)
        .setImageAcceptedSize(640, 320)
        .setAdCount(1)
        .build();

    mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
      @Override public void onError(int i, String s) {
        Log.i(TAG, "onError: " + i + ", " + s);
        mExpressContainer.removeAllViews();
      }

      @Override public void onFeedAdLoad(List<TTFeedAd> list) {
        mExpressContainer.removeAllViews();
        // An empty or null result leaves the container empty and binds nothing.
        if (list == null || list.size() == 0) {
          return;
        }
        TTFeedAd feedAd = list.get(0);
        String imageUrl = null;
        // Takes the URL of the first image only if it reports itself valid; otherwise imageUrl
        // stays null.
        if (feedAd != null && feedAd.getImageList() != null && feedAd.getImageList().size() > 0) {
          TTImage image = feedAd.getImageList().get(0);
          if (image != null && image.isValid()) {
            imageUrl = image.getImageUrl();
          }
        }

        // The layout is added before the image arrives; the image height is set later in the Glide
        // callback.
        View convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_ad_big1, null);
        mExpressContainer.addView(convertView);

        final LinearLayout adRootView = convertView.findViewById(R.id.adRootView);
        TextView titleTv = convertView.findViewById(R.id.titleTv);
        TextView descTv = convertView.findViewById(R.id.descTv);
        final ImageView adIv = convertView.findViewById(R.id.adIv);

        String title = feedAd.getTitle();
        String desc = feedAd.getDescription();
        // The longer of the two strings goes into the title view. For example, a 4-char title with
        // a 12-char description shows the description as the title.
        if (title.length() > desc.length()) {
          titleTv.setText(title);
          descTv.setText(desc);
        } else {
          titleTv.setText(desc);
          descTv.setText(title);
        }

        Glide.with(mActivity)
            .load(imageUrl)
            .into(new SimpleTarget<GlideDrawable>() {
              @Override public void onResourceReady(final GlideDrawable resource,
                  GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (resource == null) {
                  return;
                }
                Log.i("------", "width=" + resource.getIntrinsicWidth() + ", height=" + resource.getIntrinsicHeight());
                // Scales height to keep the image aspect at a width of the screen minus 40 dp. For
                // example, a 1080 px screen at density 3 gives 1080 − 120 = 960, so a 640×320
                // image gets h = 960 × 320 / 640 = 480.
                int w = MyApp.getScreenWidth(mActivity) - MyApp.dip2px(mActivity, 40);
                int h = w * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                adIv.getLayoutParams().height = h;
                adIv.setImageDrawable(resource);
              }
            });

        // Binding happens at once and does not wait for the image to load.
        selfAdBindData(adRootView, feedAd);
      }
    });
  }

  /**
   * The whole ad root serves as both the click view and the creative view. The callbacks only log
   * analytics keyed by rewardType. A plain click sends nothing for other types, while a creative
   * click sends the generic popup event.
   */
  private void selfAdBindData(LinearLayout adRootView, TTFeedAd mTTFeedAd) {

    List<View> clickViewList = new ArrayList<>();
    clickViewList.add(adRootView);
    List<View> creativeViewList = new ArrayList<>();
    creativeViewList.add(adRootView);
    mTTFeedAd.registerViewForInteraction(adRootView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
      @Override
      public void onAdClicked(View view, TTNativeAd ad) {
        if (rewardType.equals("sign")){
          MobclickAgent.onEvent(getBaseContext(),"ad-qddj","赚赚-签到弹窗-广告点击");
          Log.i(TAG, "onAdClicked: 赚赚-签到弹窗-广告点击");
        }else if (rewardType.equals("signGiftAdVideo")){
          MobclickAgent.onEvent(getBaseContext(),"ad-qdfbdj","赚赚-签到翻倍完成-广告点击");
          Log.i(TAG, "onAdClicked: 赚赚-签到翻倍完成-广告点击");

        }else if (rewardType.equals("taskAdVideo")){
          MobclickAgent.onEvent(getBaseContext(),"ad-sprwdj","赚赚-任务-视频任务完成弹窗-广告点击");
          Log.i(TAG, "onAdClicked: 赚赚-任务-视频任务完成弹窗-广告点击");

        }
      }

      @Override
      public void onAdCreativeClick(View view, TTNativeAd ad) {
        if (rewardType.equals("sign")){
          MobclickAgent.onEvent(getBaseContext(),"ad-qddj","赚赚-签到弹窗-广告点击");
          Log.i(TAG, "onAdClicked: 赚赚-签到弹窗-广告点击");
        }else if (rewardType.equals("signGiftAdVideo")){
          MobclickAgent.onEvent(getBaseContext(),"ad-qdfbdj","赚赚-签到翻倍完成-广告点击");
          Log.i(TAG, "onAdClicked: 赚赚-签到翻倍完成-广告点击");

        }else if (rewardType.equals("taskAdVideo")){
          MobclickAgent.onEvent(getBaseContext(),"ad-sprwdj","赚赚-任务-视频任务完成弹窗-广告点击");
          Log.i(TAG, "onAdClicked: 赚赚-任务-视频任务完成弹窗-广告点击");

        }else {
          MobclickAgent.onEvent(getBaseContext(), "ad-tcdj", " 普通弹窗创意区域点击");
        }
      }

      @Override
      public void onAdShow(TTNativeAd ad) {
        if (rewardType.equals("sign")){
          MobclickAgent.onEvent(getBaseContext(),"ad-qdbg","赚赚-签到弹窗-广告曝光");
          Log.i(TAG, "onAdShow: 赚赚-签到弹窗-广告曝光");
        }else if (rewardType.equals("signGiftAdVideo")){
          MobclickAgent.onEvent(getBaseContext(),"ad-qdfbbg","赚赚-签到翻倍完成-广告曝光");
          Log.i(TAG, "onAdShow: 赚赚-签到翻倍完成-广告曝光");

        }else if (rewardType.equals("taskAdVideo")){
          MobclickAgent.onEvent(getBaseContext(),"ad-sprwbg","赚赚-任务-视频任务完成弹窗-广告曝光");
          Log.i(TAG, "onAdShow: 赚赚-任务-视频任务完成弹窗-广告曝光");

        }else {
          Log.i(TAG, "onAdShow: 普通弹窗曝光");

        }

      }
    });

  }

  /**
   * 广点通大图广告
   */

  private void loadGdtAd(String code) {

    // GdtAdFeed renders into the shared container. The ad is shown as soon as it loads; every
    // other callback does nothing.
    mExpressContainer.removeAllViews();

    gdtAdFeed = new GdtAdFeed(this, code, mExpressContainer);
    gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
      @Override
      public void onADLoad() {
        gdtAdFeed.showAd();
      }

      @Override
      public void onADShow() {

      }

      @Override
      public void onError() {

      }

      @Override
      public void onADClick() {

      }

      @Override
      public void onADClose() {

      }

      @Override
      public void onNoAD() {

      }
    });
  }

  /**
   * 加载穿山甲模板广告
   */
  private void loadTemplateAd(String code) {
    mExpressContainer.removeAllViews();
    // Width math in dp: screenWidth 360 gives 360 − 40 = 320, then 320 − 6 = 314 as the requested
    // view width.
    float expressViewWidth = screenWidth - 20 * 2;
    float expressViewHeight = expressViewWidth * 3 / 4;
    expressViewWidth = expressViewWidth - 6;
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(code)
        .setSupportDeepLink(true)
        .setAdCount(1)
        .setExpressViewAcceptedSize(expressViewWidth, 0)
        .setImageAcceptedSize(640, 320)
        .build();

    mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int i, String s) {
        Log.i(TAG, "onError: load error : " + i + ", " + s);
        mExpressContainer.removeAllViews();
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        if (list == null || list.size() == 0) {
          return;
        }
        // The listener is attached before render() so that the render-success callback, which
        // inserts the view, is caught. startTime records when rendering began.
        mTTAd = list.get(0);
        templateAdBindListener(mTTAd);
        startTime = System.currentTimeMillis();
        mTTAd.render();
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
        if (rewardType.equals("sign")){
          MobclickAgent.onEvent(getBaseContext(),"ad-qdbg","赚赚-签到弹窗-广告曝光");
          Log.i(TAG, "onAdShow: 赚赚-签到弹窗-广告曝光");
        }else if (rewardType.equals("signGiftAdVideo")){
          MobclickAgent.onEvent(getBaseContext(),"ad-qdfbbg","赚赚-签到翻倍完成-广告曝光");
          Log.i(TAG, "onAdShow: 赚赚-签到翻倍完成-广告曝光");

        }else if (rewardType.equals("taskAdVideo")){
          MobclickAgent.onEvent(getBaseContext(),"ad-sprwbg","赚赚-任务-视频任务完成弹窗-广告曝光");
          Log.i(TAG, "onAdShow: 赚赚-任务-视频任务完成弹窗-广告曝光");

        }else {
          Log.i(TAG, "onAdShow: 普通弹窗曝光");

        }


      }

      @Override
      public void onRenderSuccess(View view, float width, float height) {
        // Only a successful render puts the ad on screen, replacing whatever the container held.
        mExpressContainer.removeAllViews();
        mExpressContainer.addView(view);
      }

      @Override
      public void onRenderFail(View view, String msg, int code) {

      }
    });
    // Uses the SDK's default dislike dialog; choosing a reason empties the container.
    bindDislike(ad, false);
    // only download-type ads get a download listener
    if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
      return;
    }
    ad.setDownloadListener(new TTAppDownloadListener() {

      @Override
      public void onIdle() {

      }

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
      public void onDownloadFinished(long totalBytes, String fileName, String appName) {

      }

      @Override
      public void onInstalled(String fileName, String appName) {

      }
    });
  }

  /**
   * 设置广告的不喜欢
   *
   * @param isCustomStyle 是否自定义样式
   */
  private void bindDislike(TTNativeExpressAd ad, boolean isCustomStyle) {
    // The custom-style branch returns early, so the default dislike callback is not also set. With
    // no filter words, no dialog is attached at all.
    if (isCustomStyle) {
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
        mExpressContainer.removeAllViews();
      }

      @Override
      public void onCancel() {

      }
    });
  }

  /**
   * Flips to true on the first progress callback of a download-type template ad and stays true.
   */
  private boolean mHasShowDownloadActive1 = false;

  // 领取随机奖励
  private void saveRandReward() {
    // Credits a pre-existing reward row once. Only a row whose db_status is 0 is flipped to 1, and
    // gold is added only when the update changed a row, so reopening the popup with the same
    // rewardId credits nothing.
    if (uid > 0 && sqLiteDatabase != null) {
      Cursor cursor = sqLiteDatabase.query("gold",
          new String[] { "id", "gold", "db_status" }, "id=?", new String[] { rewardId }, null, null, "id desc",
          "1"
      );
      if (cursor.moveToNext()) {
        if (cursor.getInt(cursor.getColumnIndex("db_status")) == 0) {
          ContentValues cv_up = new ContentValues();
          cv_up.put("db_status", "1");
          if (sqLiteDatabase.update("gold", cv_up, "id=?", new String[] { rewardId }) > 0) {
            updateUserGold(gold);
          }
        }
      }
      cursor.close();
    }
  }

  // 每隔{{steps}}步奖励
  private void saveBackStepsReward() {
    // De-duplicates step rewards per day: if a type-5 row already exists with today's rq and the
    // same gold amount, nothing is written or credited. For example, a second 20-gold popup on the
    // same day is skipped, but a 30-gold one is inserted.
    if (uid > 0 && sqLiteDatabase != null) {
      String where = "gold_type=? and rq=? and gold=?";
      String rq = globalToday;
      Cursor cursor = sqLiteDatabase.query("gold",
          new String[] { "id", "gold", "gold_type", "rq" }, where, new String[] { "5", rq, String.valueOf(gold) }
          , null, null, "id desc", "1"
      );
      if (cursor.moveToNext()) {
        cursor.close();
        return;
      } else {
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("gold", gold);
        cv.put("gold_type", 5);
        cv.put("steps", steps);
        // Records the step count that triggered the reward together with the amount and type 5;
        // updateUserGold then adds the same gold.
        sqLiteDatabase.insert("gold", null, cv);

        updateUserGold(gold);
      }

    }
  }

  /**
   * Runs for 4000 ms with roughly one tick per second.
   */
  CountDownTimer timer = new CountDownTimer(4000, 1000) {
    @Override public void onTick(long millisUntilFinished) {
      // Whole seconds left, truncated (for example, 2990 ms gives 2). A value under 1000 gives 0
      // and is skipped, so the label never shows 0.
      long count = millisUntilFinished / 1000;
      if (count > 0) {
        tv_time.setText(String.valueOf(count));
      }
    }

    // The close control is revealed and given its listener only now, so the popup cannot be closed
    // earlier. Close analytics are sent only for the two self-credited reward types.
    @Override public void onFinish() {
      canClose = true;
      tv_time.setVisibility(View.GONE);
      iv_close.setVisibility(View.VISIBLE);
      iv_close.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (rewardType !=null && (rewardType.equals("saveBackStepsReward")||rewardType.equals("saveRandReward"))){
            MobclickAgent.onEvent(getBaseContext(),"zz-tcgb","走走-弹窗关闭");
          }
          finish();
        }
      });
      timer.cancel();
    }
  };

}
