/*
 * Callbacks for a JSON request: onStart, then onSuccess or onFailure, then onFinish.
 */
package net.renlerix.ddb.utils;

import org.json.JSONObject;

/**
 * JSON解析回调接口抽象类
 */
public interface HandleResultListener {
    public abstract void onStart();
    public abstract void onFinish();
    public abstract void onSuccess(JSONObject result);
    public abstract void onFailure(Object error);
}
