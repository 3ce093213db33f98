/*
 * Robolectric tests of the walking screen in MainActivity. Before each test a step-counter sensor
 * is registered, and walkedBefore writes a saved day, step count and sensor baseline into the
 * share_date preferences. Sensor events then move the cumulative total. The tests check the dial,
 * the distance, time and calorie texts, today's steps row, the ongoing notification, the step-tier
 * reward button, the four gold bubbles and video doubling. They follow started intents into
 * GoldRewardActivity1, GoldVideoActivity and GoldRewardActivity2 and compare gold locally and on
 * the test server. comeBack pauses and resumes MainActivity wherever the screen must show changed
 * data.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.renlerix.ddb.activity.GoldRewardActivity1;
import net.renlerix.ddb.activity.GoldRewardActivity2;
import net.renlerix.ddb.activity.GoldVideoActivity;
import net.renlerix.ddb.activity.InviteActivity;
import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.steps.view.StepArcView;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.wxapi.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WalkTest extends AppTestBase {
    private static final int SENSOR = 5000; // 传感器累计步数（开机以来）

    @Before
    public void stepSensor() {
        // Adding the sensor before every test lets getDefaultSensor find a step counter when
        // MainActivity registers its listener.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The step counter reports {@code total} steps since boot. */
    private static void sensor(float total) {
        Sensor s = sensors().getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // The single value is the cumulative count since boot, not a delta; idle() lets the
        // listener's updates reach the views.
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[]{total}).build());
        idle();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Offset counts days from now: 0 is today and −1 is yesterday, formatted like 20240131.
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** What the walk counter saved when last used on day {@code offset} (0 today, at 22h): {@code steps} at sensor {@link #SENSOR}. */
    private static void walkedBefore(int offset, int steps) {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("share_date", Context.MODE_PRIVATE).edit();
        String d = day(offset);
        // With mSteps2 set to SENSOR as the baseline, a later sensor value of SENSOR + 600 on the
        // same day reads as steps + 600; commit() writes synchronously, before the activity reads
        // it.
        e.putString("date", d).putString("initStepsDate", d).putInt("steps", steps).putInt("realSteps", steps)
                .putInt("mSteps2", SENSOR).putInt("hour", 22).commit();
    }

    /** Leaves MainActivity for another screen and comes back to it. */
    private static void comeBack(MainActivity main) {
        // Reads the ActivityController that the Robolectric shadow keeps for this activity and
        // runs pause then resume on it.
        ActivityController<?> c = ReflectionHelpers.getField(shadowOf(main), "controller");
        c.pause().resume();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int dial(MainActivity main) {
        // Reads the dial's private currentSteps field directly instead of its drawing.
        return ReflectionHelpers.getField((StepArcView) main.findViewById(R.id.cc), "currentSteps");
    }

    private static long gold() {
        return Long.parseLong(MyApp.getInstance().getUserBean().getGold());
    }

    private static String notifiedSteps() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 must be ongoing; its RemoteViews are applied into a throwaway
        // FrameLayout so the step text can be read.
        Notification n = shadowOf(nm).getNotification(1);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View v = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) v.findViewById(R.id.notification_step_num)).getText().toString();
    }

    private static Intent next(Activity a) {
        // Each call removes the intent it returns, so a second call after a single start gives
        // null.
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() carries a fresh instance from the intent through to resumed, so calling it twice
        // rebuilds the same screen twice.
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    private static MainActivity signedInWalked(int steps) {
        walkedBefore(0, steps);
        return signedInMain();
    }

    @Test
    public void stepsMoveDialFiguresTodaysRowAndNotification() {
        MainActivity main = signedInWalked(1000);
        // 1000 saved steps plus 600 new give 1600; distance 1600 / 2000 = 0.8, 16 minutes shown as
        // "0" and "16", and calories 1600 / 30 = 53.33 shown as 53.3.
        assertEquals(1000, dial(main));
        assertEquals("1000", notifiedSteps());
        sensor(SENSOR + 600);
        assertEquals(1600, dial(main));
        assertEquals("1600", text(main, R.id.dashboard_tv_steps));
        assertEquals("0.8", text(main, R.id.tv_data1));   // 2000步一公里
        assertEquals("0", text(main, R.id.tv_data21));    // 100步一分钟
        assertEquals("16", text(main, R.id.tv_data22));
        assertEquals("53.3", text(main, R.id.tv_data3));  // 30步一千卡
        assertEquals("1600", main.getOneField("steps", "steps", "rq='" + main.globalToday + "'"));
        comeBack(main);
        assertEquals("1600", notifiedSteps());
    }

    @Test
    public void aNewDayStartsAgainFromZero() {
        // The saved day is yesterday, so the sensor value at the old baseline counts as 0 today
        // and SENSOR + 100 as 100.
        walkedBefore(-1, 3000);
        MainActivity main = signedInMain();
        sensor(SENSOR);
        assertEquals(0, dial(main));
        assertEquals("0", text(main, R.id.dashboard_tv_steps));
        sensor(SENSOR + 100);
        assertEquals(100, dial(main));
        assertEquals("100", main.getOneField("steps", "steps", "rq='" + main.globalToday + "'"));
    }

    @Test
    public void stepTierRewardSavesOnceAndTheNextTierFollows() {
        MainActivity main = signedInWalked(1600);
        // At 1600 steps the 1500 tier is unclaimed, so the button offers gold while the label
        // names the next tier.
        assertEquals("满3000步领100金币", text(main, R.id.tv_reward));
        assertEquals("领取金币", text(main, R.id.rewardBtn));
        main.findViewById(R.id.rewardBtn).performClick();
        Intent reward = next(main);
        assertEquals("saveBackStepsReward", reward.getStringExtra("rewardType"));
        GoldRewardActivity1 r1 = start(GoldRewardActivity1.class, reward);
        assertEquals("恭喜获得80金币", text(r1, R.id.tv_reward));
        // The claim saves one row of gold_type 5 with 80 gold and db_status 1, and adds 80 to both
        // the local and the server balance.
        assertEquals("1", main.getOneField("gold", "count(*)", "gold_type=5 and gold=80 and db_status=1 and rq='" + main.globalToday + "'"));
        assertEquals(80, gold());
        assertEquals("80", server.user(main.uid).gold);
        // 再点一次、再打开一次奖励页都不再记金币
        main.findViewById(R.id.rewardBtn).performClick();
        // Once claimed, the button starts nothing, and reopening the same reward intent adds no
        // row.
        assertNull(next(main));
        start(GoldRewardActivity1.class, reward);
        assertEquals("1", main.getOneField("gold", "count(*)", "gold_type=5"));
        assertEquals(80, gold());
        comeBack(main);
        assertEquals("继续努力", text(main, R.id.rewardBtn));
        assertEquals("满3000步领100金币", text(main, R.id.tv_reward));
    }

    @Test
    public void tierBoundaries() {
        MainActivity main = signedInWalked(1499);
        // Each pair is a step total and the gold offered for it; the labels show the next tier, so
        // 1499 steps pays 10 while the label already names 1500.
        int[][] tiers = {{1499, 10}, {1500, 80}, {2999, 80}, {3000, 100}, {4500, 120}, {6000, 150}};
        String[] texts = {"满1500步领80金币", "满3000步领100金币", "满3000步领100金币", "满4500步领120金币",
                "满6000步领150金币", "今日已完成"};
        Intent reward = null;
        for (int i = 0; i < tiers.length; i++) {
            // The sensor value is shifted so that today's total equals tiers[i][0], since the
            // saved 1499 steps sit at the SENSOR baseline.
            sensor(SENSOR + tiers[i][0] - 1499);
            comeBack(main);
            assertEquals(tiers[i][0] + "", texts[i], text(main, R.id.tv_reward));
            main.findViewById(R.id.rewardBtn).performClick();
            reward = next(main);
            assertEquals(tiers[i][0] + "", tiers[i][1], reward.getIntExtra("gold", 0));
            int mult = reward.getIntExtra("multiple_gold", 0);
            if (tiers[i][1] < 100) { // 100以下翻倍为本档金币的1-5倍
                // For gold under 100 the doubled amount must be a multiple of it between 1 and 5
                // times, e.g. 80 allows 80, 160, 240, 320 or 400.
                assertTrue(tiers[i][0] + ": " + mult, mult % tiers[i][1] == 0 && mult >= tiers[i][1] && mult <= 5 * tiers[i][1]);
            } else {
                assertTrue(mult >= 1 && mult <= 800);
            }
        }
        // 150档的翻倍按150金币算（最高800），不按10金币的1-5倍
        boolean from150 = false;
        // Up to three draws at 6000 steps; a value above 50 or not divisible by 10 cannot come
        // from 10 × 1–5.
        for (int i = 0; i < 3 && !from150; i++) {
            comeBack(main);
            main.findViewById(R.id.rewardBtn).performClick();
            int mult = next(main).getIntExtra("multiple_gold", 0);
            from150 = mult > 50 || mult % 10 != 0;
        }
        assertTrue(from150);
        // reward still holds the intent from the 6000-step tap, so starting it claims the 150 gold
        // and closes the day.
        start(GoldRewardActivity1.class, reward); // 领150金币后今日完成
        comeBack(main);
        assertEquals("今日已完成", text(main, R.id.rewardBtn));
    }

    @Test
    public void doublingByVideoSavesTheExtraGold() {
        MainActivity main = signedInWalked(1600);
        main.findViewById(R.id.rewardBtn).performClick();
        GoldRewardActivity1 r1 = follow(main);
        TextView dbl = r1.findViewById(R.id.tv_rewardDouble);
        assertEquals(View.VISIBLE, dbl.getVisibility());
        assertEquals("奖励翻倍", dbl.getText().toString());
        // Tapping double finishes the first reward screen and opens the video, whose multiple_gold
        // is already saved as a gold_type 7 row with db_status 1.
        dbl.performClick();
        assertTrue(r1.isFinishing());
        GoldVideoActivity video = follow(r1);
        int mult = video.getIntent().getIntExtra("multiple_gold", 0);
        assertTrue(mult >= 80);
        assertEquals("1", main.getOneField("gold", "count(*)", "gold_type=7 and gold=" + mult + " and db_status=1"));
        GoldRewardActivity2 r2 = follow(video);
        // The final screen and balance add the doubled amount to the 80 already claimed, e.g. 80 +
        // 160 = 240.
        assertEquals("翻倍成功 共获得" + (80 + mult) + "金币", text(r2, R.id.tv_reward));
        assertEquals(80 + mult, gold());
        assertEquals(String.valueOf(80 + mult), server.user(main.uid).gold);
    }

    /**
     * Index i of these arrays belongs to the bubble of gold_type i + 1.
     */
    private static final int[] BUBBLE = {R.id.rewardRL1, R.id.rewardRL2, R.id.rewardRL3, R.id.rewardRL4};
    private static final int[] BUBBLE_TXT = {R.id.rewardTxt1, R.id.rewardTxt2, R.id.rewardTxt3, R.id.rewardTxt4};

    @Test
    public void goldBubblesShowTheirRowsAndATapClaimsOne() {
        MainActivity main = signedInWalked(1000);
        for (int i = 0; i < 4; i++) {
            String g = main.getOneField("gold", "gold", "db_status=0 and gold_type=" + (i + 1));
            assertNotNull(g);
            assertEquals(View.VISIBLE, main.findViewById(BUBBLE[i]).getVisibility());
            // The second bubble shows "?" instead of its amount; the others show their unclaimed
            // row's gold.
            assertEquals(i == 1 ? "?" : g, text(main, BUBBLE_TXT[i]));
        }
        assertEquals("100", text(main, R.id.rewardTxt1)); // 每10步1金币
        String id = main.getOneField("gold", "id", "gold_type=3");
        int g3 = Integer.parseInt(main.getOneField("gold", "gold", "id=" + id));
        // Tapping the third bubble hides it at once and opens a reward page showing that row's
        // gold, while the row's db_status becomes 1.
        main.findViewById(R.id.rewardRL3).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rewardRL3).getVisibility());
        GoldRewardActivity1 r1 = follow(main);
        assertEquals("恭喜获得" + g3 + "金币", text(r1, R.id.tv_reward));
        assertEquals("1", main.getOneField("gold", "db_status", "id=" + id));
        assertEquals(g3, gold());
        assertEquals(String.valueOf(g3), server.user(main.uid).gold);
    }

    @Test
    public void aBubbleOf200OrMoreAsksToWatchAVideoFirst() {
        // 2500 steps at one gold per 10 steps make bubble 1 worth 250, which is at least 200, so a
        // tap first shows a dialog and starts nothing.
        MainActivity main = signedInWalked(2500);
        assertEquals("250", text(main, R.id.rewardTxt1));
        main.findViewById(R.id.rewardRL1).performClick();
        assertNull(next(main));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("看视频继续兑换", ((TextView) ask.findViewById(R.id.dialog_button)).getText().toString());
        ask.findViewById(R.id.dialog_button).performClick();
        assertFalse(ask.isShowing());
        GoldVideoActivity video = follow(main);
        assertTrue(video.getIntent().getBooleanExtra("apv_for_reward1", false));
        // By the time the video opens, the 250-gold row is already marked claimed and the balance
        // credited.
        assertEquals("1", main.getOneField("gold", "db_status", "gold_type=1 and gold=250"));
        assertEquals(250, gold());
        assertEquals("250", server.user(main.uid).gold);
        GoldRewardActivity2 r2 = follow(video);
        assertEquals("恭喜获得250金币", text(r2, R.id.tv_reward));
    }

    @Test
    public void aBubbleCannotBeClaimedTwice() {
        MainActivity main = signedInWalked(2500);
        main.findViewById(R.id.rewardRL1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        // The inner follow opens the video from MainActivity, and the outer one opens
        // GoldRewardActivity2 from the video.
        follow(follow(main));
        String id4 = main.getOneField("gold", "id", "gold_type=4");
        int g4 = Integer.parseInt(main.getOneField("gold", "gold", "id=" + id4));
        main.findViewById(R.id.rewardRL4).performClick();
        Intent claim = next(main);
        start(GoldRewardActivity1.class, claim);
        // Starting the same claim intent twice still credits g4 only once: the total stays 250 +
        // g4.
        start(GoldRewardActivity1.class, claim); // 奖励页重建（如旋转屏幕）
        assertEquals(250 + g4, gold());
        assertEquals(String.valueOf(250 + g4), server.user(main.uid).gold);
        comeBack(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rewardRL1).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rewardRL4).getVisibility());
        // 21分钟后：同样的步数不再给金币，问号类气泡换一条新记录
        main.DbExecSQL("update gold set int_rq=int_rq-21*60");
        comeBack(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rewardRL1).getVisibility());
        // Bubble 1 stays hidden because its steps were already paid, while type 4 gets a fresh
        // unclaimed row with a new id.
        String new4 = main.getOneField("gold", "id", "gold_type=4 and db_status=0");
        assertTrue(!id4.equals(new4));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rewardRL4).getVisibility());
        sensor(SENSOR + 100);
        comeBack(main);
        // Only the 100 steps since the claim count: 100 / 10 = 10.
        assertEquals("10", text(main, R.id.rewardTxt1)); // 只算新走的100步
        assertEquals(250 + g4, gold());
    }

    @Test
    public void signedOutBubblesShowRandomGoldAndTapsAskToSignIn() {
        walkedBefore(0, 1000);
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        MainActivity main = launch();
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, main.findViewById(BUBBLE[i]).getVisibility());
            if (i != 1) {
                int g = Integer.parseInt(text(main, BUBBLE_TXT[i]));
                // Signed out, bubbles other than the second show a random whole number from 30 to
                // 199, and every tap opens sign-in.
                assertTrue(g >= 30 && g < 200);
            }
            main.findViewById(BUBBLE[i]).performClick();
            assertEquals(UserInfoActivity.class.getName(), next(main).getComponent().getClassName());
        }
        assertEquals("领取金币", text(main, R.id.rewardBtn));
        main.findViewById(R.id.rewardBtn).performClick();
        assertEquals(UserInfoActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.ll_walk_share).performClick();
        assertEquals(UserInfoActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void inviteOpensInviteActivityForTheUser() {
        MainActivity main = signedInMain();
        main.findViewById(R.id.ll_walk_share).performClick();
        InviteActivity invite = follow(main);
        // The invite screen receives the signed-in uid and shows it as the invite code.
        assertEquals(main.uid, invite.getIntent().getIntExtra("uid", 0));
        assertEquals("邀请码:" + main.uid, text(invite, R.id.invite_code));
    }
}
