/*
 * Common base for the app's activities. On create it records the version, screen size, today's and
 * yesterday's dates, restores the config from memory or MMKV, and fetches the user when one is
 * logged in. It gives subclasses a per-user SQLite database opened lazily by db() from the MMKV
 * uid. It also provides a form-post helper that delivers the server's JSON on the main thread,
 * plus ad-code, version and scratch-card helpers. Gold moves from updateUserGold through
 * synchOrder to the server, and the reply goes through setUser into MyApp, the vars table and
 * EventBus.
 */
package net.renlerix.ddb.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.bean.ConfigBean;
import net.renlerix.ddb.bean.NTF;
import net.renlerix.ddb.bean.UserBean;
import net.renlerix.ddb.utils.MapListener;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.MySQLiteOpenHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "jdoe BaseActivity";
    /**
     * netReq appends the endpoint path to this base address for every request.
     */
    public static String baseUrl = "https://stepapp.example/"; // 后台地址
    /**
     * Static and overwritten by each onCreate with the installed versionName; it stays empty if
     * the lookup throws.
     */
    public static String version = "";
    /**
     * One client shared by all activities, so connections and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Moves OkHttp callbacks, which arrive on a background thread, back onto the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseActivity mActivity;
    /**
     * Refreshed from MMKV by every db() call; 0 means no user is logged in.
     */
    public int uid;
    public UserBean userBean;
    public ConfigBean configBean;
    /**
     * Owned by this activity: replaced in db() when the uid changes and closed in onDestroy.
     */
    public MySQLiteOpenHelper dbHelper;
    public SQLiteDatabase sqLiteDatabase;
    public String globalToday;
    public String globalYesterday;
    public int screenWidth;
    public int screenHeight;
    public int screenDpWidth;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Screen width in dp, e.g. 1080 px at density 2.75 gives 392.
        screenDpWidth = (int) (dm.widthPixels / dm.density);
        setTodayAndYesterday();

        // The in-memory config is preferred; the saved JSON is parsed only when the Application
        // holds none, for example after a process restart.
        configBean = MyApp.getInstance().getConfigBean();
        String configString = MmkvTools.getInstance().getString("myConfig", null);
        if (configBean == null && configString != null) { // 本地保存的配置
            configBean = new Gson().fromJson(configString, ConfigBean.class);
            MyApp.getInstance().setConfigBean(configBean);
        }
        userBean = MyApp.getInstance().getUserBean();
        // db() runs first, so uid is set before getUserGold uses it; the user is fetched only when
        // someone is logged in and no user is cached.
        if (db() != null && userBean == null) {
            getUserGold(uid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the helper also closes the database that db() opened for this activity.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    public void setTodayAndYesterday() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        globalToday = df.format(c.getTime());
        // Calendar.add rolls over month and year boundaries, so on the first of a month yesterday
        // is the last day of the previous month.
        c.add(Calendar.DAY_OF_MONTH, -1);
        globalYesterday = df.format(c.getTime());
    }

    // 当前登录用户的库（登录后 uid 变化时重新打开）
    private SQLiteDatabase db() {
        // Reads the uid again on every call, so a login or account switch is picked up. The
        // database is reopened only when none is open or the open file is not this user's
        // db_<uid>. When uid is 0 and nothing was opened before, null is returned; onCreate and
        // synchOrder check for that.
        uid = MmkvTools.getInstance().getInt("uid", 0);
        if (uid > 0 && (sqLiteDatabase == null || !sqLiteDatabase.isOpen() || !sqLiteDatabase.getPath().endsWith("db_" + uid))) {
            // The previous user's helper is closed before the new one opens, so one connection
            // stays open at a time.
            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = new MySQLiteOpenHelper(this, "db_" + uid);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }
        return sqLiteDatabase;
    }

    // 第一行，没有时返回 null
    public Cursor getOneRs(String table, String where) {
        // On success the cursor is returned open and positioned on the first row, and the caller
        // must close it. The where text is inserted exactly as given.
        Cursor cursor = db().rawQuery("select * from " + table + " where " + where + " limit 1", null);
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    // 第一行第一列的值，没有时返回 null
    public String getOneField(String table, String field, String where) {
        Cursor cursor = db().rawQuery("select " + field + " from " + table + " where " + where + " limit 1", null);
        try {
            // The value is read before the finally block closes the cursor; the cursor is closed
            // even if getString throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public long DbInsert(String table, ContentValues values) {
        // Returns the new row id, or -1 when SQLite rejects the insert; GoldVideoActivity checks
        // for a positive id.
        return db().insert(table, null, values);
    }

    public int DbUpdate(String table, ContentValues values, String where, String[] args) {
        // Returns the number of rows changed, which callers use to tell whether a conditional
        // update matched anything.
        return db().update(table, values, where, args);
    }

    public void DbExecSQL(String sql) {
        db().execSQL(sql);
    }

    // 翻倍金币：100以下最高6倍（另得1-5倍），100及以上另得最高800
    public int get_multiple_gold(int gold) {
        Random random = new Random();
        if (gold < 100) {
            // Multiplies gold by a random factor from 1 to 5, e.g. 20 gives 20, 40, 60, 80 or 100.
            return gold * (random.nextInt(5) + 1);
        }
        // For gold of 100 or more the input is not used and the result is uniform from 1 to 800.
        return random.nextInt(800) + 1;
    }

    // 从 "类型,代码,类型,代码..." 中取第一对
    public String[] getAdCode(String[] ts) {
        String[] adCode = getAdCodeWithNum(ts, 0);
        // Falls back to two empty strings, so callers can compare adCode[0] without checking for
        // null.
        return adCode != null ? adCode : new String[]{"", ""};
    }

    // 取第 num 对（从0起，加载失败时换下一个），没有时返回 null
    public String[] getAdCodeWithNum(String[] ts, int num) {
        // Pair num sits at indexes 2*num and 2*num+1. For example, "1-3,A,2-3,B" splits into four
        // items: num 1 returns {"2-3","B"}, and num 2 would need six items, so it returns null.
        if (ts.length < num * 2 + 2) {
            return null;
        }
        return new String[]{ts[num * 2], ts[num * 2 + 1]};
    }

    // append1 为展示概率（百分比）
    public boolean getAdStatus(String append1) {
        // nextInt(100) ranges from 0 to 99, so "30" gives true about 30 percent of the time, "0"
        // never and "100" always. Non-numeric text throws NumberFormatException.
        return new Random().nextInt(100) < Integer.parseInt(append1);
    }

    public void netReq(RequestBody body, MapListener listener) {
        Request request = new Request.Builder().url(baseUrl + "api.php").post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "netReq onFailure: " + e.getMessage());
                mainHandler.post(() -> showToast(mActivity, "请检查网络连接"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string on the background thread, so only that string is
                // handed to the main thread.
                String result = response.body().string();
                // listener.onSuccess therefore runs on the main thread. Any exception thrown
                // inside it, such as from a missing data object, ends in the same network toast as
                // a parse error.
                mainHandler.post(() -> {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // When status is false, the server's msg is shown and the listener is not
                        // called.
                        if (obj.getBoolean("status")) {
                            listener.onSuccess(obj);
                        } else {
                            showToast(mActivity, obj.optString("msg"));
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "netReq: " + e.toString());
                        showToast(mActivity, "请检查网络连接");
                    }
                });
            }
        });
    }

    public void getAppConfig() {
        netReq(new FormBody.Builder().add("ac", "config").build(), new MapListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                // optJSONObject returns null when data is missing, so toString throws and netReq's
                // catch shows the network toast.
                String data = obj.optJSONObject("data").toString();
                Gson gson = new Gson();
                configBean = gson.fromJson(data, ConfigBean.class);
                MyApp.getInstance().setConfigBean(configBean);
                // The raw data JSON is saved so onCreate can rebuild the config without a network
                // call after a restart.
                MmkvTools.getInstance().putString("myConfig", data);
                // scratchPercent is written again from the parsed bean, as a JSON array under its
                // own key.
                MmkvTools.getInstance().putString("scratchPercent", gson.toJson(configBean.getScratchPercent()));
            }
        });
    }

    public void getBaseNtf() {
        netReq(new FormBody.Builder().add("ac", "ntf").build(), new MapListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                MyApp.getInstance().setNtf(new Gson().fromJson(obj.optJSONObject("data").toString(), NTF.class));
            }
        });
    }

    // 从后台刷新用户（金币、变量）
    public void getUserGold(int uid) {
        // Takes uid as a parameter; onCreate passes the value that db() has just set.
        netReq(new FormBody.Builder().add("ac", "user").add("uid", String.valueOf(uid)).build(), new MapListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                setUser(obj);
            }
        });
    }

    /**
     * Parses data into a UserBean, caches it in MyApp, copies each var into the vars table, then
     * posts the bean on EventBus so screens that subscribe can refresh. Called from netReq success
     * callbacks, so it runs on the main thread.
     */
    protected void setUser(JSONObject obj) {
        userBean = new Gson().fromJson(obj.optJSONObject("data").toString(), UserBean.class);
        MyApp.getInstance().setUserBean(userBean);
        if (userBean.getVars() != null && db() != null) {
            for (String k : userBean.getVars().keySet()) {
                ContentValues values = new ContentValues();
                values.put("k", k);
                values.put("v", userBean.getVars().get(k));
                // SQLite replace removes any row that would break a unique constraint before
                // inserting, instead of failing.
                sqLiteDatabase.replace("vars", null, values);
            }
        }
        // Posted even when vars is null or there is no database, so subscribers always receive the
        // new user.
        EventBus.getDefault().post(userBean);
    }

    // 增加用户金币并同步到后台
    public void updateUserGold(int gold) {
        // Reads the shared user again, so the change is made on MyApp's copy rather than on a
        // stale field.
        userBean = MyApp.getInstance().getUserBean();
        if (userBean != null) {
            // Gold is a decimal string, e.g. "1200" plus 50 becomes "1250". This local value shows
            // at once and is replaced by the server's value when synchOrder gets its reply.
            userBean.setGold(String.valueOf(Long.parseLong(userBean.getGold()) + gold));
            EventBus.getDefault().post(userBean);
        }
        // Runs even when no user is cached; the server reply then fills the user through setUser.
        synchOrder(0);
    }

    // 把 id 之后已领取的金币记录发给后台，后台返回用户
    public void synchOrder(int id) {
        // db() also refreshes uid, which is sent below; without a logged-in user nothing is sent.
        if (db() == null) {
            return;
        }
        JSONArray rows = new JSONArray();
        // Sends only rows with db_status 1 and an id above the argument; updateUserGold passes 0,
        // so every such row goes out each time.
        Cursor c = sqLiteDatabase.rawQuery("select id,gold,gold_type,rq,int_rq from gold where db_status=1 and id>" + id, null);
        while (c.moveToNext()) {
            JSONObject row = new JSONObject();
            try {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Each column becomes a string property named after it; a row with id 5 and
                    // gold 30 becomes "id":"5","gold":"30" plus gold_type, rq and int_rq.
                    row.put(c.getColumnName(i), c.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            rows.put(row);
        }
        c.close();
        RequestBody body = new FormBody.Builder().add("ac", "synch").add("uid", String.valueOf(uid))
                .add("rows", rows.toString()).build();
        // The server replies with the user, which setUser stores and broadcasts.
        netReq(body, new MapListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                setUser(obj);
            }
        });
    }

    // v1 比 v2 新时返回 true，如 1.2.10 > 1.2.9
    public boolean compareVersions(String v1, String v2) {
        // split takes a regular expression, so the dot has to be escaped.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        // Missing parts count as 0, so "1.2" and "1.2.0" are equal and the result is false.
        // "1.2.10" against "1.2.9" stops at 10 > 9 and returns true. A non-numeric part throws
        // NumberFormatException.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    // 交给系统下载管理器下载安装包
    public void downLoadApk1(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("ddb.apk");
        // The notification stays visible while downloading and after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        showToast(this, "开始下载");
    }

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public void showLoading() {
        // One dialog is created on first use and reused by later show and dismiss calls.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Does nothing if showLoading was never called or the dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // 刮卡批次：每天0点刷新
    public static long getScratchRq() {
        // Gives today's local midnight as Unix seconds. Milliseconds are not cleared, but dividing
        // by 1000 drops them, so every call during one day returns the same value.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    // 距下一批刮卡的秒数
    public static long getScratchRemainSecond() {
        // Next midnight minus the current time: at 18:00 this is 6 × 3600 = 21600 seconds.
        return getScratchRq() + 24 * 3600 - System.currentTimeMillis() / 1000;
    }

    // percentData: 金币,中奖概率(百分比)；中奖为3张相同图片，否则0-2张
    public static int getScratchRandNum(String[] percentData) {
        Random random = new Random();
        // With percentData[1] set to "20", the result is 3 about 20 percent of the time; otherwise
        // it is 0, 1 or 2 with equal chance.
        if (random.nextInt(100) < Integer.parseInt(percentData[1])) {
            return 3;
        }
        return random.nextInt(3);
    }

    // 未中奖卡的金币：10-50
    public static int getScratchRandGold(long user_gold, int multipleGold) {
        // nextInt(41) ranges from 0 to 40, so the result is 10 to 50 inclusive.
        return 10 + new Random().nextInt(41);
    }
}
