/*
 * Backs the horizontal row of recommended goods in the quit dialog. setGoods swaps in a whole list
 * and redraws it, and each bound card shows a poster, name and price. Focus recolours the name
 * strip and price, and a click passes the goods id to the registered QuitDialogItemListener.
 * Posters load through Glide bound to DynamicActivity.
 */
package com.selnolix.tvmall.presentation.ui.others;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.domain.kkserver.model.Goods;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;
import com.selnolix.tvmall.presentation.component.ShinyImageView;
import com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity;
import com.selnolix.tvmall.presentation.ui.search.view.DrawMarqueeTextView;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.List;

public class QuitAdapter extends RecyclerView.Adapter<QuitAdapter.RecommendHolder> {
    private final String TAG = "#QuitAdapter";

    private List<Goods> goods;

    private QuitDialogItemListener listener;

    private String urlHead;// 本地服务器url

    public QuitAdapter() {
        // Starts empty, so getItemCount returns 0 before the first setGoods.
        goods = new ArrayList<>();
    }

    public void setGoods(List<Goods> g) {
        // Stores the caller's list reference itself; a null list would make getItemCount throw.
        goods = g;
        notifyDataSetChanged();
    }

    public void setListener(QuitDialogItemListener l) {
        listener = l;
    }

    @Override
    public RecommendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecommendHolder holder, int position) {
        // Guard for a position past the end of the list: it logs and leaves the holder's previous
        // content and listeners in place.
        if (position >= goods.size()) {
            Trace.Warning(TAG + " data error");
        } else {

            final Goods mGoods = goods.get(position);
            loadImage(holder.imageView, mGoods.goods_poster);

            holder.goodsName.setText(mGoods.goods_name);
            // The price is shown after a yuan sign and a space; for example, a price of 99
            // displays as ￥ 99.
            holder.goodsPrice.setText("￥ " + mGoods.price);

            // Listeners are set again on every bind and replace those of the item the recycled
            // view showed before. Focus and click therefore always refer to the goods captured in
            // mGoods.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // When focused, the name strip takes the good_price colour and the price
                        // turns white; when unfocused, the strip returns to categories_item_bg and
                        // the price to good_price.
                        holder.layout.setBackgroundColor(v.getContext().getResources().getColor(R.color.good_price));
                        holder.goodsPrice.setTextColor(v.getContext().getResources().getColor(R.color.white));
                        holder.goodsName.setSelected(true);
                    } else {
                        holder.layout.setBackgroundColor(v.getContext().getResources().getColor(R.color.categories_item_bg));
                        holder.goodsPrice.setTextColor(v.getContext().getResources().getColor(R.color.good_price));
                        holder.goodsName.setSelected(false);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before setListener are ignored. The listener receives the goods
                    // id, not the adapter position.
                    if (listener != null) {
                        listener.itemClick(mGoods.goods_id);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    public class RecommendHolder extends RecyclerView.ViewHolder {

        private ScaleRelativeLayout goodslayout;
        private ShinyImageView imageView;
        private RelativeLayout layout;

        private DrawMarqueeTextView goodsName;// 商品名称
        private TextView goodsPrice;// 商品价格

        public RecommendHolder(View view) {
            super(view);
            goodslayout = (ScaleRelativeLayout) view.findViewById(R.id.goods_item_layout);
            imageView = (ShinyImageView) view.findViewById(R.id.goods_icon);
            layout = (RelativeLayout) view.findViewById(R.id.goods_name_layout);

            goodsName = (DrawMarqueeTextView) view.findViewById(R.id.good_name);
            goodsPrice = (TextView) view.findViewById(R.id.good_price);

        }
    }


    /**
     * RESULT disk caching stores only the transformed image. Skipping the memory cache means every
     * bind reads from disk or network.
     */
    private void loadImage(ImageView iv, String url) {
        Glide.with(DynamicActivity.getInstance())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.mipmap.default_recommend_bg)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(iv);
    }

    public interface QuitDialogItemListener {
        /**
         * Called with the clicked item's goods id.
         */
        public void itemClick(int position);
    }
}
