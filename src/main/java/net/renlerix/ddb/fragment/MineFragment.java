/*
 * Shows the signed-in user's profile (nickname, invite code, gold and a money value derived from
 * it, avatar) or signed-out placeholders, with one feed ad beneath it. initMine looks up the views
 * in the host activity and sets click and refresh listeners, and runs from onStart. initView
 * redraws the profile on resume, on pull-to-refresh and on every UserBean posted through EventBus,
 * then asks loadComplexAd for an ad. loadComplexAd reads an ad code from the activity's config and
 * hands off to one of three loaders: a template express ad, a self-rendered feed ad or a
 * GdtAdFeed. The adShowTime field is shared by all three: it is set to 0 when a request starts and
 * back to 2 by their show and error callbacks.
 */
package net.renlerix.ddb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import java.util.Timer;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.activity.DislikeDialog;
import net.renlerix.ddb.activity.InviteActivity;
import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.bean.UserBean;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.ads.AdBigCallBack;
import net.renlerix.ddb.utils.ads.GdtAdFeed;
import net.renlerix.ddb.wxapi.UserInfoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//我的
public class MineFragment extends Fragment {
    private static final String TAG = "appdev MeFragment";
    private Context mContext;
    private WebView webView;

    private String url, id, sid;

    private ImageView avatar;

    private String cacheKey, cacheCookieKey;

    private TextView tv_nickname, tv_invite_code, me_tv_money, me_tv_gold, tv_invite_code_copy;
    private RelativeLayout me_rl_invite, me_rl_top, rl_me_we;
    /**
     * Cached user id from the MMKV key "uid". 0 means signed out and a positive value means signed
     * in. It is read again before each use, so a login made elsewhere is picked up.
     */
    private int uid = 0;

    private GdtAdFeed gdtAdFeed;
    private TTAdNative mTTAdNative;
    private FrameLayout mExpressContainer;
    /**
     * Each express load overwrites this with the newest ad. mTTFeedAd below is overwritten the
     * same way by feed loads.
     */
    private TTNativeExpressAd mTTAd;
    private TTFeedAd mTTFeedAd;
    private Timer mTimer1;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Host activity, set in onAttach. It supplies configBean, screenDpWidth, getAdCode and the
     * views looked up by id.
     */
    private MainActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any host other than MainActivity, and the rest
        // of the fragment depends on MainActivity's members.
        this.activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears whatever the container already holds. The layout is inflated with attachToRoot
        // false, so the fragment manager attaches it itself.
        container.removeAllViews();
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here because onViewCreated runs before onStart and onResume, so the loaders
        // called from initView find the ad native already set.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getContext());
        // Looked up through the activity, so this can be any view in the activity's hierarchy with
        // that id, not only one inside this fragment's layout.
        mExpressContainer = activity.findViewById(R.id.me_express_container);
        //注册
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onViewCreated. Clearing tv_nickname makes the next initMine
        // look up every view again and set fresh listeners for the recreated layout.
        EventBus.getDefault().unregister(this);
        tv_nickname = null;
    }

    /**
     * The posted bean itself is ignored, because initView reads the current bean from MyApp.
     * Exceptions are caught so a failed redraw does not escape into EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBeanChange(UserBean userBean) {
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tv_nickname acts as the "already initialised" marker, so repeated onStart calls skip the
     * lookups until onDestroyView clears it. initView dereferences every field set here.
     */
    private void initMine() {
        //初始化数据
        if (tv_nickname != null) return;
        tv_nickname = getActivity().findViewById(R.id.tv_nickname);
        tv_invite_code = getActivity().findViewById(R.id.tv_invite_code);
        avatar = getActivity().findViewById(R.id.avatar);

        me_tv_gold = getActivity().findViewById(R.id.me_tv_gold);
        me_tv_money = getActivity().findViewById(R.id.me_tv_money);
        tv_invite_code_copy = getActivity().findViewById(R.id.tv_invite_code_copy);

        me_rl_top = getActivity().findViewById(R.id.me_rl_top);
        rl_me_we = getActivity().findViewById(R.id.rl_me_we);

        me_rl_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header only does something when signed out, when it opens the login
                // screen. When signed in the tap is ignored.
                uid = MmkvTools.getInstance().getInt("uid", 0);
                if (uid == 0) {
                    //跳转登录页
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            }
        });

        me_rl_invite = getActivity().findViewById(R.id.me_rl_invite);
        me_rl_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                uid = MmkvTools.getInstance().getInt("uid", 0);
                // Signed-in users open InviteActivity with their uid in the "uid" extra.
                // Signed-out users go to UserInfoActivity. Each branch logs its own analytics
                // event.
                if (uid > 0) {
                    MobclickAgent.onEvent(getContext(), "wd-yqhy", "我的-邀请好友");

                    Intent intent = new Intent();
                    intent.putExtra("uid", uid);
                    intent.setClass(getContext(), InviteActivity.class);
                    startActivity(intent);
                } else {
                    //跳转登录页
                    MobclickAgent.onEvent(getContext(), "wd-djdl", "我的-点击登陆");
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            }
        });
        swipeRefreshLayout = getActivity().findViewById(R.id.mineSwipeRefreshLayout);
        // setColorSchemeResources sets the colour of the refresh spinner.
        swipeRefreshLayout.setColorSchemeResources(R.color.green);// 设置圆圈的颜色
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MobclickAgent.onEvent(activity, "wd-xl", "我的-下拉");
                try {
                    initView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 延时5s，关闭加载进度条
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 5000);
            }
        });
    }


    @Override
    public void onStart() {
        // onStart runs before onResume, so the views are looked up before onResume's initView uses
        // them.
        super.onStart();
        //初始化数据
        initMine();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // initView reads uid again itself, so this read only refreshes the field early.
            uid = MmkvTools.getInstance().getInt("uid", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(getContext());
    }

    /**
     * Timestamp taken just before an express ad is rendered. It is used only to log how many
     * milliseconds passed when rendering fails.
     */
    private long startTime = 0;
    /**
     * 2 means a new ad may be requested and 0 means a request is pending. It is reset to 2 by
     * show, error and no-ad callbacks in the loaders below.
     */
    private int adShowTime = 2; //广告展示或加载失败后才允许重新加载广告

    private void loadComplexAd() {
        // Stops resume, refresh and EventBus redraws from stacking requests while one is pending.
        if(adShowTime<2)return;
        if (activity.configBean == null) return;
        if (activity.configBean != null && activity.configBean.getAd() != null) {
            adShowTime = 0; //开始加载
            // Uses the third entry (index 2) of the config's ad list. Its comma-separated json1 is
            // reduced by getAdCode to a pair: element 0 selects the loader and element 1 is the
            // slot id. "1-1" and "2-1" both use the self-render loader, "1-2" the template loader
            // and "2-2" GdtAdFeed. Any other code leaves adShowTime at 0 with no request made.
            String[] adCode = activity.getAdCode(activity.configBean.getAd().get(2).getJson1().split(","));
            if (adCode[0].equals("1-1")) {
                loadSelfRender(adCode[1]);
            } else if (adCode[0].equals("1-2")) {
                loadAd(adCode[1]);
            } else if (adCode[0].equals("2-1")) {
                loadSelfRender(adCode[1]);
            } else if (adCode[0].equals("2-2")) {
                loadGdtAd(adCode[1]);
            }
        }
    }

    private void initView() {
        uid = MmkvTools.getInstance().getInt("uid", 0);
        // Signed in when uid is positive. In that case every field is filled from the bean MyApp
        // currently holds.
        if (uid > 0) {
            UserBean userBean = MyApp.getInstance().getUserBean();
            try {
                tv_invite_code_copy.setVisibility(View.VISIBLE);
                // gold arrives as a string and money is gold × 0.0001 to two decimals, e.g.
                // "12345" → 1.2345 → "1.23". A gold value that does not parse throws here and is
                // caught below, after the copy button has already been shown, so the remaining
                // fields keep their previous text.
                float gold = Float.parseFloat(userBean.getGold());
                me_tv_money.setText(String.format("%.2f", gold * 0.0001));
                me_tv_gold.setText(userBean.getGold());
                tv_nickname.setText(userBean.getNickname());
                // The invite code shown is the user's id.
                tv_invite_code.setText("邀请码:" + userBean.getId());
                Glide.with(getActivity()).load(userBean.getAvatar()).into(avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 没有登录
            tv_nickname.setText("点击登录");
            tv_invite_code.setText("每走一步都有价值");
            me_tv_money.setText("-");
            me_tv_gold.setText("-");
            tv_invite_code_copy.setVisibility(View.INVISIBLE);
            avatar.setImageResource(R.drawable.avatar);
        }

        try {
            // Ads are requested only once the activity has its config. loadComplexAd checks this
            // again itself.
            if (activity.configBean != null) {
                //广告
                loadComplexAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //广告加载，模板广告
    private void loadAd(String codeId) {
        int expressViewWidth = activity.screenDpWidth;
        //单位dp
        float expressViewHeight = (activity.screenDpWidth - 10) * 3 / 4;
        expressViewHeight = 0;
        // Asks for one template ad at the screen's dp width. Its view reaches the container only
        // in onRenderSuccess, not when the ad loads.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Resets the flag so the next initView can try again.
                adShowTime = 2;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result returns before the container or adShowTime is touched.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Clears the previous ad first. The new one appears only once rendering succeeds.
                mExpressContainer.removeAllViews();
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                // Stamped before render() so the failure log reports the render duration.
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    private boolean mHasShowDownloadActive1 = false;

    //绑定广告事件
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                MobclickAgent.onEvent(activity, "ad-wdbg", " 我的-广告曝光");
                // The first exposure lets the next initView request a fresh ad.
                adShowTime = 2;
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // A successful render also stops the pull-to-refresh spinner, ahead of its 5 s
                // timeout.
                swipeRefreshLayout.setRefreshing(false);
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // Ads that do not download an app return here with only the dislike handler bound.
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
     * 设置广告的不喜欢
     **/
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // With customStyle true, the dialog is built from the ad's filter words, and the method
        // returns without any dislike handling when there are none. The only caller here passes
        // false, which uses the SDK's default dialog. In both cases picking a reason empties the
        // ad container.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(getContext(), words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //屏蔽广告
                    //用户选择不喜欢原因后，移除广告展示
                    mExpressContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //屏蔽广告
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    //自渲染广告
    private void loadSelfRender(String codeId) {
        // Feed ads carry no express size because this fragment draws them itself into
        // layout_ad_big.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
        //请求广告
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // On error the flag is reset and any previous ad is removed, so the area goes
                // empty.
                adShowTime = 2;
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                Log.i(TAG, "onFeedAdLoad ads=" + ads);
                if (ads == null || ads.size() == 0) {
                    return;
                }
                TTFeedAd ad = ads.get(0);
                mTTFeedAd = ad;
                String url = null;
                // url stays null when the ad has no images or the first image is invalid.
                if (ad != null && ad.getImageList() != null && ad.getImageList().size() > 0) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        url = image.getImageUrl();
                    }
                }
                mExpressContainer.removeAllViews();
                mExpressContainer.setVisibility(View.VISIBLE);
                // Inflated without a parent, then added at full width and content height, with 20
                // dp margins on the left, right and bottom.
                View layoutAdBig = LayoutInflater.from(activity).inflate(R.layout.layout_ad_big, null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int gap = MyApp.dip2px(activity, 20);
                layoutParams.rightMargin = gap;
                layoutParams.leftMargin = gap;
                layoutParams.bottomMargin = gap;
                mExpressContainer.addView(layoutAdBig, layoutParams);

                final LinearLayout adRootView = layoutAdBig.findViewById(R.id.adRootView);
                final TextView titleTv = layoutAdBig.findViewById(R.id.titleTv);
                final ImageView adIv = layoutAdBig.findViewById(R.id.adIv);
                titleTv.setTextColor(getResources().getColor(R.color.blackColor));
                layoutAdBig.findViewById(R.id.lookTv).setVisibility(View.GONE);

                String title = ad.getTitle();
                String description = ad.getDescription();
                // Shows whichever of title and description is longer. On equal length the
                // description wins.
                if (title.length() > description.length()) {
                    titleTv.setText(title);
                } else {
                    titleTv.setText(description);
                }

                Glide.with(activity).load(url).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource == null) {
                            return;
                        }
                        //设置动态图广告的高度
                        int adHeight = (MyApp.getScreenWidth(activity) - MyApp.dip2px(activity, 40)) * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                        adIv.getLayoutParams().height = adHeight;
                        adIv.setImageDrawable(resource);
                    }
                });

                //绑定数据
                bindData(adRootView, ad);
            }
        });
    }

    /**
     * The whole ad root is both the clickable view and the creative view. Both click callbacks log
     * the same analytics event.
     */
    private void bindData(LinearLayout adRootView, TTFeedAd ad) {
        //可以被点击的view
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adRootView);

        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(adRootView);

        ad.registerViewForInteraction(adRootView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-wdbg", " 我的-广告曝光");
                // Exposure re-enables loading, as with the other two ad types.
                adShowTime = 2;
            }
        });
    }

    //gdt
    private void loadGdtAd(String codeId) {
        // Each load builds a new GdtAdFeed that replaces the previous one, and it is given the
        // container to draw into.
        gdtAdFeed = new GdtAdFeed(activity, codeId, mExpressContainer);

        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
            @Override
            public void onADLoad() {

                // Clears the old ad before showing the new one. If showAd throws, the exception is
                // caught and adShowTime stays 0.
                mExpressContainer.removeAllViews();
                try {
                    gdtAdFeed.showAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onADShow() {
                MobclickAgent.onEvent(activity, "ad-wdbg", " 我的-广告曝光");
                adShowTime = 2;
            }

            @Override
            public void onADClick() {
                MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");
            }

            // Closing leaves the container and adShowTime as they are.
            @Override
            public void onADClose() {

            }

            @Override
            public void onError() {
                // Both a load error and a no-fill result re-enable loading.
                adShowTime = 2;
            }

            @Override
            public void onNoAD() {
                Log.i(TAG, "onNoAD: ");
                adShowTime = 2;
            }
        });
    }
}
