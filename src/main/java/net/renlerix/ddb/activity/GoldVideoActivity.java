/*
 * Plays a rewarded video from one of two ad SDKs, chosen by the first type,code pair of the fifth
 * configured ad entry. When the video completes, it credits gold once: it either marks a pending
 * reward row as claimed or inserts a multiplied-gold row, then updates and syncs the user. When
 * the ad closes, it passes all its intent extras to GoldRewardActivity2 and finishes; a load or
 * playback error just finishes. Back presses are ignored while it runs.
 */
package net.renlerix.ddb.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.ads.AdVideoCallBack;
import net.renlerix.ddb.utils.ads.GdtRewardVideo;

/**
 * 走走页的激励视频：看完后保存金币（气泡或翻倍），再打开 GoldRewardActivity2 显示结果
 */
public class GoldVideoActivity extends BaseActivity {
    private static final String TAG = "jdoe GoldVideoActivity";
    private int gold;
    private int multiple_gold;
    private String rewardId;
    private boolean apv_for_reward1;
    /**
     * Guards saveGold so gold is credited at most once, even if completion is reported more than
     * once.
     */
    private boolean saved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_reward);
        gold = getIntent().getIntExtra("gold", 0);
        multiple_gold = getIntent().getIntExtra("multiple_gold", 0);
        rewardId = getIntent().getStringExtra("rewardId");
        apv_for_reward1 = getIntent().getBooleanExtra("apv_for_reward1", false);
        // The loading dialog stays up until toResult dismisses it.
        showLoading();
        try {
            // get(4) is the fifth ad entry. A missing config, a short list or a null json2 throws,
            // and the catch below finishes the activity.
            String[] adCode = getAdCode(MyApp.getInstance().getConfigBean().getAd().get(4).getJson2().split(","));
            // "1-3" goes to the TTAdManagerHolder path and "2-3" to GdtRewardVideo. Any other
            // type, including the empty fallback from getAdCode, finishes.
            if (adCode[0].equals("1-3")) {
                loadAd(adCode[1]);
            } else if (adCode[0].equals("2-3")) {
                loadGdtVideoAd(adCode[1]);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void loadAd(String codeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币")
                .setRewardAmount(3)
                .setUserID("user123")
                .setMediaExtra("media_extra")
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        // The ad is shown as soon as it loads, without waiting for onRewardVideoCached.
        TTAdManagerHolder.get().createAdNative(this).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: " + message);
                finish();
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // Records an analytics event each time the video is shown.
                        MobclickAgent.onEvent(mActivity, "zz-jlspbg", "走走-弹窗-激励视频曝光");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // Closing opens the result screen whether or not the video finished; gold
                        // is saved only from onVideoComplete.
                        toResult();
                    }

                    @Override
                    public void onVideoComplete() {
                        // Video completion, not onRewardVerify, triggers the credit.
                        saveGold();
                    }

                    @Override
                    public void onVideoError() {
                        finish();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                ad.showRewardVideoAd(GoldVideoActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }
        });
    }

    private void loadGdtVideoAd(String codeId) {
        // Same flow as loadAd using the other SDK's callbacks: completion saves gold, closing
        // shows the result and an error finishes.
        new GdtRewardVideo(this, codeId, new AdVideoCallBack() {
            @Override
            public void onADLoad() {
            }

            @Override
            public void onADShow() {
                MobclickAgent.onEvent(mActivity, "zz-jlspbg", "走走-弹窗-激励视频曝光");
            }

            @Override
            public void onADClick() {
            }

            @Override
            public void onVideoComplete() {
                saveGold();
            }

            @Override
            public void onADClose() {
                toResult();
            }

            @Override
            public void onError() {
                finish();
            }
        });
    }

    // 看完视频：领取待领取的气泡，或保存翻倍金币
    private void saveGold() {
        // uid is set by db() during BaseActivity.onCreate; 0 means no user is logged in, so
        // nothing is credited.
        if (saved || uid == 0) {
            return;
        }
        // Set before the database work, so a repeated callback returns early.
        saved = true;
        if (apv_for_reward1) {
            ContentValues values = new ContentValues();
            values.put("db_status", 1);
            // The db_status=0 condition lets the update match only an unclaimed row; a row already
            // claimed returns 0 and adds no gold.
            if (DbUpdate("gold", values, "id=? and db_status=0", new String[]{rewardId}) > 0) {
                updateUserGold(gold);
            }
        } else if (multiple_gold > 0) {
            ContentValues values = new ContentValues();
            values.put("gold", multiple_gold);
            values.put("multiple_gold", multiple_gold);
            // Type 8 when the base gold is over 99, otherwise 7; for example, gold 150 stores 8
            // and gold 50 stores 7.
            values.put("gold_type", gold > 99 ? 8 : 7);
            // The row id is positive only when the insert succeeded, and only then is the user's
            // gold raised.
            if (DbInsert("gold", values) > 0) {
                updateUserGold(multiple_gold);
            }
        }
    }

    private void toResult() {
        dismissLoading();
        Intent intent = new Intent(this, GoldRewardActivity2.class);
        // Copies every incoming extra, such as gold, multiple_gold and rewardId, so the result
        // screen sees the same values.
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finishes so the result screen takes this one's place in the back stack.
        finish();
    }

    //屏蔽返回键
    @Override
    public void onBackPressed() {
    }
}
