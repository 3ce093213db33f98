/*
 * Runs a single scratch card. It reads the card from the intent, fills a grid with the card's
 * images and loops a hand hint over the scratch layer until it is touched. Once more than 70
 * percent of the layer is erased, it stores a gold row in a per-user SQLite database, posts the
 * card on EventBus and shows a reward popup that cannot be dismissed by back or outside touch.
 * Alongside this it may load a banner into bannerContainer: an express banner when the configured
 * code is "1-7", or a unified banner when it is "2-7". Shared fields tie the steps together:
 * isScratched gates leaving the screen, isLoading keeps the reward from being written twice, and
 * adStyle picks in onCreate the dialog that showAdDialog later shows.
 */
package net.renlerix.ddb.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Locale;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.bean.CardItemBean;
import net.renlerix.ddb.bean.CardItemImageBean;
import net.renlerix.ddb.bean.ConfigBean;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.dialog.GuakaBtnDialog;
import net.renlerix.ddb.dialog.GuakaDialog;
import net.renlerix.ddb.utils.AdBigTool;
import net.renlerix.ddb.utils.MySQLiteOpenHelper;
import net.renlerix.ddb.utils.ScratchView;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the unified banner listener so getBanner can pass this activity as the banner's
 * callback target.
 */
public class ScratchActivity extends BaseActivity implements UnifiedBannerADListener {
    private GuakaDialog guakaDialog;
    private static String TAG = "linhaoyu";
    private TextView coinTv,jlCoinTv,jTv;
    private TextView rmbTv;
    private View backView;
    private TextView scratch_top_tv1,scratch_top_tv2,scratch_top_tv3;
    /**
     * Holds the looping hand hint. onTouch and onDestroy cancel it, and its own end listener
     * restarts it.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private View scratch_top_ll;
    private View handIv;
    private ScratchView mScratchView;
    private GridView mGridView;
    /**
     * Resting position of the hand, captured after layout and used as the base of every hint
     * segment.
     */
    private float oldX, oldY;
    private GuakaBtnDialog guakaBtnDialog;
    private List<CardItemImageBean> adapterData;
    private String[] adCode;
    private GridAdapter adapter;
    private EditText mEtWidth;
    private EditText mEtHeight;
    private CardItemBean mCardItemBean;
    private String coinImgUrl;
    /**
     * Set on completion. Until then onBackPressed refuses to finish, and onProgress uses it so the
     * completion path starts once.
     */
    private boolean isScratched = false;
    private View zhezhaoView;
    private ImageView zjImgIv;
    private boolean isShowCustomer = true;
    private long user_gold;

    private Context mContext;
    private String adId;
    /**
     * "1" selects GuakaBtnDialog and anything else GuakaDialog. It stays "0" if the config or user
     * lookup fails.
     */
    private String adStyle = "0";

    /**
     * Set on the first fetchData call and never cleared, so the gold row and popup happen at most
     * once per activity instance.
     */
    private boolean isLoading = false;
    ViewGroup bannerContainer;
    UnifiedBannerView bv;
    String posId;
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    /**
     * Set just before render so the render callbacks can log elapsed milliseconds.
     */
    private long startTime = 0;
    private boolean mHasShowDownloadActive = false;
    private TTAdDislike mTTAdDislike;
    AdBigTool adBigTool;


    /**
     * Starts the screen with the card and the user's current gold as extras. The card travels as a
     * Serializable, which onCreate reads back with getSerializableExtra.
     */
    public static void jump(Context context, CardItemBean mCardItemBean,long user_gold) {
        Intent intent = new Intent(context, ScratchActivity.class);
        intent.putExtra("bean",mCardItemBean);
        intent.putExtra("user_gold",user_gold);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);
        mContext = getApplicationContext();

        ConfigBean config = MyApp.getInstance().getConfigBean();
        if (config != null) {
            // The size check guarantees that index 9 exists before get(9) is called. Without that
            // entry, or without its json2, no banner is requested.
            if (MyApp.getInstance().getConfigBean().getAd() != null && MyApp.getInstance().getConfigBean().getAd().size() > 9) {
                if (MyApp.getInstance().getConfigBean().getAd().get(9).getJson2() != null) {
                    // adCode[0] picks the ad path and adCode[1] is the code or position id passed
                    // on. Both loadExpressAd and getPosID read adCode[1].
                    adCode = getAdCode(MyApp.getInstance().getConfigBean().getAd().get(9).getJson2().split(","));
                    if (adCode[0].equals("1-7")) {
                        // bannerContainer is only looked up on an ad path, and every banner method
                        // that follows writes into it.
                        bannerContainer = findViewById(R.id.bannerContainer);
                        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
                        loadExpressAd(adCode[1]);
                    }else if(adCode[0].equals("2-7")){
                        bannerContainer = findViewById(R.id.bannerContainer);
                        getBanner().loadAD();
                    }
                }
            }
        }

        zhezhaoView = findViewById(R.id.zhezhaoView);
        mGridView = findViewById(R.id.mGridView);
        mScratchView = findViewById(R.id.mScratchView);
        handIv = findViewById(R.id.handIv);
        backView = findViewById(R.id.backView);
        rmbTv = findViewById(R.id.rmbTv);
        coinTv = findViewById(R.id.coinTv);
        jlCoinTv = findViewById(R.id.jlCoinTv);
        jTv = findViewById(R.id.jTv);
        zjImgIv = findViewById(R.id.zjImgIv);
        scratch_top_ll = findViewById(R.id.scratch_top_ll);
        scratch_top_tv1 = findViewById(R.id.scratch_top_tv1);
        scratch_top_tv2 = findViewById(R.id.scratch_top_tv2);
        scratch_top_tv3 = findViewById(R.id.scratch_top_tv3);
        scratch_top_tv1.getPaint().setFakeBoldText(true);
        scratch_top_tv2.getPaint().setFakeBoldText(true);
        scratch_top_tv3.getPaint().setFakeBoldText(true);
        jTv.getPaint().setFakeBoldText(true);
        jlCoinTv.getPaint().setFakeBoldText(true);

        backView.setOnClickListener((v)-> onBackPressed());

        mScratchView.setWatermark(R.drawable.shape_scratch_rd_bg);
        // The eraser width is passed to ScratchView as 100. How the view interprets it depends on
        // ScratchView.
        mScratchView.setEraserSize(100);
        mScratchView.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onProgress(int percent) {
                System.out.println("onProgress: "+percent);
                // Completion is triggered by progress: the first report above 70, for example 71,
                // flips isScratched, and later reports are ignored.
                if(percent > 70){
                    if(!isScratched){
                        isScratched = true;
                        // Destroying the scratch layer and running onCompleted are posted to the
                        // UI thread.
                        runOnUiThread(()->{
                            mScratchView.destory();
                            onCompleted(null);
                        });
                    }
                }
            }

            @Override
            public void onCompleted(View view) {
                // The static counter outlives this activity. The next onCreate compares it with
                // the reward thresholds.
                MyApp.scratchNum ++;

                isScratched = true;
                addAnimAfterScratchOver();
            }

            @Override
            public void onTouch() {
                // Cancelling also removes the loop listener, so the hint stays stopped after the
                // first touch.
                animatorSet.cancel();
                handIv.setVisibility(View.GONE);
            }
        });


        // Without a card the screen closes before any card data is bound. Ad loading above has
        // already started by then.
        mCardItemBean = (CardItemBean) getIntent().getSerializableExtra("bean");
        if(mCardItemBean == null){
            finish();
            return;
        }
        user_gold = getIntent().getLongExtra("user_gold",0);

        coinTv.setText(""+user_gold);
        jlCoinTv.setText(""+mCardItemBean.getCover_gold());

        // Picks the first image whose URL contains "small" as the prize image. If none matches,
        // coinImgUrl stays null.
        adapterData = mCardItemBean.getSmall_img();
        if(adapterData != null){
            for (CardItemImageBean cardItemImageBean : adapterData) {
                if (cardItemImageBean.getImageUrl().contains("small")) {
                    coinImgUrl = cardItemImageBean.getImageUrl();
                    break;
                }
            }
        }

        Glide.with(mActivity).load(coinImgUrl).fitCenter().into(zjImgIv);
        // The card's gold is turned into text once here and shown on every coin cell.
        adapter = new GridAdapter(mActivity, adapterData, ""+mCardItemBean.getGold());
        mGridView.setAdapter(adapter);


        // Posting defers the read until after layout. Read earlier, getX and getY would not
        // reflect the laid-out position.
        handIv.post(() -> {
            oldX = handIv.getX();
            oldY = handIv.getY();

            addAnim();
        });

        // The ad index 5 lookup and the user bean may throw. Any failure is printed and leaves
        // adStyle at "0".
        try {
            ConfigBean config2 = MyApp.getInstance().getConfigBean();
            if(config2 != null){
                adId = config2.getAd().get(5).getCode();
                userBean = MyApp.getInstance().getUserBean();
                if(userBean.getPopStyle() == 1){
                    adStyle = "1";
                }
                else {
                    adStyle = "0";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exactly one of the two dialogs is built here, and showAdDialog chooses between them by
        // the same adStyle test.
        if(adStyle.equals("1")){
            guakaBtnDialog = new GuakaBtnDialog(mActivity, adId, mCardItemBean.getGold());
        }else {
            adBigTool = new AdBigTool(mActivity);
            guakaDialog = new GuakaDialog(mActivity, adId, mCardItemBean.getGold(),adBigTool);
        }

        // Every fourth completed card up to 28 opens the reward screen with auto-play. Example:
        // after 8 completions, opening the next card matches 8 and launches ScratchRewardActivity
        // on top of this one.
        int[] ints = new int[]{4,8,12,16,20,24,28};

        for (int i : ints) {
            if(i == MyApp.scratchNum){
                Intent intent = new Intent(mActivity, ScratchRewardActivity.class);
                intent.putExtra("gold",mCardItemBean.getGold());
                intent.putExtra("auto_play_video",true);
                startActivity(intent);
                break;
            }
        }
    }


    private  void addAnimAfterScratchOver(){
        fetchData();

    }



    /**
     * Records the win in three steps: insert a row of type 11 with the card's gold, multiple_gold
     * and num into table "gold", call updateUserGold with the card's gold, then show the popup.
     */
    private void fetchData(){
        if(isLoading){
            return;
        }
        isLoading = true;
        ContentValues  cv1=new ContentValues();
        cv1.put("gold", mCardItemBean.getGold());
        cv1.put("gold_type", 11);
        cv1.put("multiple_gold", mCardItemBean.getMultiple_gold());
        cv1.put("num", mCardItemBean.getNum());

        // Each uid gets its own database file, "db_" followed by the uid. The helper is closed
        // right after the single insert.
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(ScratchActivity.this, "db_" + uid);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.insert("gold",null,cv1);
        dbHelper.close();
        updateUserGold( mCardItemBean.getGold());
        showAdDialog(true);

    }

    /**
     * With isCangwo true the card is first posted on EventBus. The two branches are identical
     * apart from the dialog and the vertical offset: +10dp for GuakaBtnDialog and -10dp for
     * GuakaDialog.
     */
    private void showAdDialog(boolean isCangwo) {
        if(isCangwo && mCardItemBean!=null){
            EventBus.getDefault().post(mCardItemBean);
        }
        if(adStyle.equals("1")){
            new XPopup.Builder(mActivity)
                    .dismissOnBackPressed(false)
                    .autoDismiss(false)
                    .dismissOnTouchOutside(false)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .setPopupCallback(new XPopupCallback() {
                        @Override
                        public void onCreated() {
                        }

                        @Override
                        public void beforeShow() {
                        }

                        @Override
                        public void onShow() {
                            // On show, the popup logs an analytics event and reveals zhezhaoView
                            // behind it. onDismiss logs another event and hides it again.
                            MobclickAgent.onEvent(mActivity, "fl-gkcg", "刮卡-弹窗曝光");

                           zhezhaoView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onDismiss() {
                            MobclickAgent.onEvent(mActivity, "gk-tcgb", "福利-刮卡成功-弹窗关闭");
                            zhezhaoView.setVisibility(View.GONE);
                        }

                        @Override
                        public boolean onBackPressed() {
                            return false;
                        }
                    })
                    .offsetY(MyApp.dip2px(mActivity, 10))
                    .asCustom(guakaBtnDialog)
                    .show();
        }
        else {
            new XPopup.Builder(mActivity)
                    .dismissOnBackPressed(false)
                    .autoDismiss(false)
                    .dismissOnTouchOutside(false)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .setPopupCallback(new XPopupCallback() {
                        @Override
                        public void onCreated() {
                        }

                        @Override
                        public void beforeShow() {
                        }

                        @Override
                        public void onShow() {
                            MobclickAgent.onEvent(mActivity, "fl-gkcg", "刮卡-弹窗曝光");

                           zhezhaoView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onDismiss() {
                            MobclickAgent.onEvent(mActivity, "gk-tcgb", "福利-刮卡成功-弹窗关闭");
                            zhezhaoView.setVisibility(View.GONE);
                        }

                        @Override
                        public boolean onBackPressed() {
                            return false;
                        }
                    })
                    .offsetY(-MyApp.dip2px(mActivity, 10))
                    .asCustom(guakaDialog)
                    .show();
        }
    }



    /**
     * Row holder cached in each grid cell's tag, so recycled cells skip findViewById. The coin
     * label is made bold once here.
     */
    static class VH {
        ImageView iv;
        TextView coinTv;

        public VH(View v) {
            iv = v.findViewById(R.id.iv);
            coinTv = v.findViewById(R.id.coinTv);
            coinTv.getPaint().setFakeBoldText(true);
        }
    }


    /**
     * 添加手的动画
     */
    private void addAnim() {
        // Builds three one-second moves played in order set, set2, set3, each scaled from the
        // resting position. With oldX 100 and oldY 200: X 100→250, Y 200→300, then X 250→100, Y
        // 300→400, then X 100→250, Y 400→500.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(handIv, "translationX", oldX, oldX + oldX * 1.5f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(handIv, "translationY", oldY, oldY + oldY * 0.5f);
        set.play(animator1).with(animator2);


        AnimatorSet set2 = new AnimatorSet();
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(handIv, "translationX", oldX + oldX * 1.5f, oldX);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(handIv, "translationY", oldY + oldY * 0.5f, oldY + oldY * 1.0f);
        set2.play(animator3).with(animator4);

        AnimatorSet set3 = new AnimatorSet();
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(handIv, "translationX", oldX, oldX + oldX * 1.5f);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(handIv, "translationY", oldY + oldY * 1.0f, oldY + oldY * 1.5f);
        set3.play(animator5).with(animator6);

        //先走set 再走set2,再走set3
        animatorSet.play(set2).after(set).before(set3);
        // The set's duration applies to each child animation, so the three segments take about
        // three seconds in total.
        animatorSet.setDuration(1000);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                // Dropping the listener here keeps the end callback that follows a cancel from
                // restarting the hint loop.
                animatorSet.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Restarting on each natural end repeats the three-segment path until it is
                // cancelled.
                animatorSet.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving is only allowed after completion. Otherwise an alert is shown, and confirming it
        // logs an analytics event.
        if(isScratched){
            finish();
        }
        else {
            new AlertDialog.Builder(mActivity).setMessage("还有卡片没有刮完").setPositiveButton("确定", (dialog, which) -> {dialog.dismiss();
                MobclickAgent.onEvent(mActivity, "fl-ksgk-mygw", "福利-刮卡-未完成弹窗曝光");
            }).create().show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the hint loop and releases whichever banner was created, the unified banner or the
        // express ad.
        animatorSet.cancel();
        if (bv != null) {
            bv.destroy();
        }
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }


    public static String getSmallImgName(String url){
        try {
            url = url.substring(url.lastIndexOf("/")+1).replace("png","webp");
            url="file:///android_asset/card/card_small_"+url;

        }catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }

    public static String getGrayImgName(String url){
        try {
            url = url.substring(url.lastIndexOf("/")+1).replace("png","webp");
            url="file:///android_asset/card/card_gray_"+url;

        }catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Binds each CardItemImageBean to a cell. Coin entries show the token icon with the card's
     * gold, and other entries show their remote image.
     */
    static class GridAdapter extends BaseAdapter {
        /**
         * 页面
         */
        private Activity activity;

        /**
         * 数据
         */
        private List<CardItemImageBean> data = null;

        private boolean isNeedAnim = false;

        private String gold = "";


        /**
         * @param activity 页面
         * @param data     数据
         */
        public GridAdapter(Activity activity, List<CardItemImageBean> data,String gold) {
            this.activity = activity;
            this.gold = gold;
            this.data = data;
        }

        public void setNeedAnim(boolean needAnim) {
            isNeedAnim = needAnim;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid instead of failing.
            return data == null?0:data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            VH vh;
            // Inflates a new cell only when there is none to reuse. Otherwise it takes the holder
            // stored in the cell's tag.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_scratch, null);
                vh = new VH(view);
                view.setTag(vh);
            }
            else {
                vh = (VH) view.getTag();
            }

            CardItemImageBean imageBean = data.get(position);
            // Both branches set the label's visibility because cells are recycled, so a former
            // coin cell must hide its text.
            if (imageBean.isCoin()) {
                Glide.with(activity).load(R.mipmap.ic_token).centerCrop().into(vh.iv);
                vh.coinTv.setVisibility(View.VISIBLE);
                vh.coinTv.setText(gold);
            }
            else {
                String  url =  imageBean.getImageUrl();
                Glide.with(activity).load(url).centerCrop().into(vh.iv);
                vh.coinTv.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * A 600 ms pulse that scales the view to 1.2 and back on both axes at once.
         */
        private void addAnim(View view) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.2f, 1.0f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.2f, 1.0f);
            animatorSet.setDuration(600);
            animatorSet.play(animator1).with(animator2);
            animatorSet.start();
        }
    }


    /**
     * Clears the container and asks for one express banner sized 640 by 60. On an error the
     * container is cleared again, and on success the first ad gets its listeners and is rendered.
     */
    private void loadExpressAd(String codeId) {
        bannerContainer.removeAllViews();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640,60)
                .setImageAcceptedSize(640, 60)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: "+code+", "+message);
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result leaves the container empty.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));
                // Only the successfully rendered ad view is placed, and it replaces anything
                // already in the container.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // The download listener is attached only to ads whose interaction type is download.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Records that download progress was reported, once per activity.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }

    /**
     * Called with customStyle false here, so the SDK's own dislike callback is used. In both
     * branches a chosen reason empties the banner container.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {

            List<FilterWord> words = ad.getFilterWords();
            // Without filter words the custom dialog is not set at all.
            if (words == null || words.isEmpty()) {
                return;
            }

            DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    bannerContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }


    /**
     * Reuses the current banner when the position id is unchanged. Otherwise it destroys the old
     * view and adds a fresh one. The first call skips the equals check because bv is still null.
     */
    private UnifiedBannerView getBanner() {
        String posId = getPosID();
        if (this.bv != null && this.posId.equals(posId)) {
            return this.bv;
        }
        if (this.bv != null) {
            bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }
        this.posId = posId;
        this.bv = new UnifiedBannerView(this, "appId", posId, this);
        bannerContainer.addView(this.bv, getUnifiedBannerLayoutParams());
        return this.bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Full screen width with a 6.4:1 aspect ratio. Example: a width of 1080 gives a height of
        // round(168.75) = 169.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }


    @SuppressWarnings("unused")
    private void doCloseBanner() {
        // Removes every view from the container, then destroys the banner and clears the reference
        // so getBanner builds a new one.
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    private String getPosID() {
        // Falls back to the literal when adCode[1] is null.
        return adCode[1]!=null?adCode[1]:"YOUR_POS_ID";
    }


    // ------------- 实现 UnifiedBannerADListener 的回调 -------------
    @Override
    public void onNoAD(AdError adError) {
        // Formats the error code and message from the SDK into one log line.
        String msg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        Log.i(TAG, "onNoAD: " + msg);
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }

}
