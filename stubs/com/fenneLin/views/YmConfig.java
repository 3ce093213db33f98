// Stand-in for the novel reader SDK's YmConfig (com.fenneLin.views): no reader is bundled, so it only logs.
package com.fenneLin.views;

import android.util.Log;

public class YmConfig {
    private static final String TAG = "YmConfig";

    public static void setTitleBarColors(int bgColor, int textColor) {
        Log.i(TAG, "setTitleBarColors " + Integer.toHexString(bgColor) + " " + Integer.toHexString(textColor));
    }

    public static void openReader() {
        Log.i(TAG, "openReader: novel reader SDK not present");
    }
}
