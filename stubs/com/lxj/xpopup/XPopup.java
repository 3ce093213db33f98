// Stand-in for XPopup (com.lxj.xpopup): the Builder the app chains before asCustom(view).show().
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {

    public static class Builder {
        private XPopupCallback callback;
        private int offsetY;

        public Builder(Context context) {
        }

        /**
         * In this stub these flags and popupAnimation are ignored: the popup shows without
         * animation and closes only through dismiss().
         */
        public Builder dismissOnBackPressed(Boolean dismiss) {
            return this;
        }

        public Builder autoDismiss(Boolean autoDismiss) {
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean dismiss) {
            return this;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupCallback = callback;
            popupView.offsetY = offsetY;
            return popupView;
        }
    }
}
