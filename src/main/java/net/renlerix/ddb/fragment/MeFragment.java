/*
 * Shows the signed-in user's profile, gold balance and derived money on the "me" tab, and fills an
 * ad container below it. Login state starts as the uid read from storage in onAttach. The
 * broadcast listener's success callback or the activity's uid on resume can replace it later, and
 * initView then picks the logged-in or logged-out display. onStart must run before any ad load,
 * since it creates the ad loader, finds the container and measures the screen. Ads load when the
 * tab becomes visible or on pull to refresh: loadComplexAd reads the third configured ad entry and
 * sends its code to one of three loaders, each of which works on the shared container.
 */
package net.renlerix.ddb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.activity.DislikeDialog;
import net.renlerix.ddb.activity.InviteActivity;
import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.bean.UserBean;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.BroadListener;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.Var;
import net.renlerix.ddb.utils.ads.AdBigCallBack;
import net.renlerix.ddb.utils.ads.GdtAdFeed;
import net.renlerix.ddb.wxapi.UserInfoActivity;

/**
 * Views are found with getActivity().findViewById, which searches the activity's whole window
 * rather than only this fragment's inflated view.
 */
public class MeFragment extends Fragment {

    private static final String TAG = "jsmith MeFragment";

    /**
     * Last template ad returned to loadAd; listeners are bound to it and render() is then called
     * on it.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Only ever set to true here, the first time a download-type template ad reports an active
     * download.
     */
    private boolean mHasShowDownloadActive1 = false;
    /**
     * First feed ad from the latest loadSelfRender result.
     */
    private TTFeedAd mTTFeedAd;

    /**
     * Replaced on every loadGdtAd call; the load callback shows whichever instance this field
     * holds at that moment.
     */
    private GdtAdFeed gdtAdFeed;
    /**
     * Created in onStart and null before it, so loadAd and loadSelfRender must only run after
     * onStart.
     */
    private TTAdNative mTTAdNative;
    /**
     * Shared host for all ad paths; the template and feed paths clear it before adding their own
     * view.
     */
    private FrameLayout mExpressContainer;
    private MainActivity activity;
    private TextView tv_nickname;
    private TextView tv_invite_code;
    private ImageView avatar;
    private WebView webView;
    private String url;
    private String id;
    private String sid;
    private String cacheKey;
    private String cacheCookieKey;
    /**
     * 0 means logged out; the login checks in this class test uid > 0 or uid == 0.
     */
    private int uid = 0;
    private UserBean userBean;
    private TextView me_tv_gold;
    private TextView me_tv_money;
    private TextView tv_invite_code_copy;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout me_rl_top;
    private RelativeLayout rl_me_we;
    private RelativeLayout me_rl_invite;
    private boolean isInitView = false;
    /**
     * Screen size in dp, computed in onStart; screenWidth is the width requested for template ads.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Time render() was requested; used only to log how long a failed render took.
     */
    private long startTime = 0;
    private Context mContext;
    /**
     * Kept so onDestroyView can unregister the exact instance registered in onViewCreated.
     */
    private BroadListener broadListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is MainActivity, whose uid and
        // configBean fields this fragment reads and writes.
        this.activity = (MainActivity) context;
        this.userBean = MyApp.getInstance().getUserBean();
        // Falls back to 0, the logged-out value, when no uid is stored.
        this.uid = MmkvTools.getInstance().getInt("uid", 0);
        Log.i(TAG, "onAttach: uid=" + this.uid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addBroadListener in onViewCreated, so each recreated view has one registered
        // listener and a destroyed view's listener stops receiving callbacks.
        Var.getInstance().removeBroadListener(broadListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        tv_nickname = getActivity().findViewById(R.id.tv_nickname);
        tv_invite_code = getActivity().findViewById(R.id.tv_invite_code);
        avatar = getActivity().findViewById(R.id.avatar);
        me_tv_gold = getActivity().findViewById(R.id.me_tv_gold);
        me_tv_money = getActivity().findViewById(R.id.me_tv_money);
        tv_invite_code_copy = getActivity().findViewById(R.id.tv_invite_code_copy);
        me_rl_top = getActivity().findViewById(R.id.me_rl_top);
        rl_me_we = getActivity().findViewById(R.id.rl_me_we);

        // 点击头像
        me_rl_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid == 0) { // 没有登陆的才用打开登陆页面。如果登陆过就不需要再操作了
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            }
        });

        me_rl_invite = getActivity().findViewById(R.id.me_rl_invite);

        me_rl_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users open the invite screen with their uid as an extra; otherwise the
                // tap is counted as a login click and opens the same screen as the header tap.
                if (uid > 0) {
                    // 友盟事件统计
                    MobclickAgent.onEvent(getContext(), "wd-yqhy", "我的-邀请好友");

                    Intent intent = new Intent();
                    intent.putExtra("uid", uid);
                    intent.setClass(getContext(), InviteActivity.class);
                    startActivity(intent);
                } else {
                    // 友盟事件统计
                    MobclickAgent.onEvent(getContext(), "wd-djdl", "我的-点击登陆");

                    // 如果用户没有登陆，应该弹出登陆界面
                    // 打开登陆界面就可以
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            }
        });

        // On success the callback reloads the user bean, stores the new uid here and on the
        // activity, then redraws the header; failures are only logged.
        Var.getInstance().addBroadListener(broadListener = new BroadListener() {
            @Override
            public void onSuccess(int newUid) {

                userBean = MyApp.getInstance().getUserBean();
                uid = newUid;
                // 修改完成后设置uid.
                // 这样外面设置view的时候就能直接使用uid了
                activity.uid = uid;
                initView();
            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "onFail: msg=" + msg);
            }
        });


        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.meSwipeRefreshLayout);
        //设置颜色，防止太过单调
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            //设置操作监听，下拉刷新会执行下面的方法
            @Override
            public void onRefresh() {
                MobclickAgent.onEvent(activity, "wd-xl", "我的-下拉");

                // loadComplexAd can throw, for example when the ad list has fewer than three
                // entries, so the error is printed and the spinner stop below is still scheduled.
                try {
                    // 再次加载广告
                    loadComplexAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 5秒后停止刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);//false表示结束刷新
                    }
                }, 5000);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        //step2:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getContext());
        // The container is looked up on the activity at each start, so later ad loads use the
        // current view.
        mExpressContainer = activity.findViewById(R.id.me_express_container);


        // 自动获取屏幕高度宽度
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics with the default display's size in pixels and its density factor.
        wm.getDefaultDisplay().getMetrics(metrics);

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float density = metrics.density;
        int densityDpi = metrics.densityDpi;

        // px转dp
        screenWidth = (int) (widthPixels / density);
        // Pixels divided by density give dp, truncated by the cast; for example 1080 px at density
        // 3.0 gives screenWidth 360.
        screenHeight = (int) (heightPixels / density);
    }

    private void loadComplexAd() {

        // With no config yet the activity is asked to fetch it; the check below then runs again,
        // so an ad loads now only if configBean is set by that point.
        if (activity.configBean == null) {
            activity.getAppConfig();
        }

        // Only the ad entry at index 2 is used; a shorter list throws IndexOutOfBoundsException,
        // which both callers catch.
        if (activity.configBean != null && activity.configBean.getAd() != null) {

            Log.i(TAG, "onStart: platform=" + activity.configBean.getAd().get(2).getPlatform());
            Log.i(TAG, "onStart: getCode=" + activity.configBean.getAd().get(2).getCode());

            // The platform string picks the loader: "1-1" and "2-1" both go to loadSelfRender,
            // "1-2" to loadAd and "2-2" to loadGdtAd; any other value loads nothing and leaves the
            // container unchanged.
            if (activity.configBean.getAd().get(2).getPlatform().equals("1-1")) {

                // 穿山甲素材广告
                loadSelfRender(activity.configBean.getAd().get(2).getCode());

                // 穿山甲模板广告

            } else if (activity.configBean.getAd().get(2).getPlatform().equals("1-2")) {
                loadAd(activity.configBean.getAd().get(2).getCode());

                // 广点通素材广告
            } else if (activity.configBean.getAd().get(2).getPlatform().equals("2-1")) {
                loadSelfRender(activity.configBean.getAd().get(2).getCode());

                // 广点通模板广告
            } else if (activity.configBean.getAd().get(2).getPlatform().equals("2-2")) {
                loadGdtAd(activity.configBean.getAd().get(2).getCode());

            }
        }
    }

    private void initView() {
        // The logged-in display needs a positive uid and a loaded user bean with a non-empty id;
        // anything else shows the logged-out placeholders.
        if (uid > 0 && userBean != null && userBean.getId().length() > 0) {

            Log.i(TAG, "initView: uid=" + uid);
            Log.i(TAG, "initView: nickname=" + userBean.getNickname());

            try {
                tv_invite_code_copy.setVisibility(View.VISIBLE);
                // 金币按万分之一换算成金额
                double money = Float.parseFloat(userBean.getGold()) * 0.0001;
                me_tv_money.setText("" + String.format("%.2f", money));

                // 设置金币
                me_tv_gold.setText(userBean.getGold());


                tv_nickname.setText(userBean.getNickname());
                tv_invite_code.setText("邀请码:" + userBean.getId());
                Glide.with(getActivity())
                        .load(userBean.getAvatar())
                        .into(avatar);
            } catch (Exception e) {
                // Any failure while filling the header is only logged, and fields set before it
                // keep their new values.
                Log.i(TAG, "initView: e=" + e.toString());
            }
        } else {
            tv_nickname.setText("点击登录");
            tv_invite_code.setText("每走一步都有价值");
            me_tv_money.setText("-");
            me_tv_gold.setText("-");
            tv_invite_code_copy.setVisibility(View.INVISIBLE);
            // Replaces any previously loaded avatar with the bundled default image.
            avatar.setImageResource(R.drawable.avatar);
        }
    }


    /**
     * 可见时上报统计、刷新用户信息并加载广告
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            MobclickAgent.onEvent(getContext(), "wd", "我的");

            // For uid 0 the header is left unchanged here.
            if (uid > 0) {
                initView();
            }

            try {
                // On becoming visible, ads load only when the config is already present; pull to
                // refresh may first call getAppConfig instead.
                if (activity.configBean != null) {
                    loadComplexAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Takes the uid that the broadcast listener copies onto the activity, so a login that
        // finished while the tab was paused is picked up.
        this.uid = activity.uid;

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void loadAd(String code) {


        // Clears the previous ad first, so no stale ad stays up while the request runs.
        mExpressContainer.removeAllViews();

        int adHeight = (screenWidth - 10) * 3 / 4;

        //step3:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(code) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(screenWidth, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)//这个参数设置即可，不影响模板广告的size
                .build();
        //step4:请求广告，调用广告请求异步接口
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // A failed request clears the container, leaving no ad shown.
            @Override
            public void onError(int code, String message) {
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    Log.i(TAG, "onNativeExpressAdLoad: 我未加载到广告");
                    return;
                }
                // Only the first ad is used, matching the request count of 1; listeners are bound
                // before render() so its callbacks reach them.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();//调用render开始渲染广告


            }
        });

    }

    //绑定广告行为
    private void bindAdListener(TTNativeExpressAd ad) {
        // Clicks and impressions report the same analytics event ids as the feed and
        // second-platform paths, so all paths count together.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");

            }

            @Override
            public void onAdShow(View view, int type) {
                MobclickAgent.onEvent(activity, "ad-wdbg", " 我的-广告曝光");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // A successful render ends any pull-to-refresh spinner early; the rendered view is
                // added to the container only here.
                swipeRefreshLayout.setRefreshing(false);//false表示结束刷新
                //返回view的宽高 单位 dp
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);

            }
        });
        // false takes the branch in bindDislike that registers a callback on the SDK's own dislike
        // dialog.
        bindDislike(ad, false);
        // Download tracking is attached only to ads whose interaction type is download; all other
        // ads return here.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive1) {
                    mHasShowDownloadActive1 = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * cancel, dismiss and show the dislike dialog. please call this at main thread!!!
     */
    private void bindDislike(TTNativeExpressAd ttAd, boolean customStyle) {
        // customStyle true uses DislikeDialog with the ad's filter words and sets nothing when the
        // ad has none; false registers a callback on the SDK's dialog.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ttAd.getFilterWords();
            if (words != null && !words.isEmpty()) {
                DislikeDialog dislikeDialog = new DislikeDialog(getContext(), words);
                dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                    @Override
                    public void onItemClick(FilterWord filterWord) {
                        //用户选择不喜欢原因后，移除广告展示
                        mExpressContainer.removeAllViews();
                    }
                });
                ttAd.setDislikeDialog(dislikeDialog);
            }
            return;
        }
        // Picking any dislike reason removes the ad; cancelling leaves it shown.
        ttAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });

    }


    /**
     * 加载feed广告
     */
    private void loadSelfRender(String code) {


        //step4:创建feed广告请求类型参数AdSlot,具体参数含义参考文档.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(code)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1) //请求广告数量为1到3条
                .build();
        //step5:请求广告，调用feed广告异步请求接口
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

            // Load errors are logged and clear the container; unlike loadAd, the container is not
            // cleared before the request, so the previous ad stays until a result arrives.
            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "onError i=" + i + ", s=" + s);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                Log.i(TAG, "onFeedAdLoad ads=" + ads);
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                // Only the first feed ad is used; url stays null when the ad has no image or its
                // first image is not valid.
                mTTFeedAd = ads.get(0);
                String url = null;
                if (mTTFeedAd != null) {   // 显示图文广告
                    if (mTTFeedAd != null && mTTFeedAd.getImageList() != null && mTTFeedAd.getImageList().size() > 0) {
                        TTImage image = mTTFeedAd.getImageList().get(0);
                        if (image != null && image.isValid()) {
                            url = image.getImageUrl();
                        }
                    }
                }
                mExpressContainer.removeAllViews();
                mExpressContainer.setVisibility(View.VISIBLE);
                // Inflated without a parent, then given explicit FrameLayout params: full width,
                // wrapped height, and 20 dp margins on the left, right and bottom.
                View ad_view = LayoutInflater.from(activity).inflate(R.layout.layout_ad_big, null);

                // 布局位置
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = MyApp.dip2px(activity, 20);
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = margin;
                layoutParams.bottomMargin = margin;

                mExpressContainer.addView(ad_view, layoutParams);
                LinearLayout adRootView = ad_view.findViewById(R.id.adRootView);
                TextView titleTv = ad_view.findViewById(R.id.titleTv);
                ImageView adIv = ad_view.findViewById(R.id.adIv);

                // Black title text and a hidden lookTv adapt the big-ad layout for this tab.
                titleTv.setTextColor(getResources().getColor(R.color.blackColor));
                ad_view.findViewById(R.id.lookTv).setVisibility(View.GONE);

                String title = mTTFeedAd.getTitle();// 标题
                String description = mTTFeedAd.getDescription();// 描述
                // Shows whichever of title and description is longer, with ties going to the
                // description; a 6-character title and an 18-character description show the
                // description.
                if (title.length() > description.length()) {
                    titleTv.setText(title);
                } else {
                    titleTv.setText(description);
                }

                // 广告图片显示
                Glide.with(activity)
                        .load(url)
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                // The image is scaled to the screen width minus 40 dp, keeping its
                                // aspect ratio.
                                if (glideDrawable == null) return; // 图片没有加载出来

                                Log.i("------", "width=" + glideDrawable.getIntrinsicWidth() + ", height=" + glideDrawable.getIntrinsicHeight());

                                int screenWidth = MyApp.getScreenWidth(activity);
                                int imageMargin = MyApp.dip2px(activity, 40);
                                int imageWidth = screenWidth - imageMargin;
                                int width = glideDrawable.getIntrinsicWidth();
                                int height = glideDrawable.getIntrinsicHeight();
                                // For example, with a 1080 px screen and 40 dp equal to 120 px,
                                // imageWidth is 960, so a 640×320 image gets height 960*320/640 =
                                // 480 px; integer division truncates.
                                int imgheight = imageWidth * height / width;

                                ViewGroup.LayoutParams adIvLayoutParams = adIv.getLayoutParams();
                                // Only the height is written into the existing layout params; the
                                // width stays as the layout defines it.
                                adIvLayoutParams.height = imgheight;

                                adIv.setImageDrawable(glideDrawable);
                            }
                        });

                // Interaction is registered right after the view is added, while the image may
                // still be loading.
                bindData(adRootView, mTTFeedAd);
            }
        });
    }


    /**
     * 绑定穿山甲数据
     */
    private void bindData(LinearLayout bigAdView, TTFeedAd ttFeedAd) {
        // The ad root serves as both the click view and the creative view, so a tap anywhere on it
        // reaches the SDK.
        List<View> clickViews = new ArrayList<View>();
        clickViews.add(bigAdView);
        List<View> creativeViews = new ArrayList<View>();
        creativeViews.add(bigAdView);
        ttFeedAd.registerViewForInteraction(bigAdView, clickViews, //可被点击的views，也可以把convertView上除了关闭按钮以外的视图按照类型添加到数组中作为clickViews
                creativeViews,
                new TTNativeAd.AdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        // Normal clicks and creative clicks send the same analytics event, so both
                        // count as one kind of ad click.
                        MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");

                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        MobclickAgent.onEvent(activity, "ad-wdbg", " 我的-广告曝光");
                    }
                });
    }

    /**
     * 加载广点通的广告
     */
    private void loadGdtAd(String posId) {

        Log.i(TAG, "loadGdtAd: ");

        // A new feed wrapper is built for each load and given the shared container to draw into.
        gdtAdFeed = new GdtAdFeed(activity, posId, mExpressContainer);

        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
            @Override
            public void onADClose() {

            }

            @Override
            public void onADLoad() {

                // On load the container is cleared and showAd then fills it; exceptions from
                // showAd are only printed.
                mExpressContainer.removeAllViews();

                Log.i(TAG, "onADLoad: ");
                try {
                    gdtAdFeed.showAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onADShow() {

                MobclickAgent.onEvent(activity, "ad-wdbg", " 我的-广告曝光");

            }

            @Override
            public void onADClick() {
                MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");
            }

            @Override
            public void onError() {
                // Errors and no-fill results are only logged and leave the container as it was.
                Log.i(TAG, "onError: ");
            }

            @Override
            public void onNoAD() {
                Log.i(TAG, "onNoAD: ");
            }
        });


    }


}
