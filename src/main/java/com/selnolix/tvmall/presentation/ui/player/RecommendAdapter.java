/*
 * Shows recommended goods as poster, name and price cards in a RecyclerView and reports focus,
 * clicks and remote keys to an ItemListener. setGoods stores the list together with a URL prefix.
 * loadImage puts that prefix in front of relative poster paths before Glide fetches them. Each
 * bind sets text, image and handlers again, and focus changes swap the card's colours.
 */
package com.selnolix.tvmall.presentation.ui.player;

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
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.domain.kkserver.model.Goods;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;
import com.selnolix.tvmall.presentation.ui.search.view.DrawMarqueeTextView;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendHolder> {
    private Context context;
    /**
     * Starts empty so getItemCount is 0 before setGoods. The list is later held by reference, not
     * copied.
     */
    private List<Goods> goods = new ArrayList<>();
    private ItemListener listener;
    private Activity activity;
    /**
     * Prefix for poster paths that do not start with "http". When it is null, paths are used
     * unchanged.
     */
    private String urlHead;
    private final String TAG = "#RecommendAdapter";

    public RecommendAdapter(Context context) {
        this.context = context;
    }


    /**
     * Replaces list and prefix together, then redraws every card so all posters are rebuilt with
     * the new prefix.
     */
    public void setGoods(List<Goods> goods,String urlHead) {
        this.goods = goods;
        this.urlHead = urlHead;
        notifyDataSetChanged();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecommendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.goods_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecommendHolder holder, int position) {
        // Guards against a bind past the list size by logging and leaving the card unchanged.
        if (position >= goods.size()) {
            Trace.Warning(TAG + " data error");
            return;
        }
        final Goods mGoods = goods.get(position);
        loadImage(holder.imageView, mGoods.goods_poster, urlHead);
        holder.goodsName.setText(mGoods.goods_name);
        // The price follows a full-width currency sign and a space, so a price of 99 shows as "￥
        // 99".
        holder.goodsPrice.setText("￥ " + mGoods.price);

        // Focus inverts the price colours. A focused card gets a good_price background with white
        // price text. An unfocused card gets categories_item_bg with price text in good_price.
        // Name and image also toggle selected state, and only gaining focus notifies the listener.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.layout.setBackgroundColor(context.getResources().getColor(R.color.good_price));
                    holder.goodsPrice.setTextColor(context.getResources().getColor(R.color.white));
                    holder.goodsName.setSelected(true);
                    holder.imageView.setSelected(true);
                    if (listener != null) {
                        listener.itemFocus();
                    }
                } else {
                    holder.layout.setBackgroundColor(context.getResources().getColor(R.color.categories_item_bg));
                    holder.goodsPrice.setTextColor(context.getResources().getColor(R.color.good_price));
                    holder.goodsName.setSelected(false);
                    holder.imageView.setSelected(false);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the goods id rather than the adapter position, so the receiver needs
                    // no copy of the list.
                    listener.itemClick(mGoods.goods_id);
                }
            }
        });
        // Only key-down events are handled. Back, Down and Menu go to the listener and are
        // consumed only when one is set. This means pressing Down never moves focus by default
        // while a listener exists. Left, Right and Up return false, so normal focus search moves
        // between cards.
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
                        listener.keyBack();
                        return true;
                    }else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && listener != null){
                        listener.keyDown();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MENU && listener != null) {
                        listener.keyMenu();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    /**
     * Looks up the card's child views once so binding does no findViewById calls.
     */
    public class RecommendHolder extends RecyclerView.ViewHolder {
        private ScaleRelativeLayout goodslayout;
        private ImageView imageView;
        private RelativeLayout layout;
        private DrawMarqueeTextView goodsName;
        private TextView goodsPrice;

        public RecommendHolder(View itemView) {
            super(itemView);
            goodslayout = (ScaleRelativeLayout) itemView.findViewById(R.id.goods_item_layout);
            imageView = (ImageView) itemView.findViewById(R.id.goods_icon);
            layout = (RelativeLayout) itemView.findViewById(R.id.goods_name_layout);
            goodsName = (DrawMarqueeTextView) itemView.findViewById(R.id.good_name);
            goodsPrice = (TextView) itemView.findViewById(R.id.good_price);
        }
    }

    /**
     * Builds the poster URL. path must be non-null, since startsWith is called on it. With head
     * "H/" and path "a.jpg" the URL is "H/a.jpg", while any path starting with "http" (including
     * https) is used as is.
     */
    private void loadImage(ImageView view, String path, String head) {
        String url;
        if (!path.startsWith("http") && head != null) {
            url = head + path;
        } else {
            url = path;
        }
        // Glide is bound to the application context, so the request follows the application
        // lifecycle rather than a screen's. The same default image serves as placeholder and error
        // image. The memory cache is skipped and no load animation runs.
        Glide.with(context.getApplicationContext())
                .load(url)
                .placeholder(R.mipmap.default_recommend_bg)
                .error(R.mipmap.default_recommend_bg)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(view);
    }

    /**
     * Callbacks for the hosting screen. itemClick receives a goods id, and keyDown reports the
     * Down key separately.
     */
    public interface ItemListener {
        void itemClick(int id);

        void itemFocus();

        void keyBack();

        void keyMenu();

        void keyDown();
    }
}
