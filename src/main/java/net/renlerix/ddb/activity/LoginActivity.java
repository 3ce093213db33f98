/*
 * Shows the login prompt and logs an analytics event each time the screen is created. From here
 * the user can skip, which just closes the screen, or open one of three pages in BrowserActivity.
 * Logging in moves on to UserInfoActivity and closes this screen.
 */
package net.renlerix.ddb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import net.renlerix.ddb.R;
import net.renlerix.ddb.wxapi.UserInfoActivity;

public class LoginActivity extends BaseActivity {
    private final String TAG = "jdoe LoginActivity";
    private LinearLayout login_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The event is logged on every creation of this screen, so it counts how often the prompt
        // is shown, not completed logins.
        MobclickAgent.onEvent(this,"dl-wxdl","登录-微信登录");
    }

    /**
     * Skipping logs an event and closes the screen without storing any login state.
     */
    public void toFinish(View v){
        MobclickAgent.onEvent(this,"dl-tg","登录-跳过");
        finish();
    }

    /**
     * The three toDym handlers differ only in the id query value and the title they pass to
     * BrowserActivity under the keys url and title.
     */
    public void toDym1(View v) {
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

    /**
     * finish() after starting UserInfoActivity removes this screen from the back stack, so backing
     * out of the login screen does not land here again.
     */
    public void toLogin(View v){
        startActivity(new Intent(this, UserInfoActivity.class));
        finish();
    }

}
