/*
 * Robolectric tests for app start and sign-in. The first launch, before firstRedBag is stored,
 * shows a login screen and a red bag over the main screen. Later launches go through the splash
 * screen, with a splash ad when the backend config enables it. Sign-in and sign-out are checked
 * end to end: the uid in MMKV, the user bean, MainActivity's uid field, the Mine tab's nickname
 * and the test backend's gold. Tests that change the config start the backend with an edited copy
 * and launch once before the splash, so the config is fetched before the splash reads it.
 */
package net.renlerix.ddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.renlerix.ddb.activity.LoginActivity;
import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.activity.RewardActivity;
import net.renlerix.ddb.activity.SetupActivity;
import net.renlerix.ddb.activity.SplashActivity;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.wxapi.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;


public class LoginTest extends AppTestBase {

    /** First launch: Splash -> Main with LoginActivity on top and the red bag; "跳过" closes LoginActivity. */
    @Test
    public void firstLaunchShowsLoginAndRedBagAndSkipClosesLogin() {
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_first_redbag).getVisibility());
        // The first launch writes firstRedBag as 1, which is what makes a later launch skip the
        // login screen and the red bag.
        assertEquals(1, MmkvTools.getInstance().getInt("firstRedBag", 0));
        Activity login = follow(main);
        assertTrue(login instanceof LoginActivity);
        tap(login, "跳过");
        assertTrue(login.isFinishing());
        // Skipping closes only the login screen and stores no uid.
        assertEquals(0, MmkvTools.getInstance().getInt("uid", 0));
        // 未登录时领取红包 -> 登录页
        tap(main, "立即领取");
        assertTrue(follow(main) instanceof UserInfoActivity);
    }

    /** "微信登录" -> UserInfoActivity -> sign in -> listeners told -> red bag -> RewardActivity pays 6000. */
    @Test
    public void firstLaunchSignInAndRedBagPays6000() {
        MainActivity main = launch();
        Activity login = follow(main);
        tap(login, "微信登录");
        assertTrue(login.isFinishing());
        Activity userInfo = follow(login);
        assertTrue(userInfo instanceof UserInfoActivity);
        // Pressing the WeChat login button signs in against the test backend; after idle, the uid
        // is stored, the user bean and MainActivity agree on it, and the screen finishes.
        userInfo.findViewById(R.id.btn_wx_login).performClick();
        idle();
        int uid = MmkvTools.getInstance().getInt("uid", 0);
        assertTrue(uid > 0);
        assertTrue(userInfo.isFinishing());
        assertEquals(String.valueOf(uid), MyApp.getInstance().getUserBean().getId());
        assertEquals(uid, main.uid);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_first_redbag).getVisibility()); // 金币为0，仍显示

        tap(main, "立即领取");
        assertEquals(View.GONE, main.findViewById(R.id.rl_first_redbag).getVisibility());
        // peek leaves the intent queued, so follow can still start RewardActivity; the rewardType
        // extra selects the new-user reward.
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("saveNewReward", next.getStringExtra("rewardType"));
        RewardActivity reward = follow(main);
        // The 6000 is saved as a gold_type 15 row and reaches the user bean and the backend.
        assertEquals("6000", main.getOneField("gold", "gold", "gold_type=15"));
        assertEquals("6000", MyApp.getInstance().getUserBean().getGold());
        assertEquals("6000", server.user(uid).gold);
        assertTrue(texts(reward.getWindow().getDecorView()).contains("恭喜获得6000金币"));
    }

    /** saveNewReward is paid once: a second RewardActivity with it adds nothing. */
    @Test
    public void secondNewUserRewardAddsNothing() {
        int uid = signIn();
        assertTrue("signed in", uid > 0);
        RewardActivity reward = null;
        // Builds RewardActivity twice from identical saveNewReward intents; the second run must
        // add neither gold nor a second gold_type 15 row.
        for (int i = 0; i < 2; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class)
                    .putExtra("rewardType", "saveNewReward").putExtra("uid", uid)
                    .putExtra("gold", 6000).putExtra("multiple_gold", 0).putExtra("steps", 0);
            reward = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
            idle();
        }
        assertEquals("6000", MyApp.getInstance().getUserBean().getGold());
        assertEquals("6000", server.user(uid).gold);
        assertEquals("1", reward.getOneField("gold", "count(*)", "gold_type=15"));
    }

    /** Later launch: the splash screen, then MainActivity (no LoginActivity, no red bag). */
    @Test
    public void laterLaunchShowsSplashThenMain() {
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        // Splash is built from the launcher intent, as on a normal start.
        Activity splash = startSplash();
        assertTrue(texts(splash.getWindow().getDecorView()).contains("多多步"));
        // With the ad off there is no ad container, and nothing starts until the main looper is
        // advanced one second.
        assertNull(splash.findViewById(R.id.splash_container));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity main = follow(splash);
        assertNotNull(main);
        assertTrue(splash.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.rl_first_redbag).getVisibility());
        Intent next = shadowOf(main).peekNextStartedActivity();
        // The next intent may be missing or another screen, but never LoginActivity.
        assertTrue(next == null || !next.getComponent().getClassName().equals(LoginActivity.class.getName()));
    }

    /** With the config's channel db_status 1 and p1 1, a later launch runs the splash ad and reaches MainActivity. */
    @Test
    public void splashAdWhenChannelEnablesIt() throws Exception {
        // The channel entry is rewritten by exact text, so this only takes effect if the config
        // file contains that string verbatim; the edited copy is saved under the given name.
        serverWith(json -> json.replace("\"channel\": {\"db_status\": \"0\", \"p1\": \"0\"}",
                "\"channel\": {\"db_status\": \"1\", \"p1\": \"1\"}"), "config-splash-ad.json");
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        launch(); // 取得配置
        Activity splash = startSplash();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        assertNotNull(container);
        assertEquals(1, container.getChildCount()); // 开屏广告
        // The splash has already finished by this point, and MainActivity follows.
        assertTrue(splash.isFinishing());
        assertTrue(follow(splash) instanceof MainActivity);
    }

    /** The GDT splash ad ("2-0") counts down from 5 s: the 3 s timeout does not cut it off; "跳过" goes on to MainActivity. */
    @Test
    public void gdtSplashAdIsNotCutOffByTheTimeout() throws Exception {
        // Besides turning the channel on, the ad entry is switched to the "2-0" kind named in the
        // test's title.
        serverWith(json -> json.replace("\"channel\": {\"db_status\": \"0\", \"p1\": \"0\"}",
                "\"channel\": {\"db_status\": \"1\", \"p1\": \"1\"}").replace("\"1-0,splash01\"", "\"2-0,gdtsplash01\""),
                "config-gdt-splash.json");
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        launch(); // 取得配置
        Activity splash = startSplash();
        TextView skip = splash.findViewById(R.id.adDaojishiTv);
        // The skip label shows the countdown in seconds before its fixed suffix.
        assertTrue(skip.getText().toString().endsWith("s | 跳过"));
        // Four seconds pass, more than the 3 s timeout, and the splash must still be open until
        // skip is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(splash.isFinishing());
        skip.performClick();
        assertTrue(follow(splash) instanceof MainActivity);
    }

    /** Log out from SetupActivity: uid removed, listeners told 0, the Mine tab shows "点击登录" again. */
    @Test
    public void logOutFromSetup() {
        MainActivity main = signedInMain();
        int uid = main.uid;
        assertTrue(uid > 0);
        openTab(main, R.id.navigation_mine);
        TextView nickname = main.findViewById(R.id.tv_nickname);
        // A signed-in nickname is the fixed prefix plus the uid.
        assertEquals("微信用户" + uid, nickname.getText().toString());
        tap(main, "设置");
        Activity setup = follow(main);
        assertTrue(setup instanceof SetupActivity);
        setup.findViewById(R.id.setupExitBtn).performClick();
        idle();
        assertEquals(0, MmkvTools.getInstance().getInt("uid", 0));
        assertEquals(0, main.uid);
        assertTrue(setup.isFinishing());
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        // Replays returning to main, so the Mine tab redraws with the signed-out text.
        backTo(main);
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
    }

    /** A backend error or a refused sign-in leaves the user signed out, with a toast. */
    @Test
    public void failedSignInLeavesUserSignedOut() {
        Activity userInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // 微信未给出授权 code：后台拒绝登录
        userInfo.getSharedPreferences("wechat", Context.MODE_PRIVATE).edit().putString("code", "").commit();
        userInfo.findViewById(R.id.btn_wx_login).performClick();
        idle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MmkvTools.getInstance().getInt("uid", 0));
        // 后台不可达
        userInfo.getSharedPreferences("wechat", Context.MODE_PRIVATE).edit().remove("code").commit();
        // With the code removed and the backend stopped, the request cannot connect: a network
        // toast, no user bean, and the login screen stays open.
        server.stop();
        userInfo.findViewById(R.id.btn_wx_login).performClick();
        idle();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MmkvTools.getInstance().getInt("uid", 0));
        assertNull(MyApp.getInstance().getUserBean());
        assertFalse(userInfo.isFinishing());
    }

    private static Activity startSplash() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.renlerix.ddb");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        return splash;
    }

    /** Back from the activity on top: the system pauses and resumes {@code a}. */
    private static void backTo(Activity a) {
        // performPause and performResume are called by reflection; the resume signature takes a
        // boolean and a reason string.
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        idle();
    }
}
