/*
 * RecyclerView adapter for the topic grid. Each entry of SpecialData.content is bound to a
 * goods_item view showing its poster, name and price. Focus changes recolour the item, and a click
 * opens goods detail. Data arrives only through setSpecialData, and the item count stays 0 until
 * non-empty data is set.
 */
package com.selnolix.tvmall.presentation.ui.others;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.helper.LaunchHelper;
import com.selnolix.tvmall.domain.kkserver.model.special.SpecialData;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;
import com.selnolix.tvmall.presentation.component.ShinyImageView;
import com.selnolix.tvmall.presentation.ui.search.view.DrawMarqueeTextView;

/**
 * 专题界面商品适配器
 */

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicHolder> {

    /**
     * Stays null until setSpecialData; getItemCount returns 0 while it is null, so no bind runs
     * without data.
     */
    private SpecialData specialData = null;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Context supplied by the caller, used for Glide loading.
     */
    private Context context;

    public TopicAdapter(Context context) {
        this.context = context;
    }
    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets RecyclerView apply the parent's
        // layout params and add the view itself.
        return new TopicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TopicHolder holder, final int position) {

        /**
         * 底层背景
         */
        holder.imageView.setImageResource(R.mipmap.default_recommend_bg);
        // Because views are recycled, the default background set just above replaces the previous
        // item's poster before this load. The same drawable is used as both the placeholder and
        // the error image.
        Glide.with(context)
                .load(specialData.content.get(position).goods_poster)
                .placeholder(R.mipmap.default_recommend_bg)
                .error(R.mipmap.default_recommend_bg)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(holder.imageView);

        /**
         * 商品名字
         */
        holder.goodsName.setText(specialData.content.get(position).goods_name);

        /**
         * 商品价格
         */
        holder.goodsPrice.setText("¥ "+String.valueOf(specialData.content.get(position).price));
        
        // The view id equals the adapter position, so the last-item check below can point
        // right-focus at the item itself.
        holder.itemView.setId(position);
        // A focused item fills the name area with the price colour, turns the price white and
        // selects the name view. Losing focus restores the normal background and price colour.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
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
        // On the last item, right-focus points back to itself, so pressing right keeps focus
        // there. For example, with 8 items, position 7 gets id 7 and next-right id 7.
        if (position == specialData.content.size()-1) {
            holder.itemView.setNextFocusRightId(holder.itemView.getId());
        }
        /**
         * 商品详情
         */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens goods detail by goods_id, passing a source label made of a fixed prefix
                // and the topic name.
                LaunchHelper.startGoodsDetailActivity(holder.goodsLayout.getContext(), specialData.content.get(position).goods_id,
                        null,"专题页-"+specialData.special_name);
            }
        });
    }

    @Override
    public int getItemCount() {

        // Returns 0 for null data or an empty content list; otherwise it returns the number of
        // content entries.
        return specialData != null && !specialData.content.isEmpty() ? specialData.content.size() : 0;
    }
    /**
     * Only stores the data and does not notify; the caller must trigger a refresh, as
     * TopicActivity does.
     */
    public void setSpecialData(SpecialData specialData,LinearLayoutManager linearLayoutManager) {
        this.specialData = specialData;
        this.linearLayoutManager = linearLayoutManager;
    }

    /**
     * Looks up and keeps the item's child views once per inflated item, so binding does not repeat
     * the lookups.
     */
    public class TopicHolder extends RecyclerView.ViewHolder {
        private ShinyImageView imageView;
        private DrawMarqueeTextView goodsName;
        private TextView goodsPrice;
        private RelativeLayout layout;
        private ScaleRelativeLayout goodsLayout;

        public TopicHolder(View itemView) {
            super(itemView);
            goodsLayout = (ScaleRelativeLayout) itemView.findViewById(R.id.goods_item_layout);
            imageView = (ShinyImageView) itemView.findViewById(R.id.goods_icon);
            layout = (RelativeLayout)itemView.findViewById(R.id.goods_name_layout);
            goodsName = (DrawMarqueeTextView) itemView.findViewById(R.id.good_name);
            goodsPrice = (TextView) itemView.findViewById(R.id.good_price);
        }
    }
}
