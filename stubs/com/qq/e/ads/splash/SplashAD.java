// Stand-in for the GDT (广点通, com.qq.e) ad SDK's splash ad: fetchAndShowIn adds a blank view and reports onADPresent.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAD {
    private final Context context;
    private final SplashADListener listener;

    public SplashAD(Context context, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Never calls onADDismissed or onADTick, unlike GDT.
     */
    public void fetchAndShowIn(ViewGroup container) {
        container.addView(new View(context));
        new Handler(Looper.getMainLooper()).post(listener::onADPresent);
    }
}
