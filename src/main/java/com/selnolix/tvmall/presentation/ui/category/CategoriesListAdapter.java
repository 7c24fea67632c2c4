/*
 * Feeds a RecyclerView with a search entry at row 0 followed by one row per GoodsCategory, so
 * every category index is shifted by one. Listeners attached in onBindViewHolder report back
 * through ItemListener: onItemFocus when a different category row takes focus, and onKeyRight when
 * the right key goes down on any row while CategoriesActivity.canRight is set. The mView field is
 * shared by all category rows so that only the most recently focused label stays white.
 * setGoodsCategories swaps the list and redraws every row.
 */
package com.selnolix.tvmall.presentation.ui.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.helper.LaunchHelper;
import com.selnolix.tvmall.domain.kkserver.model.category.GoodsCategory;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.List;

public class CategoriesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GoodsCategory> goodsCategories = new ArrayList<>();
    private ItemListener listener;
    /**
     * Label of the category row that last gained focus. It is shared by every bound category row
     * so the previous label can be dimmed when focus moves, and it is compared to tell a refocus
     * of the same row from a move to another one.
     */
    private View mView;
    /**
     * View types returned by getItemViewType, where only adapter position 0 uses SEARCH_TYPE.
     */
    private final int SEARCH_TYPE = 0;
    private final int CATEGORY_TYPE = 1;
    private final String TAG = "#CategoriesListAdapter";

    public List<GoodsCategory> getGoodsCategories() {
        return goodsCategories;
    }

    /**
     * Keeps the caller's list reference and redraws all rows, including the search row.
     */
    public void setGoodsCategories(List<GoodsCategory> goodsCategories) {
        this.goodsCategories = goodsCategories;
        notifyDataSetChanged();
    }

    public CategoriesListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two constants falls back to the category layout.
        if (viewType == SEARCH_TYPE) {
            return new SearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false));
        } else if (viewType == CATEGORY_TYPE) {
            return new CategoriesListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_item, parent, false));
        } else {
            return new CategoriesListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_item, parent, false));
        }

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The search row's description text turns white on focus and back to not_focus on blur,
        // and a click opens the search screen with a fixed source label.
        if (holder instanceof SearchHolder) {
            Trace.Info(TAG+" 搜索");

            ((SearchHolder) holder).layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((SearchHolder) holder).textView.setTextColor(v.getResources().getColor(R.color.white));
                    } else {
                        ((SearchHolder) holder).textView.setTextColor(v.getResources().getColor(R.color.not_focus));
                    }
                }
            });

            ((SearchHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchHelper.startSearchActivity(context, "分类页");
                }
            });

            ((SearchHolder) holder).layout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Only a key-down of DPAD_RIGHT is handled. It is consumed (returns true) even
                    // when no listener is set or CategoriesActivity.canRight is false, so focus
                    // never moves right on its own from this row. Every other key or action
                    // returns false and keeps the default handling.
                    switch (keyEvent.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            switch (i) {
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    Trace.Info(TAG+"keyEvent.right ");
                                    if (listener != null && CategoriesActivity.canRight) {
                                        listener.onKeyRight(position);
                                    }
                                    return true;
                            }
                            break;
                    }
                    return false;
                }
            });

        }

        // Category rows sit one position after their list index because row 0 is search, so
        // position 3 shows goodsCategories.get(2).
        if (holder instanceof CategoriesListHolder) {
            ((CategoriesListHolder) holder).textView.setText(goodsCategories.get(position - 1).category_name);
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // On gaining focus the previously focused label is dimmed first. If it is
                        // this same label it is turned white again, so a row that regains focus
                        // ends up white without a new onItemFocus call.
                        if (mView != null) {
                            ((TextView) mView).setTextColor(view.getResources().getColor(R.color.not_focus));
                        }
                        if (((CategoriesListHolder) holder).textView == mView) {
                            Trace.Info(TAG+" 当前正在显示");
                            ((TextView) mView).setTextColor(view.getResources().getColor(R.color.white));
                        } else {
                            // A different row took focus, so it becomes the tracked label. The
                            // listener gets the adapter position, which counts the search row, so
                            // position p refers to category p - 1.
                            mView = ((CategoriesListHolder) holder).textView;
                            ((TextView) mView).setTextColor(view.getResources().getColor(R.color.white));

                            if (listener != null) {
                                listener.onItemFocus(position);
                            }
                        }
                    }
                }
            });

            // Same right-key rule as the search row: the key is always consumed, and it is
            // forwarded only when canRight allows.
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    switch (keyEvent.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            switch (i) {
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    Trace.Info(TAG+"keyEvent.right ");
                                    if (listener != null && CategoriesActivity.canRight) {
                                        listener.onKeyRight(position);
                                    }
                                    return true;
                            }
                            break;
                    }
                    return false;
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the search entry, so three categories give four rows and an empty list
        // still shows the search row.
        return goodsCategories.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? SEARCH_TYPE : CATEGORY_TYPE;
    }

    /**
     * Positions passed to both callbacks are adapter positions, where 0 is the search row.
     */
    public interface ItemListener {
        void onItemFocus(int Position);

        void onKeyRight(int position);
    }

    public class CategoriesListHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView textView;

        public CategoriesListHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.categories_item_layout);
            textView = (TextView) itemView.findViewById(R.id.categories_name);
        }
    }

    public class SearchHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView textView;

        public SearchHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.search_layout);
            textView = (TextView) itemView.findViewById(R.id.describe);
        }
    }
}
