/*
 * Callback base for netReq responses; onSuccess does nothing unless a subclass overrides it.
 */
package net.renlerix.ddb.utils;

import org.json.JSONObject;

/**
 * netReq 的结果回调（主线程）
 */
public class MapListener {

    public void onSuccess(JSONObject obj) {
    }
}
