/*
 * Robolectric tests for the Earn tab. The tab loads a local task page in a WebView and exposes a
 * bridge object registered as "AndroidFunction". Each test calls the bridge methods directly, then
 * checks the rows written to the local gold and vars tables, the user's gold in the app and the
 * test backend's copy of the user. The helpers share the main, webView and js fields, so openEarn
 * must run before pageFinished or any bridge call, because both read the WebView it stores.
 * Finishing the page load runs the sign-in of the day, which writes a gold_type 12 row and starts
 * a reward screen, so most tests first consume that screen through signedInOnEarn.
 */
package net.renlerix.ddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.renlerix.ddb.activity.BrowserActivity;
import net.renlerix.ddb.activity.EarnRewardActivity;
import net.renlerix.ddb.activity.EarnVideoActivity;
import net.renlerix.ddb.activity.InviteActivity;
import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.activity.RewardActivity;
import net.renlerix.ddb.activity.SetupActivity;
import net.renlerix.ddb.activity.ZKActivity;
import net.renlerix.ddb.fragment.EarnFragment;
import net.renlerix.ddb.fragment.FindFragment;
import net.renlerix.ddb.fragment.WalkFragment;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.wxapi.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

public class EarnTest extends AppTestBase {
    /**
     * Asset URL the tab is expected to load; it is also passed to onPageFinished, so the client is
     * told about the same page it loaded.
     */
    private static final String PAGE = "file:///android_asset/earn.html";

    private MainActivity main;
    private WebView webView;
    private EarnFragment.JavascriptInterface js;

    /**
     * Resets the RxJava plugin hooks, which are global, because the reading-task test swaps the
     * computation scheduler for a TestScheduler; without the reset, later tests would get timers
     * on a clock that nothing advances.
     */
    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /** Opens the Earn tab; the page is loaded but not yet finished. */
    private void openEarn() {
        EarnFragment earn = (EarnFragment) openTab(main, R.id.navigation_earn);
        webView = earn.getView().findViewById(R.id.earn_webview);
        // The bridge is taken from the interfaces registered on the shadow WebView under the name
        // the page uses, so tests call it as the page would without running any JavaScript.
        js = (EarnFragment.JavascriptInterface) shadowOf(webView).getJavascriptInterface("AndroidFunction");
    }

    /** The page finishes loading, as the WebView would report it. */
    private void pageFinished() {
        // Robolectric does not load the page itself, so the client's onPageFinished is called by
        // hand; idle then lets the posted work and backend calls run.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        idle();
    }

    /** A signed-in user on the Earn tab whose sign-in of the day is already done. */
    private int signedInOnEarn() {
        main = signedInMain();
        openEarn();
        pageFinished();
        // Removes the sign-in reward screen queued by the first page finish of the day, so the
        // next follow or getNextStartedActivity sees only what a bridge call starts.
        shadowOf(main).getNextStartedActivity(); // 签到弹窗
        return main.uid;
    }

    /** Runs a bridge call and follows the screen it starts (null when none). */
    private Activity tap(Runnable bridgeCall) {
        bridgeCall.run();
        // The first idle lets work posted by the bridge call run before follow looks for a started
        // screen; the second lets that screen's own start-up work, such as saving a reward, finish
        // before the caller asserts.
        idle();
        Activity a = follow(main);
        idle();
        return a;
    }

    /**
     * Counts rows in the local gold table for a raw SQL condition; the condition is spliced in as
     * is, so callers quote string values themselves.
     */
    private int count(String where) {
        return Integer.parseInt(main.getOneField("gold", "count(id)", where));
    }

    /**
     * Reads a value from the key/value vars table; tests expect null when the key has no row, for
     * example after a reward has consumed it.
     */
    private String var(String k) {
        return main.getOneField("vars", "v", "k='" + k + "'");
    }

    private long gold() {
        return Long.parseLong(MyApp.getInstance().getUserBean().getGold());
    }

    /** The user's gold as the app shows it agrees with the backend's. */
    private void assertGold(int uid, long expected) {
        assertEquals(expected, gold());
        assertEquals(String.valueOf(expected), server.user(uid).gold);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.browser_title)).getText().toString();
    }

    private static String url(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.browser_webview)).getLastLoadedUrl();
    }

    private static String zkUrl(Activity zk) {
        // The reading screen's WebView is not looked up by id; it is the first child of the
        // container, so the URL is read from that child.
        return shadowOf((WebView) ((ViewGroup) zk.findViewById(R.id.container)).getChildAt(0)).getLastLoadedUrl();
    }

    /**
     * Formats the local date n days back as yyyy-MM-dd, the same shape as the rq column; n = 2
     * gives the day before yesterday.
     */
    private static String daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Inserts a sign-in row (gold_type 12) for date rq with the two streak counters; gold stays at
     * 18 because the cases only vary the date and the counters.
     */
    private void seedSign(String rq, int num1, int num2) {
        ContentValues v = new ContentValues();
        v.put("gold", 18);
        v.put("gold_type", 12);
        v.put("num1", num1);
        v.put("num2", num2);
        v.put("rq", rq);
        main.DbInsert("gold", v);
    }

    @Test
    public void openingTheTabShowsTheTaskPageAndHidesItsBadgeForTheDay() {
        main = signedInMain();
        assertEquals(View.VISIBLE, ((View) main.badge_earn).getVisibility());
        openEarn();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // Opening the tab hides the badge and stores today's date under earnRed; a fresh launch on
        // the same day reads that key and keeps the badge hidden.
        assertEquals(View.GONE, ((View) main.badge_earn).getVisibility());
        assertEquals(main.globalToday, MmkvTools.getInstance().getString("earnRed", ""));
        // 同一天再次启动，不再显示红点
        assertEquals(View.GONE, ((View) launch().badge_earn).getVisibility());
    }

    @Test
    public void firstVisitOfTheDaySignsInOnceWithStreakGoldAndBackend() {
        main = signedInMain();
        int uid = main.uid;
        openEarn();
        pageFinished();
        assertEquals(1, count("gold_type=12"));
        // A first sign-in writes 18 gold with both counters at 1. In the cases below, num1 is the
        // day within a seven-day cycle and num2 keeps counting across cycles.
        assertEquals("18,1,1", main.getOneField("gold", "gold||','||num1||','||num2", "gold_type=12 and rq='" + main.globalToday + "'"));
        assertGold(uid, 18);
        assertEquals(1, server.user(uid).signDays);
        // The reward screen started by the sign-in shows the streak day and the gold.
        Activity reward = follow(main);
        assertTrue(reward instanceof EarnRewardActivity);
        assertTrue(texts(reward.getWindow().getDecorView()).contains("已签到1天 获得18金币"));

        // 当天再次进入：不再签到
        pageFinished();
        openTab(main, R.id.navigation_walk);
        openEarn();
        pageFinished();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, count("gold_type=12"));
        assertGold(uid, 18);
        assertEquals(1, server.user(uid).signDays);
    }

    @Test
    public void streakFollowsYesterdaysRowAndStartsAgainOnTheEighthDay() {
        main = signedInMain();
        openEarn();
        // Each case is yesterday's num1 and num2, then today's expected gold, num1 and num2. Days
        // 2 to 7 pay 28, 38, 58, 68, 88 and 188. After day 7, num1 wraps to 1 with 18 gold while
        // num2 goes on (7,7 becomes 1,8). num2 is yesterday's num2 plus one, not derived from num1
        // (2,9 becomes 3,10).
        int[][] cases = { // 昨天 num1, num2 -> 今天金币, num1, num2
                {1, 1, 28, 2, 2}, {2, 9, 38, 3, 10}, {3, 3, 58, 4, 4}, {4, 4, 68, 5, 5},
                {5, 5, 88, 6, 6}, {6, 6, 188, 7, 7}, {7, 7, 18, 1, 8}};
        // Each case deletes earlier sign-in rows so only the seeded row for yesterday is seen; the
        // started intent carries the gold and the new num1 as signDays.
        for (int[] c : cases) {
            main.DbExecSQL("delete from gold where gold_type=12");
            seedSign(main.globalYesterday, c[0], c[1]);
            pageFinished();
            String today = "gold_type=12 and rq='" + main.globalToday + "'";
            assertEquals(c[2] + "," + c[3] + "," + c[4], main.getOneField("gold", "gold||','||num1||','||num2", today));
            Intent shown = shadowOf(main).getNextStartedActivity();
            assertEquals(c[2], shown.getIntExtra("gold", 0));
            assertEquals(c[3], shown.getIntExtra("signDays", 0));
        }
        // 断签：前天有记录、昨天没有，从第1天重新开始
        main.DbExecSQL("delete from gold where gold_type=12");
        // The older row's counters (5,5) are not carried over once yesterday is missing.
        seedSign(daysAgo(2), 5, 5);
        pageFinished();
        assertEquals("18,1", main.getOneField("gold", "gold||','||num1", "gold_type=12 and rq='" + main.globalToday + "'"));
    }

    @Test
    public void videoTaskSavesItsGoldAndShowsTheReward() {
        int uid = signedInOnEarn();
        // "taskAdVideo" opens the video screen and saves a gold_type 6 row for the given amount
        // straight away; the reward screen is then started from the video screen.
        Activity video = tap(() -> js.toVideoReward("taskAdVideo", 100));
        assertTrue(video instanceof EarnVideoActivity);
        assertEquals(1, count("gold_type=6 and gold=100"));
        assertGold(uid, 18 + 100);
        Activity reward = follow(video);
        assertTrue(reward instanceof EarnRewardActivity);
        assertTrue(texts(reward.getWindow().getDecorView()).contains("恭喜获得100金币"));

        // 签到翻倍的视频记为 gold_type 9；翻倍金币按这次的18金币算（1-5倍）
        int mult = follow(tap(() -> js.toVideoReward("signGiftAdVideo", 18))).getIntent().getIntExtra("multiple_gold", 0);
        // With 18 gold and a multiple of 1 to 5, the valid values are 18, 36, 54, 72 and 90; the
        // range and divisibility checks accept exactly those, and the message shows the value if
        // the check fails.
        assertTrue("" + mult, mult > 0 && mult <= 90 && mult % 18 == 0);
        assertEquals(1, count("gold_type=9 and gold=18"));
        // Only the 18 from the type 9 row is added; the multiple_gold extra is not credited at
        // this point.
        assertGold(uid, 18 + 100 + 18);
    }

    @Test
    public void bridgeCallsReachTheirScreens() {
        int uid = signedInOnEarn();
        // toWalk and toScratch switch bottom-navigation tabs instead of starting activities, so
        // the checks read the nav host's primary fragment.
        js.toWalk();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment() instanceof WalkFragment);
        // The tab switch left Earn, so openEarn replaces webView and js with those of the new Earn
        // fragment.
        openEarn();
        js.toScratch();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment() instanceof FindFragment);
        openEarn();
        // Drops any screen already queued, so each tap below sees only the screen its own call
        // starts.
        shadowOf(main).getNextStartedActivity();

        Activity invite = tap(() -> js.toInvite());
        assertTrue(invite instanceof InviteActivity);
        assertTrue(texts(invite.getWindow().getDecorView()).contains("邀请码:" + uid));

        Activity code = tap(() -> js.toSaveInviteCode());
        assertTrue(code instanceof BrowserActivity);
        assertEquals("填写邀请码", title(code));
        // Browser pages get the backend base URL, a php page and the uid as query; both the title
        // and the loaded URL are checked.
        assertEquals(server.url() + "app_save_invite_code.php?uid=" + uid, url(code));

        Activity withdraw = tap(() -> js.toWithdraw());
        assertEquals("商城", title(withdraw));
        assertEquals(server.url() + "app_withdraw.php?uid=" + uid, url(withdraw));

        Activity mobile = tap(() -> js.toSaveMobile());
        assertEquals("绑定手机号", title(mobile));
        assertEquals(server.url() + "app_save_mobile.php?uid=" + uid, url(mobile));

        assertTrue(tap(() -> js.toFeedback()) instanceof SetupActivity);
    }

    @Test
    public void rewardCallsOpenRewardActivityThatSavesTheReward() {
        int uid = signedInOnEarn();
        // g is the expected total, starting from the sign-in's 18; each step adds its reward with
        // g +=, so a failure points at the first wrong step.
        long g = 18;

        assertTrue(tap(() -> js.toNewReward()) instanceof RewardActivity);
        assertEquals(1, count("gold_type=15 and gold=6000"));
        assertEquals("6000", var("new_gold"));
        assertGold(uid, g += 6000);

        tap(() -> js.toSaveNotification());
        assertEquals(1, count("gold_type=13 and gold=100"));
        assertEquals("100", var("allowNotification"));
        assertGold(uid, g += 100);

        tap(() -> js.toBindWxReward(100));
        assertEquals(1, count("gold_type=14 and gold=100"));
        // The bind-WeChat reward stores a date locally and on the backend, so only its presence is
        // checked.
        assertNotNull(var("bind_wx_gold_rq"));
        assertNotNull(server.user(uid).vars.get("bind_wx_gold_rq"));
        assertGold(uid, g += 100);

        tap(() -> js.toCodeReward());
        assertEquals(1, count("gold_type=10 and gold=1000"));
        assertEquals("1000", var("pid_gold"));
        assertEquals("1000", server.user(uid).vars.get("pid_gold"));
        assertGold(uid, g += 1000);

        // 填写邀请码后后台下发 pid_gold1
        server.user(uid).vars.put("pid_gold1", "500");
        // Backend vars reach the app only through getUserGold, so after editing the backend user
        // the test calls it and idles before claiming.
        main.getUserGold(uid);
        idle();
        tap(() -> js.toGetPidGold1());
        assertEquals(1, count("gold_type=19 and gold=500"));
        // Claiming removes pid_gold1 both locally and on the backend.
        assertNull(var("pid_gold1"));
        assertNull(server.user(uid).vars.get("pid_gold1"));
        assertGold(uid, g += 500);

        // 首次提现后后台下发 first_wd_gold_rq
        server.user(uid).vars.put("first_wd_gold_rq", main.globalToday);
        main.getUserGold(uid);
        idle();
        tap(() -> js.toFirstWithdrawReward());
        assertEquals(1, count("gold_type=17 and gold=100"));
        // receive_first_reward set to 1 marks the first-withdrawal reward as taken.
        assertEquals("1", var("receive_first_reward"));
        assertGold(uid, g += 100);

        tap(() -> js.to1wStepsReward());
        // The steps and scratch rewards carry rq, so their rows are counted for today only.
        assertEquals(1, count("gold_type=20 and gold=100 and rq='" + main.globalToday + "'"));
        assertGold(uid, g += 100);

        tap(() -> js.toScratchReward());
        assertEquals(1, count("gold_type=16 and gold=200 and rq='" + main.globalToday + "'"));
        assertGold(uid, g += 200);
    }

    @Test
    public void onceOnlyRewardsRefuseASecondTime() {
        int uid = signedInOnEarn();
        // 没有首次提现：不发首次提现奖励
        tap(() -> js.toFirstWithdrawReward());
        assertEquals(0, count("gold_type=17"));
        // Both backend-issued rewards are set up before the loop, so every call in it has
        // something to claim.
        server.user(uid).vars.put("pid_gold1", "500");
        server.user(uid).vars.put("first_wd_gold_rq", main.globalToday);
        main.getUserGold(uid);
        idle();

        Runnable[] calls = {() -> js.toNewReward(), () -> js.toSaveNotification(), () -> js.toBindWxReward(100),
                () -> js.toCodeReward(), () -> js.toGetPidGold1(), () -> js.toFirstWithdrawReward(),
                () -> js.to1wStepsReward(), () -> js.toScratchReward()};
        // types lines up with calls by index: the gold_type each call is expected to write.
        int[] types = {15, 13, 14, 10, 19, 17, 20, 16};
        for (Runnable call : calls) {
            tap(call);
        }
        long once = gold();
        // 18 from the sign-in plus each reward once: 6000 + 1000 + 500 + 200 + 4 × 100 + 18 =
        // 8118.
        assertEquals(18 + 6000 + 100 + 100 + 1000 + 500 + 100 + 100 + 200, once);
        // The second round must add no row and no gold for any call.
        for (Runnable call : calls) {
            tap(call);
        }
        for (int t : types) {
            assertEquals("gold_type " + t, 1, count("gold_type=" + t));
        }
        assertGold(uid, once);
    }

    @Test
    public void readingTasksLeaveAPendingRowAfter60sThatTheRewardClaims() {
        int uid = signedInOnEarn();
        TestScheduler clock = new TestScheduler();
        // Installs the TestScheduler as the computation scheduler, so the 60-second reading timer
        // moves only when the test advances the clock; resetRx undoes this afterwards.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);

        Activity zk = tap(() -> js.toZhiKe());
        assertTrue(zk instanceof ZKActivity);
        assertEquals(var("zhike_url"), zkUrl(zk));
        assertEquals("认真阅读60秒即可领取金币！", ShadowToast.getTextOfLatestToast());
        // At 59 s no row exists yet. The row appears once the 60th second passes, as pending
        // (db_status 0), and the gold does not change.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        idle();
        assertEquals(0, count("gold_type=21"));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
        assertEquals(1, count("gold_type=21 and db_status=0 and gold=100"));
        assertGold(uid, 18);
        // Claiming sets the row to db_status 1, adds the 100 and opens the reward screen; a second
        // claim, with no pending row left, starts nothing.
        assertTrue(tap(() -> js.toGetZhikeReward()) instanceof RewardActivity);
        assertEquals(1, count("gold_type=21 and db_status=1"));
        assertGold(uid, 18 + 100);
        assertNull(tap(() -> js.toGetZhikeReward()));

        // toZhiKe2 takes the gold_type as its argument; type 23 opens its configured URL and its
        // pending row is worth 50.
        Activity zk2 = tap(() -> js.toZhiKe2(23));
        assertEquals("https://stepapp.example/zhike2.php", zkUrl(zk2));
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        idle();
        assertEquals(1, count("gold_type=23 and db_status=0 and gold=50"));
        tap(() -> js.toGetZhikeReward2(23, 50));
        assertEquals(1, count("gold_type=23 and db_status=1"));
        assertGold(uid, 18 + 100 + 50);
        assertNull(tap(() -> js.toGetZhikeReward2(23, 50)));

        // Only the timer and the gold_type 22 row it writes are checked for toNovel.
        js.toNovel();
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        idle();
        assertEquals(1, count("gold_type=22 and db_status=0 and gold=100"));
        tap(() -> js.toGetNovelReward());
        assertEquals(1, count("gold_type=22 and db_status=1"));
        assertGold(uid, 18 + 100 + 50 + 100);
        // 小说每天一次
        js.toNovel();
        // After today's claim, a second toNovel writes no new row even after 60 s, so there is
        // nothing to claim.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        idle();
        assertEquals(1, count("gold_type=22"));
        assertNull(tap(() -> js.toGetNovelReward()));
    }

    @Test
    public void signedOutUserGetsNoSignInAndIsSentToSignIn() {
        // Setting firstRedBag to 1 skips the first-launch red bag and login screen, leaving a
        // signed-out main screen.
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        main = launch();
        openEarn();
        pageFinished();
        // There is no sign-in for a signed-out user, so nothing starts when the page finishes.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(tap(() -> js.toVideoReward("taskAdVideo", 100)) instanceof UserInfoActivity);
        assertTrue(tap(() -> js.toNewReward()) instanceof UserInfoActivity);
        assertTrue(tap(() -> js.toInvite()) instanceof UserInfoActivity);
        // toSaveNotification neither pays nor redirects when signed out.
        assertNull(tap(() -> js.toSaveNotification()));
    }
}
