/*
 * Robolectric tests that drive the app against a StepAppServer backend through the AppTestBase
 * helpers. They cover gold saved locally and pushed with updateUserGold, then returned by
 * getUserGold into the user bean and the vars table. They also cover config flags that drive the
 * badges and an update dialog, compareVersions and get_multiple_gold ranges, the database helpers
 * with column defaults and date rollover, and RewardActivity's doubling being saved once.
 */
package net.renlerix.ddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.activity.RewardActivity;
import net.renlerix.ddb.utils.InfoDialog;
import net.renlerix.ddb.utils.MmkvTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;


public class CoreTest extends AppTestBase {

    @Test
    public void goldWrittenByUpdateUserGoldReachesBackendAndComesBack() {
        MainActivity main = signedInMain();
        int uid = main.uid;
        ContentValues row = new ContentValues();
        row.put("gold", 300);
        row.put("gold_type", 6);
        // A gold_type 6 row is stored locally, then updateUserGold(300) must bring the server's
        // gold for this uid to "300".
        main.DbInsert("gold", row);
        main.updateUserGold(300);
        idle();
        assertEquals("300", server.user(uid).gold);
        // Zeroing the bean means the later "300" can only come from getUserGold's response.
        MyApp.getInstance().getUserBean().setGold("0");
        main.getUserGold(uid);
        idle();
        assertEquals("300", MyApp.getInstance().getUserBean().getGold());
        // 后台的用户变量写入 vars
        assertEquals("300", main.getOneField("vars", "v", "k='acc_balance'"));
        assertEquals("https://stepapp.example/novel.php", main.getOneField("vars", "v", "k='novel_url'"));
    }

    /** The default config (scratchRed/earnRed "1", same version): both badges, no update prompt; a seen badge stays hidden today. */
    @Test
    public void configBadgesShownUntilSeenToday() {
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        MainActivity main = launch();
        assertTrue(shown(main.badge_find));
        assertTrue(shown(main.badge_earn));
        // The default config keeps the same version, so the latest dialog must not be an
        // InfoDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        // Opening the find tab hides its badge and stores today's date under scratchRed. The
        // relaunch reads that date and keeps the badge hidden, while the earn badge, never opened,
        // stays shown.
        openTab(main, R.id.navigation_find);
        assertFalse(shown(main.badge_find));
        assertEquals(main.globalToday, MmkvTools.getInstance().getString("scratchRed", ""));
        main = launch();
        assertFalse(shown(main.badge_find));
        assertTrue(shown(main.badge_earn));
    }

    /** A config with scratchRed "0" and a newer version with apk_exists: no find badge, the update prompt, its download. */
    @Test
    public void configHidesBadgeAndPromptsUpdate() throws Exception {
        // serverWith fails unless an edit changes the config, so these strings must match its
        // exact spacing. Here 1.0.10 counts as newer than 1.0.0.
        serverWith(json -> json
                .replace("\"scratchRed\": \"1\"", "\"scratchRed\": \"0\"")
                .replace("\"version\": \"1.0.0\"", "\"version\": \"1.0.10\""), "config-update.json");
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        MainActivity main = launch();
        // The fetched config is cached in MMKV: myConfig holds the new version and scratchPercent
        // holds a 30-entry array.
        assertTrue(MmkvTools.getInstance().getString("myConfig", "").contains("1.0.10"));
        assertEquals(30, new org.json.JSONArray(MmkvTools.getInstance().getString("scratchPercent", "[]")).length());
        assertFalse(shown(main.badge_find));
        assertTrue(shown(main.badge_earn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InfoDialog && dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("发现新版本 1.0.10"));
        // The dialog's button must close it and queue exactly one DownloadManager request for the
        // apk address from the config.
        dialog.findViewById(R.id.dialog_button).performClick();
        assertFalse(dialog.isShowing());
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("https://stepapp.example/ddb.apk",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    /** Version compare (numeric parts) and get_multiple_gold's bounds: under 100 1..5 x gold, 100+ 1..800. */
    @Test
    public void versionCompareAndMultipleGoldBounds() {
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        MainActivity main = launch();
        // 10 beats 9 numerically, an equal shorter version such as 1.0 against 1.0.0 is not newer,
        // and 2 beats 1.9.9 on its first part.
        assertTrue(main.compareVersions("1.0.10", "1.0.9"));
        assertFalse(main.compareVersions("1.0.9", "1.0.10"));
        assertFalse(main.compareVersions("1.0", "1.0.0"));
        assertTrue(main.compareVersions("2", "1.9.9"));
        Set<Integer> times = new HashSet<>();
        // For gold 99 every draw must be a whole multiple from 99 to 495; for gold 100 any value
        // from 1 to 800 is allowed.
        for (int i = 0; i < 2000; i++) {
            int g = main.get_multiple_gold(99);
            assertEquals(0, g % 99);
            assertTrue(g >= 99 && g <= 5 * 99);
            times.add(g / 99);
            int h = main.get_multiple_gold(100);
            assertTrue(h >= 1 && h <= 800);
        }
        assertEquals(5, times.size()); // 1..5 倍都可能
    }

    /** getOneRs/getOneField on an empty and a filled table; row defaults; globalToday/globalYesterday roll over with the day. */
    @Test
    public void dbHelpersAndDates() {
        MainActivity main = signedInMain();
        // With the table emptied, both helpers must return null.
        main.DbExecSQL("delete from gold");
        assertNull(main.getOneRs("gold", "1=1"));
        assertNull(main.getOneField("gold", "gold", "1=1"));

        // Row a relies on the defaults (db_status 1, today's rq); row b overrides db_status to 0
        // and rq to yesterday.
        ContentValues a = new ContentValues();
        a.put("gold", 10);
        a.put("gold_type", 5);
        main.DbInsert("gold", a);
        ContentValues b = new ContentValues();
        b.put("gold", 20);
        b.put("gold_type", 5);
        b.put("db_status", 0);
        b.put("rq", main.globalYesterday);
        main.DbInsert("gold", b);
        // Both rows match gold_type=5; the test expects the first inserted one, gold 10.
        Cursor c = main.getOneRs("gold", "gold_type=5");
        assertNotNull(c);
        assertEquals(10, c.getInt(c.getColumnIndex("gold")));
        assertEquals(1, c.getInt(c.getColumnIndex("db_status")));
        assertEquals(main.globalToday, c.getString(c.getColumnIndex("rq")));
        // int_rq defaults to Unix seconds, so it must lie within a minute of the clock in seconds.
        assertTrue(Math.abs(c.getLong(c.getColumnIndex("int_rq")) - System.currentTimeMillis() / 1000) < 60);
        c.close();
        assertEquals("20", main.getOneField("gold", "gold", "rq='" + main.globalYesterday + "'"));
        assertEquals("0", main.getOneField("gold", "db_status", "gold=20"));

        // 跨天：过期的日期由 setTodayAndYesterday 更新为今天/昨天
        main.globalToday = "2000-01-01";
        main.globalYesterday = "1999-12-31";
        main.setTodayAndYesterday();
        assertEquals(main.getOneField("gold", "date('now','localtime')", "1=1"), main.globalToday);
        assertEquals(main.getOneField("gold", "date('now','localtime','-1 day')", "1=1"), main.globalYesterday);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), main.globalToday);
    }

    /** RewardActivity's doubling: tv_rewardDouble -> reward video -> multiple_gold row (type 7) added to the user's gold. */
    @Test
    public void rewardDoublingSavesMultipleGold() {
        MainActivity main = signedInMain();
        int uid = main.uid;
        // Opens the reward screen for 80 gold, so the bean already shows 80.
        RewardActivity reward = stepRewardWithDoubling(uid);
        assertEquals("80", MyApp.getInstance().getUserBean().getGold());
        View dbl = reward.findViewById(R.id.tv_rewardDouble);
        assertEquals(View.VISIBLE, dbl.getVisibility());
        assertTrue(texts(reward.getWindow().getDecorView()).contains("最高6倍"));
        // Doubling must hide the button and add one gold_type 7 row with 160 in both gold and
        // multiple_gold. It must also raise the bean and the server to 240, that is 80 plus 160.
        dbl.performClick();
        idle();
        assertEquals(View.GONE, dbl.getVisibility());
        assertEquals("160", main.getOneField("gold", "gold", "gold_type=7"));
        assertEquals("160", main.getOneField("gold", "multiple_gold", "gold_type=7"));
        assertEquals("240", MyApp.getInstance().getUserBean().getGold());
        assertEquals("240", server.user(uid).gold);
        assertTrue(texts(reward.getWindow().getDecorView()).contains("翻倍成功 共获得240金币"));
    }

    /** A GDT feed ad ("2-2") that loads after the doubling video (TopOn "3-3") plays no second video: doubled once. */
    @Test
    public void doublingIsSavedOnceWhenAFeedAdFollows() throws Exception {
        // Both replacements must match; the doubling video then comes from the 3-3 entry and the
        // popup from the 2-2 entry.
        serverWith(json -> json.replace("\"1-3,video04,2-3,gdtvideo04\"", "\"3-3,topon04\"")
                .replace("\"1-2,pop08\"", "\"2-2,gdtpop08\""), "config-gdt-feed.json");
        MainActivity main = signedInMain();
        RewardActivity reward = stepRewardWithDoubling(main.uid);
        reward.findViewById(R.id.tv_rewardDouble).performClick();
        // At most ten tasks run here instead of idle(), so ads that keep posting one after another
        // cannot stall the test before the row count is checked.
        for (int i = 0; i < 10 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // 没修好时广告一条接一条，不能 idle()
        }
        assertEquals("1", main.getOneField("gold", "count(*)", "gold_type=7"));
        // Running idle() after the count lets the upload finish; 240 on the server means the
        // doubling was counted once.
        idle();
        assertEquals("240", server.user(main.uid).gold);
    }

    /** RewardActivity for an 80-gold step reward that a video doubles by 160. */
    private static RewardActivity stepRewardWithDoubling(int uid) {
        // saveBackStepsReward for this uid with 80 gold, multiple_gold 160 and 1000 steps.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class)
                .putExtra("rewardType", "saveBackStepsReward").putExtra("uid", uid)
                .putExtra("gold", 80).putExtra("multiple_gold", 160).putExtra("steps", 1000);
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        idle();
        return reward;
    }

    private static boolean shown(Object badge) {
        return ((View) badge).getVisibility() == View.VISIBLE;
    }
}
