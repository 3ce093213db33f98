/*
 * Runs the settings screen. It shows the version or an update notice, shows a logout row for a
 * logged-in user, copies a contact string to the clipboard, offers an update dialog and opens the
 * about page. Login state comes from the uid stored in MMKV, and a BroadListener added to the Var
 * singleton in onCreate keeps uid current. That listener is removed in onDestroy.
 */
package net.renlerix.ddb.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.bean.ConfigBean;
import net.renlerix.ddb.utils.BroadListener;
import net.renlerix.ddb.utils.InfoDialog;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.Var;

public class SetupActivity extends BaseActivity {

    private static final String TAG = "devlog SetupActivity";
    /**
     * A value greater than 0 counts as logged in, and 0 is the logged-out default.
     */
    private int uid = 0;
    private String apkUrl;
    private String localPath;
    private String apkName;

    private ConfigBean configBean;
    TextView setup_version;    // 版本号
    LinearLayout setup_ll_exit; // 退出登录一行
    Button setupExitBtn; // 退出登录按钮
    private BroadListener broadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);

        // 当前版本
        setup_version = findViewById(R.id.setup_version);
        // This config snapshot is read once here; both canShowUpdate and toMeCheckUpdate work from
        // it.
        configBean = MyApp.getInstance().getConfigBean();

        // The label reads "有新版本" only when canShowUpdate passes; otherwise it shows the local
        // version.
        if (canShowUpdate()) {
            setup_version.setText("有新版本");
        } else {
            setup_version.setText(version);
        }

        // 判断有没有登录，没有登录隐藏退出登录一行
        this.uid = MmkvTools.getInstance().getInt("uid", 0);


        // 返回上一页
        RelativeLayout setup_nav = findViewById(R.id.setup_nav);
        setup_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setup_ll_exit = findViewById(R.id.setup_ll_exit);

        // 已登录，会显示出退出登录按钮
        if (uid > 0) {
            // The row is only ever made visible here; when uid is 0 its visibility stays as the
            // layout sets it.
            setup_ll_exit.setVisibility(View.VISIBLE);
        }


        setupExitBtn = findViewById(R.id.setupExitBtn);
        setupExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getBaseContext(), "wd-tcdl", "我的-退出登录");
                // Because of this guard, a second click after logout does nothing. Logout clears
                // the field, the stored key and the Var value, so all three agree on 0.
                if (uid > 0) {
                    setup_ll_exit.setVisibility(View.GONE);
                    uid = 0;
                    MmkvTools.getInstance().remove("uid");
                    Var.getInstance().setVar(0);
                    showToast(getBaseContext(), "已退出");
                    finish();
                }
            }
        });

        // The listener is kept in a field so onDestroy can remove the same instance.
        Var.getInstance().addBroadListener(broadListener = new BroadListener() {
            @Override
            public void onSuccess(int newUid) {
                // Updating uid lets a later logout click pass the uid > 0 check.
                uid = newUid;
                setupExitBtn.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "onFail: msg=" + msg);
            }

        });
    }

    /**
     * The remote version goes first and the local version second in compareVersions; all three
     * update conditions must hold.
     */
    private boolean canShowUpdate() {
        return configBean != null && configBean.getUpdate().getUrl() != null
                && configBean.getUpdate().isApk_exists()
                && compareVersions(configBean.getUpdate().getVersion(), version);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops Var from calling back into this activity after it is
        // destroyed.
        Var.getInstance().removeBroadListener(broadListener);
    }

    // 复制微信号
    public void copyQQCode(View v) {

        // Any exception, such as a missing clipboard service, is only logged; in that case no
        // toast is shown and no event is recorded.
        try {
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData,第一个参数用来描述ClipData的Label,在有些时候可以不给或是乱给而不会影响内容的展示
            ClipData mClipData = ClipData.newPlainText("Label", "example_wechat");
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
            showToast(v.getContext(), "已复制微信号");
            MobclickAgent.onEvent(this, "wd-sz-lxwm", "我的-设置-联系我们");
        } catch (Exception e) {
            Log.i(TAG, "copyInviteCode: " + e.toString());
        }
    }

    // 清除缓存
    public void toMeEmpty(View view) {
        // Records the analytics event and then shows the success toast.
        MobclickAgent.onEvent(this, "wd-sz-qchc", "我的-设置-清除缓存");
        showToast(getBaseContext(), "清除成功");
    }

    // 检查更新
    public void toMeCheckUpdate(View view) {
        MobclickAgent.onEvent(this, "wd-sz-jcgx", "我的-设置-检测更新");
        if (canShowUpdate()) {
            // apkUrl is stored before the dialog opens because the dialog's button reads it later,
            // when clicked.
            apkUrl = configBean.getUpdate().getUrl();
            showUpdateDialog(configBean.getUpdate().getVersion(), configBean.getUpdate().getApp_update_desc());
        } else {
            showToast(getBaseContext(), "已是最新版本");
        }
    }

    // 关于
    public void toMeAbout(View view) {
        MobclickAgent.onEvent(this, "wd-sz-gy", "我的-设置-关于");
        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 提示更新窗口
     */
    private void showUpdateDialog(String version, String content) {
        new InfoDialog.Builder(this)
                .setTitle("发现新版本 " + version)
                .setMessage(content)
                .setButton("立即更新", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        // Uses the apkUrl field that toMeCheckUpdate set before opening this
                        // dialog.
                        downLoadApk1(apkUrl);
                    }
                }).create().show();
    }
}
