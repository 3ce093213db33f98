// Stand-in for the Pangle (穿山甲) ad SDK entry point: init and the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public static void init(Context context) {
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
