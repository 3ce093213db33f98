/*
 * Tells whether an active network is connected; a null context, no ConnectivityManager or no
 * active network all give false.
 */
package net.renlerix.ddb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    /** 当前是否有已连接的网络 */
    public static boolean isNetWorkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
