/*
 * Main tabbed screen: a bottom navigation bar drives a NavController with four top-level
 * destinations, and two of the tabs carry dot badges. On the first launch recorded in MMKV it
 * opens LoginActivity and shows a new-user red packet banner. It may also offer an update dialog,
 * calls synchOrder(0) and deletes gold rows older than seven days. A listener registered with the
 * Var singleton refreshes uid and userBean and hides the banner; onDestroy unregisters it.
 * Handlers that need an account re-read uid from MMKV and send logged-out users (uid 0) to
 * UserInfoActivity.
 */
package net.renlerix.ddb.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.BroadListener;
import net.renlerix.ddb.utils.InfoDialog;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.Var;
import net.renlerix.ddb.wxapi.UserInfoActivity;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends BaseActivity {
    private static final String TAG = "jdoe MainActivity";
    private Fragment currentFragment;
    private List<Fragment> mFragments;
    public MyApp app;
    private int lastPosition;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    private SimpleDateFormat df;
    private String apkUrl;
    /**
     * 0 means the new-user banner may still be on screen this session. It becomes 1 once the
     * banner is claimed or hidden by the listener.
     */
    private int firstRedBag=0;
    public Badge badge_find;
    public Badge badge_earn;
    /**
     * Makes onResume skip the gold refresh on the resume that directly follows onCreate.
     */
    private boolean isFirstResume = true;
    private Fragment hideFragment;
    /**
     * Kept so that onDestroy can remove exactly the instance that was registered with Var.
     */
    private BroadListener broadListener;
    BottomNavigationItemView item_find;
    BottomNavigationItemView item_earn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = MyApp.getInstance();
        setContentView(R.layout.activity_main);
        initMainActivity();

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Declaring all four tab destinations as top-level stops the action bar from showing an Up
        // arrow on any of them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_walk, R.id.navigation_find, R.id.navigation_earn, R.id.navigation_mine)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // From here on, the NavController handles tab switching. toScratch and toWalk switch tabs
        // by clicking these item views.
        NavigationUI.setupWithNavController(navView, navController);

        navView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {

            }
        });

        item_find = navView.findViewById(R.id.navigation_find);
        // In QBadgeView a negative badge number draws a plain dot with no digits. The offset
        // places the dot near the top end of the tab.
        badge_find = new QBadgeView(this).bindTarget(item_find)
                .setShowShadow(true).setBadgeGravity(Gravity.END | Gravity.TOP).setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                    @Override
                    public void onDragStateChanged(int dragState, Badge badge, View targetView) {

                    }
                }).setGravityOffset(35,10,true).setBadgeNumber(-1);
        // The dot stays only when the config sets scratchRed to "1" and the date stored under
        // scratchRed differs from globalToday. If app or its config is missing, the dot is hidden.
        // Example: if the stored value equals today's string, the dot is hidden for the rest of
        // that day.
        if(app == null || app.getConfigBean() == null || !app.getConfigBean().getOther().getScratchRed().equals("1") || MmkvTools.getInstance().getString("scratchRed","").equals(globalToday))
            badge_find.hide(true);

        item_earn = navView.findViewById(R.id.navigation_earn);
        badge_earn = new QBadgeView(this).bindTarget(item_earn)
                .setShowShadow(true).setBadgeGravity(Gravity.END | Gravity.TOP).setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                    @Override
                    public void onDragStateChanged(int dragState, Badge badge, View targetView) {

                    }
                }).setGravityOffset(35,10,true).setBadgeNumber(-1);
        // Same rule as the find badge, using the earnRed config flag and the earnRed MMKV key.
        if(app == null || app.getConfigBean() == null || !app.getConfigBean().getOther().getEarnRed().equals("1") || MmkvTools.getInstance().getString("earnRed","").equals(globalToday))
            badge_earn.hide(true);

        // The dialog appears only when the config has a URL, the APK is marked as existing, and
        // compareVersions returns true for the server version against the installed one. apkUrl
        // must be set first, because showUpdateDialog returns early while it is null.
        if(configBean != null && configBean.getUpdate().getUrl()!=null && configBean.getUpdate().isApk_exists() && compareVersions(configBean.getUpdate().getVersion(),version)){
            apkUrl = configBean.getUpdate().getUrl();
            // Stores today's date under updateRemind each time the dialog is offered.
            MmkvTools.getInstance().putString("updateRemind",globalToday);
            showUpdateDialog(configBean.getUpdate().getVersion(),configBean.getUpdate().getApp_update_desc());
        }

        synchOrder(0);

        // 删除一周前的金币记录
        Calendar c = Calendar.getInstance();
        // Example: if today is the 10th, c moves to the 3rd. Rows with rq before the 3rd are
        // deleted, and the 3rd itself is kept because the test is strictly less.
        c.add(Calendar.DAY_OF_MONTH, -7);
        // The yyyy-MM-dd strings sort in date order as text. That is what lets < on rq act as a
        // date cutoff, provided rq holds the same zero-padded format.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(c.getTimeInMillis());
        try {
            // The cutoff is passed as a bound argument. A failure is only printed, so startup
            // carries on.
            sqLiteDatabase.execSQL("delete from gold where rq<?", new Object[]{date});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after setContentView, so the banner view is already in the layout when findViewById
     * looks for it.
     */
    private void initMainActivity() {
        firstRedBag = MmkvTools.getInstance().getInt("firstRedBag", 0);
        // On the first run the MMKV flag is set to 1 at once, so the login screen and banner
        // appear only once even if the packet is never claimed. The field stays 0 for this
        // session, so the listener below can still act on the banner.
        if(firstRedBag == 0){
            // 首次领取新手红包跳转登录
            MmkvTools.getInstance().putInt("firstRedBag",1);
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            // LoginActivity opens on top of this screen; the banner made visible here is seen when
            // the user comes back.
            startActivity(intent);
            RelativeLayout rl_first_redbag = findViewById(R.id.rl_first_redbag);
            rl_first_redbag.setVisibility(View.VISIBLE);
            MobclickAgent.onEvent(this,"xshb","新手红包");
        }
        // 添加用户状态监听
        Var var = Var.getInstance();
        // On each success the listener stores the new uid and re-reads userBean from MyApp. While
        // the field is still 0, it keeps the banner only for a logged-in user whose gold is
        // exactly the string "0". Any other case sets the field to 1 and hides the banner.
        var.addBroadListener(broadListener = new BroadListener() {
            @Override
            public void onSuccess(int newUid) {
                uid = newUid;
                userBean = MyApp.getInstance().getUserBean();
                if (userBean != null && firstRedBag == 0) {
                    RelativeLayout rl_first_redbag = findViewById(R.id.rl_first_redbag);
                    if (uid > 0 && userBean.getGold().equals("0")) { // 更新金币后隐藏新手红包提示
                    } else {
                        firstRedBag = 1;
                        rl_first_redbag.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "onFail: msg="+msg);
            }
        });
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removing the listener means the Var singleton stops holding this activity and stops
        // calling it after destruction.
        Var.getInstance().removeBroadListener(broadListener);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
        // Gold is refreshed only when the user returns to this screen after the first resume, and
        // only when uid is positive.
        if(!isFirstResume && uid>0) {
            getUserGold(uid);
        }
        isFirstResume = false;
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Clicking the navigation item view sends the tab change through the same NavController path
     * as a user tap.
     */
    public void toScratch(View view){
        View button = findViewById(R.id.navigation_find);
        button.callOnClick();
    }

    public void toWalk(View view){
        View button = findViewById(R.id.navigation_walk);
        button.callOnClick();
    }


    /**
     * Opens the same page as toMeDym1. The two differ only in the event id and label they log.
     */
    public void toDym1(View v) {
        MobclickAgent.onEvent(this,"zz-rhzq","走走-如何赚钱");
        Intent intent = new Intent();
        intent.putExtra("url","https://stepapp.example/app_dym.php?id=1");
        intent.putExtra("title","赚钱攻略");
        intent.setClass(this,BrowserActivity.class);
        startActivity(intent);
    }
    public void toMeDym1(View v) {
        MobclickAgent.onEvent(this,"wd-zqgl","我的-赚钱攻略");
        Intent intent = new Intent();
        intent.putExtra("url","https://stepapp.example/app_dym.php?id=1");
        intent.putExtra("title","赚钱攻略");
        intent.setClass(this,BrowserActivity.class);
        startActivity(intent);
    }

    public void toDym2(View v) {
        Intent intent = new Intent();
        intent.putExtra("url","https://stepapp.example/app_dym.php?id=2");
        intent.putExtra("title","用户协议");
        intent.setClass(this,BrowserActivity.class);
        startActivity(intent);
    }
    public void toDym3(View v) {
        Intent intent = new Intent();
        intent.putExtra("url","https://stepapp.example/app_dym.php?id=3");
        intent.putExtra("title","隐私政策");
        intent.setClass(this,BrowserActivity.class);
        startActivity(intent);
    }

    public void toStepsRecord(View v){
        // uid is re-read from MMKV on every tap, overwriting the field; the default 0 counts as
        // logged out.
        uid = MmkvTools.getInstance().getInt("uid",0); // 获取id
        if(uid>0){
            MobclickAgent.onEvent(this,"wd-bsjl","我的-步数记录");
            Intent intent = new Intent();
            intent.putExtra("title","步数记录");
            intent.setClass(this,StepsActivity.class);
            startActivity(intent);
        } else{ // 未登录
            MobclickAgent.onEvent(this,"wd-djdl","我的-点击登陆");
            startActivity(new Intent(this, UserInfoActivity.class));
        }
    }

    public void toSetup(View v){
        MobclickAgent.onEvent(this,"wd-sz","我的-设置");
        Intent intent = new Intent();
        intent.setClass(this,SetupActivity.class);
        startActivity(intent);
    }

    public void toWithdraw(View v){
        uid = MmkvTools.getInstance().getInt("uid",0); // 获取id
        if(uid>0){
            MobclickAgent.onEvent(this,"wd-jetx","我的-金额提现");
            Intent intent = new Intent();
            // The uid and the installed version go to the withdraw page as query parameters.
            intent.putExtra("url","https://stepapp.example/app_withdraw.php?uid="+uid+"&version="+version);
            intent.putExtra("title","商城");
            intent.setClass(this,BrowserActivity.class);
            startActivity(intent);
        } else{ // 未登录
            MobclickAgent.onEvent(this,"wd-djdl","我的-点击登陆");
            startActivity(new Intent(this, UserInfoActivity.class));
        }
    }

    public void toGoldDetail(View v){
        uid = MmkvTools.getInstance().getInt("uid",0); // 获取id
        if(uid>0){
            MobclickAgent.onEvent(this,"wd-dqjb","我的-当前金币");
            Intent intent = new Intent();
            intent.putExtra("title","金币明细");
            intent.setClass(this, GoldListActivity.class);
            startActivity(intent);
        } else{ // 未登录
            MobclickAgent.onEvent(this,"wd-djdl","我的-点击登陆");
            startActivity(new Intent(this, UserInfoActivity.class));
        }
    }

    public void copyInviteCode(View v){
        uid = MmkvTools.getInstance().getInt("uid",0); // 获取id
        if(uid>0){
            // The uid itself is copied as the invite code. If copying fails, the error is logged
            // and no toast appears.
            try {// 复制号码
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", String.valueOf(uid)));
                showToast(v.getContext(),"复制成功");
            }catch (Exception e){
                Log.i(TAG, "copyInviteCode: "+e.toString());
            }
        } else{ // 未登录
            startActivity(new Intent(this, UserInfoActivity.class));
        }
    }

    public void getFirstRedBag(View v){
        // Checks the uid field as last set by the listener or by another handler, without
        // re-reading MMKV.
        if(uid>0){
            MobclickAgent.onEvent(this,"xshb-lq","新手红包-领取");
            firstRedBag = 1;
            RelativeLayout rl_first_redbag = findViewById(R.id.rl_first_redbag);
            rl_first_redbag.setVisibility(View.GONE);
            // 跳转领取页面
            Intent intent = new Intent();
            // RewardActivity receives the saveNewReward type with a fixed 6000 gold and zero for
            // the multiplier and steps.
            intent.putExtra("rewardType","saveNewReward");
            intent.putExtra("uid",uid);
            intent.putExtra("gold",6000);
            intent.putExtra("multiple_gold",0);
            intent.putExtra("steps",0);
            intent.setClass(this, RewardActivity.class);
            startActivity(intent);
        }else{ // 未登录
            startActivity(new Intent(this, UserInfoActivity.class));
        }
    }

    /**
     * Hides the banner without changing firstRedBag; MMKV has already marked the banner as seen.
     */
    public void closeFirstRedBag(View v){
        MobclickAgent.onEvent(this,"xshb-gb","新手红包-关闭");
        RelativeLayout rl_first_redbag = findViewById(R.id.rl_first_redbag);
        rl_first_redbag.setVisibility(View.GONE);
    }

    // 显示更新弹窗
    protected void showUpdateDialog(String newversion,String description) {
        // Nothing is shown when onCreate recorded no download URL. The button passes apkUrl to
        // downLoadApk1.
        if(apkUrl == null){
            return;
        }
        InfoDialog.Builder builder = new InfoDialog.Builder(this);
        builder.setTitle("发现新版本 "+newversion);
        builder.setMessage(description);
        builder.setButton("立即更新", v ->{
            downLoadApk1(apkUrl);
        });
        builder.create().show();
        MobclickAgent.onEvent(this,"gxtc","更新弹窗");
    }

    /**
     * 点击两次退出应用程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: back presses at 10000 ms and 11500 ms. The first shows the toast and stores
            // its time; the second comes 1500 ms later, which is within 2000, so the screen
            // finishes. A second press 2500 ms later would show the toast again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this,"再按一次退出~",Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                finish();
            }
            // The back key is consumed in both branches, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
