/*
 * Shows the earning-tasks page: a WebView that renders the bundled earn.html and, once each load
 * finishes, fills in every task's state from a per-user SQLite database through javascript: calls.
 * A JavaScript bridge named AndroidFunction turns taps on the page into reward, invite, settings
 * and timed-reading screens, posting navigation through a Handler. Each resume reloads the page
 * through initView and may first load an interstitial ad from one of two ad SDKs, chosen by config
 * ad entry 11. The timed reading tasks share remain_seconds and timerDisposable: a one-second
 * interval counts down from 60 and then inserts an unclaimed gold row, while onResume cancels any
 * countdown still running and warns the user. The uid field gates most actions, and a value of 0
 * or less sends the user to UserInfoActivity instead.
 */
package net.renlerix.ddb.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenneLin.views.YmConfig;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.jingbin.progress.WebProgress;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.activity.BrowserActivity;
import net.renlerix.ddb.activity.EarnRewardActivity;
import net.renlerix.ddb.activity.EarnVideoActivity;
import net.renlerix.ddb.activity.InviteActivity;
import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.activity.RewardActivity;
import net.renlerix.ddb.activity.SetupActivity;
import net.renlerix.ddb.activity.ZKActivity;
import net.renlerix.ddb.bean.ZhiKe;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.steps.utils.SharedPreferencesUtils;
import net.renlerix.ddb.utils.BroadListener;
import net.renlerix.ddb.utils.MapListener;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.MySQLiteOpenHelper;
import net.renlerix.ddb.utils.Var;
import net.renlerix.ddb.wxapi.UserInfoActivity;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Hosts the earn page and is also the listener passed to the unified interstitial ad built in
 * getIAD, so the onAD* callbacks at the end receive that ad's events.
 */
public class EarnFragment extends Fragment implements UnifiedInterstitialADListener {
    private static final String TAG = "appdev EarnFragment";

    /**
     * Set from getActivity() in loadInterstitial and used there only to create the native ad
     * loader.
     */
    private Context mContext;

    /**
     * The host activity, cast in onAttach; it supplies the database queries getOneRs and
     * getOneField, today's and yesterday's date strings, the base URL, ad config helpers and the
     * gold multiplier used throughout.
     */
    private MainActivity activity;
    private Spinner networkSpinner;

    /**
     * Per-user database named "db_"+uid, opened only when uid>0, either in onCreateView or lazily
     * in onPageFinished; every insert in this class is skipped while it is still null.
     */
    private MySQLiteOpenHelper dbHelper;
    private SQLiteDatabase sqLiteDatabase;

    private UnifiedInterstitialAD iad;
    private WebView webView;
    private BroadListener broadListener;

    private String url;
    private String cacheKey;
    private String cacheCookieKey;
    private String id;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Current user id, where 0 means not logged in; refreshed from MMKV in onCreateView,
     * onViewCreated, onResume and onPageFinished, and from the login broadcast listener.
     */
    private int uid=0;
    private String sid;
    private int tmp_gold;
    private int tmp_multiple_gold = 0;
    private String rewardType = "taskAdVideo";
    private boolean checked_sign = false;
    private boolean isInitView= false;
    private boolean isFirstResume= true;
    /**
     * Guards the task-refresh block in onPageFinished: it is set when the block starts and cleared
     * when it ends, and a call that arrives while it is set returns at once.
     */
    private boolean isLoading = false;
    private int loadAdTimes = 0;  //加载广告的次数
    private boolean isClickedVideo = false;

    /**
     * Built without an explicit Looper, so it uses the Looper of the thread that constructs the
     * fragment; the bridge methods toWalk and toScratch post what=1 and what=2 here so the
     * activity's navigation runs on that thread rather than the WebView's bridge thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1) {
                activity.toWalk(getView());
            }
            if (msg.what==2) {
                activity.toScratch(getView());
            }
            return false;
        }
    });

    private WebProgress mProgress;
    private TextView tv_refresh;

    /**
     * Seconds left in the current 60-second reading countdown; it stops at 1 when the countdown
     * completes, so a value above 1 at onResume means the user came back early.
     */
    private long remain_seconds;
    /**
     * The running countdown subscription; starting another reading task replaces it, and onResume
     * disposes it.
     */
    private Disposable timerDisposable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The fragment must be attached to a MainActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (MainActivity)context;
    }

    public static EarnFragment newInstance() {
        EarnFragment fragment = new EarnFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The per-user database is opened only once an id exists; a logged-out user leaves it
            // null until onPageFinished finds a positive uid.
            uid = MmkvTools.getInstance().getInt("uid", 0);
            if(uid>0){
                dbHelper = new MySQLiteOpenHelper(activity, "db_"+uid);
                sqLiteDatabase = dbHelper.getWritableDatabase();
            }

            // Reads the code of ad config entry 7; a shorter list or a missing config throws, and
            // the catch below only prints it so the layout is still inflated.
            mVerticalCodeId = activity.configBean.getAd().get(7).getCode();
            mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_earn, container, false);
    }

    @Override
    public void onDestroyView() {
        // Destroying iad and removing the broadcast listener here pairs with their creation in
        // getIAD and onViewCreated, so a recreated view builds a fresh ad and registers just one
        // listener.
        super.onDestroyView();

        if (iad != null) {
            iad.destroy();
            iad = null;
        }
        Var.getInstance().removeBroadListener(broadListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers a login listener on the shared Var instance; on success it stores the new uid
        // and reloads the page. The url built here is overwritten with the asset path as soon as
        // initView runs.
        Var.getInstance().addBroadListener(broadListener = new BroadListener() {
            @Override
            public void onSuccess(int newUid) {
                uid=newUid;
                url = activity.baseUrl + "app_earn.php?uid="+uid+"&version="+activity.version;
                initView();
            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "onFail: msg="+msg);
            }
        });

        webView = view.findViewById(R.id.earn_webview);
        mProgress = view.findViewById(R.id.progress);
        mProgress.setColor("#3cb035");

        tv_refresh = view.findViewById(R.id.tv_refresh);
        // The refresh label, hidden again by initView, reloads the page when tapped.
        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView();
            }
        });

        uid=MmkvTools.getInstance().getInt("uid",0);
        // The earnRed key holds the last day the earn badge was hidden, so the first view of each
        // day hides the badge and stamps today; later views the same day skip this.
        if (!MmkvTools.getInstance().getString("earnRed","").equals(activity.globalToday)) {
            MmkvTools.getInstance().putString("earnRed",activity.globalToday);

            activity.badge_earn.hide(true);
        }
    }

    /**
     * 加载插页广告
     */
    public void loadInterstitial(){
        // Loading is switched off application-wide while MyApp.canLoadInterstitial is false.
        if (MyApp.canLoadInterstitial==false){
            return;
        }
        mContext = getActivity();
        // A fresh native ad loader from the current activity, used by loadExpressAd below.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        try{
            // Needs the config's ad list to hold an entry at index 11 with a non-null json2; with
            // 11 or fewer entries nothing loads.
            if(MyApp.getInstance().getConfigBean().getAd()!=null&&MyApp.getInstance().getConfigBean().getAd().size()>11&&
                    MyApp.getInstance().getConfigBean().getAd().get(11).getJson2()!=null) {

                // append1 must parse to a positive int and pass activity.getAdStatus; a
                // non-numeric append1 throws NumberFormatException, which the catch below absorbs.
                if (Integer.parseInt(MyApp.getInstance().getConfigBean().getAd().get(11).getAppend1())>0&&activity.getAdStatus(MyApp.getInstance().getConfigBean().getAd().get(11).getAppend1())) {
                    // json2 is split on commas and reduced by getAdCode to a pair: element 0 picks
                    // the SDK and element 1 is the placement id.
                    adCode11 = activity.getAdCode(MyApp.getInstance().getConfigBean().getAd().get(11).getJson2().split(","));

                    // "1-8" loads an express interstitial through the native SDK; "2-8" loads a
                    // unified interstitial whose listener is this fragment, so onADReceive shows
                    // it once it arrives; any other value loads nothing.
                    if(adCode11[0].equals("1-8")){
                        loadExpressAd(adCode11[1]);
                    }else if(adCode11[0].equals("2-8")&&getIAD()!=null){
                        iad.loadAD();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause, paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(getContext());

        isFirstResume = true;
    }

    /**
     * Resets the page: hides the refresh label, enables JavaScript, exposes a new bridge as
     * AndroidFunction and loads the bundled earn.html, then installs the clients that drive the
     * progress bar and the task refresh.
     */
    private void initView() {

        tv_refresh.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptInterface(getContext()), "AndroidFunction");
        url = "file:///android_asset/earn.html";
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "WebViewClient shouldOverrideUrlLoading: ");
                view.loadUrl(url);
                mProgress.show();
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                Log.i(TAG, "WebViewClient onReceivedError: 无网络");
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                mProgress.hide();

                if(isLoading==true){
                    return;
                }
                isLoading = true;

                // Reads uid again; none of the task refresh below runs for a logged-out user, so
                // the page keeps the state its own script gives it.
                uid=MmkvTools.getInstance().getInt("uid",0);
                if(uid>0){
                    // Opens the database here when onCreateView ran before the user logged in.
                    if (sqLiteDatabase==null){
                        dbHelper = new MySQLiteOpenHelper(activity, "db_"+uid);
                        sqLiteDatabase = dbHelper.getWritableDatabase();
                    }

                    /* 签到奖励 */
                    Cursor cursor = activity.getOneRs("gold", "gold_type=12 and rq='"+activity.globalToday+"'");
                    if(cursor==null){
                        MobclickAgent.onEvent(getContext(), "zh-qd", "赚赚-签到");
                        int signDays = 0;
                        int signCount = 0;
                        int tmp_gold = 18;

                        // Reward ladder from yesterday's row, where num1 is the streak and num2
                        // the total. Example: yesterday num1=3, num2=10 gives 58 gold and a new
                        // row with num1=4, num2=11. No row yesterday gives 18 gold and num1=1;
                        // num1 of 7 resets the streak to 0, so today is day 1 at 18 gold.
                        Cursor cursor1 = activity.getOneRs("gold", "gold_type=12 and rq='"+activity.globalYesterday+"'");
                        if (cursor1!=null) {
                            signDays = cursor1.getInt(cursor1.getColumnIndex("num1"));  //连续签到天数
                            signCount = cursor1.getInt(cursor1.getColumnIndex("num2"));  //累计签到天数
                            if (signDays == 1)  tmp_gold = 28;
                            else if (signDays == 2)  tmp_gold = 38;
                            else if (signDays == 3)  tmp_gold = 58;
                            else if (signDays == 4)  tmp_gold = 68;
                            else if (signDays == 5)  tmp_gold = 88;
                            else if (signDays == 6)  tmp_gold = 188;
                            else if (signDays == 7)  signDays = 0;
                            cursor1.close();
                        }
                        // The multiplied amount comes from the activity; it is stored with the row
                        // and passed on to the reward screen.
                        int tmp_multiple_gold = activity.get_multiple_gold(tmp_gold);//多倍领取的金币
                        ContentValues values = new ContentValues();
                        values.put("gold",tmp_gold);
                        values.put("gold_type", 12);
                        values.put("multiple_gold", tmp_multiple_gold);
                        values.put("num1", signDays+1);
                        values.put("num2", signCount+1);
                        // The row and the user's gold total are written only when the database is
                        // open; the reward screen below still opens without them.
                        if (sqLiteDatabase!=null) {
                            sqLiteDatabase.insert("gold", null, values);
                            activity.updateUserGold(tmp_gold);
                        }

                        // This runs in a WebView callback that can arrive after the fragment is
                        // detached, and showSignActivity needs its context to start an activity.
                        if(isAdded()) {
                            showSignActivity(tmp_gold, tmp_multiple_gold, signDays);
                        }
                    } else {
                        cursor.close();
                    }

                    /*显示签到天数*/
                    Cursor cursor2 = activity.getOneRs("gold", "gold_type=12 and rq='"+activity.globalToday+"'");
                    if(cursor2!=null) {
                        int signDays = cursor2.getInt(cursor2.getColumnIndex("num1"));
                        cursor2.close();
                        String id = activity.getOneField("gold", "id", "gold_type=9 and rq='"+activity.globalToday+"'");
                        if(id==null) id="0";
                        final String signFunc = "javascript:handlerSign("+signDays+","+id+","+(MyApp.getInstance().getUserBean().getGold())+")";
                        webView.loadUrl(signFunc);
                    }

                    /*新手任务-开启通知*/
                    if(!NotificationManagerCompat.from(activity).areNotificationsEnabled()){  //通知权限被关闭
                        webView.loadUrl("javascript:showNotificationItem1()");
                    }else{
                        if(activity.getOneField("vars", "v", "k='allowNotification'")==null){
                            webView.loadUrl("javascript:showNotificationItem2()");
                        }
                    }

                    /*新手任务-绑定微信*/
                    if(activity.getOneField("vars", "v", "k='bind_wx_gold_rq'")!=null){
                        webView.loadUrl("javascript:hideBindWx()");
                    }

                    /*新手任务-新人奖励*/
                    if(activity.getOneField("vars", "v", "k='new_gold'")!=null){
                        webView.loadUrl("javascript:hideNewReward()");
                    }

                    /*读新闻领金币*/
                    String count = activity.getOneField("gold", "count(id)", "gold_type=6 and rq='"+activity.globalToday+"'");
                    int num = 0;
                    if(count!=null){
                        num = Integer.parseInt(count);
                    }
                    // Under ten reads, the page gets the count plus the wait left until the next
                    // read: 300 minus the seconds since the newest type-6 int_rq, when that gap is
                    // under 300. Example: last read 120 s ago gives showTask2(num,180). At ten or
                    // more it gets showTask2(15,0).
                    if(num<10) {
                        long remain_seconds2 = 0;
                        String int_rq = activity.getOneField("gold", "int_rq", "gold_type=6 order by id desc");
                        if (int_rq != null) {
                            long current_unix = new Date().getTime() / 1000;
                            // int_rq is parsed as whole seconds since the epoch to match
                            // current_unix.
                            long last_unix = Integer.parseInt(int_rq);
                            long between = current_unix - last_unix;
                            if(between<300){  //距上次读新闻不足300秒,显示剩余等待秒数
                                remain_seconds2 = 300 - between;
                            }
                        }

                        final String showFunc2 = "javascript:showTask2(" + num + "," + remain_seconds2 + ")";
                        webView.loadUrl(showFunc2);
                    }else{
                        final String showFunc2 = "javascript:showTask2("+15+","+(0)+")";
                        webView.loadUrl(showFunc2);
                    }

                    /*新手任务-首次提现*/
                    String first_wd_gold_rq = activity.getOneField("vars", "v", "k='first_wd_gold_rq'");
                    String receive_first_reward = activity.getOneField("vars", "v", "k='receive_first_reward'");
                    if(first_wd_gold_rq!=null) {
                        if (receive_first_reward == null) {
                            webView.loadUrl("javascript:showFirstWithdrawReward()");
                        }else{
                            webView.loadUrl("javascript:hideFirstWithdraw()");
                        }
                    }

                    /*刮卡领金币*/
                    String count2 = activity.getOneField("gold", "count(id)", "gold_type=11 and rq='"+activity.globalToday+"'");
                    int num2 = 0;
                    if(count2!=null){
                        num2 = Integer.parseInt(count2);
                    }
                    if(num2>=10){
                        if(activity.getOneField("gold", "id", "gold_type=16 and rq='"+activity.globalToday+"'")!=null) {  //已完成刮卡,隐藏刮卡任务
                            webView.loadUrl("javascript:hideScratchReward()");
                        }else{   //未完成刮卡,展示刮卡任务
                            webView.loadUrl("javascript:showScratchReward()");
                        }
                    }

                    /*填写邀请码领金币*/
                    String pid = activity.getOneField("vars", "v", "k='pid'");
                    String pid_gold = activity.getOneField("vars", "v", "k='pid_gold'");
                    if(pid!=null) {
                        if (pid_gold!=null) {
                            webView.loadUrl("javascript:handlerPid(1)");  //已领取
                        }else{
                            webView.loadUrl("javascript:handlerPid(0)");  //未领取
                        }
                    }

                    /*填写邀请码赚赚页领金币*/
                    String pid_gold1 = activity.getOneField("vars", "v", "k='pid_gold1'");
                    if(pid_gold1!=null) {
                        webView.loadUrl("javascript:handlerPidGold1("+pid_gold1+")");
                    }

                    /*1w步数领100金币*/
                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(activity);
                    int steps = (Integer) sharedPreferencesUtils.getParam("steps", 1);
                    if(steps>=10000){
                        if(activity.getOneField("gold", "id", "gold_type=20 and rq='"+activity.globalToday+"'")==null) {  //未完成1w步数任务
                            webView.loadUrl("javascript:show1wReward()");
                        }else{   //已完成1w步数任务
                            webView.loadUrl("javascript:hide1wReward()");
                        }
                    }

                    /*下发了zhike_url时才展示这部分内容*/
                    String zhike_url = activity.getOneField("vars", "v", "k='zhike_url'");
                    // Zhike task is shown only when zhike_url was delivered. Three or more claimed
                    // (db_status=1) rows today mark it done; otherwise unclaimed (db_status=0)
                    // rows today show a claim button, and none shows the link. Example: 1 claimed
                    // and 1 unclaimed gives show_zhike_reward(1).
                    if(zhike_url!=null) {
                        //入口任务-知乎号赚钱(赚赚)
                        String rewardCountStr10 = activity.getOneField("gold", "count(id)", "db_status=1 and gold_type=21 and rq='" + activity.globalToday + "'");  //今天已完成的次数
                        int num10 = 0;
                        if (rewardCountStr10 != null) {
                            num10 = Integer.parseInt(rewardCountStr10);
                        }
                        if (num10 >= 3) {  //设置"已完成3次,请明天再来"类似说明
                            final String js_str10 = "javascript:show_zhike_complete(" + 3 + ")";
                            webView.loadUrl(js_str10);
                        } else { //还没完成任务
                            String rewardCountStr10_2 = activity.getOneField("gold", "count(id)", "db_status=0 and gold_type=21 and rq='" + activity.globalToday + "'"); //今天未领取的次数
                            int num10_2 = 0;
                            if (rewardCountStr10_2 != null) {
                                num10_2 = Integer.parseInt(rewardCountStr10_2);
                            } else {
                                // When the unclaimed count comes back null, the claimed count is
                                // used instead.
                                num10_2 = num10;
                            }
                            if (num10_2 > 0) {
                                final String js_str10 = "javascript:show_zhike_reward(" + rewardCountStr10 + ")";
                                webView.loadUrl(js_str10);
                            } else {
                                final String js_str10 = "javascript:show_zhike_url(" + rewardCountStr10 + ")";
                                webView.loadUrl(js_str10);
                            }
                        }
                    }

                    /*入口任务-知乎号赚钱(赚赚)第二个,可配置多个*/
                    String zhike_url2 = activity.getOneField("vars", "v", "k='zhike_url2'");
                    if(zhike_url2!=null){
                        //实例化一个Gson对象
                        Gson gson = new Gson();
                        List<ZhiKe> zhiKes = null;
                        try {
                            zhiKes = gson.fromJson(zhike_url2, new TypeToken<List<ZhiKe>>() {
                            }.getType());
                        } catch (Exception e) {
                            // 配置解析失败时忽略
                        }
                        if (zhiKes != null) {
                            for(int i = 0; i < zhiKes.size(); i++) {
                                ZhiKe zhiKe = zhiKes.get(i);  //配置的任务

                                // Per entry, its rewardType serves as the gold_type: the claimed
                                // count reaching the entry's num marks it done, otherwise
                                // unclaimed rows decide between claim and link, exactly as for the
                                // single zhike task.
                                String rewardCountStr10 = activity.getOneField("gold", "count(id)", "db_status=1 and gold_type="+zhiKe.getRewardType()+" and rq='" + activity.globalToday + "'");  // 根据配置的任务类型，从db中查出来已做的任务次数
                                int num10 = 0;
                                if (rewardCountStr10 != null) {
                                    num10 = Integer.parseInt(rewardCountStr10);
                                }
                                if (num10 >= Integer.parseInt(zhiKe.getNum())) {  //已做次数达到配置的次数，任务已完成
                                    // JSONObject.quote turns title and desc into quoted, escaped
                                    // JavaScript string literals; the type, count, num and gold
                                    // are inserted into the call as they are.
                                    final String js_str10 = "javascript:show_zhike_complete2("+zhiKe.getRewardType()+","+JSONObject.quote(zhiKe.getTitle())+","+JSONObject.quote(zhiKe.getDesc())+","+rewardCountStr10+","+zhiKe.getNum()+","+zhiKe.getGold()+")";
                                    webView.loadUrl(js_str10);
                                } else { //还没完成任务
                                    String rewardCountStr10_2 = activity.getOneField("gold", "count(id)", "db_status=0 and gold_type="+zhiKe.getRewardType()+" and rq='" + activity.globalToday + "'"); //今天未领取的次数
                                    int num10_2 = 0;
                                    if (rewardCountStr10_2 != null) {
                                        num10_2 = Integer.parseInt(rewardCountStr10_2);
                                    } else {
                                        num10_2 = num10;
                                    }
                                    if (num10_2 > 0) {
                                        final String js_str10 = "javascript:show_zhike_reward2("+zhiKe.getRewardType()+","+JSONObject.quote(zhiKe.getTitle())+","+JSONObject.quote(zhiKe.getDesc())+","+rewardCountStr10+","+zhiKe.getNum()+","+zhiKe.getGold()+")";
                                        webView.loadUrl(js_str10);
                                    } else {
                                        final String js_str10 = "javascript:show_zhike_url2("+zhiKe.getRewardType()+","+JSONObject.quote(zhiKe.getTitle())+","+JSONObject.quote(zhiKe.getDesc())+","+rewardCountStr10+","+zhiKe.getNum()+","+zhiKe.getGold()+")";
                                        webView.loadUrl(js_str10);
                                    }
                                }
                            }
                        }
                    }

                    /*入口任务-小说阅读(赚赚)*/
                    String novel_url = activity.getOneField("vars", "v", "k='novel_url'");
                    // Novel task, shown only when novel_url is set: one claimed type-22 row today
                    // marks it done; otherwise unclaimed rows decide between claim and link.
                    if(novel_url!=null) {
                        String rewardCountStr11 = activity.getOneField("gold", "count(id)", "db_status=1 and gold_type=22 and rq='" + activity.globalToday + "'");
                        int num11 = 0;
                        if (rewardCountStr11 != null) {
                            num11 = Integer.parseInt(rewardCountStr11);
                        }
                        if (num11 >= 1) {  //设置"已完成1次,请明天再来"类似说明
                            webView.loadUrl("javascript:show_novel_complete()");
                        } else { //还没完成任务
                            String rewardCountStr11_2 = activity.getOneField("gold", "count(id)", "db_status=0 and gold_type=22 and rq='" + activity.globalToday + "'"); //今天未领取的次数
                            int num11_2 = 0;
                            if (rewardCountStr11_2 != null) {
                                num11_2 = Integer.parseInt(rewardCountStr11_2);
                            } else {
                                num11_2 = num11;
                            }
                            if (num11_2 > 0) {
                                webView.loadUrl("javascript:show_novel_reward()");
                            } else {
                                webView.loadUrl("javascript:show_novel_url()");
                            }
                        }
                    }
                    //历史排行榜
                    webView.loadUrl("javascript:rankItems()");
                }
                // Cleared only after every call above has been issued, and only when no exception
                // escaped the block.
                isLoading = false;
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Forwards the WebView's load progress to the progress bar.
                mProgress.setWebProgress(newProgress);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-in users get an interstitial only once today's sign-in row exists; on the first
        // resume of a day that row is normally still missing, because sign-in is inserted by
        // onPageFinished after initView below.
        uid = MmkvTools.getInstance().getInt("uid", 0);
        if (uid>0) {
            if (activity.getOneField("gold","id","gold_type=12 and rq='"+activity.globalToday+"'")!=null){
                loadInterstitial();  //签到完成,加载插页广告
            }
        } else {
            loadInterstitial();  //加载插页广告
        }

        // Reloads the page on every resume, which re-runs the whole task refresh in
        // onPageFinished.
        initView();

        MobclickAgent.onResume(getContext());

        // Cancels any countdown. Returning with remain_seconds above 1 means the user left the
        // reading screen before 60 seconds, so no row was inserted; the toast warns them and the
        // counter resets. Example: back after 20 ticks leaves 40, so the toast shows; a finished
        // countdown leaves 1, so it does not.
        if(timerDisposable!=null) {
            timerDisposable.dispose();
        }
        if(remain_seconds>1){
            Toast.makeText(getContext(),"未达到任务要求哦~",Toast.LENGTH_LONG).show();
            remain_seconds = 0;
        }
    }

    /**
     * Opens the sign-in reward screen and reports the sign-in to the server; does nothing for
     * logged-out users. signDays is yesterday's streak, so +1 is the day being signed, and the
     * server's reply is not used.
     */
    private void showSignActivity(int tmp_gold, int tmp_multiple_gold, int signDays){
        if (uid<1) {
            Log.i(TAG, "showSignActivity: uid<1");
            return;
        }
        Intent showIntent = new Intent();
        showIntent.putExtra("rewardType", "sign");
        showIntent.putExtra("uid", uid);
        showIntent.putExtra("gold", tmp_gold);
        showIntent.putExtra("multiple_gold", tmp_multiple_gold);
        showIntent.putExtra("signDays", signDays+1);

        showIntent.setClass(getContext(), EarnRewardActivity.class);
        startActivity(showIntent);

        /*up server*/
        FormBody formBody = new FormBody.Builder()
                .add("ac", "saveSignIn")
                .add("uid", String.valueOf(uid))
                .build();

        activity.netReq(formBody, new MapListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.i(TAG, "setUserVisibleHint: 可见");
        } else {
            Log.i(TAG, "setUserVisibleHint: 不可见");
        }
    }

    @android.webkit.JavascriptInterface
    public void refreshPage() {
        initView();
    }

    public class JavascriptInterface{
        private Context context;

        public JavascriptInterface(Context context) {
            this.context=context;
        }

        @android.webkit.JavascriptInterface
        public void Toast(String str) {

        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String jpgUrl) {

        }

        @android.webkit.JavascriptInterface
        public void toWalk(){
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);

            MobclickAgent.onEvent(getContext(), "zh-bsdc", "赚赚-步数达成");
        }

        @android.webkit.JavascriptInterface
        public void toScratch(){
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);

            MobclickAgent.onEvent(getContext(), "zh-qgk", "赚赚-去刮卡");
        }

        /**
         * 领取刮卡金币
         */
        @android.webkit.JavascriptInterface
        public void toScratchReward(){
            MobclickAgent.onEvent(getContext(), "zh-gkwc", "赚赚-刮卡完成");

            if (uid>0) {
                Intent showIntent = new Intent();
                showIntent.putExtra("rewardType", "saveScratchReward");
                showIntent.putExtra("uid", uid);
                showIntent.putExtra("gold", 200);
                showIntent.putExtra("steps", 0);

                showIntent.setClass(getContext(), RewardActivity.class);
                startActivity(showIntent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void toInvite() {
            if (uid>0) {
                MobclickAgent.onEvent(getContext(), "zh-yqhy", "赚赚-邀请好友");

                Intent inviteIntent = new Intent();
                inviteIntent.putExtra("uid", uid);
                inviteIntent.setClass(getContext(), InviteActivity.class);
                startActivity(inviteIntent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void toSaveInviteCode() {
            if (uid>0) {
                MobclickAgent.onEvent(getContext(), "zh-yqm", "赚赚-填写邀请码");

                Intent in = new Intent();
                in.putExtra("url", activity.baseUrl + "app_save_invite_code.php?uid="+uid);
                in.putExtra("title", "填写邀请码");
                in.setClass(getContext(), BrowserActivity.class);
                startActivity(in);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void toFeedback() {
            if (uid>0) {
                MobclickAgent.onEvent(getContext(), "zh-fkwt", "赚赚-反馈问题");

                Intent in = new Intent();
                in.setClass(getContext(), SetupActivity.class);
                startActivity(in);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * 领邀请码的金币
         */
        @android.webkit.JavascriptInterface
        public void toCodeReward(){

            // Invite-code reward of 1000 gold, with the multiplied amount worked out by the
            // activity.
            if (uid>0) {
                Intent showIntent = new Intent();
                showIntent.putExtra("rewardType", "saveCodeReward");
                showIntent.putExtra("uid", uid);
                showIntent.putExtra("gold", 1000);
                showIntent.putExtra("multiple_gold", activity.get_multiple_gold(1000));
                showIntent.putExtra("steps", 0);

                showIntent.setClass(getContext(), RewardActivity.class);
                startActivity(showIntent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * 领新人奖励
         */
        @android.webkit.JavascriptInterface
        public void toNewReward(){

            // Newcomer reward of 6000 gold, with the multiplied amount worked out by the activity.
            if (uid>0) {
                MobclickAgent.onEvent(getContext(), "zh-xrjl", "赚赚-新人奖励");

                Intent showIntent = new Intent();
                showIntent.putExtra("rewardType", "saveNewReward");
                showIntent.putExtra("uid", uid);
                showIntent.putExtra("gold", 6000);
                showIntent.putExtra("multiple_gold", activity.get_multiple_gold(6000));
                showIntent.putExtra("steps", 0);

                showIntent.setClass(getContext(), RewardActivity.class);
                startActivity(showIntent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void toWithdraw(){
            // Opens the server's withdraw store page in BrowserActivity for the logged-in user.
            if(uid>0) {
                Intent withdrawIntent = new Intent();
                withdrawIntent.putExtra("url", activity.baseUrl + "app_withdraw.php?uid="+uid);
                withdrawIntent.putExtra("title", "商城");
                withdrawIntent.setClass(getContext(), BrowserActivity.class);
                startActivity(withdrawIntent);
            }else{
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * 领首次提现奖励
         */
        @android.webkit.JavascriptInterface
        public void toFirstWithdrawReward(){

            // First-withdrawal reward of 100 gold with no multiplier.
            if (uid>0) {
                Intent showIntent = new Intent();
                showIntent.putExtra("rewardType", "saveFirstWithdrawReward");
                showIntent.putExtra("uid", uid);
                showIntent.putExtra("gold", 100);
                showIntent.putExtra("multiple_gold", 0);
                showIntent.putExtra("steps", 0);

                showIntent.setClass(getContext(), RewardActivity.class);
                startActivity(showIntent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * 领一万步数赚赚币奖励
         */
        @android.webkit.JavascriptInterface
        public void to1wStepsReward(){

            // Ten-thousand-steps reward of 100 gold, with the multiplied amount worked out by the
            // activity.
            if (uid>0) {
                Intent showIntent = new Intent();
                showIntent.putExtra("rewardType", "save1wStepsReward");
                showIntent.putExtra("uid", uid);
                showIntent.putExtra("gold", 100);
                showIntent.putExtra("multiple_gold", activity.get_multiple_gold(100));
                showIntent.putExtra("steps", 0);

                showIntent.setClass(getContext(), RewardActivity.class);
                startActivity(showIntent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * 领绑定微信奖励
         */
        @android.webkit.JavascriptInterface
        public void toBindWxReward(int multiple_gold){

            // Bind-WeChat reward of 100 gold; the multiplied amount is supplied by the page, not
            // worked out here.
            if (uid>0) {
                Intent showIntent = new Intent();
                showIntent.putExtra("rewardType", "saveBindWxReward");
                showIntent.putExtra("uid", uid);
                showIntent.putExtra("gold", 100);
                showIntent.putExtra("multiple_gold", multiple_gold);
                showIntent.putExtra("steps", 0);

                showIntent.setClass(getContext(), RewardActivity.class);
                startActivity(showIntent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }


        /**
         * 填写邀请码赚赚页领金币
         */
        @android.webkit.JavascriptInterface
        public void toGetPidGold1(){

            if (uid>0) {
                // Reads pid_gold1 again and uses it as the gold amount; nothing opens when the var
                // is missing, and a non-numeric value makes Integer.valueOf throw
                // NumberFormatException.
                String pid_gold1 = activity.getOneField("vars", "v", "k='pid_gold1'");

                if(pid_gold1!=null) {
                    Intent showIntent = new Intent();
                    showIntent.putExtra("rewardType", "toGetPidGold1");
                    showIntent.putExtra("uid", uid);
                    showIntent.putExtra("gold", Integer.valueOf(pid_gold1));
                    showIntent.putExtra("multiple_gold", 0);
                    showIntent.putExtra("steps", 0);

                    showIntent.setClass(getContext(), RewardActivity.class);
                    startActivity(showIntent);
                }
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void toSaveMobile(){  //绑定手机号
            // No login check here: a logged-out user opens the mobile-binding page with uid=0 in
            // the URL.
            Intent in = new Intent();
            in.putExtra("url", activity.baseUrl + "app_save_mobile.php?uid="+uid);
            in.putExtra("title", "绑定手机号");
            in.setClass(getContext(), BrowserActivity.class);
            startActivity(in);
        }


        /**
         * 看视频领奖励
         */
        @android.webkit.JavascriptInterface
        public void toVideoReward(String rewardTag, int gold){
            // The reward tag and gold come from the page and are passed to EarnVideoActivity
            // unchanged.
            Log.i(TAG, "toVideoReward:uid="+uid);
            if (uid>0){
                Log.i(TAG, "toVideoReward: uid>0");
                Intent videoIntent = new Intent(activity, EarnVideoActivity.class);
                videoIntent.putExtra("gold", gold);
                videoIntent.putExtra("rewardType", rewardTag);
                startActivity(videoIntent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void toOpenNotification() {
            toOpenNotificationActivity();
        }

        /**
         * 领打开通知奖励100
         */
        @android.webkit.JavascriptInterface
        public void toSaveNotification(){

            // Notification reward of 100 gold; logged-out users get nothing, with no redirect to
            // login.
            if (uid>0) {
                Intent showIntent = new Intent();
                showIntent.putExtra("rewardType", "toSaveNotification");
                showIntent.putExtra("uid", uid);
                showIntent.putExtra("gold", 100);
                showIntent.putExtra("multiple_gold", 0);

                showIntent.setClass(getContext(), RewardActivity.class);
                startActivity(showIntent);
            }
        }

        /**
         * 知乎号赚钱(赚赚)
         */
        @android.webkit.JavascriptInterface
        public void toZhiKe(){

            // Opens zhike_url in ZKActivity and starts the 60-second countdown. Trace:
            // remain_seconds 60, ticks 1 to 59 lower it to 1, and tick 60 disposes and inserts an
            // unclaimed type-21 row of 100 gold for the page to show as claimable. There is no
            // login check, and without an open database no row is written.
            String zhike_url = activity.getOneField("vars", "v", "k='zhike_url'");
            if(zhike_url!=null) {
                Intent in = new Intent();
                in.putExtra("url", zhike_url);
                in.setClass(getContext(), ZKActivity.class);
                startActivity(in);

                Toast.makeText(getContext(),"认真阅读60秒即可领取金币！",Toast.LENGTH_LONG).show();
                remain_seconds = 60;
                // The interval ticks off the main thread, and observeOn delivers each tick on the
                // main thread, where remain_seconds and the insert are handled.
                timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tick -> {
                            if(remain_seconds>1) {
                                --remain_seconds;
                            }else{
                                // Disposing before the insert stops later ticks, so each countdown
                                // writes at most one row.
                                timerDisposable.dispose();

                                ContentValues values = new ContentValues();
                                values.put("gold", 100);
                                values.put("gold_type", 21);
                                values.put("multiple_gold", 0);
                                values.put("db_status", 0);
                                if (sqLiteDatabase!=null) {
                                    sqLiteDatabase.insert("gold", null, values);
                                }
                            }
                        }, Throwable::printStackTrace);
            }
        }


        /**
         * 领取知乎号赚钱金币
         */
        @android.webkit.JavascriptInterface
        public void toGetZhikeReward(){

            if (uid>0) {
                // The claim opens only if an unclaimed type-21 row exists, on any date;
                // RewardActivity receives a fixed 100 gold.
                if(activity.getOneField("gold", "gold", "gold_type=21 and db_status=0")!=null) {  //有未领取的
                    Intent showIntent = new Intent();
                    showIntent.putExtra("rewardType", "toGetZhikeReward");
                    showIntent.putExtra("uid", uid);
                    showIntent.putExtra("gold", 100);
                    showIntent.putExtra("multiple_gold", 0);
                    showIntent.putExtra("steps", 0);

                    showIntent.setClass(getContext(), RewardActivity.class);
                    startActivity(showIntent);
                }
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * 知乎号赚钱(赚赚)2
         */
        @android.webkit.JavascriptInterface
        public void toZhiKe2(int gold_type){

            // Looks up every entry whose rewardType parses to gold_type and has a url; each match
            // opens ZKActivity and starts its own countdown that inserts an unclaimed row of that
            // type worth the entry's gold.
            String zhike_url2 = activity.getOneField("vars", "v", "k='zhike_url2'");
            if(zhike_url2!=null) {
                if(zhike_url2!=null){
                    //实例化一个Gson对象
                    Gson gson = new Gson();
                    List<ZhiKe> zhiKes = null;
                    try {
                        zhiKes = gson.fromJson(zhike_url2, new TypeToken<List<ZhiKe>>() {
                        }.getType());
                    } catch (Exception e) {
                        // 配置解析失败时忽略
                    }
                    if (zhiKes != null) {
                        for(int i = 0; i < zhiKes.size(); i++) {
                            ZhiKe zhiKe = zhiKes.get(i);

                            if(Integer.parseInt(zhiKe.getRewardType())==gold_type&&zhiKe.getUrl()!=null){
                                Intent in = new Intent();
                                in.putExtra("url", zhiKe.getUrl());
                                in.setClass(getContext(), ZKActivity.class);
                                startActivity(in);
                                Toast.makeText(getContext(),"认真阅读60秒即可领取金币！",Toast.LENGTH_LONG).show();

                                // The entry's gold string is captured for the lambda and stored in
                                // the row as it is.
                                String gold_value = zhiKe.getGold();
                                remain_seconds = 60;
                                timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(tick -> {
                                            if(remain_seconds>1) {
                                                --remain_seconds;
                                            }else{
                                                timerDisposable.dispose();

                                                ContentValues values = new ContentValues();
                                                values.put("gold", gold_value);
                                                values.put("gold_type", gold_type);
                                                values.put("multiple_gold", 0);
                                                values.put("db_status", 0);
                                                if (sqLiteDatabase!=null) {
                                                    sqLiteDatabase.insert("gold", null, values);
                                                }
                                            }
                                        }, Throwable::printStackTrace);
                            }
                        }
                    }
                }
            }
        }


        /**
         * 领取知乎号赚钱2金币
         */
        @android.webkit.JavascriptInterface
        public void toGetZhikeReward2(int gold_type, int gold_value){

            if (uid>0) {
                // The claim opens only if an unclaimed row of this gold_type exists; the gold
                // amount shown comes from the page.
                if(activity.getOneField("gold", "gold", "gold_type="+gold_type+" and db_status=0")!=null) {  //有未领取的
                    Intent showIntent = new Intent();
                    showIntent.putExtra("rewardType", "toGetZhikeReward2");
                    showIntent.putExtra("goldType", gold_type);
                    showIntent.putExtra("uid", uid);
                    showIntent.putExtra("gold", gold_value);
                    showIntent.putExtra("multiple_gold", 0);
                    showIntent.putExtra("steps", 0);

                    showIntent.setClass(getContext(), RewardActivity.class);
                    startActivity(showIntent);
                }
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * 小说阅读(赚赚)
         */
        @android.webkit.JavascriptInterface
        public void toNovel(){

            // Opens the reader shelf whenever novel_url is set, but starts the countdown only if
            // no type-22 row exists today in any status. Example: an unclaimed row from an earlier
            // read today makes the count 1, so no new countdown starts.
            String novel_url = activity.getOneField("vars", "v", "k='novel_url'");
            if(novel_url!=null) {
                YmConfig.setTitleBarColors(Color.WHITE, Color.BLACK);//设置标题栏背景色和文字色
                YmConfig.openReader();//打开书架

                int gold_value = 100;
                int gold_type = 22;
                String rewardCountStr11 = activity.getOneField("gold", "count(id)", "gold_type="+gold_type+" and rq='" + activity.globalToday + "'");  //今天的次数
                int num11 = 0;
                if (rewardCountStr11 != null) {
                    num11 = Integer.parseInt(rewardCountStr11);
                }
                if (num11 < 1) {
                    Toast.makeText(getContext(),"认真阅读60秒即可领取金币！",Toast.LENGTH_LONG).show();
                    remain_seconds = 60;
                    timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(tick -> {
                                if(remain_seconds>1) {
                                    --remain_seconds;
                                }else{
                                    timerDisposable.dispose();

                                    ContentValues values = new ContentValues();
                                    values.put("gold", gold_value);
                                    values.put("gold_type", gold_type);
                                    values.put("multiple_gold", 0);
                                    values.put("db_status", 0);
                                    if (sqLiteDatabase!=null) {
                                        sqLiteDatabase.insert("gold", null, values);
                                    }
                                }
                            }, Throwable::printStackTrace);
                }

            }
        }


        /**
         * 领取读小说金币
         */
        @android.webkit.JavascriptInterface
        public void toGetNovelReward(){

            if (uid>0) {
                // The claim opens only if an unclaimed type-22 row exists, on any date, for a
                // fixed 100 gold.
                if(activity.getOneField("gold", "gold", "gold_type=22 and db_status=0")!=null) {  //有未领取的
                    Intent showIntent = new Intent();
                    showIntent.putExtra("rewardType", "toGetNovelReward");
                    showIntent.putExtra("uid", uid);
                    showIntent.putExtra("gold", 100);
                    showIntent.putExtra("multiple_gold", 0);
                    showIntent.putExtra("steps", 0);

                    showIntent.setClass(getContext(), RewardActivity.class);
                    startActivity(showIntent);
                }
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

    }

    /**
     * 跳转到手机通知权限设置页面
     */
    private void toOpenNotificationActivity() {
        // Builds the settings intent by API level, then starts it as a new task.
        Intent i = new Intent();
        // API 26 and up: the standard notification settings action with the package in
        // EXTRA_APP_PACKAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            i.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 to 25: the same action, with the package and uid passed in the app_package
            // and app_uid extras.
            i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            //自定义参数，8.0跳转只需要包名，这个只做区分5-7.0版本
            i.putExtra("app_package", activity.getPackageName());
            i.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {   //4.4以下没有专门跳转到应用通知设置页的入口
            // Older releases fall back to the app's details screen, addressed by a package: URI.
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package",activity.getPackageName(), null));
        }
        // NEW_TASK lets the settings screen start as its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Created in onCreateView and again on each loadInterstitial call; loadExpressAd uses
     * whichever loader was set last.
     */
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    private long startTime = 0;
    //标记下载进行中的回调是否已处理
    private boolean mHasShowDownloadActive = false;
    private String mVerticalCodeId;
    private String mHorizontalCodeId;
    private String[] adCode; //0为广告类型，1代表广告位id
    private String[] adCode11;

    /**
     * Requests one express interstitial for the given placement, 300 dp wide with height 0 and
     * images of 640x320; load errors are ignored.
     */
    private void loadExpressAd(String codeId) {

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300,0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        //调用插屏模板广告的API
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result shows nothing.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Keeps the first ad, binds its listeners, notes the start time and renders it;
                // the ad is only shown from onRenderSuccess.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    /**
     * Shows the ad in the host activity once rendering succeeds; the download listener is attached
     * only to ads whose interaction type is a download.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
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
                //在渲染成功的回调时展示广告
                mTTAd.showInteractionExpressAd(getActivity());
            }

            @Override
            public void onAdDismiss() {
            }
        });
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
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
    }

    private String posId;


    /**
     * Reads the placement from adCode11[1] but returns an existing iad untouched, so the first
     * placement sticks until onDestroyView clears iad; a new ad gets this fragment as its
     * listener.
     */
    private UnifiedInterstitialAD getIAD() {
        String posId = null;
        if(adCode11[1]!=null){
            posId = adCode11[1];
        }else{
            posId = "YOUR_POS_ID";
        }

        if (iad != null) {
            return iad;
        }
        if (posId != null) {
            // Remembers the placement used for the ad being built.
            this.posId = posId;
        }
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        if (iad == null) {
            iad = new UnifiedInterstitialAD(getActivity(), "appId", posId, this);
        }
        return iad;
    }

    /**
     * Shows the unified interstitial full screen when one exists.
     */
    private void showAD() {
        if (iad != null) {
            iad.show();
        }
    }

    /**
     * Shows the unified interstitial as a popup window when one exists.
     */
    private void showAsPopup() {
        if (iad != null) {
            iad.showAsPopupWindow();
        }
    }

    /**
     * Closes the unified interstitial when one exists.
     */
    private void close() {
        if (iad != null) {
            iad.close();
        }
    }

    private String getPosID() {
        if(adCode[1]!=null){
            return adCode[1];
        }else {
            return "YOUR_POS_ID";
        }
    }

    /**
     * Video ads play with sound, use the spinner's selected position as the autoplay policy and
     * take getMaxVideoDuration's 30 as the maximum duration.
     */
    private void setVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        VideoOption option = builder.build();
        option = builder
                .setAutoPlayMuted(false)
                .setAutoPlayPolicy(networkSpinner.getSelectedItemPosition())
                .build();
        iad.setVideoOption(option);
        iad.setMaxVideoDuration(getMaxVideoDuration());
    }

    private int getMaxVideoDuration() {
        return Integer.parseInt("30");
    }

    @Override
    public void onADReceive() {
        // Shows the interstitial as soon as it is received, without waiting for video caching.
        iad.show();
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onNoAD(AdError adError) {
        // Formats the error code and message into a local string.
        String tips = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
            adError.getErrorCode(), adError.getErrorMsg());
    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADClosed() {

    }
}
