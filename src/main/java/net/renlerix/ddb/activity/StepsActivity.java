/*
 * Shows the step history in a WebView that loads a bundled HTML page and gives its scripts two
 * Java objects. On creation it deletes step rows older than 30 days from the inherited database.
 * When the page finishes and a positive uid is stored, it reads today's count and pushes it into
 * the page with updateTodaySteps. The page pulls every stored row as JSON through dataBean.getData
 * and can close the screen through AndroidFunction.close.
 */
package net.renlerix.ddb.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.jingbin.progress.WebProgress;

import net.renlerix.ddb.R;
import net.renlerix.ddb.bean.StepsListItem;
import net.renlerix.ddb.utils.MmkvTools;

/**
 * 步数查看
 */
public class StepsActivity extends BaseActivity {

    private static final String TAG = "appdev SAActivity";
    private WebView webView;
    private String url;
    private String id;
    private String sid;
    private TextView title;
    private WebProgress mProgress;
    private String cacheKey;
    private String cacheCookieKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        title = findViewById(R.id.browser_title);
        String title_s = getIntent().getStringExtra("title");
        if (title_s != null) {
            title.setText(title_s);
        }
        webView = findViewById(R.id.browser_webview);
        mProgress = findViewById(R.id.progress);
        mProgress.setColor("#3cb035");

        // The cutoff is today minus 30 days, formatted as zero-padded yyyy-MM-dd. Rows whose rq
        // sorts before that text are deleted; the text comparison matches date order only when rq
        // uses the same format.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -30);
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        String deleteDay = dft.format(cal.getTimeInMillis());
        // A failed delete is only printed; the page still loads.
        try {
            // 删除30天前的步数记录
            sqLiteDatabase.execSQL("delete from steps where rq<?", new Object[]{deleteDay});
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置JavaScript交互
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // 为JS绑定一个对象名称：AndroidFunction为该对象的名称，JS会通过这个对象名称调用Java里该类定义的函数
        webView.addJavascriptInterface(new JavascriptInterface(this), "AndroidFunction");
        webView.addJavascriptInterface(new MyObject(this, "dd"), "dataBean");
        url = "file:///android_asset/steps.html";
        webView.loadUrl(url);
        // Every link is loaded in this same WebView instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i(TAG, "WebViewClient onReceivedError: 无网络");
                Log.i(TAG, "WebViewClient onReceivedError: error=" + error);
                // On a load error, the progress bar is shown rather than hidden.
                mProgress.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.hide();

                Log.i(TAG, "onPageFinished: ");
                // uid is read from MMKV with a default of 0. Zero or less means no user, so
                // today's count is not pushed.
                uid = MmkvTools.getInstance().getInt("uid", 0);
                Log.i(TAG, "onPageFinished: uid=" + uid);

                if (uid > 0) {
                    //取得当日步数
                    String todaysteps = getOneField("steps", "steps", "rq='" + globalToday + "'");
                    if (todaysteps != null) {
                        //修改UI
                        String js = "javascript:updateTodaySteps(" + todaysteps + ")";
                        webView.loadUrl(js);
                    }
                }
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Passes page-load progress (0 to 100) to the progress bar.
                StepsActivity.this.mProgress.setWebProgress(newProgress);
            }
        });
        // Tapping the top bar closes the screen.
        RelativeLayout nav = findViewById(R.id.browser_nav);
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StepsActivity.this.finish();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    //页面回调
    public class JavascriptInterface {
        /**
         * Script bridge exposed as AndroidFunction. Toast shows and logs whatever text the page
         * passes in, and close finishes this activity.
         */
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        //JS访问的接口（显示Toast）
        @android.webkit.JavascriptInterface
        public void Toast(String message) {
            Toast.makeText(context, "js返回值 = " + message, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "readImageUrl: js返回值 = " + message);
        }

        @android.webkit.JavascriptInterface
        public void close() {
            StepsActivity.this.finish();
        }
    }


    /**
     * Data bridge exposed as dataBean. The page calls getData to fetch the step list.
     */
    public class MyObject {
        private Context mContext;
        private String data;

        public MyObject(Context context, String data) {
            this.data = data;
            this.mContext = context;
        }

        /**
         * 获取步数列表数据
         *
         * @return 步数列表的JSON
         */
        @android.webkit.JavascriptInterface
        public String getData() {

            // Reads every row, highest id first, into StepsListItem(steps, rq) and returns the
            // list as a JSON array. An empty table returns "[]".
            List<StepsListItem> ls = new ArrayList<>();
            String dataSql = "select * from steps  order by id desc";
            Cursor c1 = sqLiteDatabase.rawQuery(dataSql, null);

            while (c1.moveToNext()) {
                String rq = c1.getString(c1.getColumnIndex("rq"));
                String steps = c1.getString(c1.getColumnIndex("steps"));

                StepsListItem s = new StepsListItem(steps,rq);
                ls.add(s);
            }
            // The cursor is closed before serializing, once all rows have been copied into the
            // list.
            c1.close();
            Gson gson = new Gson();
            return gson.toJson(ls);
        }
    }

}
