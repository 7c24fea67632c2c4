/*
 * Lays out a watch history as one flat RecyclerView list. Each WatchPresenter.DateList contributes
 * a date title row at its beginCount, followed by its num goods rows. getItemViewType and
 * onBindViewHolder both map a position back to its group by scanning the groups in order. The row
 * total comes from the public count field, which the caller sets alongside setList. Goods rows
 * load their poster with Glide and pass click, focus and key events to the three listeners given
 * at construction.
 */
package com.selnolix.tvmall.presentation.ui.history.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.Utils;
import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsState;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;
import com.selnolix.tvmall.presentation.ui.history.WatchPresenter;
import com.selnolix.tvmall.presentation.ui.search.adapter.OnItemKeyListener;
import com.selnolix.tvmall.presentation.ui.search.view.DrawMarqueeTextView;

import java.util.ArrayList;

/**
 * item 包括商品和日期
 */
public class WatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for goods rows; onCreateViewHolder inflates search_goods_item for it.
     */
    public static final int ITEM_GOODS = 0;
    /**
     * Also the result for any position that no group claims, so such rows are created as date
     * titles.
     */
    public static final int ITEM_TITLE = 1;
    Context mCon;
    /**
     * Groups must be in ascending beginCount order, and each beginCount must equal the previous
     * beginCount plus num plus one. Both lookups stop at the first group whose range reaches the
     * position.
     */
    ArrayList<WatchPresenter.DateList> list; //list of goods grouped by date
    OnItemClickListener mClickListener;
    OnItemFocusListener mFocusListener;
    OnItemKeyListener mKeyListener;
    /**
     * Not derived from list: the caller must keep it equal to the sum of num + 1 over all groups.
     * For example, groups of 3 and 2 goods give 7.
     */
    public int count = 0; //table item count
    /**
     * When set, it is joined with a slash in front of poster paths that don't start with http.
     */
    String server_addr;//server url

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemFocusListener {
        void onItemFocus(int position, boolean hasFocus);
    }

    public WatchAdapter(Context mCon, OnItemClickListener clickListener, OnItemFocusListener focusListener,
                        OnItemKeyListener keyListener) {
        // Only the application context is kept. Inflation, resources and every Glide.with call
        // here use it, so image loads follow the application's lifecycle rather than an
        // activity's.
        this.mCon = mCon.getApplicationContext();
        this.mClickListener = clickListener;
        this.mFocusListener = focusListener;
        this.mKeyListener = keyListener;
    }

    public void setList(ArrayList<WatchPresenter.DateList> list) {
        this.list = list;
    }

    public ArrayList<WatchPresenter.DateList> getList() {
        return list;
    }

    public void setServer_addr(String server_addr) {
        this.server_addr = server_addr;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_GOODS) {
            View view = LayoutInflater.from(mCon).inflate(R.layout.search_goods_item, parent, false);
            holder = new WatchContentHolder(view);
        } else {
            // Date rows are built in code as a bare TextView, with the time_point icon at the
            // start edge and top padding from Utils.dip2px(mCon, 16).
            TextView textView = new TextView(mCon);
            textView.setGravity(Gravity.NO_GRAVITY);
            Drawable mDrawable = mCon.getResources().getDrawable(R.drawable.time_point);
            // setCompoundDrawablesRelative draws with the drawable's existing bounds, which start
            // empty. Setting them to the minimum size first is what makes the icon visible.
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            textView.setCompoundDrawablesRelative(mDrawable, null, null, null);
            textView.setCompoundDrawablePadding(Utils.dip2px(mCon, 16));
            textView.setPadding(0, Utils.dip2px(mCon, 16), 0, 0);
            holder = new DateHolder(textView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DateHolder) {
            for (WatchPresenter.DateList dateData : list) {
                // A title row takes the date of the group whose beginCount equals the position; if
                // no group matches, setText is not called.
                if (dateData.beginCount == position) {
                    ((DateHolder) holder).textView.setText(dateData.date);
                    break;
                }
            }
        } else {
            for (WatchPresenter.DateList dateData : list) {
                // The first group whose last goods position reaches this one owns it. Example:
                // with groups (beginCount 0, num 3) and (4, 2), position 5 fails 0+3>=5 and passes
                // 4+2>=5, giving index 5-4-1 = 0, the second group's first item.
                if (dateData.beginCount + dateData.num >= position) { //find
                    // The minus one skips the group's own title row at beginCount.
                    int i = position - dateData.beginCount - 1;
                    GoodsState goods_item = dateData.list.get(i);
                    ((WatchContentHolder) holder).goods_name.setText(goods_item.goods_name);
                    ((WatchContentHolder) holder).price.setText(mCon.getResources().getString(R.string.price_unit) + goods_item.price);
                    ((WatchContentHolder) holder).id = goods_item.goods_id;
                    String url = goods_item.goods_poster;
                    // Absolute http or https URLs pass unchanged. Relative paths are joined to
                    // server_addr, and stay relative if no address was set.
                    if (url != null && !url.startsWith("http")) {
                        if (server_addr != null)
                            url = server_addr + "/" + url;
                    }
                    // A null url shows the fallback image. skipMemoryCache makes every bind load
                    // from disk or network instead of Glide's memory cache.
                    Glide.with(mCon)
                            .load(url)
                            .placeholder(R.mipmap.default_recommend_bg)
                            .fallback(R.mipmap.default_recommend_bg)
                            .skipMemoryCache(true)
                            .dontAnimate()
                            .into(((WatchContentHolder) holder).bg_img);
                    break;
                }

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Stays ITEM_TITLE for a position equal to some beginCount and for a position past every
        // group.
        int viewType = ITEM_TITLE;
        for (WatchPresenter.DateList dateData : list) {
            if (dateData.beginCount == position) {
                break;
            }
            // This test runs only after the title test, so a group's own beginCount never counts
            // as goods. The ordered scan matches the one in onBindViewHolder.
            if (dateData.beginCount + dateData.num >= position) {
                viewType = ITEM_GOODS;
                break;
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // The externally set count decides how many rows exist; any row that list does not cover
        // falls through to ITEM_TITLE.
        return count;
    }


    /**
     * 时间holder
     */
    public class DateHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public DateHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
            textView.setTextColor(Color.WHITE);
            // Text size is given in pixels, taken from Utils.dip2px(mCon, 19).
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dip2px(mCon, 19));
        }
    }

    /**
     * 商品holder
     */
    public class WatchContentHolder extends RecyclerView.ViewHolder {
        /**
         * Set in onBindViewHolder and -1 until the holder is first bound. Clicks report this goods
         * id, not the adapter position.
         */
        int id = -1;
        ImageView bg_img;
        ImageView text_bg;
        DrawMarqueeTextView goods_name;
        TextView price;

        public WatchContentHolder(final View itemView) {
            super(itemView);
            ((ScaleRelativeLayout) itemView).setSPRING_MAX_VALUE(1.1f);
            bg_img = (ImageView) itemView.findViewById(R.id.bg_img);
            text_bg = (ImageView) itemView.findViewById(R.id.text_bg_view);
            goods_name = (DrawMarqueeTextView) itemView.findViewById(R.id.bottom_text);
            price = (TextView) itemView.findViewById(R.id.price);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("WatchContentHolder", "onClick#" + id + "/" + goods_name.getText());
                    // mClickListener is called without a null check, so the constructor's click
                    // listener must be non-null. The same holds for the focus and key listeners
                    // below.
                    mClickListener.onItemClick(id);
                }
            });
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus, the card scales and the text background, name and price are marked
                    // selected, so their state-based styling follows focus; losing focus reverses
                    // both.
                    if (hasFocus) {
                        ((ScaleRelativeLayout) itemView).scaleOut();
                        text_bg.setSelected(true);
                        goods_name.setSelected(true);
                        price.setSelected(true);
                    } else {
                        ((ScaleRelativeLayout) itemView).scaleIn();
                        text_bg.setSelected(false);
                        goods_name.setSelected(false);
                        price.setSelected(false);
                    }
                    // Reports to the focus listener after the visual change, using the holder's
                    // current position.
                    mFocusListener.onItemFocus(getPosition(), hasFocus);
                }
            });
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Treats the last (num - 1) % 6 + 1 positions as the bottom row of a
                    // six-column grid. Example: count 20 and a last group of 8 give 2, so
                    // positions 18 and 19 match; a last group of 6 gives a full row of 6.
                    if (list != null && list.size() > 0 &&
                            getItemCount() - getPosition() <= (list.get(list.size() - 1).num - 1) % 6 + 1) { //如果是表格最后一行
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // Only the down action of DPAD_DOWN on the bottom row is consumed,
                            // which stops focus from moving down out of the grid. The up action
                            // and all other keys fall through to mKeyListener.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                return true;
                            }
                        }
                    }
                    // Every key not consumed above goes to mKeyListener with the holder's current
                    // position, and its return value decides whether the key counts as handled.
                    return mKeyListener.onItemKey(3, getPosition(), keyCode, event);
                }
            });
        }
    }

}
