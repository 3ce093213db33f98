// Stand-in for the Pangle (穿山甲) ad SDK's self-rendered native ad: blank title/description, no images.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);
        void onAdCreativeClick(View view, TTNativeAd ad);
        void onAdShow(TTNativeAd ad);
    }

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    /**
     * Registers nothing here, so no click or show callback ever reaches the listener.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
    }
}
