/*
 * Builds a dialog with a transparent window background from a fixed layout holding an icon, a
 * title, a message and two buttons. The constructor is private, so instances come only from
 * Builder. Builder inflates the layout, wires the close icon and the second button, and sizes the
 * content box from the screen width. Setters fill the views and store the main button's listener;
 * create attaches the main button handler and the layout, then returns the dialog for the caller
 * to show. Back key presses are swallowed, and touches outside do not close it.
 */
package net.renlerix.ddb.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.renlerix.ddb.R;

/**
 * 金币兑换对话框
 */
public class ExchangeGoldDialog extends Dialog {
    private ExchangeGoldDialog(Context context, int theme) {
        super(context, theme);
        // Replaces the theme's window background with a transparent one, so only the inflated
        // layout is drawn.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private long mExitTime;

    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down events are consumed here and are not passed on to Dialog's own key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class Builder {
        private ExchangeGoldDialog mDialog;

        private View mLayout;
        private ImageView mIcon;
        private TextView mTitle;
        private TextView mMessage;
        private Button mButton;
        private Button mButton1;

        private View.OnClickListener mButtonClickListener;

        public Builder(Context context) {
            mDialog = new ExchangeGoldDialog(context, R.style.Theme_AppCompat_Dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.dialog_exchange, null);
            mIcon = mLayout.findViewById(R.id.dialog_icon);
            mTitle = mLayout.findViewById(R.id.dialog_title);
            mMessage = mLayout.findViewById(R.id.dialog_message);
            mButton = mLayout.findViewById(R.id.dialog_button);
            mButton1 = mLayout.findViewById(R.id.dialog_button1);
            ImageView ivClose = mLayout.findViewById(R.id.dialog_iv_close);
            // Each tap on the close icon logs an analytics event and then dismisses the dialog.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(context, "gxtc-gb", "更新弹窗-关闭按钮");
                    mDialog.dismiss();
                }
            });
            // The second button only dismisses; the builder gives it no listener and it logs
            // nothing.
            mButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            final float xdpi = metrics.density;
            final int dendity = metrics.densityDpi;

            // The box is 886/1080 of the screen width, with a height of 1122/1280 of that width.
            // Both divisions are integer and truncate before Math.round, so a 1080px screen gives
            // 886 x 776 and a 720px screen gives 590 x 517.
            int newWidth = Math.round(width * 886 / 1080);
            int newHeight = Math.round(newWidth * 1122 / 1280);
            LinearLayout layout = mLayout.findViewById(R.id.dialog_exchange_ll);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(newWidth, newHeight);
            layout.setLayoutParams(layoutParams);
        }

        public Builder setIcon(int id) {
            mIcon.setImageResource(id);
            return this;
        }

        public Builder setIcon(Bitmap bm) {
            mIcon.setImageBitmap(bm);
            return this;
        }

        /**
         * Setting a title also forces the title view visible, overriding whatever visibility the
         * layout gives it.
         */
        public Builder setTitle(String title) {
            this.mTitle.setText(title);
            this.mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage.setText(message);
            return this;
        }

        /**
         * The listener is only stored here. The handler added in create reads this field at click
         * time, so a setButton call made after create still takes effect.
         */
        public Builder setButton(String title, View.OnClickListener onClickListener) {
            this.mButton.setText(title);
            this.mButtonClickListener = onClickListener;
            return this;
        }

        public ExchangeGoldDialog create() {
            // The main button runs the stored listener if there is one and then always dismisses,
            // so a listener cannot keep the dialog open.
            mButton.setOnClickListener(
                    view -> {
                        if (mButtonClickListener != null) {
                            mButtonClickListener.onClick(view);
                        }
                        mDialog.dismiss();
                    });

            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // The dialog stays cancelable, but touches outside it do not close it.
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
