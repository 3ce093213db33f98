/*
 * Logs at info level; String.valueOf turns a null message into "null".
 */
package net.renlerix.ddb.utils;

import android.util.Log;

public class LogUtils {

    public static void showLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
