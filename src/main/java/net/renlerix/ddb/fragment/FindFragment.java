/*
 * Shows a daily list of scratch cards with a coin balance and a countdown, and can load one
 * interstitial ad when the view is created. onViewCreated calls initUI, which wires adapterData
 * into the RecyclerView adapter, then calls fetchData. fetchData builds the cards locally from a
 * stored percentage string and the day's scratch count, then starts a one-second timer. When that
 * timer runs out, it clears the list and calls fetchData again. Scratching a card opens
 * ScratchActivity; the EventBus events that follow remove that card by its stored index or update
 * the coin text. adapterData, remain_seconds and isLoading are shared between these paths, and all
 * of them run on the main thread.
 */
package net.renlerix.ddb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.renlerix.ddb.MyApp;
import net.renlerix.ddb.R;
import net.renlerix.ddb.activity.BaseActivity;
import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.activity.ScratchActivity;
import net.renlerix.ddb.adapter.CardListAdapter;
import net.renlerix.ddb.bean.CardItemBean;
import net.renlerix.ddb.bean.CardItemImageBean;
import net.renlerix.ddb.bean.UserBean;
import net.renlerix.ddb.config.TTAdManagerHolder;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.Network;
import net.renlerix.ddb.wxapi.UserInfoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own interstitial listener, so the ad created in getIAD reports load, show
 * and failure straight to the callbacks below.
 */
public class FindFragment extends Fragment implements UnifiedInterstitialADListener {
    private final static String TAG = "gujunqi FindFragment";
    private Context mContext;
    /**
     * Shared by every instance, and used only by shuffle to pick swap positions.
     */
    private static Random rand = new Random();
    private View loadLl;
    private TextView timeTv1, coinTv, reloadTv, timeTv;
    private RecyclerView mRecyclerView;
    private CardListAdapter adapter;
    /**
     * The same list instance is handed to CardListAdapter in initUI and changed in place, so each
     * change needs notifyDataSetChanged before it appears.
     */
    private List<CardItemBean> adapterData = new ArrayList<>();
    private View noDataLl;
    /**
     * delayDisposable holds the delayed refetch scheduled by onResume, and timerDisposable holds
     * the countdown started by fetchData. Both are disposed in onDestroyView so no tick touches a
     * dead view.
     */
    private Disposable delayDisposable, timerDisposable;
    /**
     * Lets onResume skip its delayed refetch on the first resume, because onViewCreated has just
     * fetched.
     */
    private boolean isFirstResume = true;
    /**
     * Makes fetchData return at once if it is re-entered while a build is still running.
     */
    private boolean isLoading = false;
    private int mUserId;
    /**
     * Seconds until the current batch of cards expires. fetchData reloads it and the timer counts
     * it down.
     */
    private long remain_seconds;
    private long user_gold;
    private MainActivity activity;

    public FindFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be MainActivity, because most methods here call
        // MainActivity members through this field.
        activity = (MainActivity) context;
    }

    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroyView, so events only arrive while
        // the view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The ad is destroyed and the field set to null, so getIAD builds a new instance the next
        // time the view is created.
        if (iad != null) {
            iad.destroy();
            iad = null;
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (delayDisposable != null) {
            delayDisposable.dispose();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        fetchData();

        // The date saved under "scratchRed" differs from today only on the first view creation of
        // the day, so the tab badge is hidden at most once per day.
        if (!MmkvTools.getInstance().getString("scratchRed", "").equals(activity.globalToday)) {
            MmkvTools.getInstance().putString("scratchRed", activity.globalToday);
            activity.badge_find.hide(true);
        }

        //配置未加载，需要重新加载，再从此页面加载广告内容...
        if (MyApp.getInstance().getConfigBean() == null) {
            if (activity != null) {
                activity.getAppConfig();
            }
        }
        //广告加载>>>>>>>>>>>>>>>>>>>>>>>
        mContext = getActivity();
        // The ad native object is created from the activity context stored just above, and
        // loadExpressAd uses it.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        // Ad entry 10 of the config drives the choice, and size() > 10 guarantees that get(10)
        // exists. Append1 must parse to a positive int and pass getAdStatus before any ad is
        // loaded.
        if (MyApp.canLoadInterstitial && MyApp.getInstance().getConfigBean() != null
                && MyApp.getInstance().getConfigBean().getAd() != null
                && MyApp.getInstance().getConfigBean().getAd().size() > 10) {
            if (MyApp.getInstance().getConfigBean().getAd().get(10).getJson2() != null &&
                    Integer.parseInt(MyApp.getInstance().getConfigBean().getAd().get(10).getAppend1()) > 0
                    && activity.getAdStatus(MyApp.getInstance().getConfigBean().getAd().get(10).getAppend1())
            ) {
                // The first code picks the provider: "1-8" loads the express interstitial with
                // adCode[1], and "2-8" loads the unified interstitial, which onADReceive then
                // shows. Any other value loads nothing.
                adCode = activity.getAdCode(MyApp.getInstance().getConfigBean().getAd().get(10).getJson2().split(","));
                if (adCode[0].equals("1-8")) {
                    loadExpressAd(adCode[1]);
                    return;
                }
                if (adCode[0].equals("2-8")) {
                    if (getIAD() != null) {
                        iad.loadAD();
                    }
                    return;
                }
            }
        }
        //<<<<<<<<<<<<<<<<<<<<<<<<
    }

    /**
     * Set in onViewCreated before getIAD or getPosID read adCode[1].
     */
    private String[] adCode;

    @Override
    public void onResume() {
        super.onResume();
        //这里做下处理：
        /**
         * 1.不是第一次onResume的时候，才进行，防止重复，发送请求
         * 2.小于1，进行加载接口进行，重新填充数据...
         * */
        if (!isFirstResume) {
            //这里比onCreate时候进入多进行一个延时！
            if (delayDisposable != null) {
                delayDisposable.dispose();
            }
            // A refetch is only needed once the list is empty, for example after every card was
            // scratched or after the countdown cleared it. A timer error still triggers the fetch.
            if (adapterData.size() < 1) {
                delayDisposable = Flowable.timer(800, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> fetchData(), throwable -> {
                            throwable.printStackTrace();
                            fetchData();
                        });
            }
        }
        try {
            // Without a logged-in uid the balance is shown as 0, whatever user_gold still holds.
            if (MmkvTools.getInstance().getInt("uid", 0) < 1) {
                coinTv.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is cleared only after the check above, so the first resume never schedules a
        // second fetch.
        isFirstResume = false;
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(getContext());
        super.onPause();
    }

    private void initUI(View view) {
        coinTv = view.findViewById(R.id.coinTv);
        timeTv = view.findViewById(R.id.timeTv);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        noDataLl = view.findViewById(R.id.noDataLl);
        timeTv1 = view.findViewById(R.id.timeTv1);
        loadLl = view.findViewById(R.id.loadLl);
        reloadTv = view.findViewById(R.id.reloadTv);
        // The reload button only has an effect when the list is empty or time has run out, because
        // fetchData returns early while cards remain and remain_seconds is above 0.
        reloadTv.setOnClickListener(view12 -> {
            MobclickAgent.onEvent(activity, "gk-djjs", "刮卡-点击加速-点击");
            Toast.makeText(activity, "加速中,请稍后～", Toast.LENGTH_SHORT).show();
            fetchData();
        });
        //加粗
        timeTv.getPaint().setFakeBoldText(true);
        timeTv1.getPaint().setFakeBoldText(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CardListAdapter(getActivity(), adapterData);
        // Tapping a card: a logged-in, online user has the position stored in the bean as its
        // index and is sent to ScratchActivity with the current gold. removeOneEvent later removes
        // the card at that index. Without a login, the user-info screen opens instead.
        adapter.setCallBack((position, bean) -> {

            MobclickAgent.onEvent(activity, "fl-ksgk", "福利-开始刮卡");

            //需要判断是否登陆...
            int uid = MmkvTools.getInstance().getInt("uid", 0);
            if (uid > 0) {
                //如果网络正常
                if (Network.isNetWorkAvailable(getContext())) {
                    //传递bean
                    bean.setIndex(position);
                    ScratchActivity.jump(activity, bean, Integer.parseInt(MyApp.getInstance().getUserBean().getGold()));
                } else {
                    BaseActivity.showToastLong(getContext(), "请检查网络连接");
                }
            } else {
                MobclickAgent.onEvent(activity, "gk-dl", "刮卡-登陆");
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * True only when no cards are listed, which is the same state that lets fetchData rebuild.
     */
    public boolean isCanFetch() {
        return adapterData.size() < 1;
    }

    /**
     * Builds the card batch entirely on the calling thread with no network request. It returns
     * early while another build is running, or while cards remain and time is left. For example,
     * with 5 cards left and 120 seconds remaining, nothing happens.
     */
    public void fetchData() {
        if (isLoading) return;
        if (adapterData.size() > 0 && remain_seconds > 0) return;
        isLoading = true;
        remain_seconds = MainActivity.getScratchRemainSecond();//剩余时间
        int scratchNum = 0;//当天已刮卡次数
        // A logged-in user's gold and today's count of scratch records are read through
        // getOneField. A guest keeps scratchNum at 0 and the previous user_gold.
        if (MmkvTools.getInstance().getInt("uid", 0) > 0) {//登陆了
            user_gold = Integer.parseInt(MyApp.getInstance().getUserBean().getGold());
            scratchNum = Integer.parseInt(activity.getOneField("gold", "count(id)", "gold_type=11 and int_rq>" + MainActivity.getScratchRq()));
        }
        coinTv.setText("" + user_gold);

        // Builds 30 minus scratchNum cards; for example, scratchNum 12 gives 18 cards, for indices
        // 12 to 29. At 30 or more the list is left alone, and only the timer restarts.
        if (scratchNum < 30) {
            adapterData.clear();//逻辑先清空
            MyApp.scratchNum = scratchNum;//显示刮卡次数...
            // bigImgArr holds "1.webp" to "44.webp" in slots 0 to 43. Card indices stop at 29, so
            // only filled slots are read.
            String[] bigImgArr = new String[45];
            // Matching images are card_small_0 to card_small_52, and filler images are card_gray_1
            // to card_gray_16.
            String[] cardSmall = new String[53];
            String[] cardGray = new String[16];
            //选择大图<<<<<<<<<<<<<<<<<<<<<<<
            for (int i = 1; i < 45; i++) {
                bigImgArr[i - 1] = i + ".webp";
            }
            //选择裸图
            for (int i = 0; i < 53; i++) {
                cardSmall[i] = "file:///android_asset/card/card_small_" + i + ".webp";
            }
            //选择灰色<<<<<<<<
            for (int i = 1; i <= 16; i++) {
                cardGray[i - 1] = "file:///android_asset/card/card_gray_" + i + ".webp";
            }
            // The stored string must be an array of at least 30 quoted strings; without it no
            // cards are built. Brackets are stripped, then the outer quotes are cut off, then the
            // text is split on quote-comma-quote. For example, ["5,a","8,b"] becomes 5,a and 8,b.
            // Entry i feeds card i.
            String scratchPercent = MmkvTools.getInstance().getString("scratchPercent", null);
            if (scratchPercent != null) {
                scratchPercent = scratchPercent.replace("[", "").replace("]", "").substring(1);
                scratchPercent = scratchPercent.substring(0, scratchPercent.length() - 1);
                String[] percentArr = scratchPercent.split("\",\"");
                // Tracks the highest gold so far in this batch, which is passed to
                // getScratchRandGold for losing cards.
                int multipleGold = 0;//获取最大金额
                for (int i = scratchNum; i < 30; i++) {//每次30条
                    double randomIndex = Math.random() * cardSmall.length;
                    int indexSuitCard = (int) randomIndex;
                    // The first field is the cover gold. getScratchRandNum turns the whole entry
                    // into the number of matching images on the card.
                    String[] percentData = percentArr[i].split(",");
                    int coverGold = Integer.parseInt(percentData[0]);
                    int overNum = MainActivity.getScratchRandNum(percentData);//得到相同图片的数量

                    int gold = coverGold;
                    // Fewer than three matches counts as a loss, so gold is re-rolled from the
                    // user's gold and the batch maximum. Otherwise the cover gold is kept.
                    if (overNum < 3) {//未中奖,重新计算gold
                        gold = MainActivity.getScratchRandGold(user_gold, multipleGold);
                    }
                    if (gold > multipleGold) {
                        multipleGold = gold;
                    }
                    // Fills the nine grid cells. The first overNum cells share one random small
                    // image, and gray fillers, which may repeat, fill the rest. With 3 matches all
                    // nine are images; otherwise cell 8 is left empty. For example, overNum 2
                    // gives cells 0 and 1 matching, cells 2 to 7 gray, and cell 8 empty.
                    String[] cardImgs = new String[9];
                    //满足覆盖的内容
                    for (int k = 0; k < overNum; k++) {
                        cardImgs[k] = cardSmall[indexSuitCard];
                    }
                    //不满足,随机挑选
                    int filledNum = overNum == 3 ? 9 : 8;
                    for (int k = overNum; k < filledNum; k++) {
                        double randomIndex1 = Math.random() * cardGray.length;
                        cardImgs[k] = cardGray[(int) randomIndex1];
                    }
                    // The empty string marks the coin cell, which is turned into coin=true when
                    // the image list is built below.
                    if(filledNum==8){
                        cardImgs[8] = "";
                    }
                    CardItemBean cardItemBean = new CardItemBean();
                    cardItemBean.setGold(gold);
                    cardItemBean.setCover_gold(coverGold);
                    // The background is tied to the card's position, so card i always gets image
                    // i+1.
                    cardItemBean.setBig_img(bigImgArr[i]);//每次都变动...

                    cardItemBean.setMultiple_gold(activity.get_multiple_gold(gold));
                    cardItemBean.setNum(overNum);
                    List<CardItemImageBean> smallImgListDay = new ArrayList<>();
                    // Shuffling scatters the matching images and the coin cell to random grid
                    // positions.
                    shuffle(cardImgs);
                    for (int i1 = 0; i1 < 9; i1++) {
                        CardItemImageBean cardItemImageBean = new CardItemImageBean();
                        String img = cardImgs[i1];
                        // Null or empty marks a coin cell, using the same rule as
                        // convertJsonToData.
                        if (img == null || img.equals("")) {
                            cardItemImageBean.setImageUrl("");
                            cardItemImageBean.setCoin(true);
                        } else {
                            cardItemImageBean.setImageUrl(img);
                            cardItemImageBean.setCoin(false);
                        }
                        smallImgListDay.add(cardItemImageBean);
                    }
                    cardItemBean.setSmall_img(smallImgListDay);
                    adapterData.add(cardItemBean);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        isLoading = false;
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // Ticks every second on the main thread. While remain_seconds is above 1 it decrements and
        // redraws the time. Otherwise it stops, clears the list, shows the loading panel and calls
        // fetchData, which reloads the time and starts a new timer. For example, starting from 3,
        // the ticks show 2 and then 1, and the third tick rebuilds.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (remain_seconds > 1) {
                        remain_seconds--;
                        dealTime();
                    } else {
                        timerDisposable.dispose();
                        adapterData.clear();
                        adapter.notifyDataSetChanged();
                        loadLl.setVisibility(View.VISIBLE);
                        fetchData();
                    }
                }, Throwable::printStackTrace);
        // Passing true means an empty result shows the no-data panel rather than the loading
        // panel.
        refreshUi(true);
    }


    public static <T> void swap(T[] arr, int i, int j) {
        T tmp = arr[i];
        arr[i] = arr[j];
        arr[j] = tmp;
    }

    /**
     * Fisher–Yates shuffle: working from the end, each slot i-1 is swapped with a random slot in
     * [0, i), so every order is equally likely.
     */
    public static <T> void shuffle(T[] arr) {
        for (int i = arr.length; i > 0; i--) {
            swap(arr, rand.nextInt(i), i - 1);
        }
    }

    /**
     * Writes the same formatted time to both labels. Any exception is only printed, so one tick
     * cannot stop the timer.
     */
    private void dealTime() {
        try {
            timeTv.setText(fmt(remain_seconds));
            timeTv1.setText(fmt(remain_seconds));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the list from a JSON object with the keys count1, remain_seconds, user_gold and data.
     * Missing numbers read as 0 through optInt and optLong. If data is absent, the loop throws,
     * the exception is caught, and the list stays cleared.
     */
    private void convertJsonToData(JSONObject jsonObject) {
        try {
            adapterData.clear();
            MyApp.scratchNum = jsonObject.optInt("count1");
            remain_seconds = jsonObject.optLong("remain_seconds");
            user_gold = jsonObject.optLong("user_gold");
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                CardItemBean cardItemBean = new CardItemBean();
                cardItemBean.setGold(jo.optInt("gold"));
                cardItemBean.setCover_gold(jo.optInt("cover_gold"));
                cardItemBean.setBig_img(jo.optString("big_img"));
                cardItemBean.setMultiple_gold(jo.optInt("multiple_gold"));
                cardItemBean.setNum(jo.optInt("num"));
                cardItemBean.setPlay_video(jo.optInt("play_video"));
                List<CardItemImageBean> smallImgListDay = new ArrayList<>();
                JSONArray smallArray = jo.optJSONArray("small_img");
                if (smallArray != null) {
                    for (int j = 0; j < smallArray.length(); j++) {
                        CardItemImageBean cardItemImageBean = new CardItemImageBean();
                        Object obj = smallArray.opt(j);
                        if (obj == null || obj.toString().equals("")) {
                            cardItemImageBean.setImageUrl("");
                            cardItemImageBean.setCoin(true);
                        } else {
                            cardItemImageBean.setImageUrl(obj.toString());
                            cardItemImageBean.setCoin(false);
                        }
                        smallImgListDay.add(cardItemImageBean);
                    }
                }
                cardItemBean.setSmall_img(smallImgListDay);
                adapterData.add(cardItemBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads to two digits: 7 gives "07" and 42 gives "42".
     */
    private static String getStr(long a) {
        return a < 10 ? "0" + a : a + "";
    }

    /**
     * Formats seconds as hh:mm:ss. For example, 45 gives 00:00:45 and 3725 gives 01:02:05. From 24
     * hours up it switches to days:hours:minutes:seconds with no padding, so 90061 gives 1:1:1:1.
     * Values below 1 give 00:00:00.
     */
    public static String fmt(long l) {
        if (l < 1) {
            return "00:00:00";
        }
        String timeStr = "";
        if (l < 60) {
            timeStr = l < 10 ? "00:00:0" + l : "00:00:" + l;
        } else {
            long s = l / 60;//取整数
            long mod = l % 60;//取余数
            if (s < 60) {
                timeStr = "00:" + getStr(s) + ":" + getStr(mod);
            } else {
                long h = s / 60;
                long minute = s % 60;
                if (h < 24) {
                    timeStr = getStr(h) + ":" + getStr(minute) + ":" + getStr(mod);
                } else {
                    timeStr = h / 24 + ":" + h % 24 + ":" + minute + ":" + mod;
                }
            }
        }
        return timeStr;
    }

    /**
     * With cards present, only the list is shown. With none, true shows the no-data panel, and
     * false shows the loading panel and logs an exposure event. Every call in this class passes
     * true.
     */
    private void refreshUi(boolean isForceRefresh) {
        try {
            if (adapterData.size() > 0) {//<<<存在数据>>>
                loadLl.setVisibility(View.GONE);
                noDataLl.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {//<<<不存在数据>>>
                mRecyclerView.setVisibility(View.GONE);
                if (isForceRefresh) {
                    noDataLl.setVisibility(View.VISIBLE);
                    loadLl.setVisibility(View.GONE);
                } else {
                    noDataLl.setVisibility(View.GONE);
                    loadLl.setVisibility(View.VISIBLE);
                    //加入补充...
                    MobclickAgent.onEvent(activity, "gk-djjsbg", "刮卡-点击加速曝光");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeOneEvent(CardItemBean cardItemBean) {
        try {
            if (cardItemBean != null) {
                coinTv.setText(MyApp.getInstance().getUserBean().getGold() + "");
                int index = cardItemBean.getIndex();
                adapterData.remove(index);
                adapter.notifyDataSetChanged();
            }
            refreshUi(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBeanChange(UserBean userBean) {
        try {
            coinTv.setText(userBean.getGold() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //穿山甲的广告素材
    private TTNativeExpressAd mTTAd;
    /**
     * Set just before render, so the render callbacks can log how many milliseconds rendering
     * took.
     */
    private long startTime = 0;
    private TTAdDislike mTTAdDislike;
    private TTAdNative mTTAdNative;

    /**
     * Requests one express interstitial at 300 dp wide with height 0. Load errors are ignored. On
     * success the first ad is bound and rendered, and onRenderSuccess shows it.
     */
    private void loadExpressAd(String codeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(300, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)//这个参数设置即可，不影响模板广告的size
                .build();

        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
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

    /**
     * The interaction listener shows the ad once rendering succeeds. Only download-type ads also
     * get the download listener, which sets mHasShowDownloadActive on its first progress report.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {

            }

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int errorCode) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));
                //返回view的宽高 单位 dp
                mTTAd.showInteractionExpressAd(getActivity());
            }
        });
        //可选，下载类广告才设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    private boolean mHasShowDownloadActive = false;
    //腾讯的广告
    private UnifiedInterstitialAD iad;
    private String posId;


    /**
     * Returns the existing instance if there is one, ignoring the id. Otherwise it builds a new ad
     * with adCode[1], or the built-in id when that is null, and registers this fragment as the
     * listener.
     */
    private UnifiedInterstitialAD getIAD() {
        String id = "4081109259094575";
        if (adCode[1] != null) {
            id = adCode[1];
        }
        if (this.iad != null) {
            return this.iad;
        }
        this.posId = id;
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        if (iad == null) {
            iad = new UnifiedInterstitialAD(getActivity(), "appId", id, this);
        }
        return this.iad;
    }

    /**
     * Shows the loaded ad full screen, or shows a toast when none exists.
     */
    private void showAD() {
        if (this.iad != null) {
            Toast.makeText(getContext(), "showAD展示 ！ ", Toast.LENGTH_LONG).show();
            iad.show();
        } else {
            Toast.makeText(getContext(), "请加载广告后再进行展示 ！ ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as showAD, but displays the ad as a popup window.
     */
    private void showAsPopup() {
        if (this.iad != null) {
            this.iad.showAsPopupWindow();
        } else {
            Toast.makeText(getContext(), "请加载广告后再进行展示 ！ ", Toast.LENGTH_LONG).show();
        }
    }

    private void close() {
        if (this.iad != null) {
            this.iad.close();
        } else {
            Toast.makeText(getContext(), "广告尚未加载 ！ ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same id choice as getIAD.
     */
    private String getPosID() {
        if (adCode[1] != null) {
            return adCode[1];
        } else {
            return "4081109259094575";
        }
    }

    /**
     * Configures video ads to autoplay unmuted, with the autoplay network policy taken from the
     * spinner's selected position and a 30-second maximum duration.
     */
    private void setVideoOption() {
        //  设置视频参数 需要在loadAD之前调用
        VideoOption.Builder builder = new VideoOption.Builder();
        VideoOption option = builder.build();
        option = builder.setAutoPlayMuted(false)//设置视频自动播放时是否静音
                .setAutoPlayPolicy(networkSpinner.getSelectedItemPosition())//设置视频自动播放的网络环境
                .build();
        this.iad.setVideoOption(option);
        this.iad.setMaxVideoDuration(getMaxVideoDuration());
    }

    private Spinner networkSpinner;

    @Override
    public void onADReceive() {
        iad.show();
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onNoAD(AdError adError) {
        String str = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg());
        Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onADOpened() {
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADClosed() {
    }

    /**
     * Maximum video length in seconds, read by setVideoOption.
     */
    private int getMaxVideoDuration() {
        return 30;
    }

    private EditText mEtWidth, mEtHeight;
    private Button mButtonLoadAd;
}
