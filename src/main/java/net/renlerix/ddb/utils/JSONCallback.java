/*
 * Adapts an OkHttp Callback to HandleResultListener and moves every listener call onto the main
 * thread through a Handler bound to the main Looper. onResponse reads the body string on the
 * calling thread and posts handleResponse, which turns it into onSuccess or a coded onFailure.
 * Network failures post onFailure with code -1. Each path through onFailure and handleResponse
 * ends with one onFinish, while onStart fires only if the caller invokes it.
 */
package net.renlerix.ddb.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class JSONCallback implements Callback {
    private static final String TAG = "dev JSONCallback";
    private HandleResultListener mListener;
    private Handler mUITransHandler;

    public JSONCallback(HandleResultListener listener) {
        this.mListener = listener;
        this.mUITransHandler = new Handler(Looper.getMainLooper());
    }

    public void onStart() {
        this.mListener.onStart();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read once here, before posting, so only the finished string crosses to the
        // main thread.
        final String result = response.body().string();
        mUITransHandler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(result);
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        //响应失败，主要为了调用方便，将异常切换到UI线程中
        mUITransHandler.post(new Runnable() {
            @Override
            public void run() {
                // Network errors reach the listener as code -1 carrying the exception message,
                // followed by onFinish.
                mListener.onFailure(new OkHttpException(-1, e.getMessage()));
                mListener.onFinish();
            }
        });
    }

    //处理响应数据
    private void handleResponse(Object responseObj) {
        // A blank or whitespace-only body fails with code -1 and returns before the try, so
        // onFinish is called here rather than in the finally block.
        if (responseObj == null || responseObj.toString().trim().equals("")) {
            mListener.onFailure(new OkHttpException(-1, "请求结果为空"));
            mListener.onFinish();
            return;
        }
        try {
            //调用方主动处理JSON数据
            JSONObject resultObj = new JSONObject(responseObj.toString());
            // Both the status and msg keys are required, and a true status passes the whole object
            // to onSuccess. A false status reports msg read as an int with code -1, so a
            // non-numeric msg throws and is reported as code -3 instead.
            if (resultObj.has("status") && resultObj.has("msg")) {
                if (resultObj.getBoolean("status")) {
                    mListener.onSuccess(resultObj);
                } else {
                    mListener.onFailure(new OkHttpException(-1, resultObj.getInt("msg")));
                }
            } else {
                mListener.onFailure(new OkHttpException(-2, "返回数据格式不合法"));
            }
        } catch (Exception e) {
            //调用异常
            mListener.onFailure(new OkHttpException(-3, e.getMessage()));
        } finally {
            // Runs on every path past the blank check, including after a parse error or an
            // exception thrown by onSuccess, either of which is first reported as code -3.
            mListener.onFinish();
        }
    }
}
