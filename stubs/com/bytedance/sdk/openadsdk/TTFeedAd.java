// Stand-in for the Pangle (穿山甲) ad SDK's feed ad (a native ad).
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {
}
