/*
 * Robolectric tests for the Mine tab and the screens it opens: gold and money display, copying the
 * invite code, the gold-detail and step-record lists, help pages, settings, sign-out and app
 * updates. Tests seed the local gold and steps tables through MainActivity, then read what the
 * local HTML pages receive, either from the dataBean interface or from the javascript: URL loaded
 * once the page finishes. Tests whose name starts with "update" get a rewritten backend config
 * advertising a newer version, which is why configFile reads the running test's name from the
 * TestName rule.
 */
package net.renlerix.ddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.renlerix.ddb.activity.AboutActivity;
import net.renlerix.ddb.activity.BaseActivity;
import net.renlerix.ddb.activity.BrowserActivity;
import net.renlerix.ddb.activity.GoldListActivity;
import net.renlerix.ddb.activity.InviteActivity;
import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.activity.SetupActivity;
import net.renlerix.ddb.activity.StepsActivity;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.wxapi.UserInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineTest extends AppTestBase {
    /**
     * Gives the running test method's name, which configFile uses to choose the config.
     */
    @Rule
    public TestName name = new TestName();

    // 名为 update* 的测试用一份后台配置：update 为更新的版本 1.0.10（apk_exists 按名称里有无 NoApk）
    @Override
    protected String configFile() {
        String m = name.getMethodName();
        if (!m.startsWith("update")) {
            return super.configFile();
        }
        try {
            // Reads the base config as JSON and sets config.update to version 1.0.10, with
            // apk_exists false only when the name contains NoApk. It writes one file per test
            // under target, so tests do not share a file.
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(super.configFile())),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject update = data.getAsJsonObject("config").getAsJsonObject("update");
            update.addProperty("version", "1.0.10");
            update.addProperty("apk_exists", !m.contains("NoApk"));
            Path out = Paths.get("target", "mine-config-" + m + ".json");
            Files.createDirectories(out.getParent());
            Files.write(out, data.toString().getBytes(StandardCharsets.UTF_8));
            return out.toString();
        } catch (Exception e) {
            // Any read or write failure is rethrown unchecked, because configFile declares no
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Text of the first item of the primary clip; this fails if nothing has been copied yet.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static Intent next(Activity a) {
        // Pops the next started intent, so each call consumes one.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Inserts a gold row with its amount, type, date, db_status (1 claimed, 0 pending) and int_rq,
     * a seconds timestamp by which the list puts newer rows first.
     */
    private static void gold(MainActivity main, int gold, int type, String rq, int status, long intRq) {
        ContentValues v = new ContentValues();
        v.put("gold", gold);
        v.put("gold_type", type);
        v.put("rq", rq);
        v.put("db_status", status);
        v.put("int_rq", intRq);
        main.DbInsert("gold", v);
    }

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static WebView webView(Activity a) {
        return a.findViewById(R.id.browser_webview);
    }

    private static void pageFinished(Activity a) {
        WebView w = webView(a);
        // Reports a finish for whatever URL was loaded last, then idles so the page's follow-up
        // javascript: URL is recorded.
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
        idle();
    }

    private static DownloadManager.Request onlyDownload() {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download must have been queued.
        assertEquals(1, shadowOf(dm).getRequestCount());
        return shadowOf(dm).getRequest(0); // 首个下载的 id 为 0
    }

    @Test
    public void mineTabShowsUserGoldAndMoneyAndFollowsGoldChanges() {
        MainActivity main = signedInMain();
        int uid = main.uid;
        openTab(main, R.id.navigation_mine);
        assertEquals("微信用户" + uid, text(main, R.id.tv_nickname));
        assertEquals("邀请码:" + uid, text(main, R.id.tv_invite_code));
        assertEquals("0", text(main, R.id.me_tv_gold));
        // A fresh user shows 0 gold and 0.00 money.
        assertEquals("0.00", text(main, R.id.me_tv_money));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_invite_code_copy).getVisibility());

        gold(main, 15678, 6, main.globalToday, 1, 1000);
        main.updateUserGold(15678);
        idle();
        assertEquals("15678", text(main, R.id.me_tv_gold));
        // Money is gold divided by 10000 and rounded to two places: 15678 gives 1.5678, shown as
        // 1.57. The new total also reaches the backend.
        assertEquals("1.57", text(main, R.id.me_tv_money));
        assertEquals("15678", server.user(uid).gold);
    }

    @Test
    public void copyInviteCodeAndInvite() {
        MainActivity main = signedInMain();
        int uid = main.uid;
        openTab(main, R.id.navigation_mine);
        main.findViewById(R.id.tv_invite_code_copy).performClick();
        assertEquals(String.valueOf(uid), clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        tap(main, "邀请好友");
        Activity invite = follow(main);
        assertTrue(invite instanceof InviteActivity);
        assertEquals("邀请码:" + uid, text(invite, R.id.invite_code));
    }

    @Test
    public void signedOutMineTabShowsDashesAndSendsEveryEntryToLogin() {
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        MainActivity main = launch();
        openTab(main, R.id.navigation_mine);
        assertEquals("点击登录", text(main, R.id.tv_nickname));
        assertEquals("-", text(main, R.id.me_tv_gold));
        assertEquals("-", text(main, R.id.me_tv_money));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_invite_code_copy).getVisibility());
        // For a signed-out user, each entry queues UserInfoActivity instead of its own screen;
        // each loop pass pops one intent.
        for (String entry : new String[]{"邀请好友", "金币明细", "步数记录", "提现", "点击登录"}) {
            tap(main, entry);
            Intent i = next(main);
            assertNotNull(entry, i);
            assertEquals(entry, UserInfoActivity.class.getName(), i.getComponent().getClassName());
        }
        // copyInviteCode is called directly because its view is invisible when signed out.
        main.copyInviteCode(main.findViewById(R.id.tv_invite_code_copy));
        assertEquals(UserInfoActivity.class.getName(), next(main).getComponent().getClassName());

        tap(main, "设置");
        SetupActivity setup = follow(main);
        // Settings still open, but the log-out row is hidden.
        assertEquals(View.GONE, setup.findViewById(R.id.setup_ll_exit).getVisibility());
    }

    @Test
    public void goldDetailListsTodaysClaimedRowsAndWithdrawOpensShop() {
        MainActivity main = signedInMain();
        int uid = main.uid;
        // Timestamps are in seconds; the rows get now, now-60 and now-120 as int_rq to fix their
        // order.
        long now = System.currentTimeMillis() / 1000;
        gold(main, 18, 12, main.globalToday, 1, now - 60);
        gold(main, 30, 11, main.globalToday, 1, now);
        gold(main, 500, 18, main.globalToday, 1, now - 120); // 提现支出：列出，不计入今日金币
        gold(main, 99, 1, main.globalToday, 0, now);        // 未领取
        gold(main, 77, 5, main.globalYesterday, 1, now);    // 昨天
        // 625 is set as the user's total, which the page later receives next to today's gold.
        main.updateUserGold(625);
        idle();
        openTab(main, R.id.navigation_mine);
        tap(main, "金币明细");
        GoldListActivity list = follow(main);
        assertEquals("金币明细", text(list, R.id.browser_title));
        assertEquals("file:///android_asset/goldList.html", shadowOf(webView(list)).getLastLoadedUrl());

        JsonArray rows = getData(list);
        // Only today's claimed rows are listed, newest int_rq first; the pending row and
        // yesterday's row are left out.
        assertEquals(3, rows.size());
        String[][] want = {{"刮刮卡奖励", "30"}, {"签到奖励", "18"}, {"提现支出", "500"}};
        for (int i = 0; i < want.length; i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            assertEquals(want[i][0], row.get("gold_title").getAsString());
            assertEquals(want[i][1], row.get("gold").getAsString());
            // Each row's rq is a time of day only, HH:mm:ss.
            assertTrue(row.get("rq").getAsString().matches("\\d\\d:\\d\\d:\\d\\d"));
        }

        pageFinished(list);
        // The page gets the total 625 and today's 48 = 18 + 30; the 500 withdrawal is listed but
        // not counted.
        assertEquals("javascript:handlerUserGold(625,48)", shadowOf(webView(list)).getLastLoadedUrl());

        ((GoldListActivity.JavascriptInterface) shadowOf(webView(list)).getJavascriptInterface("AndroidFunction")).toWithdraw();
        BrowserActivity shop = follow(list);
        assertNotNull(shop);
        assertEquals("商城", text(shop, R.id.browser_title));
        // The shop URL opened from this screen also carries the app version as a query parameter.
        assertTrue(shadowOf(webView(shop)).getLastLoadedUrl().endsWith("app_withdraw.php?uid=" + uid + "&version=1.0.0"));
    }

    private static JsonArray getData(GoldListActivity list) {
        // The rows reach the page through a second interface named dataBean, whose getData returns
        // a JSON array string.
        Object bean = shadowOf(webView(list)).getJavascriptInterface("dataBean");
        return JsonParser.parseString(((GoldListActivity.MyObject) bean).getData()).getAsJsonArray();
    }

    @Test
    public void goldListTitlesByGoldType() {
        MainActivity main = signedInMain();
        // Seeds one claimed row for each gold_type from 1 to 29, with amount and int_rq equal to
        // the type, so each title can be matched through gold_type_zhui.
        for (int t = 1; t <= 29; t++) {
            gold(main, t, t, main.globalToday, 1, t);
        }
        openTab(main, R.id.navigation_mine);
        tap(main, "金币明细");
        GoldListActivity list = follow(main);
        Map<Integer, String> titles = new HashMap<>();
        for (JsonElement e : getData(list)) {
            titles.put(e.getAsJsonObject().get("gold_type_zhui").getAsInt(), e.getAsJsonObject().get("gold_title").getAsString());
        }
        // Index 0 is unused, so want[t] lines up with gold_type t.
        String[] want = {null, "步数气泡奖励", "未知气泡奖励", "激励气泡奖励", "激励气泡奖励", "步数阶梯奖励", "激励视频奖励",
                "翻倍奖励", "额外奖励", "签到翻倍奖励", "邀请码奖励", "刮刮卡奖励", "签到奖励", "开启通知奖励", "绑定微信奖励",
                "新人福利", "刮卡10次奖励", "首次提现奖励", "提现支出", "邀请好友奖励", "达成10000步奖励", "幸运抽奖奖励", "阅读奖励",
                "阅读文章奖励", // 23: 后台 zhike_url2 中的 rewardTitle
                "随机奖励！", "随机奖励！", "随机奖励！", "随机奖励！", "随机奖励！", // 24-28: 无配置
                "随机奖励"};
        assertEquals(29, titles.size());
        for (int t = 1; t <= 29; t++) {
            assertEquals("gold_type " + t, want[t], titles.get(t));
        }
    }

    @Test
    public void stepRecordsListStoredDaysAndTodayAndDropOlderThan30Days() {
        MainActivity main = signedInMain();
        // Clears any stored step rows, so only the four seeded days exist.
        main.DbExecSQL("delete from steps");
        // Pairs of days back and steps: 31 days back is outside the kept window, and 30 is the
        // oldest day kept.
        String[][] days = {{"31", "3100"}, {"30", "3000"}, {"1", "100"}, {"0", "1234"}};
        for (String[] d : days) {
            ContentValues v = new ContentValues();
            v.put("rq", daysAgo(Integer.parseInt(d[0])));
            v.put("steps", Integer.parseInt(d[1]));
            main.DbInsert("steps", v);
        }
        openTab(main, R.id.navigation_mine);
        tap(main, "步数记录");
        StepsActivity steps = follow(main);
        assertEquals("步数记录", text(steps, R.id.browser_title));
        assertEquals("file:///android_asset/steps.html", shadowOf(webView(steps)).getLastLoadedUrl());
        // Opening the screen deletes rows older than 30 days from the table itself, not only from
        // the list.
        assertNull(main.getOneField("steps", "steps", "rq='" + daysAgo(31) + "'"));
        assertEquals("3000", main.getOneField("steps", "steps", "rq='" + daysAgo(30) + "'"));

        Object bean = shadowOf(webView(steps)).getJavascriptInterface("dataBean");
        JsonArray rows = JsonParser.parseString(((StepsActivity.MyObject) bean).getData()).getAsJsonArray();
        List<String> got = new ArrayList<>();
        for (JsonElement e : rows) {
            got.add(e.getAsJsonObject().get("rq").getAsString() + "=" + e.getAsJsonObject().get("steps").getAsString());
        }
        // Rows come newest first.
        assertEquals(List.of(daysAgo(0) + "=1234", daysAgo(1) + "=100", daysAgo(30) + "=3000"), got);

        pageFinished(steps);
        // Today's stored 1234 is passed to the page once it finishes.
        assertEquals("javascript:updateTodaySteps(1234)", shadowOf(webView(steps)).getLastLoadedUrl());
    }

    @Test
    public void helpPagesOpenBrowserWithTheirUrlAndTitle() {
        MainActivity main = signedInMain();
        int uid = main.uid;
        tap(main, "赚钱攻略"); // 走走页 toDym1
        checkBrowser(main, "https://stepapp.example/app_dym.php?id=1", "赚钱攻略");
        openTab(main, R.id.navigation_mine);
        String[][] pages = {
                {"赚钱攻略", "https://stepapp.example/app_dym.php?id=1"},
                {"用户协议", "https://stepapp.example/app_dym.php?id=2"},
                {"隐私政策", "https://stepapp.example/app_dym.php?id=3"},
                {"提现", "https://stepapp.example/app_withdraw.php?uid=" + uid + "&version=1.0.0"}};
        for (String[] p : pages) {
            tap(main, p[0]);
            // The withdraw entry opens the browser titled 商城 instead of the entry's own label.
            checkBrowser(main, p[1], p[0].equals("提现") ? "商城" : p[0]);
        }
    }

    /**
     * Checks the URL both as the intent extra and as the WebView's last load, so the screen loads
     * exactly the URL it was given.
     */
    private static void checkBrowser(MainActivity main, String url, String title) {
        BrowserActivity b = follow(main);
        assertNotNull(title, b);
        assertEquals(url, b.getIntent().getStringExtra("url"));
        assertEquals(title, text(b, R.id.browser_title));
        assertEquals(url, shadowOf(webView(b)).getLastLoadedUrl());
    }

    @Test
    public void settingsVersionCopyClearAboutAndLogOut() {
        MainActivity main = signedInMain();
        assertNull(ShadowDialog.getLatestDialog()); // 配置中的版本不比当前新：不提示更新
        openTab(main, R.id.navigation_mine);
        tap(main, "设置");
        SetupActivity setup = follow(main);
        assertEquals("1.0.0", text(setup, R.id.setup_version));

        // The configured version is not newer here, so checking only shows a toast and opens no
        // dialog.
        tap(setup, "检查更新");
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        tap(setup, "联系我们");
        assertEquals("example_wechat", clipboard());
        assertEquals("已复制微信号", ShadowToast.getTextOfLatestToast());

        tap(setup, "清除缓存");
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        tap(setup, "关于我们");
        AboutActivity about = follow(setup);
        assertEquals("多多步", text(about, R.id.about_name));
        assertTrue(text(about, R.id.about_version).contains("1.0.0"));

        // The log-out row is visible only while signed in.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.setup_ll_exit).getVisibility());
        setup.findViewById(R.id.setupExitBtn).performClick();
        idle();
        assertEquals(0, MmkvTools.getInstance().getInt("uid", 0));
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        assertTrue(setup.isFinishing());
        assertEquals(0, main.uid);
        // Switching tabs away and back redraws Mine with the signed-out nickname and a dash for
        // gold.
        openTab(main, R.id.navigation_walk);
        openTab(main, R.id.navigation_mine);
        assertEquals("点击登录", text(main, R.id.tv_nickname));
        assertEquals("-", text(main, R.id.me_tv_gold));
    }

    @Test
    public void updatePromptOnStartDownloadsTheApk() {
        MainActivity main = signedInMain();
        // With the update config, the prompt appears at start. Its button closes it, queues a
        // single download of the configured apk and stores today's date under updateRemind.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 1.0.10", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("https://stepapp.example/ddb.apk", shadowOf(onlyDownload()).getUri().toString());
        assertEquals(main.globalToday, MmkvTools.getInstance().getString("updateRemind", ""));
    }

    @Test
    public void updateNoApkGivesNoPrompt() {
        MainActivity main = signedInMain();
        assertNull(ShadowDialog.getLatestDialog());
        openTab(main, R.id.navigation_mine);
        tap(main, "设置");
        SetupActivity setup = follow(main);
        assertEquals("1.0.0", text(setup, R.id.setup_version));
    }

    @Test
    public void updateFromSettingsShowsNewVersionAndDownloads() {
        MainActivity main = signedInMain();
        // The start-up prompt is dismissed first, so getLatestDialog later returns the one opened
        // from settings.
        ShadowDialog.getLatestDialog().dismiss();
        openTab(main, R.id.navigation_mine);
        tap(main, "设置");
        SetupActivity setup = follow(main);
        // Settings show a new-version label in place of the version number.
        assertEquals("有新版本", text(setup, R.id.setup_version));
        tap(setup, "检查更新");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 1.0.10", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_button).performClick();
        idle();
        assertEquals("https://stepapp.example/ddb.apk", shadowOf(onlyDownload()).getUri().toString());
    }

    @Test
    public void compareVersionsOrdersNumerically() {
        BaseActivity a = org.robolectric.Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(a.compareVersions("1.2.10", "1.2.9"));
        assertFalse(a.compareVersions("1.2.9", "1.2.10"));
        assertFalse(a.compareVersions("1.2.9", "1.2.9"));
        assertTrue(a.compareVersions("2.0", "1.9.9"));
        assertFalse(a.compareVersions("1.2", "1.2.0"));
        assertTrue(a.compareVersions("1.2.0.1", "1.2"));
    }
}
