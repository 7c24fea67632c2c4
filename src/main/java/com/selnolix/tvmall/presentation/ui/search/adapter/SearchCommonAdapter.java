/*
 * Shows goods as poster cards in two modes that share one list: popular recommendations set by
 * setPopList, or search results set by setSearchList, with isSearch recording which. Binding loads
 * the poster through Glide and fills in name and price. Focus scales the card, and in search mode
 * only it reports the focused position to OnItemFocusListener with a flag that asks for more
 * results near the end. Key events go to OnItemKeyListener tagged STYLE_RESULT or STYLE_RECOMMAND
 * according to the current mode, and clicks pass the goods id and name to OnItemClickListener.
 */
package com.selnolix.tvmall.presentation.ui.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.domain.kkserver.model.Goods;
import com.selnolix.tvmall.presentation.component.CommonUi;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;
import com.selnolix.tvmall.presentation.ui.search.view.DrawMarqueeTextView;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;

public class SearchCommonAdapter extends RecyclerView.Adapter<SearchCommonAdapter.ResultHolder> {

    Context mCon;
    ArrayList<Goods> list;
    String server_addr;
    public boolean isSearch;

    OnItemClickListener mClickListener;

    public interface OnItemFocusListener {
        public void onItemFocus(int position,boolean isSearchMore);
    }
    OnItemFocusListener onItemFocusListener;

    OnItemKeyListener mKeyListener;

    public SearchCommonAdapter(Context context, OnItemClickListener clickListener, OnItemFocusListener focusListener, OnItemKeyListener keyListener) {
        // Keeping the application context rather than the caller's context means the adapter never
        // holds on to the hosting screen; Glide and layout inflation both use it.
        mCon = context.getApplicationContext();
        mClickListener = clickListener;
        onItemFocusListener = focusListener;
        mKeyListener = keyListener;
    }

    public void setServer_addr(String server_addr){
        this.server_addr = server_addr;
    }

    public void setPopList(ArrayList<Goods> popList) {
        isSearch = false;
        this.list = popList;
    }

    public void setSearchList(ArrayList<Goods> resultList) {
        isSearch = true;
        this.list = resultList;
    }

    /**
     * Returns the list only when the caller's expected mode matches the current one; for example,
     * getList(true) while recommendations are shown returns null.
     */
    public ArrayList<Goods> getList(boolean needinfo) {
        if(isSearch == needinfo){
            return list;
        }else{
            return null;
        }
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View tmp = LayoutInflater.from(mCon).inflate(R.layout.search_goods_item, parent, false);

        ResultHolder holder = new ResultHolder(tmp);
        return holder;
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        // No null check is needed here because getItemCount returns 0 while list is null, so no
        // rows are bound.
        String path = list.get(position).goods_poster;
        AlphaAnimation loadAnim = new AlphaAnimation(0f,1f);
        loadAnim.setDuration(1000);

        // Skipping the memory cache makes every bind load the poster again; the default image
        // shows while it loads and when the path is null.
        Glide.with(mCon)
                .load(path)
                .placeholder(R.mipmap.default_recommend_bg)
                .fallback(R.mipmap.default_recommend_bg)
                .dontAnimate()
                .skipMemoryCache(true)
                .into(holder.bg_img);
        holder.goods_name.setText(list.get(position).goods_name);
        // The price is shown prefixed by the price_unit string resource.
        holder.price.setText(mCon.getResources().getString(R.string.price_unit)+list.get(position).price);

    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class ResultHolder extends RecyclerView.ViewHolder {

        DrawMarqueeTextView goods_name;
        TextView price;
        ImageView bg_img;
        ImageView text_bg;

        public ResultHolder(final View itemView) {
            super(itemView);
            ((ScaleRelativeLayout)itemView).setSPRING_MAX_VALUE(1.1f);
            bg_img = (ImageView) itemView.findViewById(R.id.bg_img);
            text_bg = (ImageView) itemView.findViewById(R.id.text_bg_view);
            goods_name = (DrawMarqueeTextView) itemView.findViewById(R.id.bottom_text);
            price = (TextView) itemView.findViewById(R.id.price);

            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Trace.Info("position##" + ResultHolder.this.getLayoutPosition() + "/" + ResultHolder.this.getAdapterPosition());
                    if (hasFocus) {
                        ((ScaleRelativeLayout)itemView).scaleOut();
                        // The price view is selected while the card has focus and deselected when
                        // focus leaves.
                        price.setSelected(true);
                        if (isSearch) {
                            boolean isSearchMore = false;

                            // 搜索结果至少30条且为5的整数倍，焦点接近末尾时，请求加载更多
                            if(isSearch && (getItemCount()>=30 && (getItemCount()%5 == 0) && (getPosition()+10>=(getItemCount()-1)))){
                                isSearchMore = true;
                            }

                            // The focused position is reported on every focus in search mode,
                            // whether or not more results are requested.
                            onItemFocusListener.onItemFocus(getPosition(),isSearchMore);
                        }
                    } else {
                        ((ScaleRelativeLayout)itemView).scaleIn();
                        price.setSelected(false);
                    }
                }
            });

            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The mode is read when the key arrives, so the same holder reports a
                    // different style after the list switches between results and recommendations.
                    if (isSearch) {
                        return mKeyListener.onItemKey(OnItemKeyListener.STYLE_RESULT, getPosition(), keyCode, event);
                    } else {
                        return mKeyListener.onItemKey(OnItemKeyListener.STYLE_RECOMMAND, getPosition(), keyCode, event);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUi.getInstance().dismissToast();
                    // The range check skips clicks whose position is stale or unbound, so list.get
                    // never runs out of bounds.
                    if (list != null && list.size() > getPosition() && getPosition() >= 0) {
                        mClickListener.onItemClick(list.get(getPosition()).goods_id, list.get(getPosition()).goods_name);
                    }
                }
            });
        }
    }
}
