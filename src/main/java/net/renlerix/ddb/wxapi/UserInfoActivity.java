/*
 * Login screen. The button asks WeChatLogin.authorize for a code and, if it gets one, posts
 * ac=login with that code through the inherited netReq. On success the response's data.id is
 * parsed and stored as the int "uid" in MMKV, and the response is passed to setUser. Var listeners
 * are then told the inherited uid and the screen closes. Without a code, only a failure toast is
 * shown.
 */
package net.renlerix.ddb.wxapi;

import android.os.Bundle;

import com.tencent.mm.opensdk.WeChatLogin;

import net.renlerix.ddb.R;
import net.renlerix.ddb.activity.BaseActivity;
import net.renlerix.ddb.utils.MapListener;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.Var;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 微信登录：拿到授权 code 交给后台登录，保存 uid 并通知各页面
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        findViewById(R.id.btn_wx_login).setOnClickListener(v -> {
            String code = WeChatLogin.authorize(this);
            if (code == null) {
                showToast(this, "登录失败");
                return;
            }
            netReq(new FormBody.Builder().add("ac", "login").add("code", code).build(), new MapListener() {
                @Override
                public void onSuccess(JSONObject obj) {
                    MmkvTools.getInstance().putInt("uid", Integer.parseInt(obj.optJSONObject("data").optString("id")));
                    setUser(obj);
                    // setVar runs after setUser, so listeners receive uid as it stands once
                    // setUser has handled the response.
                    Var.getInstance().setVar(uid);
                    finish();
                }
            });
        });
    }
}
