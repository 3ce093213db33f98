/*
 * Displays a list of cards in a RecyclerView: each row shows the card's cover gold as bold text
 * and a large image sized from the screen width, loaded with Glide from a bundled asset path built
 * from the card's image URL. Taps on a row go to the optional CallBack set with setCallBack, along
 * with the row position and the card.
 */
package net.renlerix.ddb.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.renlerix.ddb.R;
import net.renlerix.ddb.bean.CardItemBean;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.VH>{
    private Activity activity;
    private LayoutInflater inflater;
    private List<CardItemBean> data;
    /**
     * Null until setCallBack is called; row taps are ignored while it is null.
     */
    private CallBack mCallBack;

    public CardListAdapter(Activity activity, List<CardItemBean> data) {
        this.activity = activity;
        this.data = data;
        this.inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(inflater.inflate(R.layout.adapter_card_list, parent, false));
    }

    private void addBold(TextView... args) {
        if (args != null) {
            for (TextView tv : args) {
                tv.getPaint().setFakeBoldText(true);
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull VH holder, @SuppressLint("RecyclerView") final int position) {
        CardItemBean bean = data.get(position);
        holder.coinTv.setText("" + bean.getCover_gold());
        addBold(holder.coinTv, holder.jTv);

        // The image fills the screen width less 50dp and keeps a 694:360 ratio using integer
        // division; e.g. a 1080px screen at density 3 gives 1080 - 150 = 930 wide and 930 * 360 /
        // 694 = 482 high.
        int width = getScreenWidth(activity) - dip2px(activity, 50);
        int height = width * 360 / 694;

        ViewGroup.LayoutParams layoutParams = holder.bigIv.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        holder.bigIv.setLayoutParams(layoutParams);
        Glide.with(activity)
                .load(getImgName(bean.getBig_img()))
                .centerCrop()
                .bitmapTransform(new RoundedCornersTransformation(activity,
                        dip2px(activity, 10), 0))
                .into(holder.bigIv);
        // The listener is replaced on every bind, so it reports the position and card this holder
        // was last bound to.
        holder.itemView.setOnClickListener(view -> {
            if (mCallBack != null) {
                mCallBack.click(position, bean);
            }
        });
    }

    private String getImgName(String url) {
        try {
            int index = url.lastIndexOf("/");
            String name = url.substring(index + 1);
            String fileName = name.replace("jpg", "webp");
            return "file:///android_asset/card/card_" + fileName;
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 10dp at
        // density 2.75 is 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    static class VH extends RecyclerView.ViewHolder {
        ImageView bigIv;
        TextView coinTv;
        TextView jTv;

        public VH(@NonNull View itemView) {
            super(itemView);
            bigIv = itemView.findViewById(R.id.bigIv);
            coinTv = itemView.findViewById(R.id.coinTv);
            jTv = itemView.findViewById(R.id.jTv);
        }
    }

    public void setCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public interface CallBack {
        void click(int pos, CardItemBean bean);
    }
}
