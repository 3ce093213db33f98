// Stand-in for XPopup's BasePopupView: a FrameLayout that show() lays full-screen over the
// activity's content (inflating getImplLayoutId() the first time) and dismiss() removes.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class BasePopupView extends FrameLayout {
    public XPopupCallback popupCallback;
    public int offsetY;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        setClickable(true); // 弹窗下面的界面不接收点击
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /**
     * This stub has no back-key handling, so popupCallback.onBackPressed is never called. In
     * XPopup, the callback is consulted when the back key is pressed.
     */
    public BasePopupView show() {
        if (showing) return this;
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) return this;
        Activity activity = (Activity) context;
        if (activity.isFinishing()) return this;
        ViewGroup content = activity.findViewById(android.R.id.content);
        showing = true;
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
                if (getChildCount() > 0) getChildAt(0).setTranslationY(offsetY);
            }
            onCreate();
            if (popupCallback != null) popupCallback.onCreated();
        }
        if (!showing) return this; // onCreate 里已被 dismiss
        if (popupCallback != null) popupCallback.beforeShow();
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onShow();
        if (popupCallback != null) popupCallback.onShow();
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (popupCallback != null) popupCallback.onDismiss();
    }
}
