// Stand-in for the Pangle (穿山甲) ad SDK's ad image.
package com.bytedance.sdk.openadsdk;

public class TTImage {
    /**
     * Always null here, while Pangle gives the image's address.
     */
    public String getImageUrl() {
        return null;
    }

    public boolean isValid() {
        return false;
    }
}
