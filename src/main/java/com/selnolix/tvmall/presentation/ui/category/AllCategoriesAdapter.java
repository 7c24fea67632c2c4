/*
 * Binds a list of GoodsCategory items to grid cells that show each category's poster.
 * setGoodsCategories swaps in a new list and URL prefix and redraws everything. onBindViewHolder
 * loads the poster through Glide, marks the image selected while its cell has focus, and on click
 * opens CategoriesActivity for that category with the whole list and sends a
 * "yigou_category_choose" event to KKBigDataHelper.
 */
package com.selnolix.tvmall.presentation.ui.category;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.domain.kkserver.model.category.GoodsCategory;
import com.selnolix.tvmall.presentation.component.ShinyImageView;

import iapp.eric.utils.base.Trace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllCategoriesAdapter extends RecyclerView.Adapter<AllCategoriesAdapter.CategoriesHolder> {
    private final String TAG = "#AllCategoriesAdapter";
    private List<GoodsCategory> goodsCategories;
    private String urlHead;
    private Context context;
    private Activity activity;

    public AllCategoriesAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    public List<GoodsCategory> getGoodsCategories() {
        return goodsCategories;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setGoodsCategories(List<GoodsCategory> goodsCategories, String Urlhead) {
        this.goodsCategories = goodsCategories;
        this.urlHead = Urlhead;
        this.notifyDataSetChanged();
    }

    @Override
    public AllCategoriesAdapter.CategoriesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AllCategoriesAdapter.CategoriesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_categories_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AllCategoriesAdapter.CategoriesHolder holder, final int mPosition) {
        final int position = mPosition;
        // Skips binding when the position is past the current list; the holder then keeps whatever
        // it showed before.
        if (position >= goodsCategories.size()) {
            Trace.Info(TAG + " out of size");
        } else {
            loadImage(holder.imageView, goodsCategories.get(position).category_poster, urlHead);
            // Holders are recycled, so both listeners are set again on every bind to refer to the
            // current holder.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        holder.imageView.setSelected(true);
                    } else {
                        holder.imageView.setSelected(false);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list and the holder's position are both read at click time.
                    int position = holder.getAdapterPosition();
                    // NO_POSITION comes back while the holder is being removed or an update is
                    // pending, and the size check covers a list that shrank after binding.
                    if (position == RecyclerView.NO_POSITION || position >= goodsCategories.size()) {
                        return;
                    }
                    // The full list is passed along with the chosen category_id, not just the
                    // single category.
                    CategoriesActivity.intentTo(activity, goodsCategories.get(position).category_id, goodsCategories);
                    Map<String, String> key = new HashMap<>();
                    key.put("category_name", goodsCategories.get(position).category_name);
                    key.put("category_id", String.valueOf(goodsCategories.get(position).category_id));
                    KKBigDataHelper.send(context, "yigou_category_choose", key);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for both a null and an empty list, so no cell is bound before data arrives.
        return (goodsCategories == null || goodsCategories.size() == 0) ? 0 : goodsCategories.size();
    }

    public class CategoriesHolder extends RecyclerView.ViewHolder {

        private ShinyImageView imageView;

        public CategoriesHolder(View itemView) {
            super(itemView);
            imageView = (ShinyImageView) itemView.findViewById(R.id.categories_item_icon);
        }
    }


    /**
     * A poster path not starting with "http" gets urlHead prepended, so head "a/" and item "b.png"
     * give "a/b.png"; with a null urlHead the path is used as it is.
     */
    private void loadImage(ImageView imageView, String urlItem, String urlHead) {
        String url = urlItem;
        if (!urlItem.startsWith("http") && urlHead != null) {
            url = urlHead + urlItem;
        }
        RequestManager with = Glide.with(activity);
        // The default background is used both while loading and on error; skipMemoryCache makes
        // each bind reload the image instead of reusing the memory cache, and dontAnimate shows it
        // without a fade.
        with.load(url).load(url).placeholder(R.mipmap.default_recommend_bg).error(R.mipmap.default_recommend_bg).dontAnimate().skipMemoryCache(true).into(imageView);
    }
}
