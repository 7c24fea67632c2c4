/*
 * Shows a grid of goods cards, each with a Glide-loaded poster, a name and a price, and relays
 * navigation through GoodsItemListener. The goods list is replaced by setGoodList, extended by
 * insertData for later pages, or padded with empty Goods by setData, and each of these notifies
 * the RecyclerView. When a card near the end of the list takes focus, the listener is asked for
 * more data through getNewData. A left key press on a card whose position is a multiple of 5 goes
 * to keyLeft, and clicking a card opens GoodsDetailActivity for its goods_id.
 */
package com.selnolix.tvmall.presentation.ui.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.domain.kkserver.model.Goods;
import com.selnolix.tvmall.domain.kkserver.model.category.GoodList;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;
import com.selnolix.tvmall.presentation.component.ShinyImageView;
import com.selnolix.tvmall.presentation.ui.details.GoodsDetailActivity;
import com.selnolix.tvmall.presentation.ui.search.view.DrawMarqueeTextView;

import iapp.eric.utils.base.Trace;

import java.util.LinkedList;
import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsHolder> {
    private Activity activity;
    private GoodsItemListener itemListener;
    private Context context;
    private List<Goods> goods = new LinkedList<>();
    /**
     * Holds the last object passed to setGoodList, even when that was null.
     */
    private GoodList goodList;
    private int data = 0;
    private int lastPosition = -1;
    private final String TAG = "#GoodsAdapter ";

    public GoodList getGoodList() {
        return goodList;
    }

    public void setGoodList(GoodList goodList) {
        this.goodList = goodList;
        // A null goodList leaves the current items in place but still clears the stored goodList
        // and redraws.
        if (goodList != null) {
            this.goods = goodList.list;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing items and notifies only the new range. With 20 items and a page
     * of 10, rows 20 to 29 are inserted. A null page is ignored.
     */
    public void insertData(GoodList goodList) {
        if (goodList != null) {
            int position = goods.size();
            goods.addAll(goodList.list);
            notifyItemRangeInserted(position, goodList.list.size());
        }
    }

    /**
     * Stores the count, then appends that many empty Goods to whatever is already present, so two
     * calls with 5 add 10 placeholders.
     */
    public void setData(int data) {
        this.data = data;
        this.lastPosition = -1;
        for (int i = 0; i < data; i++) {
            goods.add(new Goods());
        }
        notifyDataSetChanged();
    }

    public void reMoveData() {

    }

    GoodsAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItemListener(GoodsItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public GoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_item, parent, false));
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(final GoodsHolder holder, final int position) {

        // A position past the list is logged, and the holder is left as it was, with no new text,
        // image or listeners.
        if (position >= goods.size()) {
            Trace.Warning(TAG+"数据错误");
        } else {
            final Goods mGoods = goods.get(position);
            loadImage(holder.imageView, mGoods.goods_poster, "");
            holder.goodsName.setText(mGoods.goods_name);
            // The price is shown after a yuan sign and a space, e.g. "￥ 99".
            holder.goodsPrice.setText("￥ " + mGoods.price);
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus swaps the name bar background and price color and selects the name and
                    // image views. Losing focus restores the category background and good_price
                    // text color.
                    if (hasFocus) {
                        holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.good_price));
                        holder.goodsPrice.setTextColor(activity.getResources().getColor(R.color.white));
                        holder.goodsName.setSelected(true);
                        holder.imageView.setSelected(true);
                        // Fires while focus is on positions strictly between size - 10 and size -
                        // 5, so with 40 items that is positions 31 to 34. It fires on every focus
                        // gain in that range, so moving across several cards there can call
                        // getNewData more than once.
                        if (position < goods.size() - 5 && position > goods.size() - 10) {
                            if (itemListener != null) {
                                itemListener.getNewData();
                            }
                        }
                    } else {
                        holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.categories_item_bg));
                        holder.goodsPrice.setTextColor(activity.getResources().getColor(R.color.good_price));
                        holder.goodsName.setSelected(false);
                        holder.imageView.setSelected(false);
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen with this card's goods_id, a null second argument
                    // and a fixed source label.
                    GoodsDetailActivity.intentTo(activity, mGoods.goods_id, null, "商品分类页");
                }
            });

            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int i, KeyEvent keyEvent) {
                    // Only key-down events are examined. Any other key or action returns false so
                    // the RecyclerView's own focus search runs.
                    switch (keyEvent.getAction()) {
                        case KeyEvent.ACTION_DOWN:

                            //左键监听事件,仅在最左侧生效
                            if (i == KeyEvent.KEYCODE_DPAD_LEFT) {
                                // Positions 0, 5, 10 and so on count as leftmost. There the event
                                // is consumed even without a listener, so focus does not move left
                                // by default.
                                if (position % 5 == 0) {
                                    if (itemListener != null) {
                                        itemListener.keyLeft(position);
                                    }
                                    return true;
                                }
                            }
                    }
                    return false;
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    public class GoodsHolder extends RecyclerView.ViewHolder {
        private ShinyImageView imageView;
        private RelativeLayout layout;
        private DrawMarqueeTextView goodsName;
        private TextView goodsPrice;
        private ScaleRelativeLayout goodslayout;

        public GoodsHolder(View itemView) {
            super(itemView);
            this.goodslayout = (ScaleRelativeLayout) itemView.findViewById(R.id.goods_item_layout);
            this.imageView = (ShinyImageView) itemView.findViewById(R.id.goods_icon);
            this.layout = (RelativeLayout) itemView.findViewById(R.id.goods_name_layout);
            this.goodsName = (DrawMarqueeTextView) itemView.findViewById(R.id.good_name);
            this.goodsPrice = (TextView) itemView.findViewById(R.id.good_price);
        }
    }


    /**
     * Urls starting with http are used as they are, and others get urlHead prepended when it is
     * non-null. The default poster is set right away so a recycled card does not keep showing its
     * previous poster while loading. That poster is also Glide's placeholder and error image. The
     * memory cache is skipped and no fade animation runs.
     */
    private void loadImage(ImageView imageView, String url, String urlHead) {
        String imageUrl;
        if (url.startsWith("http")) {
            imageUrl = url;
        } else {
            if (urlHead == null) {
                imageUrl = url;
            } else {
                imageUrl = urlHead + url;
            }
        }
        imageView.setImageResource(R.mipmap.default_recommend_bg);
        // Glide.with(activity) ties the request to the activity's lifecycle.
        RequestManager mRm = Glide.with(activity);
        mRm.load(imageUrl)
                .placeholder(R.mipmap.default_recommend_bg)
                .error(R.mipmap.default_recommend_bg)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * keyLeft receives the adapter position of the leftmost card pressed, and getNewData carries
     * no arguments, so the caller decides which page to fetch.
     */
    interface GoodsItemListener {
        void keyLeft(int position);

        void getNewData();
    }

}
