/*
 * Binds a category list to a RecyclerView of focusable TV navigation items. A fixed featured entry
 * sits at position 0 ahead of the categories, so each adapter position p above 0 reads category p
 * - 1. The focus and key callbacks set in onBindViewHolder update shared adapter state: the last
 * focused position, whether an up or down key was pressed, and a first-focus flag that holds back
 * the focus listener and the analytics event once. expand toggles title visibility for every item
 * by rebinding all of them, and callers read or reset the state through the getters and setters.
 */
package com.selnolix.tvmall.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.model.helper.UmengHelper;
import com.selnolix.tvmall.model.metadata.Category;

import iapp.eric.utils.base.Trace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private Context mContext;
    private List<Category> mCategories;
    /**
     * While true, the next focus gain only records the position and restyles the title, skipping
     * the focus listener and analytics, and then clears itself; setIsFirst(true) arms this again.
     */
    private boolean mIsFirst = true;
    /**
     * Set to true on any up or down key press; nothing in this adapter sets it back, so the caller
     * clears it with setIsKeyMove(false).
     */
    private boolean mIsKeyMove = false; // is use key move to another category?

    /**
     * Read for every item on bind, so a change shows only after the items are rebound.
     */
    private boolean mShow = false; // control is the title of category show?
    /**
     * Adapter position of the item that last gained focus, counting the featured entry, so
     * category lookups need position - 1.
     */
    private int mFocusPosition;

    private OnCategoryItemKeyListener mOnCategoryItemKeyListener;
    private OnCategoryItemFocusListener mOnCategoryItemFocusListener;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.mContext = context;
        this.mCategories = categories;
    }

    @Override
    public CategoryAdapter.CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.category_item, parent, false);
        CategoryHolder viewHolder = new CategoryHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, final int position) {

        // make the title show or not
        if (mShow) {
            holder.categoryTitle.setVisibility(View.VISIBLE);
        } else {
            holder.categoryTitle.setVisibility(View.GONE);
        }

        // position 0 is the featured entry, the categories follow it
        if (0 == position) {
            holder.categoryPic.setImageDrawable
                    (mContext.getResources().getDrawable(R.drawable.rotate_selector));

            holder.categoryTitle.setText("精选");
        } else {
            // Offset by one for the featured entry, so position 3 reads mCategories.get(2); the
            // type picks a selector drawable, and an unknown type only logs a warning.
            switch (mCategories.get(position - 1).getType()) {
                case TYPE_FURNITURE:
                    holder.categoryPic.setImageDrawable
                            (mContext.getResources().getDrawable(R.drawable.furniture_selector));
                    holder.categoryTitle.setText(
                            mCategories.get(position - 1).getSortName());
                    break;

                case TYPE_CLOTHES:
                    holder.categoryPic.setImageDrawable
                            (mContext.getResources().getDrawable(R.drawable.clothes_selector));
                    break;

                case TYPE_ELECTRIC:
                    holder.categoryPic.setImageDrawable
                            (mContext.getResources().getDrawable(R.drawable.electric_selector));
                    break;

                case TYPE_FOOD:
                    holder.categoryPic.setImageDrawable
                            (mContext.getResources().getDrawable(R.drawable.food_selector));
                    break;

                case TYPE_HEALTHCARE:
                    holder.categoryPic.setImageDrawable
                            (mContext.getResources().getDrawable(R.drawable.healthcare_selector));
                    break;

                case TYPE_KITCHEN:
                    holder.categoryPic.setImageDrawable
                            (mContext.getResources().getDrawable(R.drawable.kitchen_selector));
                    break;

                case TYPE_MAKEUPS:
                    holder.categoryPic.setImageDrawable
                            (mContext.getResources().getDrawable(R.drawable.makeups_selector));
                    break;

                default:
                    Trace.Warning("unknown type ,check your code !");
                    break;
            }
            holder.categoryTitle.setText(mCategories.get(position - 1).getSortName());
        }

        // The listener keeps the position as of this bind; a focus gain records it and applies the
        // focused title style, and a focus loss restores the normal style.
        holder.root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Trace.Info("has focus");

                    // record the focus position
                    mFocusPosition = position;

                    if (!mIsFirst) {
                        // Called without a null check, so setOnCategoryItemFocusListener must have
                        // run before any focus gain after the first.
                        mOnCategoryItemFocusListener.onCategoryItemFocusChange(v, position);

                        // Skips the featured entry, which has no category, and keeps the index
                        // inside the current list size.
                        if (position > 0 && position - 1 < mCategories.size()) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("sort_name", mCategories.get(position - 1).getSortName());
                            UmengHelper.sendUmengData("Event_Category_Navigate", map);
                        }
                    }
                    mIsFirst = false;


                    TextView tv = (TextView) v.findViewById(R.id.category_item_title);
                    tv.setTextAppearance(mContext, R.style.CategoryTitleFocused);

                } else {
                    TextView tv = (TextView) v.findViewById(R.id.category_item_title);
                    tv.setTextAppearance(mContext, R.style.CategoryTitleNormal);
                }
            }
        });

        holder.root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are inspected, so each press is handled once and key-up
                // events fall through to return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // three key to control is scroll to next or not
                        case KeyEvent.KEYCODE_DPAD_RIGHT: // Right
                            // The key listener's result decides whether the right press is
                            // consumed; it must be set before a right press arrives.
                            return mOnCategoryItemKeyListener.onCategoryItemKeyEvent(v, keyCode, event, position);

                        case KeyEvent.KEYCODE_DPAD_DOWN: // Down
                        case KeyEvent.KEYCODE_DPAD_UP: // UP
                            // Falls through to return false, so the default focus search still
                            // moves focus up or down; the flag only tells the caller the move came
                            // from a key.
                            mIsKeyMove = true;
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 items, which hides the featured entry too; otherwise one is
        // added for it, so 7 categories give 8 items.
        if (mCategories == null || (mCategories.size() == 0))
            return 0;
        else
            return mCategories.size() + 1;
    }

    public void expand(boolean isExpand) {
        mShow = isExpand;
        // onBindViewHolder is what applies mShow, so every item must be rebound for the new
        // visibility to appear.
        this.notifyDataSetChanged();
    }

    public boolean isKeyMove() {
        return mIsKeyMove;
    }

    public void setIsKeyMove(boolean isKeyMove) {
        this.mIsKeyMove = isKeyMove;
    }

    public int getFocusPosition() {
        return mFocusPosition;
    }


    public void setFocusPosition(int focusPosition) {
        this.mFocusPosition = focusPosition;
    }

    /**
     * Caches the picture, title and root views of category_item so binding does not search the
     * layout again.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        /**
         * display picture of sort
         */
        ImageView categoryPic;
        /**
         * display name of sort
         */
        TextView categoryTitle;

        /**
         * Takes the focus and key listeners; its focus state decides which title style is applied.
         */
        public RelativeLayout root;

        public CategoryHolder(View itemView) {
            super(itemView);

            categoryPic = (ImageView) itemView.findViewById(R.id.category_item_pic);
            categoryTitle = (TextView) itemView.findViewById(R.id.category_item_title);
            root = (RelativeLayout) itemView.findViewById(R.id.category_item_root);
        }
    }

    public void setIsFirst(boolean isFirst) {
        this.mIsFirst = isFirst;
    }


    /**
     * Receives right-key presses together with the item's adapter position; returning true
     * consumes the event.
     */
    public interface OnCategoryItemKeyListener {
        boolean onCategoryItemKeyEvent(View v, int keyCode, KeyEvent event, int position);
    }

    public void setOnCategoryItemKeyListener(OnCategoryItemKeyListener listener) {
        this.mOnCategoryItemKeyListener = listener;
    }

    /**
     * Notified with the adapter position on focus gains after the first; position 0 is the
     * featured entry.
     */
    public interface OnCategoryItemFocusListener {
        void onCategoryItemFocusChange(View v, int position);
    }

    public void setOnCategoryItemFocusListener(OnCategoryItemFocusListener listener) {
        this.mOnCategoryItemFocusListener = listener;
    }
}
