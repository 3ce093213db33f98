// Stand-in for WeChat sign-in (the WeChat OpenSDK and the WeChat app): no WeChat app here,
// so the authorisation "code" is this installation's own id, which the backend takes as the user's openid.
package com.tencent.mm.opensdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class WeChatLogin {

    public static String authorize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wechat", Context.MODE_PRIVATE);
        String code = sp.getString("code", null);
        if (code == null) {
            code = "wx_" + UUID.randomUUID();
            sp.edit().putString("code", code).apply();
        }
        return code;
    }
}
