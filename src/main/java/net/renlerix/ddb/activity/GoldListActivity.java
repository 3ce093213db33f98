/*
 * Shows the user's coin ledger for today in a WebView that loads a bundled HTML page, and supplies
 * that page's data from the user's local database. onCreate loads the page and registers two
 * script bridges. When the page finishes loading, onPageFinished opens the per-user database if
 * needed and pushes the balance and today's total into the page. The page can then call
 * dataBean.getData for today's records as JSON, or AndroidFunction to close the screen or start a
 * withdrawal. Titles for reward types 23 to 28 come from a JSON list that onCreate reads from the
 * vars table.
 */
package net.renlerix.ddb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.jingbin.progress.WebProgress;

import net.renlerix.ddb.R;
import net.renlerix.ddb.bean.GoldListItem;
import net.renlerix.ddb.bean.ZhiKe;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.MySQLiteOpenHelper;
import net.renlerix.ddb.wxapi.UserInfoActivity;

/**
 * Relies on the inherited uid, sqLiteDatabase, dbHelper, globalToday, version and getOneField
 * members, which this class both reads and assigns.
 */
public class GoldListActivity extends BaseActivity {
    private WebView webView;
    private String url ;
    private TextView title ;
    private String sid;
    private String id;
    private String cacheKey;
    private String cacheCookieKey;

    private WebProgress mProgress;

    private static final String TAG = "devlog GLActivity";


    //奖励标题配置
    private List<ZhiKe> zhiKes = null;


    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        title = findViewById(R.id.browser_title);
        Intent intent = getIntent();
        String title_string = intent.getStringExtra("title");
        if (title_string != null){
            title.setText(title_string);
        }
        webView = findViewById(R.id.browser_webview);

        //设置 WebViewProgress 颜色
        mProgress = findViewById(R.id.progress);
        mProgress.setColor("#3cb035");

        //启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setVerticalScrollBarEnabled(true);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        //加载JS
        webView.addJavascriptInterface(new JavascriptInterface(this), "AndroidFunction");
        webView.addJavascriptInterface(new MyObject(this, "dd"), "dataBean");
        // The same asset address is passed to loadUrl directly on the next line, so changing this
        // field alone does not change the page that is shown.
        url = "file:///android_asset/goldList.html";

        webView.loadUrl("file:///android_asset/goldList.html");
        // The client is attached after loadUrl is called, but the asset page loads asynchronously,
        // so onPageFinished still fires for it.
        webView.setWebViewClient(new WebViewClient() {
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果不需要其他对点击链接事件的处理返回true，否则返回false
                view.loadUrl(url);
                // Returning true after loading the link into this same view keeps every navigation
                // inside this WebView instead of handing it to another app.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.hide();
                //加载金币信息
                uid = MmkvTools.getInstance().getInt("uid", 0);
                if (uid > 0) {
                    // The database is opened only once per activity and is named after the user,
                    // so uid 42 uses the database "db_42".
                    if (sqLiteDatabase == null) {
                        dbHelper = new MySQLiteOpenHelper(getBaseContext(), "db_" + uid);
                        sqLiteDatabase = dbHelper.getWritableDatabase();
                    }
                    //获取余额
                    String accBalance, todayGold;
                    accBalance = getOneField("vars", "v", "k='acc_balance'");
                    // Sums only today's active rows and leaves out type 18, the withdrawal payout,
                    // so spending does not reduce the "today" figure.
                    todayGold = getOneField("gold", "sum(gold)", "db_status=1 and gold_type<>18 and rq='"+globalToday+"'");


                    if (accBalance != null) {
                        // With a balance of 120 and no rows today, the sum is null and the script
                        // becomes javascript:handlerUserGold(120,0). Without a stored balance, the
                        // page is never called.
                        String callback = "javascript:handlerUserGold(" + accBalance + "," + (todayGold == null ? "0" : todayGold) + ")";
                        webView.loadUrl(callback);
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                //可以在这个方法中设置，当文件加载失败时，显示的画面
                Log.i(TAG, "WebViewClient onReceivedError: 无网络");
                Log.i(TAG, "WebViewClient onReceivedError: error=" + error);
                //显示进度条
                mProgress.show();
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                //设置加载进度
                mProgress.setWebProgress(newProgress);
            }
        });

        //为返回键加载事件
        RelativeLayout nav = findViewById(R.id.browser_nav);
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        //获取奖励标题配置
        String zhike_url2 = getOneField("vars", "v", "k='zhike_url2'");
        // A missing config leaves zhiKes null, and then every reward type from 23 to 28 gets the
        // default title.
        if (zhike_url2 != null) {
            try {
                Gson gson = new Gson();
                zhiKes = gson.fromJson(zhike_url2, new TypeToken<List<ZhiKe>>() {}.getType());
            } catch (Exception e){}
        }

    }

    //获取标题
    private String getZhikeRewardTitle(int rewardType) {
        // Returns the title of the first config entry whose reward type matches. If there is no
        // list or no match, it returns this default, which ends with an exclamation mark, unlike
        // the final fallback in get_gold_type_title.
        String ret = "随机奖励！";

        if (zhiKes != null) {
            for (int i = 0; i < zhiKes.size(); i ++) {
                // The reward type is stored as a string in the config, so it is parsed before it
                // is compared with the int code.
                if (Integer.parseInt(zhiKes.get(i).getRewardType()) == rewardType) {
                    return zhiKes.get(i).getRewardTitle();
                }
            }
        }
        return ret;
    }

    // 与js交互类
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        // 不写这个注解，h5无法调用。
        @android.webkit.JavascriptInterface
        public void Toast(String message) {

            // Shows the message from the page with a fixed prefix, as a short toast.
            Toast.makeText(context, "js返回值 = " + message, Toast.LENGTH_SHORT).show();

        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String message) {

        }

        @android.webkit.JavascriptInterface
        public void close() {
            // Lets the page close this screen, in the same way as the back bar does.
            finish();
        }
        @android.webkit.JavascriptInterface
        public void toWithdraw() {
            // With a bound account, it logs an analytics event and opens the withdrawal page in
            // BrowserActivity. The uid and app version go into the query string.
            if (uid > 0) {
                //统计
                MobclickAgent.onEvent(getBaseContext(), "jbmx-tx",  "金币明细-提现");
                Intent intent = new Intent();
                intent.putExtra("url", "https://api.example/app_withdraw.php?uid=" + uid + "&version=" + BaseActivity.version);
                intent.putExtra("title", "商城");
                intent.setClass(GoldListActivity.this.getBaseContext(), BrowserActivity.class);
                //跳转到浏览器
                GoldListActivity.this.startActivity(intent);
            } else {
                //未绑定，跳转
                Intent intent = new Intent(GoldListActivity.this.getBaseContext(), UserInfoActivity.class);
                // With no bound account, it sends the user to UserInfoActivity to bind one first.
                GoldListActivity.this.startActivity(intent);
                return;
            }

        }

    }



    public class MyObject {

        private String data;
        private Context mContext;

        public MyObject(Context mContext, String d) {
            this.data = d;
            this.mContext = mContext;
        }

        @android.webkit.JavascriptInterface
        public String getData() {
            // Requires sqLiteDatabase to be open already, which onPageFinished does for a bound
            // user.
            List<GoldListItem> goldListItems = new ArrayList<GoldListItem>();

            //获取所有的今天金币信息
            Cursor cursorGold_tod = sqLiteDatabase.rawQuery("select * from gold where db_status=1 and rq='" + globalToday + "' order by int_rq desc", null);

            //设置值
            while (cursorGold_tod.moveToNext()) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                Long intRq = cursorGold_tod.getLong(cursorGold_tod.getColumnIndex("int_rq"));
                // int_rq holds seconds, so a value of 90 becomes 90000 milliseconds before it is
                // formatted as a time of day in the device's time zone.
                String rq = format.format(intRq * 1000);
                int gold_type = cursorGold_tod.getInt(cursorGold_tod.getColumnIndex("gold_type"));
                String gold_title = get_gold_type_title(gold_type);
                String gold = cursorGold_tod.getString(cursorGold_tod.getColumnIndex("gold"));
                // The same gold_type column is read a second time as a string and passed to the
                // item next to its title.
                String gold_type_zhui = cursorGold_tod.getString(cursorGold_tod.getColumnIndex("gold_type"));
                GoldListItem gli = new GoldListItem(rq, gold_title, gold, gold_type_zhui);
                goldListItems.add(gli);
            }
            cursorGold_tod.close();
            Gson gson = new Gson();
            // Returns a JSON array, which is empty when there are no rows today.
            String jsonData = gson.toJson(goldListItems);

            return  jsonData;
        }

        //获取金币奖励
        private String get_gold_type_title(int gold_type) {
            if (gold_type == 1) {
                return "步数气泡奖励";
            } else if (gold_type == 2) {
                return "未知气泡奖励";
            } else if (gold_type < 5) {
                return "激励气泡奖励";
            } else if (gold_type == 5){
                return "步数阶梯奖励";
            }else if (gold_type == 6){
                return "激励视频奖励";
            }else if (gold_type == 7){
                return "翻倍奖励";
            }else if (gold_type == 8){
                return "额外奖励";
            }else if (gold_type == 9){
                return "签到翻倍奖励";
            }else if (gold_type == 10){
                return "邀请码奖励";
            }else if (gold_type == 11){
                return "刮刮卡奖励";
            }else if (gold_type == 12){
                return "签到奖励";
            }else if (gold_type ==13) {
                return "开启通知奖励";
            }else if (gold_type ==14) {
                return "绑定微信奖励";
            } else if (gold_type == 15) {
                return "新人福利";
            } else if (gold_type == 16) {
                return "刮卡10次奖励";
            } else if (gold_type == 17) {
                return "首次提现奖励";
            } else if (gold_type == 18) {
                return "提现支出";
            } else if (gold_type == 19) {
                return "邀请好友奖励";
            } else if (gold_type == 20) {
                return "达成10000步奖励";
            } else if (gold_type == 21) {
                return "幸运抽奖奖励";
            }else if (gold_type == 22){
                return "阅读奖励";
            }else if (gold_type >= 23 && gold_type < 29){
                return getZhikeRewardTitle(gold_type);
            }
            return "随机奖励";
        }

    }


    @Override
    public void onResume() {
        super.onResume();     //友盟统计
        // Reports the resume to the analytics library for session tracking.
        MobclickAgent.onResume(this);
    }

}
