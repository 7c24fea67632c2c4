/*
 * Feeds a RecyclerView of product images: each row is inflated from goods_detail_item and filled
 * by Glide. When hasVideo is set, one extra leading slot shows a fixed watch icon and every image
 * shifts down by one, so position p shows imageList entry p-1. Clicks at position 0 go to
 * firstClick and others to otherClick. Focus changes call itemFocus and hide the second image view
 * while the row is focused. Both setImageList calls replace the data and trigger a full rebind.
 */
package com.selnolix.tvmall.presentation.ui.details;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailAdapter extends RecyclerView.Adapter<GoodsDetailAdapter.DetailHolder> {
    private final String TAG = "#GoodsDetailAdapter";
    /**
     * Starts empty, so getItemCount is 0 until data arrives.
     */
    private List<String> imageList;
    /**
     * Prefix for image paths that do not start with "http"; when null, paths are loaded as given.
     */
    private String urlHead;
    private ItemListener listener;
    private Context context;
    private Activity activity;
    /**
     * When true, adds one leading item and offsets every image index by one.
     */
    private boolean hasVideo =false;
    private String videoImageUrl;

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public GoodsDetailAdapter(Activity activity) {
        imageList = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * Clears the video slot, so each position maps directly to the list entry with the same index.
     */
    public void setImageList(List<String> imageList, String urlHead) {
        this.imageList = imageList;
        this.urlHead = urlHead;
        hasVideo = false;
        notifyDataSetChanged();
    }

    /**
     * A null list keeps the current images, but the video flag, video URL and urlHead are always
     * replaced.
     */
    public void setImageList(List<String> imageList, String urlHead, boolean hasVideo, String videoImageUrl) {
        this.hasVideo = hasVideo;
        this.videoImageUrl = videoImageUrl;
        if(imageList == null){
        }else{
            this.imageList = imageList;
        }
        this.urlHead = urlHead;

        notifyDataSetChanged();
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.goods_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, final int position) {
        final int mPosition = position;
        // A position past the list is only accepted with a video slot; e.g. 3 images plus video
        // give 4 items, and position 3 maps to entry 2.
        if (mPosition >= imageList.size()) {
            if(hasVideo){
            }else {
                Trace.Warning(TAG + " data error");
                return;
            }
        }
        //先加载第一个，显示“看图片”图标
        if(hasVideo){
            // Slot 0 holds the watch icon instead of a product image.
            if(mPosition == 0){
                holder.imageView1.setImageDrawable(activity.getResources().getDrawable(R.drawable.watch_icon));
            }else{
                loadImage(holder.imageView1, imageList.get(mPosition - 1), urlHead);
            }
        }else{
            loadImage(holder.imageView1, imageList.get(mPosition), urlHead);
        }
        // mPosition is captured at bind time; position 0 always goes to firstClick, whether or not
        // a video slot exists.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPosition == 0){
                    if(listener != null){
                        listener.firstClick();
                    }
                }else {
                    if(listener != null) {
                        listener.otherClick(mPosition);
                    }
                }
            }
        });
        // imageView2 is shown while the row is unfocused and hidden while it has focus.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                //获取焦点
                if (hasFocus) {
                    if(listener != null) {
                        listener.itemFocus(mPosition);
                    }
                    holder.imageView2.setVisibility(View.GONE);

                }else{
                    holder.imageView2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * With a video slot the count is one more than the list, e.g. 4 images give 5 items.
     */
    @Override public int getItemCount() {

        if(hasVideo){
            return imageList.size() + 1;
        }
        return imageList.size();
    }

    public class DetailHolder extends RecyclerView.ViewHolder {
        public ImageView imageView1;
        public ImageView imageView2;
        public ScaleRelativeLayout layout;
        public DetailHolder(View itemView) {
            super(itemView);

            imageView1 = (ImageView) itemView.findViewById(R.id.goods_image);
            imageView2 = (ImageView) itemView.findViewById(R.id.goods_image2);
            layout = (ScaleRelativeLayout) itemView.findViewById(R.id.layouts);

        }
    }

    /**
     * Receives row events; the adapter skips each call while no listener is set.
     */
    public interface ItemListener {
        public void firstClick();

        public void otherClick(int position);

        public void itemFocus(int position);
    }

    /**
     * A path not starting with "http" gets strUrlHead prepended, e.g. "a.jpg" becomes strUrlHead +
     * "a.jpg". Glide loads through the application context and bypasses the memory cache. The same
     * default background serves as placeholder and error image, and the result is shown without a
     * fade.
     */
    private void loadImage(ImageView imageView, String strImgUrl, String strUrlHead) {
        String imgUrl = strImgUrl;
        if (!imgUrl.startsWith("http")) {
            if (strUrlHead != null) {
                imgUrl = strUrlHead + imgUrl;
            }
        }
        Glide.with(activity.getApplicationContext())
            .load(imgUrl)
            .placeholder(R.mipmap.default_recommend_bg)
            .error(R.mipmap.default_recommend_bg)
            .skipMemoryCache(true)
            .dontAnimate()
            .into(imageView);
    }
}
