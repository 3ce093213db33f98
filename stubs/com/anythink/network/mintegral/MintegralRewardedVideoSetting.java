// Stand-in for the TopOn (com.anythink) Mintegral adapter's reward video setting.
package com.anythink.network.mintegral;

public class MintegralRewardedVideoSetting {
}
