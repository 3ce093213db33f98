/*
 * Robolectric tests of the scratch-card flow. They seed gold rows of type 11 into the local
 * database, open the Find tab and tap a card to reach ScratchActivity. They then erase its cover
 * with synthetic touch events and check the saved row, the user's gold both locally and on the
 * test server, and which dialog appears. Most tests set firstRedBag to 1 and sign in before
 * launching, then pause the Choreographer before any ScratchActivity opens so that its endless
 * hint animation only advances through frames(). The last test drives a bare ScratchView to check
 * its progress and completion callbacks.
 */
package net.renlerix.ddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.renlerix.ddb.activity.BaseActivity;
import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.activity.ScratchActivity;
import net.renlerix.ddb.activity.ScratchRewardActivity;
import net.renlerix.ddb.bean.CardItemBean;
import net.renlerix.ddb.dialog.GuakaBtnDialog;
import net.renlerix.ddb.dialog.GuakaDialog;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.ScratchView;
import net.renlerix.ddb.wxapi.UserInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ScratchTest extends AppTestBase {
    // config.json 的 scratchPercent：第 i 张卡的封面金币
    private static final int[] COVER = {100, 50, 80, 30, 200, 60, 120, 40, 90, 500, 100, 50, 80, 30, 200, 60, 120, 40,
            90, 800, 100, 50, 80, 30, 200, 60, 120, 40, 90, 1000};

    /** 今天（getScratchRq 之后）已刮的卡；before 为 true 时记在上一批（0 点之前） */
    private static void seedScratched(MainActivity main, int n, boolean before) {
        // Each pass inserts one row with gold 20 and gold_type 11, the type that scratchRows
        // counts, so n = 3 adds three rows.
        for (int i = 0; i < n; i++) {
            ContentValues cv = new ContentValues();
            cv.put("gold", 20);
            cv.put("gold_type", 11);
            if (before) {
                // Placing int_rq 60 below getScratchRq() dates the row before the current batch,
                // and the first test expects such rows to be left out of today's count; when
                // before is false int_rq is not put at all.
                cv.put("int_rq", BaseActivity.getScratchRq() - 60);
            }
            main.DbInsert("gold", cv);
        }
    }

    /** signIn() 等后台应答的时间有限（机器忙时不够）：等到 uid 写入为止 */
    private static int signInWaiting() {
        // signIn() may return 0 while the backend reply is still pending, so the loop idles up to
        // 100 times, re-reading uid from MMKV each time, and the assertion fails if it never
        // becomes positive.
        int uid = signIn();
        for (int i = 0; uid == 0 && i < 100; i++) {
            idle();
            uid = MmkvTools.getInstance().getInt("uid", 0);
        }
        assertTrue(uid > 0);
        return uid;
    }

    private static MainActivity signedIn() {
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        signInWaiting();
        // Launching only after sign-in means MainActivity starts with a uid already stored.
        return launch();
    }

    private static RecyclerView cards(Fragment find) {
        // Needs the fragment's view to exist, so call it only after openTab has shown the tab.
        return find.getView().findViewById(R.id.mRecyclerView);
    }

    private static String cardCover(RecyclerView rv, int i) {
        // getChildAt counts laid-out children, not adapter positions, so index 0 is the first card
        // on screen.
        return ((TextView) rv.getChildAt(i).findViewById(R.id.coinTv)).getText().toString();
    }

    /** ScratchActivity 的提示手势动画循环不止：暂停 Choreographer，按帧推进（界面变动后的消息要等一帧） */
    private static void frames() {
        // With the Choreographer paused, moving the main looper clock on by 100 ms lets one
        // frame's callbacks run, and idle() then drains messages that became due because of them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle();
    }

    private static ScratchActivity tapCard(MainActivity main, RecyclerView rv, int i) {
        // The click starts ScratchActivity, idle() lets the start go through, follow() builds the
        // started activity, and frames() runs its first frame.
        rv.getChildAt(i).performClick();
        idle();
        ScratchActivity a = follow(main);
        frames();
        return a;
    }

    private static boolean touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0; coordinates are in the view's
        // own space because the event goes straight to dispatchTouchEvent.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        boolean handled = v.dispatchTouchEvent(e);
        e.recycle();
        // The returned flag matters: the ScratchView test expects false once erasing has
        // completed.
        return handled;
    }

    /** 手指按下后从上到下来回划过 [0,w]x[y0,y1]，再抬起 */
    private static void scratch(View v, int w, int y0, int y1, int step) {
        touch(v, MotionEvent.ACTION_DOWN, 0, y0);
        // Each row moves to x = 0 and then x = w; for y0 = 0, y1 = 90 and step 10 that is ten rows
        // at y = 0, 10, …, 90, sweeping the whole band.
        for (int y = y0; y <= y1; y += step) {
            touch(v, MotionEvent.ACTION_MOVE, 0, y);
            touch(v, MotionEvent.ACTION_MOVE, w, y);
        }
        touch(v, MotionEvent.ACTION_UP, w, y1);
    }

    private static void scratchAll(Activity a) {
        View sv = a.findViewById(R.id.mScratchView);
        // A 40-pixel step over the full height, from y = 0 to the view's height.
        scratch(sv, sv.getWidth(), 0, sv.getHeight(), 40);
        idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T popup(Activity a, Class<T> c) {
        // Dialogs are searched for among the direct children of the content frame; the first child
        // of the requested class is returned, or null if there is none.
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (c.isInstance(content.getChildAt(i))) {
                return (T) content.getChildAt(i);
            }
        }
        return null;
    }

    private static int scratchRows(MainActivity main) {
        // Counts every type-11 row regardless of int_rq, so rows seeded as "before" are counted
        // here too.
        return Integer.parseInt(main.getOneField("gold", "count(id)", "gold_type=11"));
    }

    private static long seconds(String hms) {
        // Expects exactly three colon-separated fields: "01:02:03" gives 3600 + 120 + 3 = 3723.
        String[] p = hms.split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    @Test
    public void findTabListsTodaysRemainingCardsWithCountdownAndHidesBadge() throws Exception {
        MainActivity main = signedIn();
        seedScratched(main, 2, false);
        // The count below shows that only the two rows from today reduce the list: 30 − 2 = 28
        // cards.
        seedScratched(main, 3, true); // 上一批的不算
        assertEquals(View.VISIBLE, ((View) main.badge_find).getVisibility());

        Fragment find = openTab(main, R.id.navigation_find);
        RecyclerView rv = cards(find);
        assertEquals(28, rv.getAdapter().getItemCount());
        assertEquals(2, MyApp.scratchNum);
        // The remaining cards start after the scratched ones, so the first two covers shown are
        // COVER[2] and COVER[3].
        assertEquals("" + COVER[2], cardCover(rv, 0));
        assertEquals("" + COVER[3], cardCover(rv, 1));
        assertEquals(View.GONE, ((View) main.badge_find).getVisibility());
        // Opening the tab hides the badge and stores today's date under scratchRed.
        assertEquals(main.globalToday, MmkvTools.getInstance().getString("scratchRed", ""));

        Thread.sleep(1200); // 倒计时按秒走
        idle();
        String shown = ((TextView) find.getView().findViewById(R.id.timeTv)).getText().toString();
        assertTrue(shown, shown.matches("\\d\\d:\\d\\d:\\d\\d"));
        // The displayed countdown may lag the computed remaining seconds by a few ticks, so up to
        // 5 seconds of difference is allowed.
        assertTrue(shown, Math.abs(seconds(shown) - BaseActivity.getScratchRemainSecond()) <= 5);
    }

    @Test
    public void scratchingPastSeventyPercentCompletesTheCardOnce() {
        MainActivity main = signedIn();
        int uid = main.uid;
        Fragment find = openTab(main, R.id.navigation_find);
        RecyclerView rv = cards(find);
        long goldBefore = Long.parseLong(MyApp.getInstance().getUserBean().getGold());
        // Pausing before the tap keeps ScratchActivity's hint animation from looping inside
        // idle().
        ShadowChoreographer.setPaused(true);

        ScratchActivity a = tapCard(main, rv, 0);
        assertNull(shadowOf(a).getNextStartedActivity()); // 第 1 张不放视频
        CardItemBean bean = (CardItemBean) a.getIntent().getSerializableExtra("bean");
        assertEquals(COVER[0], bean.getCover_gold());
        // When the card's num is 3 the prize equals the cover gold; otherwise it must fall between
        // 10 and 50.
        assertTrue(bean.getNum() == 3 ? bean.getGold() == bean.getCover_gold()
                : bean.getGold() >= 10 && bean.getGold() <= 50);
        assertEquals("" + COVER[0], ((TextView) a.findViewById(R.id.jlCoinTv)).getText().toString());
        assertNull(popup(a, GuakaDialog.class));

        scratchAll(a);
        assertFalse(((AnimatorSet) ReflectionHelpers.getField(a, "animatorSet")).isStarted()); // 一刮手势动画就停
        // One full scratch writes exactly one type-11 row carrying the bean's gold and
        // multiple_gold.
        assertEquals(1, scratchRows(main));
        assertEquals("" + bean.getGold(), main.getOneField("gold", "gold", "gold_type=11"));
        assertEquals("" + bean.getMultiple_gold(), main.getOneField("gold", "multiple_gold", "gold_type=11"));
        assertEquals("" + (goldBefore + bean.getGold()), MyApp.getInstance().getUserBean().getGold());
        // The user's gold on the test server must match the local UserBean after the scratch.
        assertEquals("" + (goldBefore + bean.getGold()), server.user(uid).gold);
        GuakaDialog dialog = popup(a, GuakaDialog.class);
        assertNotNull(dialog);
        assertTrue(texts(dialog).contains("恭喜获得" + bean.getGold() + "金币"));
        assertNull(popup(a, GuakaBtnDialog.class));

        // After one more frame the list has 29 cards, 30 minus the one just scratched, and the
        // next cover is COVER[1].
        frames();
        assertEquals(29, rv.getAdapter().getItemCount());
        assertEquals("" + COVER[1], cardCover(rv, 0));
        assertEquals("" + (goldBefore + bean.getGold()),
                ((TextView) find.getView().findViewById(R.id.coinTv)).getText().toString());

        // 再刮不再记账
        scratchAll(a);
        // A second scratch on the same card must neither add a row nor change scratchNum.
        assertEquals(1, scratchRows(main));
        assertEquals(1, MyApp.scratchNum);
    }

    /** A config of ten ad slots (none for the interstitial, slot 10): the Find tab still opens with its cards. */
    @Test
    public void findTabOpensWithTenAdSlots() throws Exception {
        // Deletes the two ad objects that mention "inter10" and "inter11", together with their
        // leading commas, and serves the result as config-ten-ads.json.
        serverWith(json -> json.replaceAll(",\\s*\\{[^}]*\"inter10\"[^}]*},\\s*\\{[^}]*\"inter11\"[^}]*}", ""), "config-ten-ads.json");
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        // Launched without sign-in, the tab still lists all 30 cards.
        MainActivity main = launch();
        assertEquals(10, MyApp.getInstance().getConfigBean().getAd().size());
        assertEquals(30, cards(openTab(main, R.id.navigation_find)).getAdapter().getItemCount());
    }

    @Test
    public void afterEveryFourthCardTheNextOpensScratchRewardVideo() {
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        int uid = signInWaiting();
        // popStyle set on the server user reaches the client at launch; the loop waits up to 100
        // idles until the UserBean reports it.
        server.user(uid).popStyle = 1; // GuakaBtnDialog
        MainActivity main = launch(); // 启动时 synchOrder 带回 popStyle
        for (int i = 0; MyApp.getInstance().getUserBean().getPopStyle() != 1 && i < 100; i++) {
            idle();
        }
        // With three cards already scratched today, the tapped card is the fourth of the day.
        seedScratched(main, 3, false);
        RecyclerView rv = cards(openTab(main, R.id.navigation_find));
        ShadowChoreographer.setPaused(true);

        ScratchActivity fourth = tapCard(main, rv, 0);
        assertNull(shadowOf(fourth).getNextStartedActivity());
        CardItemBean bean = (CardItemBean) fourth.getIntent().getSerializableExtra("bean");
        scratchAll(fourth);
        GuakaBtnDialog dialog = popup(fourth, GuakaBtnDialog.class);
        assertNotNull(dialog);
        assertNull(popup(fourth, GuakaDialog.class));
        assertTrue(texts(dialog).contains("恭喜获得" + bean.getGold() + "金币"));
        // With popStyle 1 the GuakaBtnDialog is shown, and its cancel button finishes the
        // ScratchActivity.
        dialog.findViewById(R.id.cancelTv).performClick();
        assertTrue(fourth.isFinishing());
        frames();
        assertEquals(4, scratchRows(main));
        String gold = MyApp.getInstance().getUserBean().getGold();

        ScratchActivity fifth = tapCard(main, rv, 0);
        // peek leaves the intent queued so that follow() can still build ScratchRewardActivity
        // from it.
        Intent video = shadowOf(fifth).peekNextStartedActivity();
        assertNotNull(video);
        assertEquals(ScratchRewardActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(((CardItemBean) fifth.getIntent().getSerializableExtra("bean")).getGold(),
                video.getIntExtra("gold", -1));
        // The reward screen shows a toast and finishes at once, and the row count and gold stay
        // where the fourth card left them.
        ScratchRewardActivity reward = follow(fifth);
        frames();
        assertEquals("视频结束后可继续刮奖", ShadowToast.getTextOfLatestToast());
        assertTrue(reward.isFinishing());
        // 视频本身不记金币
        assertEquals(4, scratchRows(main));
        assertEquals(gold, MyApp.getInstance().getUserBean().getGold());
        assertEquals(gold, server.user(uid).gold);
    }

    @Test
    public void tapSignedOutOpensSignInAndWithoutNetworkOnlyWarns() {
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        // Signed out, a card tap opens UserInfoActivity instead of a scratch screen.
        MainActivity main = launch();
        RecyclerView rv = cards(openTab(main, R.id.navigation_find));
        assertEquals(30, rv.getAdapter().getItemCount());
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());

        signInWaiting();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next tap only show a toast and start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        rv.getChildAt(0).performClick();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void thirtyScratchedTodayLeavesNoCards() {
        MainActivity main = signedIn();
        // Thirty rows from today use up every card, so the list is empty and hidden and the
        // no-data view shows; pressing reload leaves it that way.
        seedScratched(main, 30, false);
        Fragment find = openTab(main, R.id.navigation_find);
        RecyclerView rv = cards(find);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.VISIBLE, find.getView().findViewById(R.id.noDataLl).getVisibility());

        find.getView().findViewById(R.id.reloadTv).performClick(); // 点击加速
        idle();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, find.getView().findViewById(R.id.noDataLl).getVisibility());
    }

    @Test
    public void scratchViewPercentRisesWithErasedAreaAndCompletesOnce() {
        // A ScratchView with no parent, laid out at 200×200 with a 20-pixel eraser; the
        // single-element arrays let the listener's anonymous class update counters.
        ScratchView sv = new ScratchView(RuntimeEnvironment.getApplication());
        sv.setEraserSize(20);
        sv.layout(0, 0, 200, 200);
        List<Integer> progress = new ArrayList<>();
        int[] completed = {0};
        int[] touched = {0};
        sv.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onCompleted(View view) {
                completed[0]++;
            }

            @Override
            public void onTouch() {
                touched[0]++;
            }
        });

        // Sweeping y from 0 to 90 covers about the top half, so the last progress value must lie
        // between 40 and 60 and no completion may fire yet.
        scratch(sv, 200, 0, 90, 10); // 上半
        assertEquals(1, touched[0]);
        int half = progress.get(progress.size() - 1);
        assertTrue("half " + half, half >= 40 && half <= 60);
        assertEquals(0, completed[0]);

        scratch(sv, 200, 100, 200, 10); // 下半
        // Progress reports never fall, reach at least 70 after the lower half, and onCompleted
        // fires exactly once.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1));
        }
        assertTrue(progress.toString(), progress.get(progress.size() - 1) >= 70);
        assertEquals(1, completed[0]);

        int reports = progress.size();
        // Once completed, the view rejects ACTION_DOWN, and the following move and up add no
        // progress reports.
        assertFalse(touch(sv, MotionEvent.ACTION_DOWN, 5, 5));
        touch(sv, MotionEvent.ACTION_MOVE, 100, 100);
        touch(sv, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(reports, progress.size());
        assertEquals(1, completed[0]);
    }
}
