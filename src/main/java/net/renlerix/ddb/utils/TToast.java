/*
 * Shows a short toast through the application context; a null context or a null message shows
 * nothing.
 */
package net.renlerix.ddb.utils;

import android.content.Context;
import android.widget.Toast;

public class TToast {

    public static void show(Context context, String msg) {
        if (context == null || msg == null) return;
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
