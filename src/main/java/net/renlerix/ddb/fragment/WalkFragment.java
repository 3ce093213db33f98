/*
 * Runs the walking screen inside MainActivity. It turns hardware step-counter readings into a
 * displayed daily step count, stored in SharedPreferences and in a per-day row of the steps table,
 * and derives distance, time and calorie figures from it. Once a day toInitSteps rebuilds that
 * count from stored readings and the hour, sometimes adding a random amount. The count drives coin
 * rewards: a tiered button backed by gold_type 5 rows, a steps bubble paying one coin per 10 steps
 * as gold_type 1, and three timed random bubbles of gold_types 2 to 4, each claimed through a
 * reward activity. initWalk and initSensor must run, in that order, before the timer, sensor or
 * reward paths, because they bind the views, preferences helper and date formatter those paths
 * use; a single feed ad is loaded alongside, throttled by adShowTime.
 */
package net.renlerix.ddb.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.activity.BaseActivity;
import net.renlerix.ddb.activity.DislikeDialog;
import net.renlerix.ddb.activity.GoldRewardActivity1;
import net.renlerix.ddb.activity.GoldVideoActivity;
import net.renlerix.ddb.activity.InviteActivity;
import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.bean.NTF;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.steps.utils.SharedPreferencesUtils;
import net.renlerix.ddb.steps.view.StepArcView;
import net.renlerix.ddb.utils.BroadListener;
import net.renlerix.ddb.utils.ExchangeGoldDialog;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.MySQLiteOpenHelper;
import net.renlerix.ddb.utils.Network;
import net.renlerix.ddb.utils.Var;
import net.renlerix.ddb.utils.ads.AdBigCallBack;
import net.renlerix.ddb.utils.ads.GdtAdFeed;
import net.renlerix.ddb.wxapi.UserInfoActivity;

/**
 * Registered as the step counter's listener in initSensor and unregistered only in onDestroy, so
 * sensor events keep arriving while the fragment is stopped but not yet destroyed; all views are
 * looked up through the host activity rather than the fragment's own view.
 */
public class WalkFragment extends Fragment implements SensorEventListener {
    private static final String TAG = "xiaoyu WalkFragment";

    /**
     * Set in onAttach; every database, config, screen-size and ad-code call goes through it, so
     * the fragment only works when MainActivity is its host.
     */
    private MainActivity activity;
    private NTF baseNtf;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Arc gauge; every setCurrentCount call here passes 6000 as its full value, which matches the
     * top reward tier.
     */
    private StepArcView cc;
    private TextView tv_reward;

    private ObjectAnimator animatorx;
    private ObjectAnimator animatory;
    private AnimatorSet animatorSet;

    /**
     * Raw cumulative value from the latest step counter event, kept as a float because SensorEvent
     * values are floats; toInitSteps reads it directly.
     */
    float sensorSteps = 0;
    SensorManager  mSensorManager;
    Sensor sensor;
    RelativeLayout dashboard1;
    RelativeLayout dashboard2;
    RelativeLayout dashboard3;
    RelativeLayout dashboard_rl_walk;
    RelativeLayout dashboard_rl_tv_reward;
    RelativeLayout dashboard_graduation;
    LinearLayout ll_walk_share;

    Button rewardBtn;

    TextView rewardTxt1;
    TextView rewardTxt2;
    TextView rewardTxt3;
    TextView rewardTxt4;
    RelativeLayout rewardRL1;
    RelativeLayout rewardRL2;
    RelativeLayout rewardRL3;
    RelativeLayout rewardRL4;

    RelativeLayout rl_walk_we;
    TextView tv_data1;
    TextView tv_data21;
    TextView tv_data22;
    TextView tv_data3;

    /**
     * today and yesterday are yyyyMMdd strings set in initSensor; tmpToday is the date timer's
     * latest reading, which toInitSteps also uses to roll the day forward.
     */
    String today;
    String tmpToday;
    String yesterday;
    /**
     * Reassigned in initSensor to an hour pattern and back; it must end as yyyyMMdd because the
     * date timer formats tmpToday with it and compares the result to today.
     */
    SimpleDateFormat df;

    private Timer mTimer;
    private Timer mTimer1;
    private Timer mTimer234;

    /**
     * Hour of day, 0 to 23, refreshed in toInitSteps and persisted with each step update so the
     * next day's proportional estimate knows when the last reading was taken.
     */
    int hour;

    int savedSteps = 0;
    int currentSteps = 0;//今日页面上显示的步数
    int realSteps = 0;//真实步数
    String savedDate;
    private SharedPreferencesUtils sp;
    int mSteps1 = 0; //上次记录的传感器步数
    int mSteps2 = 0; //当前传感器步数
    /**
     * Fractional accumulator for the sm boost in onSensorChanged: each qualifying event adds 0.2,
     * and one extra displayed step is granted when it reaches 1.
     */
    float adjustSteps = 0;

    /**
     * Tier state written by handlerStepsReward and read by the reward button's click handler; the
     * click clears _canGetStepsReward so the same tier cannot be opened twice before the next
     * refresh.
     */
    int _stepsRewardGold = 10;
    int _backStepsMultipleGold = 0;
    Boolean _canGetStepsReward = false;
    String _rewardText = "满1500步领80金币";
    TextView dashboard_tv_steps;
    String dashboard_tv_steps_txt;
    String _kilometer = "0";
    String _hour = "0";
    String _minute = "0";
    String _calorie = "0";
    /**
     * Boost factor from remote config, 1 by default; only values above 1 change anything, letting
     * the displayed count creep toward sm times the sensor-derived count.
     */
    float sm = 1;
    /**
     * False until toInitSteps has run in this fragment instance, which forces the first sensor
     * event of each instance through the daily initialisation.
     */
    boolean initSteps = false;
    private int uid=0;
    /**
     * True whenever the fragment is not resumed: set at creation, in onPause and in onDestroyView,
     * cleared by onResume; the broadcast listener refreshes rewards only while it is false, so
     * refreshes never run twice for one resume.
     */
    private boolean isFirstResume=true;
    private GdtAdFeed gdtAdFeed;
    private BroadListener broadListener;

    /**
     * Removes the broadcast listener added in onViewCreated so it stops calling the reward
     * methods, which touch views found through the activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFirstResume=true;
        Var.getInstance().removeBroadListener(broadListener);
    }

    /**
     * The sensor listener is dropped here rather than in onStop, so step counting continues while
     * the fragment is merely stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Direct cast: attaching this fragment to any other activity throws ClassCastException.
        activity = (MainActivity) context;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empties the container before inflating; the view is returned unattached (attachToRoot
        // false) so the fragment manager adds it itself.
        container.removeAllViews();
        return inflater.inflate(R.layout.fragment_walk, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // uid 0 means not logged in; most methods re-read uid from MMKV before acting because
        // login can finish in another screen.
        uid = MmkvTools.getInstance().getInt("uid", 0);
        // The instance is kept in a field so onDestroyView can remove exactly this listener.
        Var.getInstance().addBroadListener(broadListener = new BroadListener() {
            @Override
            public void onSuccess(int i) {
                Log.i(TAG, "Var.getInstance onSuccess");
                // While isFirstResume is true the fragment is not resumed and onResume will do the
                // refresh itself.
                if (isFirstResume==false) {
                    getBackSteps();
                    getRandGold1();
                    getRandGold234();
                }
            }

            @Override
            public void onFail(String s) {
                Log.i(TAG, "onFail: msg=" + s);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // initWalk binds the views and creates animatorSet, which the logged-out branch below
        // uses; initSensor sets df, today and sp, which the timer task reads, so both must run
        // before it is scheduled.
        initWalk();
        initSensor();

        // A fresh Timer on each start because onPause and onStop cancel the previous one, and a
        // cancelled Timer cannot schedule again.
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so date checks and view updates are
                // posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tmpToday=df.format(new Date());
                        // today is null only before initSensor has run; when the formatted day
                        // differs from today, the displayed count is reset to zero and the
                        // activity refreshes its own date values.
                        if ( today!=null&&!tmpToday.equals(today)){
                            today=tmpToday;
                            currentSteps = 0;
                            // Both stored counts are zeroed so that a restart on the new day does
                            // not reload the previous day's total.
                            sp.setParam("steps",currentSteps);
                            sp.setParam("realSteps",currentSteps);
                            cc.setCurrentCount(6000, currentSteps);
                            dashboard_tv_steps.setText(String.valueOf(currentSteps));
                            activity.setTodayAndYesterday();
                        }

                    }
                });
            }
        };
        // Runs at once and then every 10 seconds, so a change of day is noticed within about 10
        // seconds.
        mTimer.schedule(task, 0, 10000);
        // mTTAdNative and mExpressContainer must be set before loadComplexAd, which onResume and
        // pull-to-refresh also call.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getContext());
        mExpressContainer = activity.findViewById(R.id.walk_express_container);
        loadComplexAd();
        // Logged-out users see the claim button styled as ready and pulsing; tapping it sends them
        // to UserInfoActivity.
        if (uid == 0) {
            handlerNonLoginGold();
            rewardBtn.setText("领取金币");
            rewardBtn.setBackground(getResources().getDrawable(R.drawable.btn));
            animatorx = ObjectAnimator.ofFloat(rewardBtn, "scaleX", 1.0f, 1.1f, 1.0f);
            animatory = ObjectAnimator.ofFloat(rewardBtn, "scaleY", 1.0f, 1.1f, 1.0f);
            // Uses the AnimatorSet created in initWalk; play(...).with(...) runs the X and Y scale
            // animators together.
            animatorSet.play(animatorx).with(animatory);
            animatorx.setDuration(2000);
            animatorx.setRepeatCount(2000);
            animatory.setDuration(100);
            animatory.setRepeatCount(100);
            animatorSet.setDuration(2000);
            animatorSet.start();
        }
    }

    /**
     * Re-reads uid to pick up a login made while paused, then on the first resume of each cycle
     * refreshes the reward tier, all bubbles and the notification.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (uid<1){
            uid = MmkvTools.getInstance().getInt("uid", 0);

        }
        // onPause sets isFirstResume again, so each return to the fragment runs this refresh once.
        if (isFirstResume){
            isFirstResume=false;
            getBackSteps();
            getRandGold1();
            getRandGold234();
            makeNotify();
        }
        // Called on every resume, but loadComplexAd returns at once unless the previous ad has
        // been shown.
        loadComplexAd();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getContext());
        isFirstResume=true;

        // Stops the date poller; a new one is created in onStart.
        if (mTimer != null) {
            mTimer.cancel();
        }

    }

    /**
     * Reads the boost factor, binds the reward views, sizes the dashboard from the screen width,
     * and wires pull-to-refresh, the claim button, the invite link and the bubble animations.
     */
    private void initWalk() {
        // sm stays 1 while config is missing; a non-numeric Sm string makes Float.parseFloat throw
        // NumberFormatException here.
        if (activity.configBean!=null){
            sm = Float.parseFloat(activity.configBean.getOther().getSm());
        }
        // When the app has no cached NTF the activity is asked to fetch it; baseNtf itself stays
        // null for this call.
        baseNtf = MyApp.getInstance().getNtf();
        if (baseNtf == null) {
            activity.getBaseNtf();
        }
        // Looked up through the activity, so these ids must be present in the activity's current
        // hierarchy, which holds once this fragment's view is attached.
        rewardTxt1 = getActivity().findViewById(R.id.rewardTxt1);
        rewardTxt2 = getActivity().findViewById(R.id.rewardTxt2);
        rewardTxt3 = getActivity().findViewById(R.id.rewardTxt3);
        rewardTxt4 = getActivity().findViewById(R.id.rewardTxt4);
        rewardRL1 = getActivity().findViewById(R.id.rewardRL1);
        rewardRL2 = getActivity().findViewById(R.id.rewardRL2);
        rewardRL3 = getActivity().findViewById(R.id.rewardRL3);
        rewardRL4 = getActivity().findViewById(R.id.rewardRL4);

        rl_walk_we = getActivity().findViewById(R.id.rl_walk_we);
        tv_data1 = getActivity().findViewById(R.id.tv_data1);
        tv_data21 = getActivity().findViewById(R.id.tv_data21);
        tv_data22 = getActivity().findViewById(R.id.tv_data22);
        tv_data3 = getActivity().findViewById(R.id.tv_data3);

        swipeRefreshLayout = getActivity().findViewById(R.id.walkSwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        // Pull-to-refresh recomputes the tier and every bubble and requests an ad; the spinner is
        // stopped after 5 seconds, or sooner when a template ad renders.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "onRefresh: getRandGold1");
                getBackSteps();
                getRandGold1();
                getRandGold234();
                MobclickAgent.onEvent(activity, "zz-xl", "走走-下拉");
                // Only the ad request is guarded, so an exception there still lets the spinner
                // timeout be posted below.
                try {
                    loadComplexAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000 * 5);
            }
        });

        rewardBtn = getActivity().findViewById(R.id.rewardBtn);
        rewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getContext(), "zz-lqjb", "走走-领取金币");
                uid = MmkvTools.getInstance().getInt("uid", 0);
                // Logged-in users need network and an open tier to proceed; logged-out users are
                // sent to UserInfoActivity instead.
                if (uid > 0) {
                    if (!Network.isNetWorkAvailable(getContext())) {
                        BaseActivity.showToastLong(getContext(), "请检查网络连接");
                        return;
                    }

                    // _canGetStepsReward is cleared right after launching, so a second tap before
                    // getBackSteps runs again does nothing.
                    if (_canGetStepsReward == true && _stepsRewardGold > 0) {
                        Intent intent = new Intent();
                        // The extras carry the tier gold, its multiple, uid and the current step
                        // count to GoldRewardActivity1.
                        intent.putExtra("rewardType", "saveBackStepsReward");
                        intent.putExtra("gold", _stepsRewardGold);
                        intent.putExtra("multiple_gold", _backStepsMultipleGold);
                        intent.putExtra("uid", uid);
                        intent.putExtra("steps", currentSteps);
                        intent.setClass(getContext(), GoldRewardActivity1.class);
                        startActivity(intent);
                        _canGetStepsReward = false;
                    }
                } else {
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            }
        });
        dashboard1 = getActivity().findViewById(R.id.dashboard1);
        dashboard2 = getActivity().findViewById(R.id.dashboard2);
        dashboard3 = getActivity().findViewById(R.id.dashboard3);
        // Sizes scale from a 1440-pixel reference width: at 1440 the side panels are 230 wide, the
        // centre 980, all three 948 high, the button 460 by 126, and the walk area 474 high.
        int  walk_rl_1_w = Math.round( activity.screenWidth*230/1440);
        int  walk_rl_2_w = activity.screenWidth - 2*walk_rl_1_w;
        int  walk_rl_h = Math.round(  activity.screenWidth*948/1440);
        int  walk_btn_w = Math.round(  activity.screenWidth*460/1440);
        int  walk_btn_h = Math.round( walk_btn_w*126/460);
        // walk_rl_h is an int, so the division truncates before Math.round; a height of 711 gives
        // 355.
        int walk_walk_h = Math.round(walk_rl_h/2);
        dashboard1.setLayoutParams(new LinearLayout.LayoutParams(walk_rl_1_w, walk_rl_h));
        dashboard2.setLayoutParams(new LinearLayout.LayoutParams(walk_rl_2_w, walk_rl_h));
        dashboard3.setLayoutParams(new LinearLayout.LayoutParams(walk_rl_1_w, walk_rl_h));


        rewardBtn.getLayoutParams().width = walk_btn_w;
        rewardBtn.getLayoutParams().height = walk_btn_h;
        dashboard_rl_walk = getActivity().findViewById(R.id.dashboard_rl_walk);
        dashboard_rl_walk.getLayoutParams().height = walk_walk_h;
        dashboard_rl_tv_reward= getActivity().findViewById(R.id.dashboard_rl_tv_reward);
        // Integer arithmetic throughout: at a 1440 width this gives 948*2/3 = 632, a graduation
        // width of 980*740/930 truncated to 779, and a height of 948*630/850 truncated to 702.
        dashboard_rl_tv_reward.getLayoutParams().height = Math.round(walk_rl_h*2/3);
        dashboard_graduation= getActivity().findViewById(R.id.dashboard_graduation);
        dashboard_graduation.getLayoutParams().width = Math.round(walk_rl_2_w*740/930);
        dashboard_graduation.getLayoutParams().height = Math.round(walk_rl_h*630/850);
        ll_walk_share =  getActivity().findViewById(R.id.ll_walk_share);
        // The invite link opens InviteActivity with uid for logged-in users and UserInfoActivity
        // otherwise.
        ll_walk_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "zz-yq", "走走-邀请");
                uid = MmkvTools.getInstance().getInt("uid", 0);
                if (uid > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", uid);
                    intent.setClass(getContext(), InviteActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            }
        });


        // Must exist before onStart's logged-out branch and handlerStepsReward call play on it.
        animatorSet = new AnimatorSet();

        // Each reward bubble bobs 20 px up and down over 2 seconds without end; these four
        // animators are not kept in fields, so stopAnimate does not affect them.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rewardRL1, "translationY", new float[]{-20.0F, 20.0F, -20.0F});
        animator1.setDuration(2000);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator1.setRepeatMode(ValueAnimator.RESTART);
        animator1.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rewardRL2, "translationY", new float[]{-20.0F, 20.0F, -20.0F});
        animator2.setDuration(2000);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setRepeatMode(ValueAnimator.RESTART);
        animator2.start();

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(rewardRL3, "translationY", new float[]{-20.0F, 20.0F, -20.0F});
        animator3.setDuration(2000);
        animator3.setRepeatCount(ValueAnimator.INFINITE);
        animator3.setRepeatMode(ValueAnimator.RESTART);
        animator3.start();

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(rewardRL4, "translationY", new float[]{-20.0F, 20.0F, -20.0F});
        animator4.setDuration(2000);
        animator4.setRepeatCount(ValueAnimator.INFINITE);
        animator4.setRepeatMode(ValueAnimator.RESTART);
        animator4.start();

    }

    private TTAdNative mTTAdNative;
    private FrameLayout mExpressContainer;
    private TTNativeExpressAd mTTAd;
    private TTFeedAd mTTFeedAd;
    private int adShowTime = 2; //为2时才加载新广告，广告曝光后重新置为2

    /**
     * adShowTime works as a gate: a request sets it to 0, and only an ad show callback (onAdShow
     * or onADShow) sets it back to 2, so until an ad is shown every later call returns
     * immediately.
     */
    private void loadComplexAd() {
        if (adShowTime < 2) return;
        // Asks the activity for config when it is missing; the check below then uses whatever
        // configBean holds afterwards.
        if (activity.configBean == null) activity.getAppConfig();
        if (activity.configBean != null && activity.configBean.getAd() != null) {
            adShowTime = 0;
            // Uses the second ad entry (index 1) of the config; its comma-separated json1 list
            // goes to activity.getAdCode, which returns a mode string and an ad code.
            String adCode[] = activity.getAdCode(activity.configBean.getAd().get(1).getJson1().split(","));
            // 1-1 and 2-1 both use the self-render feed loader, 1-2 the template loader and 2-2
            // the GdtAdFeed loader; any other mode loads nothing and leaves adShowTime at 0.
            if (adCode[0].equals("1-1")) {//自渲染状态
                loadSelfRender(adCode[1]);
            } else if (adCode[0].equals("1-2")) {//模版状态
                loadAd(adCode[1]);

            } else if (adCode[0].equals("2-1")) {//自渲染状态GDT
                loadSelfRender(adCode[1]);

            } else if (adCode[0].equals("2-2")) {//模版状态GDT
                loadGdtAd(adCode[1]);


            }
        }
    }

    /**
     * Requests one feed ad and builds the view itself: it inflates layout_ad_big into the shared
     * container, fills the text, loads the image with Glide, and registers the root view with the
     * SDK.
     */
    private void loadSelfRender(String codeId) {
        Log.i(TAG, "loadSelfRender: ");
        Log.i(TAG, "loadSelfRender: platform=" + activity.configBean.getAd().get(1).getPlatform());
        Log.i(TAG, "loadSelfRender: getCode=" + activity.configBean.getAd().get(1).getCode());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)//配置广告位id,必须
                .setSupportDeepLink(true)  //可选
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)//请求广告数量为1到3条
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "onError i=" + i + ", s=" + s);
                // On error the container is emptied, so any ad already shown disappears;
                // adShowTime is not reset here.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                Log.i(TAG, "onFeedAdLoad ads=" + ads);
                // An empty result returns without touching the container or adShowTime.
                if (ads == null || ads.isEmpty()) {

                    return;
                }
                TTFeedAd ad = ads.get(0);
                mTTFeedAd = ad;

                String image_url = null;
                // Only the first image is used, and only if it is valid; otherwise image_url stays
                // null and Glide is handed null.
                if (ad != null && ad.getImageList() != null && ad.getImageList().size() > 0) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        image_url = image.getImageUrl();
                    }
                }
                mExpressContainer.removeAllViews();
                mExpressContainer.setVisibility(View.VISIBLE);
                final View adView = LayoutInflater.from(activity).inflate(R.layout.layout_ad_big, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                int margin = MyApp.dip2px(activity, 20);
                params.setMargins(margin, 0, margin, margin);
                mExpressContainer.addView(adView, params);
                final LinearLayout adRootView = adView.findViewById(R.id.adRootView);
                final TextView titleTv = adView.findViewById(R.id.titleTv);
                final ImageView adIv = adView.findViewById(R.id.adIv);
                titleTv.setTextColor(getResources().getColor(R.color.blackColor));
                adView.findViewById(R.id.lookTv).setVisibility(View.GONE);
                String _title = ad.getTitle();
                String _description = ad.getDescription();
                // Shows whichever of title and description is longer; when both have the same
                // length the description is used.
                if (_title.length() > _description.length()) {
                    titleTv.setText(_title);
                } else {
                    titleTv.setText(_description);
                }


                Glide.with(activity).load(image_url).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource == null) return;
                        // Scales the height to the available width, the screen width minus 40 dp:
                        // with 1000 px available and a 640 by 320 image the height becomes
                        // 1000*320/640 = 500.
                        int width = MyApp.getScreenWidth(activity) - MyApp.dip2px(activity, 8 * 5);
                        int height = width * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                        adIv.getLayoutParams().height = height;
                        adIv.setImageDrawable(resource);
                    }
                });
                // Registration is what lets the SDK report clicks and exposure for adRootView
                // through bindData's listener.
                bindData(adRootView, ad);
            }
        });
    }


    private void bindData(final LinearLayout adRootView, TTFeedAd ad) {
        // The same root view is both the click view and the creative view, so a tap anywhere on
        // the ad goes through the SDK.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adRootView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(adRootView);

        ad.registerViewForInteraction(adRootView, clickViews, creativeViews,  new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-zzdj", " 走走-广告点击");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-zzdj", " 走走-广告点击");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-zzbg", " 走走-广告曝光");
                // An exposure reopens the loadComplexAd gate.
                adShowTime = 2;
            }
        });
    }

    /**
     * Cancelling here as well as in onPause covers paths where only one of them runs; cancelling
     * an already cancelled Timer has no effect.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Derives display figures from currentSteps at 2000 steps per km, 100 steps per minute and 30
     * steps per kilocalorie. For 7250 steps: 3.6 km, 72.5 minutes so 1 hour, minute 7250/100 - 60
     * = 12, and 241.7 kcal. At 0 steps the previous strings stay, initially "0"; String.format
     * uses the default locale's decimal separator.
     */
    private void calcTodayDate() {
        if (currentSteps > 0) {
            double steps = currentSteps;
            _kilometer = String.format("%.1f", steps * 1.0 / 2000);//km
            double minutes = steps * 0.01;
            int hours = (int) (Math.floor(minutes / 60));
            _hour = String.valueOf(hours);
            _minute = String.valueOf(currentSteps / 100 - 60 * hours);
            _calorie = String.format("%.1f", steps * 1.0 / 30);

        }
        tv_data1.setText(_kilometer);
        tv_data21.setText(_hour);
        tv_data22.setText(_minute);
        tv_data3.setText(_calorie);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        sensorSteps = event.values[0]; //获取到的当前手机步数
        // Initialisation runs on the first event of each fragment instance, and again whenever
        // savedDate differs from today, for example after the timer has moved today forward.
        if (!initSteps || !savedDate.equals(today)) {
            toInitSteps();
        }

        // TYPE_STEP_COUNTER reports steps since boot, so only the difference between consecutive
        // readings is counted.
        mSteps2 = Math.round(sensorSteps);
        // mSteps1 is 0 only before a baseline exists; the stored reading is then used as the
        // baseline.
        if (mSteps1 == 0) {
            mSteps1 = (int) sp.getParam("mSteps2", 0);
        }

        // A reading below the baseline (the counter restarted, e.g. after a reboot) re-bases
        // without adding negative steps.
        if (mSteps1 > mSteps2) mSteps1 = mSteps2;

        // realSteps 0 means it was never loaded, so it starts from the displayed count.
        if (realSteps == 0) realSteps = currentSteps;
        if (mSteps1 < mSteps2) {

            // Example: a baseline of 12000 and a reading of 12035 add 35 to both counts.
            realSteps += (mSteps2 - mSteps1);
            currentSteps += (mSteps2 - mSteps1);

            // With sm above 1 and the displayed count below realSteps*sm, each event that added
            // steps adds 0.2 to adjustSteps; roughly every fifth such event adds one extra
            // displayed step, refreshes the steps bubble and updates the notification.
            if (sm > 1 && currentSteps < realSteps * sm) {
                adjustSteps += 0.2;
                if (adjustSteps >= 1) {
                    adjustSteps = 0;
                    currentSteps++;
                    getRandGold1();
                    makeNotify();
                }
            }

            // The new reading becomes the baseline; it, both counts and the hour are persisted so
            // a restart resumes from here.
            mSteps1 = mSteps2;

            sp.setParam("steps", currentSteps);
            sp.setParam("mSteps2", mSteps2);
            sp.setParam("hour", hour);
            sp.setParam("realSteps", realSteps);
            calcTodayDate();
            saveSteps(currentSteps);
        }
        // The gauge and text are redrawn on every event, even when no steps were added.
        cc.setCurrentCount(6000, currentSteps);
        if (dashboard_tv_steps != null) {
            dashboard_tv_steps.setText(String.valueOf(currentSteps));
        }
    }

    /**
     * Upserts today's row in the steps table keyed by rq = activity.globalToday; a null cursor
     * from getOneRs is taken as no row yet. Any exception is printed and swallowed, so a failed
     * write loses only this update.
     */
    private void saveSteps(int currentSteps) {
        try {
            Cursor c = activity.getOneRs("steps", "rq='" + activity.globalToday + "'");
            //今日无记录则插入，否则更新
            ContentValues cv = new ContentValues();
            cv.put("steps", currentSteps);
            if (c == null) {
                activity.DbInsert("steps", cv);

            } else {
                // The update targets the found row's id, and the cursor is closed before the
                // statement runs.
                String sql = "update steps set steps=" + currentSteps + " where id=" + c.getInt(c.getColumnIndex("id"));
                c.close();
                activity.DbExecSQL(sql);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds the gauge and reward texts on every start; the first time only it also loads the
     * stored counts, computes today, yesterday and the hour, and registers the step counter.
     */
    private void initSensor() {
        cc = activity.findViewById(R.id.cc);
        tv_reward = activity.findViewById(R.id.tv_reward);
        dashboard_tv_steps = activity.findViewById(R.id.dashboard_tv_steps);
        // today is set inside this block, so it runs once per fragment instance; later starts only
        // rebind views and recompute the figures.
        if (today == null) {
            sp = new SharedPreferencesUtils(activity);
            // savedDate is the last day toInitSteps completed; the empty default never equals
            // today, so a fresh install goes through initialisation.
            savedDate = (String) sp.getParam("date", "");

            df = new SimpleDateFormat("yyyyMMdd");
            today = df.format(new Date());
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient by default, so hour -24 rolls back to the start of the previous
            // day, which is then formatted as yesterday.
            calendar.set(Calendar.HOUR_OF_DAY, -24);
            df = new SimpleDateFormat("HH");
            hour = Integer.parseInt(df.format(new Date()));
            df = new SimpleDateFormat("yyyyMMdd");
            yesterday = df.format(calendar.getTime());

            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // Without a step counter no events arrive, and the count stays at the stored value.
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (sensor != null) {
                mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                Log.e(TAG, "no step counter sensor found");
            }
            try {
                // Defaults of 1 for steps and mSteps2 mark a fresh install; toInitSteps checks
                // that both are still 1.
                currentSteps = (int) sp.getParam("steps", 1);
            } catch (Exception e) {
            }
            realSteps = (int) sp.getParam("realSteps", 0);
            mSteps2 = (int) sp.getParam("mSteps2", 1);
            cc.setCurrentCount(6000, currentSteps);
            // Writes the stored count to today's steps row before any sensor event arrives.
            saveSteps(currentSteps);

        }
        calcTodayDate();
    }

    //初始化计算总步数
    private void toInitSteps() {
        // Called from onSensorChanged with the day's first sensor value; the hour is read fresh
        // because every estimate below depends on it.
        String INFO = "进入toInitSteps today=" + today + ",tmpToday=" + tmpToday + ",yesterday=" + yesterday;
        hour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));

        // If the timer has seen a new day, today and yesterday roll forward before savedDate is
        // compared.
        if (tmpToday != null && !today.equals(tmpToday)) {
            yesterday = today;
            today = tmpToday;
        }

        // Set before the once-a-day guard, so later events call this method only while savedDate
        // differs from today.
        initSteps = true;
        String initStepsDate = (String) sp.getParam("initStepsDate", "");
        // initStepsDate limits the estimate to once per day, even across fragment instances; a
        // repeat returns before savedDate, the stored counts or the baseline are updated.
        if (initStepsDate.equals(today)) {
            return;
        }
        sp.setParam("initStepsDate", today);
        int savedHour = (int) sp.getParam("hour", -1);
        Random rand = new Random();
        // Same day as the last save: if the stored reading is above the current sensor value,
        // meaning the counter restarted, a random amount is added that is larger for lower counts
        // and later hours. Example: 1500 steps at hour 10 falls in the 1001 to 2000 band and the 7
        // to 12 range, adding 1500 to 2000.
        if (today.equals(savedDate)) {
            INFO += "当天";

            // Baseline restored from storage; it is replaced by the current reading at the end of
            // the method.
            mSteps1 = (int) sp.getParam("mSteps2", 0);
            if (mSteps2 > sensorSteps) {
                INFO += "记录值大于" + mSteps2 + ",传感器" + sensorSteps;

                if (currentSteps < 1001) {
                    if (hour < 7) {
                        currentSteps = currentSteps + (rand.nextInt(301) + 500);
                    } else if (hour >= 7 && hour < 13) {
                        currentSteps = currentSteps + (rand.nextInt(501) + 2000);
                    } else if (hour >= 13 && hour < 18) {
                        currentSteps = currentSteps + (rand.nextInt(501) + 2500);
                    } else {
                        currentSteps = currentSteps + (rand.nextInt(501) + 3000);
                    }
                } else if (currentSteps > 1000 && currentSteps < 2001) {
                    if (hour < 7) {
                        currentSteps = currentSteps + (rand.nextInt(301) + 400);
                    } else if (hour >= 7 && hour < 13) {
                        currentSteps = currentSteps + (rand.nextInt(501) + 1500);
                    } else if (hour >= 13 && hour < 18) {
                        currentSteps = currentSteps + (rand.nextInt(501) + 2000);
                    } else {
                        currentSteps = currentSteps + (rand.nextInt(501) + 2500);
                    }
                } else if (currentSteps > 2000 && currentSteps < 3001) {
                    if (hour < 7) {
                        currentSteps = currentSteps + (rand.nextInt(201) + 300);
                    } else if (hour >= 7 && hour < 13) {
                        currentSteps = currentSteps + (rand.nextInt(501) + 1000);
                    } else if (hour >= 13 && hour < 18) {
                        currentSteps = currentSteps + (rand.nextInt(501) + 1500);
                    } else {
                        currentSteps = currentSteps + (rand.nextInt(501) + 1500);
                    }
                } else if (currentSteps > 3000 && currentSteps < 4001) {
                    if (hour < 7) {
                        currentSteps = currentSteps + (rand.nextInt(201) + 200);
                    } else if (hour >= 7 && hour < 13) {
                        currentSteps = currentSteps + (rand.nextInt(501) + 500);
                    } else if (hour >= 13 && hour < 18) {
                        currentSteps = currentSteps + (rand.nextInt(501) + 1000);
                    } else {
                        currentSteps = currentSteps + (rand.nextInt(501) + 1000);
                    }
                } else {
                    if (hour < 7) {
                        currentSteps = currentSteps + (rand.nextInt(201) + 100);
                    } else if (hour >= 7 && hour < 13) {
                        currentSteps = currentSteps + (rand.nextInt(201) + 300);
                    } else if (hour >= 13 && hour < 18) {
                        currentSteps = currentSteps + (rand.nextInt(501) + 500);
                    } else {
                        currentSteps = currentSteps + (rand.nextInt(501) + 500);
                    }
                }

            }
        } else if (yesterday.equals(savedDate)) {
            // Last save was yesterday: with a positive count, a saved hour and no counter restart,
            // today's steps are the sensor steps since that save spread evenly over the hours
            // since then, times the hours elapsed today; otherwise a random start by hour is used.
            INFO += " 进入yesterday ";

            Log.i(TAG, "yesterday处理前: currentSteps=" + currentSteps + ",hour=" + hour + ",savedHour=" + savedHour + ",mSteps1=" + mSteps1 + ",mSteps2=" + mSteps2 + ",sensorSteps=" + sensorSteps);
            if (currentSteps > 1 && savedHour > -1 && mSteps2 <= sensorSteps) {
                INFO += "进入昨天已有步数逻辑";
                // Float arithmetic, then rounded. Example: stored reading 10000, sensor 13000,
                // saved hour 20, now hour 8 gives 3000/(24-20+8) = 250 per hour, times 8 = 2000.
                // At hour 0 the result is 0.
                currentSteps = Math.round((sensorSteps - mSteps2) / (24 - savedHour + hour) * hour);
            } else {
                // Random starts: before 7 gives 500 to 800, 7 to 12 gives 2000 to 2500, 13 to 17
                // gives 2500 to 3000, and 18 onward gives 3000 to 3500.
                if (hour < 7) {
                    currentSteps = rand.nextInt(301) + 500;
                } else if (hour >= 7 && hour < 13) {
                    currentSteps = rand.nextInt(501) + 2000;
                } else if (hour >= 13 && hour < 18) {
                    currentSteps = rand.nextInt(501) + 2500;
                } else {
                    currentSteps = rand.nextInt(501) + 3000;
                }

            }
            Log.i(TAG, "yesterday处理后: currentSteps=" + currentSteps + ",hour=" + hour + ",savedHour=" + savedHour + ",mSteps1=" + mSteps1 + ",mSteps2=" + mSteps2 + ",sensorSteps=" + sensorSteps);

        } else {
            // Last save older than yesterday: only a fresh install, with both defaults still 1,
            // gets a random start; any other count is kept as it is.
            INFO += "跨天";

            if ((currentSteps == 1 && mSteps2 == 1)) {//新安装，尚无记录
                INFO += "新安装";

                if (hour < 7) {
                    currentSteps = rand.nextInt(301) + 500;
                } else if (hour >= 7 && hour < 13) {
                    currentSteps = rand.nextInt(501) + 2000;
                } else if (hour >= 13 && hour < 18) {
                    currentSteps = rand.nextInt(501) + 2500;
                } else {
                    currentSteps = rand.nextInt(501) + 3000;
                }
            }
        }
        // Marks today as initialised and re-bases on the current reading; realSteps is reset to
        // the displayed count, so the sm boost measures from here.
        sp.setParam("date", today);
        savedDate = today;

        dashboard_tv_steps = activity.findViewById(R.id.dashboard_tv_steps);
        if (dashboard_tv_steps != null) {
            dashboard_tv_steps.setText(String.valueOf(currentSteps));
        }

        cc.setCurrentCount(6000, currentSteps);
        mSteps1 = mSteps2 = Math.round(sensorSteps);
        sp.setParam("steps", currentSteps);
        sp.setParam("mSteps2", mSteps2);
        sp.setParam("realSteps", realSteps = currentSteps);

        saveSteps(currentSteps);



    }

    /**
     * Posts or replaces the ongoing notification with id 1, showing the step count and distance;
     * both the body and the go button open MainActivity. On Android O and later channel "1" is
     * created first, which the system allows even when it already exists.
     */
    private void makeNotify() {
        NotificationManager manager;
        manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("1", "default", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(false);
            mChannel.setShowBadge(true);//显示logo
            manager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "1");
        builder.setOngoing(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);

        Intent intent = new Intent(activity, MainActivity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across calls.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(activity, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(mainPendingIntent);


        RemoteViews remoteViews = new RemoteViews(activity.getPackageName(), R.layout.custom_notification);
        // _kilometer is whatever the last calcTodayDate produced; in onSensorChanged this method
        // runs before calcTodayDate, so the distance can trail the step count by one update.
        remoteViews.setTextViewText(R.id.notification_step_num, String.valueOf(currentSteps));
        remoteViews.setTextViewText(R.id.notification_kilometer_num, _kilometer);
        remoteViews.setOnClickPendingIntent(R.id.notification_go, mainPendingIntent);

        builder.setContent(remoteViews);
        manager.notify(1, builder.build());
    }

    /**
     * Works out the claim-button tier from currentSteps and today's latest gold_type 5 row, then
     * hands that row's gold to handlerStepsReward; when logged out it does nothing.
     */
    private void getBackSteps() {
        MMKV mmkv = MmkvTools.getInstance();
        uid = mmkv.getInt("uid", 0);//重新读取登录用户id
        if (uid > 0) {
            Cursor c = activity.getOneRs("gold", "gold_type=5 and rq='" + activity.globalToday + "' order by id desc");
            int nowDbGold = 0;
            if (c != null) {//今日已领取的回流金币
                nowDbGold = c.getInt(c.getColumnIndex("gold"));
                c.close();
            }

            int backStepsGold = 0;
            // With no steps the next tier is inferred from the last claim, e.g. a last claim of
            // 100 gives 120; a last claim of 150 leaves 10.
            if (currentSteps < 1) {         //尚无步数时，按今日已领档位推算下一档
                backStepsGold = 10;
                if (nowDbGold == 0 || nowDbGold == 10) {
                    backStepsGold = 10;
                } else if (nowDbGold == 80) {
                    backStepsGold = 100;
                } else if (nowDbGold == 100) {
                    backStepsGold = 120;
                } else if (nowDbGold == 120) {
                    backStepsGold = 150;
                }
            } else if (currentSteps < 1500) {
                backStepsGold = 10;
            } else if (currentSteps >= 1500 && currentSteps < 3000) {
                backStepsGold = 80;
            } else if (currentSteps >= 3000 && currentSteps < 4500) {
                backStepsGold = 100;
            } else if (currentSteps >= 4500 && currentSteps < 6000) {
                backStepsGold = 120;
            } else if (currentSteps >= 6000) {
                backStepsGold = 150;
            }
            if (backStepsGold > 150) backStepsGold = 150;//最高150金币
            if (backStepsGold < 10) backStepsGold = 10;//最低10金币

            // Only the multiple is stored; handlerStepsReward works out the tier gold again from
            // currentSteps.
            _backStepsMultipleGold = activity.get_multiple_gold(backStepsGold);
            handlerStepsReward(nowDbGold);
        }
    }

    /**
     * Enables the button when the tier for currentSteps is above today's last claim. Example: 3200
     * steps with a last claim of 80 enables 100 gold and shows the 4500-step target; with a last
     * claim of 100 the button instead reads 继续努力.
     */
    private void handlerStepsReward(int nowDbGold) {
        if (currentSteps < 1500) {
            if (nowDbGold < 10) {
                _canGetStepsReward = true;
                _stepsRewardGold = 10;
            } else {
                _canGetStepsReward = false;
            }
            _rewardText = "满1500步领80金币";
        } else if (currentSteps >= 1500 && currentSteps < 3000) {
            if (nowDbGold < 80) {
                _canGetStepsReward = true;
                _stepsRewardGold = 80;
            } else {
                _canGetStepsReward = false;
            }
            _rewardText = "满3000步领100金币";
        } else if (currentSteps >= 3000 && currentSteps < 4500) {
            if (nowDbGold < 100) {
                _canGetStepsReward = true;
                _stepsRewardGold = 100;
            } else {
                _canGetStepsReward = false;
            }
            _rewardText = "满4500步领120金币";
        } else if (currentSteps >= 4500 && currentSteps < 6000) {
            if (nowDbGold < 120) {
                _canGetStepsReward = true;
                _stepsRewardGold = 120;
            } else {
                _canGetStepsReward = false;
            }
            _rewardText = "满6000步领150金币";
        } else if (currentSteps >= 6000) {
            if (nowDbGold < 150) {
                _canGetStepsReward = true;
                _stepsRewardGold = 150;
            } else {
                _canGetStepsReward = false;
            }
            _rewardText = "今日已完成";
        }
        tv_reward.setText(_rewardText);
        // Restarts the pulse: the running set is cancelled, then new scale animators are built and
        // played together.
        if (_canGetStepsReward && _stepsRewardGold > 0) {
            rewardBtn.setText("领取金币");
            rewardBtn.setBackground(getResources().getDrawable(R.drawable.btn));
            animatorSet.cancel();
            animatorx = ObjectAnimator.ofFloat(rewardBtn, "scaleX", 1.0f, 1.1f, 1.0f);
            animatory = ObjectAnimator.ofFloat(rewardBtn, "scaleY", 1.0f, 1.1f, 1.0f);
            animatorSet.play(animatorx).with(animatory);
            animatorx.setDuration(2000);
            animatorx.setRepeatCount(2000);
            animatory.setDuration(100);
            animatory.setRepeatCount(100);
            animatorSet.setDuration(2000);
            animatorSet.start();
        } else {
            // Grey style; the label reads 今日已完成 only at the top tier and 继续努力 otherwise.
            rewardBtn.setBackground(getResources().getDrawable(R.drawable.btn1));
            rewardBtn.setText(_rewardText.equals("今日已完成") ? "今日已完成" : "继续努力");
            if (animatorx != null && animatory != null && animatorSet != null) {
                stopAnimate();
            }
        }
    }

    /**
     * Stops both scale animators and the set; the bobbing animators started in initWalk are
     * separate and keep running.
     */
    private void stopAnimate() {
        if (animatorx != null && animatory != null && animatorSet != null) {
            animatorx.cancel();
            animatorx.end();
            animatory.cancel();
            animatory.end();
            animatorSet.end();
            animatorSet.cancel();
        }
    }

    /**
     * Turns steps walked since the last committed gold_type 1 row into coins, one per 10 steps
     * with at most 2000 per row, and shows them in bubble 1. Once today's gold_type 1 total
     * reaches 2000 the method returns without touching the bubble; logged-out users get
     * placeholder bubbles instead.
     */
    private void getRandGold1() {
        MMKV mmkv = MmkvTools.getInstance();
        uid = mmkv.getInt("uid", 0);//重新读取登录用户id
        if (uid > 0) {
            int nowDbGold = 0;
            String todayGold1Sum = activity.getOneField("gold", "sum(gold)", "gold_type=1 and rq='" + activity.globalToday + "'");
            if (todayGold1Sum != null) {
                nowDbGold = Integer.parseInt(todayGold1Sum);
            }
            if (nowDbGold >= 2000) return;
            long getRandGoldId1 = 0;
            int get_multiple_gold1 = 0;

            // c is today's latest gold_type 1 row, committed or not; dbSteps is the step count of
            // the latest committed one, which is where new coins start counting.
            Cursor c = activity.getOneRs("gold", "gold_type=1 and rq='" + activity.globalToday + "' order by id desc");
            int nowDbStepsDbStatus = 0;
            int nowDbSteps1 = 0;//最近一条已提交记录的步数
            String dbSteps = activity.getOneField("gold", "steps", "gold_type=1 and db_status=1 and rq='" + activity.globalToday + "' order by id desc");
            if (dbSteps != null) {
                nowDbSteps1 = Integer.parseInt(dbSteps);
            }
            int nosql_gold = 0;
            if (nowDbGold <= 2000) {
                if (c != null) {

                    int lastSteps = c.getInt(c.getColumnIndex("steps"));

                    nowDbStepsDbStatus = c.getInt(c.getColumnIndex("db_status"));
                    getRandGoldId1 = c.getInt(c.getColumnIndex("id"));//用于修改
                    // db_status 0 means the row has not been claimed yet, so it is updated in
                    // place rather than a new row added.
                    if (nowDbStepsDbStatus == 0) {
                        //记录尚未提交，按当前步数更新金币
                        if (currentSteps > lastSteps + 10) {
                            // Example: last committed row at 4000 steps and 4530 now gives 530/10
                            // = 53 coins. The update happens only once steps exceed the row's
                            // count by more than 10.
                            int stepsGold = (currentSteps - nowDbSteps1) / 10;
                            nosql_gold = stepsGold <= 2000 ? stepsGold : 2000;
                            get_multiple_gold1 = activity.get_multiple_gold(nosql_gold);
                            ContentValues cv = new ContentValues();
                            cv.put("steps", currentSteps);
                            cv.put("gold", nosql_gold);
                            cv.put("multiple_gold", get_multiple_gold1);
                            activity.DbUpdate("gold", cv, "id=?", new String[]{c.getString(c.getColumnIndex("id"))});
                        } else if (currentSteps >= lastSteps) {
                            //步数增加不多，沿用已记录的金币
                            nosql_gold = c.getInt(c.getColumnIndex("gold"));
                            get_multiple_gold1 = c.getInt(c.getColumnIndex("multiple_gold"));
                        } else {
                            // currentSteps is below the row's count, e.g. after the day reset, so
                            // coins are recomputed from the whole count.
                            nosql_gold = currentSteps / 10;
                            get_multiple_gold1 = activity.get_multiple_gold(nosql_gold);
                            ContentValues cv = new ContentValues();
                            cv.put("steps", currentSteps);
                            cv.put("gold", nosql_gold);
                            cv.put("multiple_gold", get_multiple_gold1);
                            activity.DbUpdate("gold", cv, "id=?", new String[]{c.getString(c.getColumnIndex("id"))});
                        }
                    } else if (nowDbStepsDbStatus == 1 && new Date().getTime() / 1000 - c.getInt(c.getColumnIndex("int_rq")) > 30) {
                        //插入已提交db,新计算步数
                        if (currentSteps >= nowDbSteps1) {
                            // A committed row older than 30 seconds (int_rq holds epoch seconds)
                            // starts a new pending row for the steps since then; fewer than 10 new
                            // steps give 0 coins and no row.
                            nosql_gold = (currentSteps - nowDbSteps1) >= 0 ? ((currentSteps - nowDbSteps1) / 10) : 0;
                            nosql_gold = nosql_gold <= 2000 ? nosql_gold : 2000;
                            if (nosql_gold < 1) {
                            } else {
                                get_multiple_gold1 = activity.get_multiple_gold(nosql_gold);
                                getRandGoldId1 = insertGold1234(1, nosql_gold, get_multiple_gold1);
                            }
                        }
                    }
                } else {
                    // No row today means no committed count either, so nowDbSteps1 is 0 and all of
                    // today's steps are converted.
                    if (currentSteps < nowDbSteps1) {
                    } else {
                        nosql_gold = (currentSteps - nowDbSteps1) >= 0 ? ((currentSteps - nowDbSteps1) / 10) : 0;
                        nosql_gold = nosql_gold <= 2000 ? nosql_gold : 2000;
                        if (nosql_gold < 1) {
                        } else {
                            get_multiple_gold1 = activity.get_multiple_gold(nosql_gold);
                            getRandGoldId1 = insertGold1234(1, nosql_gold, get_multiple_gold1);
                        }
                    }
                }
                if (c != null) c.close();
                // Bubble 1 shows only when both id and gold are positive, so a committed row
                // younger than 30 seconds hides it.
                handlerRandGold1((int) getRandGoldId1, nosql_gold, get_multiple_gold1);
            }
        } else {
            handlerNonLoginGold();
        }
    }

    /**
     * Inserts a pending (db_status 0) row of the given type with the current step count and
     * returns the id from activity.DbInsert, or 0 when logged out, which the bubble handlers treat
     * as nothing to show.
     */
    private long insertGold1234(int gold_type, int gold, int multiple_gold) {
        MMKV mmkv = MmkvTools.getInstance();
        uid = mmkv.getInt("uid", 0);//重新读取登录用户id
        if (uid > 0) {
            ContentValues cv = new ContentValues();
            cv.put("gold", gold);
            cv.put("multiple_gold", multiple_gold);
            cv.put("gold_type", gold_type);
            cv.put("db_status", 0);
            cv.put("steps", currentSteps);
            return activity.DbInsert("gold", cv);
        }
        return 0;
    }

    /**
     * Logged-out view: bubbles 1, 3 and 4 show random numbers from 30 to 199, bubble 2 keeps its
     * current text, and every bubble opens UserInfoActivity.
     */
    private void handlerNonLoginGold() {
        Random rand = new Random();
        rewardTxt1.setText(String.valueOf(rand.nextInt(170) + 30));
        rewardTxt3.setText(String.valueOf(rand.nextInt(170) + 30));
        rewardTxt4.setText(String.valueOf(rand.nextInt(170) + 30));
        rewardRL1.setVisibility(View.VISIBLE);
        rewardRL2.setVisibility(View.VISIBLE);
        rewardRL3.setVisibility(View.VISIBLE);
        rewardRL4.setVisibility(View.VISIBLE);

        rewardRL1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        });
        rewardRL2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        });
        rewardRL3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        });
        rewardRL4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        });
    }

    /**
     * Logged in, it refreshes the three timed bubbles in the order 2, 3, 4; logged out, it repeats
     * the placeholder setup of handlerNonLoginGold.
     */
    private void getRandGold234() {
        MMKV mmkv = MmkvTools.getInstance();
        uid = mmkv.getInt("uid", 0);//重新读取登录用户id
        if (uid > 0) {

            getRandGold2();
            getRandGold3();
            getRandGold4();
        } else {
            Random rand = new Random();
            rewardTxt1.setText(String.valueOf(rand.nextInt(170) + 30));
            rewardTxt3.setText(String.valueOf(rand.nextInt(170) + 30));
            rewardTxt4.setText(String.valueOf(rand.nextInt(170) + 30));
            rewardRL1.setVisibility(View.VISIBLE);
            rewardRL2.setVisibility(View.VISIBLE);
            rewardRL3.setVisibility(View.VISIBLE);
            rewardRL4.setVisibility(View.VISIBLE);

            rewardRL1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            });
            rewardRL2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            });
            rewardRL3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            });
            rewardRL4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            });
        }
    }

    /**
     * Reads the latest gold_type 2 row from the per-user database db_<uid>, not limited to today.
     * A new row is made when none exists or the last was claimed more than 20 minutes (1200 s)
     * ago; a claimed row younger than that hides the bubble, and an unclaimed row is shown again
     * with its stored gold.
     */
    private void getRandGold2() {
        Date date = new Date();
        String[] fields = {"id", "gold", "multiple_gold", "steps", "db_status", "rq", "int_rq"};
        MySQLiteOpenHelper sqLiteOpenHelper = new MySQLiteOpenHelper(getActivity(), "db_" + uid);
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
        Cursor cursor = db.query("gold", fields, "gold_type=2", null, null, null, "id desc", "1");
        int dbGold = 0;
        int dbGold1234Multiple = 0;
        long interRq = 0;
        int dbStatus1234 = 0;
        long getRandGoldId = 0;
        if (cursor.moveToNext()) {
            getRandGoldId = cursor.getInt(cursor.getColumnIndex("id"));
            dbGold = cursor.getInt(cursor.getColumnIndex("gold"));
            dbGold1234Multiple = cursor.getInt(cursor.getColumnIndex("multiple_gold"));
            dbStatus1234 = cursor.getInt(cursor.getColumnIndex("db_status"));
            interRq = (date.getTime()) / 1000 - cursor.getInt(cursor.getColumnIndex("int_rq"));
        }
        cursor.close();
        sqLiteOpenHelper.close();
        if (getRandGoldId < 1 || (dbStatus1234 == 1 && interRq > 60 * 20)) {
            Random rand = new Random();
            // pick is uniform over indexes 0 to 9, so half the time gold is 30 to 64, 30% of the
            // time 66 to 109, and 20% of the time 111 to 139.
            int[] weights = {5, 5, 5, 5, 5, 3, 3, 3, 2, 2};
            double pick = Math.random() * 10;
            if (weights[(int) pick] == 5) dbGold = rand.nextInt(35) + 30;
            if (weights[(int) pick] == 3) dbGold = rand.nextInt(44) + 66;
            if (weights[(int) pick] == 2) dbGold = rand.nextInt(29) + 111;
            dbGold1234Multiple = activity.get_multiple_gold(dbGold);
            getRandGoldId = insertGold1234(2, dbGold, dbGold1234Multiple);
        } else if (dbStatus1234 == 1) {
            dbGold = 0;
            dbGold1234Multiple = 0;
        }

        handlerRandGold2(getRandGoldId, dbGold, dbGold1234Multiple);
    }

    /**
     * Same cycle as getRandGold2 for gold_type 3, with a uniform 20 to 49 coins.
     */
    private void getRandGold3() {
        Date date = new Date();
        String[] fields = {"id", "gold", "multiple_gold", "steps", "db_status", "rq", "int_rq"};
        MySQLiteOpenHelper sqLiteOpenHelper = new MySQLiteOpenHelper(getActivity(), "db_" + uid);
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
        Cursor cursor = db.query("gold", fields, "gold_type=3", null, null, null, "id desc", "1");
        int dbGold = 0;
        int dbGold1234Multiple = 0;
        long interRq = 0;
        int dbStatus1234 = 0;
        long getRandGoldId = 0;
        if (cursor.moveToNext()) {
            getRandGoldId = cursor.getInt(cursor.getColumnIndex("id"));
            dbGold = cursor.getInt(cursor.getColumnIndex("gold"));
            dbGold1234Multiple = cursor.getInt(cursor.getColumnIndex("multiple_gold"));
            dbStatus1234 = cursor.getInt(cursor.getColumnIndex("db_status"));
            interRq = (date.getTime()) / 1000 - cursor.getInt(cursor.getColumnIndex("int_rq"));
        }
        cursor.close();
        sqLiteOpenHelper.close();
        if (getRandGoldId < 1 || (dbStatus1234 == 1 && interRq > 60 * 20)) {
            Random rand = new Random();
            dbGold = rand.nextInt(30) + 20;
            dbGold1234Multiple = activity.get_multiple_gold(dbGold);
            getRandGoldId = insertGold1234(3, dbGold, dbGold1234Multiple);
        } else if (dbStatus1234 == 1) {
            dbGold = 0;
            dbGold1234Multiple = 0;
        }

        handlerRandGold3(getRandGoldId, dbGold, dbGold1234Multiple);
    }

    /**
     * Same cycle as getRandGold2 for gold_type 4, with a uniform 30 to 59 coins.
     */
    private void getRandGold4() {
        Date date = new Date();
        String[] fields = {"id", "gold", "multiple_gold", "steps", "db_status", "rq", "int_rq"};
        MySQLiteOpenHelper sqLiteOpenHelper = new MySQLiteOpenHelper(getActivity(), "db_" + uid);
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
        Cursor cursor = db.query("gold", fields, "gold_type=4", null, null, null, "id desc", "1");
        int dbGold = 0;
        int dbGold1234Multiple = 0;
        long interRq = 0;
        int dbStatus1234 = 0;
        long getRandGoldId = 0;

        if (cursor.moveToNext()) {
            getRandGoldId = cursor.getInt(cursor.getColumnIndex("id"));
            dbGold = cursor.getInt(cursor.getColumnIndex("gold"));
            dbGold1234Multiple = cursor.getInt(cursor.getColumnIndex("multiple_gold"));
            dbStatus1234 = cursor.getInt(cursor.getColumnIndex("db_status"));
            interRq = (date.getTime()) / 1000 - cursor.getInt(cursor.getColumnIndex("int_rq"));
        }
        cursor.close();
        sqLiteOpenHelper.close();
        if (getRandGoldId < 1 || (dbStatus1234 == 1 && interRq >60 * 20)) {
            Random rand = new Random();
            dbGold = rand.nextInt(30) + 30;
            dbGold1234Multiple = activity.get_multiple_gold(dbGold);
            getRandGoldId = insertGold1234(4, dbGold, dbGold1234Multiple);
        } else if (dbStatus1234 == 1) {
            dbGold = 0;
            dbGold1234Multiple = 0;
        }
        handlerRandGold4(getRandGoldId, dbGold, dbGold1234Multiple);
    }

    /**
     * Doubles are rounded; any other object is parsed from toString, so a non-integer string
     * throws NumberFormatException; null gives 0.
     */
    private int objToInt(Object object) {
        if (object == null) return 0;
        return object instanceof Double ? Integer.parseInt((String.valueOf(Math.round((Double) object)))) : Integer.parseInt(object.toString());
    }

    /**
     * Offered for steps-bubble rewards of 200 or more; its button starts the video flow with the
     * same reward values.
     */
    private void showExchangeVideoDialog(final int gold, final String rewardId, final int get_multiple_gold1) {
        new ExchangeGoldDialog.Builder(activity).setTitle("步数兑换超过限制 ").
                setMessage("单次兑换超过2000步，需要看视频才能兑换").setButton("看视频继续兑换", view -> auto_play_video(gold, rewardId, get_multiple_gold1)).create()
                .show();
    }

    /**
     * Opens GoldVideoActivity with the reward row id, gold, multiple, uid and step count, with
     * apv_for_reward1 set to true for this path.
     */
    private void auto_play_video(int gold, String rewardId, int mult) {
        Intent intent = new Intent();
        intent.putExtra("rewardType", "saveRandReward");
        intent.putExtra("apv_for_reward1", true);
        intent.putExtra("rewardId", rewardId);
        intent.putExtra("uid", uid);
        intent.putExtra("gold", gold);
        intent.putExtra("multiple_gold", mult);
        intent.putExtra("steps", currentSteps);
        intent.setClass(getContext(), GoldVideoActivity.class);
        startActivity(intent);
    }

    /**
     * Bubble 1 shows the coin amount; a tap needs login and network, then either asks for a video
     * (200 or more coins) or opens GoldRewardActivity1 and hides the bubble. The listener captures
     * id and gold when bound, and each refresh replaces it.
     */
    private void handlerRandGold1(final int id, final int gold, final int multiple_gold) {
        if (id > 0 && gold > 0) {
            rewardTxt1.setText(String.valueOf(gold));
            rewardRL1.setVisibility(View.VISIBLE);
            rewardRL1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(getContext(), "zz-bsjb", "走走-步数金币");
                    uid = MmkvTools.getInstance().getInt("uid", 0);
                    if (uid > 0) {
                        if (!Network.isNetWorkAvailable(getContext())) {
                            BaseActivity.showToastLong(getContext(), "请检查网络连接");
                            return;
                        }
                        if (gold >= 200) {//200金币以上需看视频兑换
                            showExchangeVideoDialog(gold, String.valueOf(id), multiple_gold);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("rewardType", "saveRandReward");
                            intent.putExtra("rewardId", String.valueOf(id));
                            intent.putExtra("uid", uid);
                            intent.putExtra("gold", gold);
                            intent.putExtra("multiple_gold", multiple_gold);
                            intent.putExtra("steps", currentSteps);
                            intent.setClass(getContext(), GoldRewardActivity1.class);
                            startActivity(intent);
                            rewardRL1.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        startActivity(new Intent(getContext(), UserInfoActivity.class));
                    }
                }
            });
        } else {
            rewardRL1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Bubble 2 shows ? instead of the amount; otherwise it claims its gold_type 2 row through
     * GoldRewardActivity1 and hides itself like bubbles 3 and 4.
     */
    private void handlerRandGold2(final long id, final int gold, final int multiple_gold) {
        if (id > 0 && gold > 0) {
            rewardTxt2.setText("?");
            rewardRL2.setVisibility(View.VISIBLE);
            rewardRL2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(getContext(), "zz-whjb", "走走-问号金币");
                    uid = MmkvTools.getInstance().getInt("uid", 0);
                    if (uid > 0) {
                        if (!Network.isNetWorkAvailable(getContext())) {
                            BaseActivity.showToastLong(getContext(), "请检查网络连接");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("rewardType", "saveRandReward");
                        intent.putExtra("rewardId", String.valueOf(id));
                        intent.putExtra("uid", uid);
                        intent.putExtra("gold", gold);
                        intent.putExtra("multiple_gold", multiple_gold);
                        intent.putExtra("steps", currentSteps);
                        intent.setClass(getContext(), GoldRewardActivity1.class);
                        startActivity(intent);
                        rewardRL2.setVisibility(View.INVISIBLE);
                    } else {
                        startActivity(new Intent(getContext(), UserInfoActivity.class));
                    }
                }
            });
        } else {
            rewardRL2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Bubble 3 shows its amount and claims its gold_type 3 row through GoldRewardActivity1, hiding
     * itself once that activity is launched.
     */
    private void handlerRandGold3(final long id, final int gold, final int multiple_gold) {
        if (id > 0 && gold > 0) {


            rewardTxt3.setText(String.valueOf(gold));
            rewardRL3.setVisibility(View.VISIBLE);
            rewardRL3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(getContext(), "zz-whjb", "走走-问号金币");
                    uid = MmkvTools.getInstance().getInt("uid", 0);
                    if (uid > 0) {
                        if (!Network.isNetWorkAvailable(getContext())) {
                            BaseActivity.showToastLong(getContext(), "请检查网络连接");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("rewardType", "saveRandReward");
                        intent.putExtra("rewardId", String.valueOf(id));
                        intent.putExtra("uid", uid);
                        intent.putExtra("gold", gold);
                        intent.putExtra("multiple_gold", multiple_gold);
                        intent.putExtra("steps", currentSteps);
                        intent.setClass(getContext(), GoldRewardActivity1.class);
                        startActivity(intent);
                        rewardRL3.setVisibility(View.INVISIBLE);
                    } else {
                        startActivity(new Intent(getContext(), UserInfoActivity.class));
                    }
                }
            });
        } else {
            rewardRL3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Bubble 4 works like bubble 3 for its gold_type 4 row.
     */
    private void handlerRandGold4(final long id, final int gold, final int multiple_gold) {
        if (id > 0 && gold > 0) {


            rewardTxt4.setText(String.valueOf(gold));
            rewardRL4.setVisibility(View.VISIBLE);
            rewardRL4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(getContext(), "zz-whjb", "走走-问号金币");
                    uid = MmkvTools.getInstance().getInt("uid", 0);
                    if (uid > 0) {
                        if (!Network.isNetWorkAvailable(getContext())) {
                            BaseActivity.showToastLong(getContext(), "请检查网络连接");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("rewardType", "saveRandReward");
                        intent.putExtra("rewardId", String.valueOf(id));
                        intent.putExtra("uid", uid);
                        intent.putExtra("gold", gold);
                        intent.putExtra("multiple_gold", multiple_gold);
                        intent.putExtra("steps", currentSteps);
                        intent.setClass(getContext(), GoldRewardActivity1.class);
                        startActivity(intent);
                        rewardRL4.setVisibility(View.INVISIBLE);
                    } else {
                        startActivity(new Intent(getContext(), UserInfoActivity.class));
                    }
                }
            });
        } else {
            rewardRL4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set when a template ad starts rendering; used only to log the elapsed time on a render
     * failure.
     */
    private long startTime = 0;

    /**
     * 加载模板信息流广告
     */

    private void loadAd(String adCode) {
        // Requests one template ad with the full screen width in dp and a height of 0.
        int screenDpWidth = activity.screenDpWidth;
        int adHeight = (screenDpWidth - 20*2)*3/4;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCode) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(activity.screenDpWidth, 0)//期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)    //这个参数设置即可，不影响模板广告的size
                .build();


        //请求模板广告，加载成功后绑定监听并渲染
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.i(TAG, "onError: " + code + ", " + msg);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    Log.i(TAG, "onNativeExpressAdLoad: ads null or ads.size=0");
                    return;
                }
                //获取到广告素材，开始渲染广告及绑定数据逻辑
                mExpressContainer.removeAllViews();
                // Only the first ad is used; listeners are bound before render because the render
                // result arrives through them.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                //主动调用render方法开始渲染广告，渲染结果会在广告监听的onRenderSuccess中返回
                mTTAd.render();
            }
        });
    }


    /**
     * On render success the ad view replaces the container's contents, and an exposure reopens the
     * load gate. The download listener is set only for download-type ads and records only that a
     * download has started.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                MobclickAgent.onEvent(activity, "ad-zzdj", " 走走-广告点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                MobclickAgent.onEvent(activity, "ad-zzbg", " 走走-广告曝光");
                adShowTime = 2;
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i(TAG, "render fail:msg=" + msg + ",code=" + code + "," + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                swipeRefreshLayout.setRefreshing(false);
                // The same callback also ends any pull-to-refresh spinner early.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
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
     * Set once the first download progress arrives for a download-type template ad.
     */
    private boolean mHasShowDownloadActive1 = false;

    /**
     * 设置广告的不喜欢
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The only call here passes false, so the SDK's default dislike popup is used and choosing
        // a reason empties the container; the custom branch needs filter words and shows
        // DislikeDialog.
        if (customStyle) {
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(getContext(), words);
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
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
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
     * GdtAdFeed is given the container itself; on load the container is cleared and the ad shown,
     * and an exposure reopens the load gate. Errors and no-fill only log, so adShowTime stays 0.
     */
    private void loadGdtAd(String adCode) {
        Log.i(TAG, "loadGdtAd: ");
        gdtAdFeed = new GdtAdFeed(activity, adCode, mExpressContainer);
        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
            @Override
            public void onADLoad() {
                mExpressContainer.removeAllViews();
                gdtAdFeed.showAd();
            }

            @Override
            public void onADShow() {
                MobclickAgent.onEvent(activity, "ad-zzbg", " 走走-广告曝光");
                adShowTime = 2;
            }

            @Override
            public void onADClick() {
                MobclickAgent.onEvent(activity, "ad-zzdj", " 走走-广告点击");
            }

            @Override
            public void onError() {
                Log.i(TAG, "onError: 广点通加载错误");
            }

            @Override
            public void onNoAD() {
                Log.i(TAG, "onError: 广点通无广告");
            }

            @Override
            public void onADClose() {

            }
        });
    }

    /**
     * Accuracy changes are ignored; only onSensorChanged affects the step counts.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
