/*
 * Application subclass that keeps the process-wide singleton and holds the in-memory config, user
 * and notification beans. Activities read and replace those beans through the getters and setters.
 * At startup it initializes MMKV, the ad SDK and analytics pre-init, and it also offers dp/px and
 * screen-width helpers. The beans start as null and are filled only by setters called from
 * activities.
 */
package net.renlerix.ddb;

import android.app.Application;
import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import net.renlerix.ddb.bean.ConfigBean;
import net.renlerix.ddb.bean.NTF;
import net.renlerix.ddb.bean.UserBean;
import net.renlerix.ddb.config.TTAdManagerHolder;

public class MyApp extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static MyApp instance;
    /**
     * Static, so it goes back to 0 whenever the process restarts.
     */
    public static int scratchNum = 0;  // 当天已刮卡次数
    public static boolean canLoadInterstitial = true;
    private ConfigBean configBean;
    private UserBean userBean;
    private NTF ntf;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // MMKV must be initialized before any MmkvTools read, such as the saved config and uid
        // read in BaseActivity.onCreate.
        MMKV.initialize(this);
        TTAdManagerHolder.init(this);
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "ddb");
    }

    public static MyApp getInstance() {
        return instance;
    }

    public ConfigBean getConfigBean() {
        return configBean;
    }

    public void setConfigBean(ConfigBean configBean) {
        this.configBean = configBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public NTF getNtf() {
        return ntf;
    }

    public void setNtf(NTF ntf) {
        this.ntf = ntf;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
     * + 0.5, which becomes 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same rounding in the other direction: 28 px at density 2.75 gives about 10.18 + 0.5, which
     * truncates to 10 dp.
     */
    public static int px2dp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
