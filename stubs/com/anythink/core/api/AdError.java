// Stand-in for the TopOn (com.anythink) ad SDK's AdError.
package com.anythink.core.api;

public class AdError {
    private final String desc;

    public AdError(String desc) {
        this.desc = desc;
    }

    public String printStackTrace() {
        return desc;
    }
}
