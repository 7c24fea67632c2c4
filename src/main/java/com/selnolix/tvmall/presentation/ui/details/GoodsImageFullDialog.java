/*
 * Shows a full-screen pager of image URLs, starting at a given index, with a circle indicator that
 * follows the current image. onCreate inflates the layout and stops with a toast if no list was
 * given. It can add a shared full-screen ImageView, then initPager sets up the indicator, the
 * scroller, the adapter and a page listener. With more than one image the adapter reports
 * Integer.MAX_VALUE pages and maps each back to an image by modulo; the first page sits 100 laps
 * in, so swiping backward works too. Glide requests pause while the pager moves, and on detach
 * background callbacks are cleared and the views are removed.
 */
package com.selnolix.tvmall.presentation.ui.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.presentation.component.CircleNavigator;
import com.selnolix.tvmall.presentation.component.FixedSpeedScroller;
import com.selnolix.tvmall.presentation.component.MagicIndicator;

import iapp.eric.utils.base.Trace;

import java.lang.reflect.Field;
import java.util.List;

public class GoodsImageFullDialog extends Dialog {
    private NoPreloadViewPager mPager;
    private MagicIndicator mMagicIndicator;

    private Activity mActivity;

    /**
     * Index into mImageUrls of the image shown first.
     */
    private int mPosition;
    private List<String> mImageUrls;

    private ImageView mImageViewFull;

    public GoodsImageFullDialog(@NonNull Context context, @StyleRes int themeResId, Activity activity, int position, List<String> imgUrls) {
        super(context, themeResId);
        mActivity = activity;
        mPosition = position;
        this.mImageUrls = imgUrls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_image_full);

        mPager = (NoPreloadViewPager) findViewById(R.id.pre_view_pager);
        mMagicIndicator = (MagicIndicator) findViewById(R.id.pre_magic_indicator);

        // Without a list the dialog closes before any pager setup; every later step reads
        // mImageUrls.
        if(mImageUrls == null){
            Toast.makeText(mActivity.getApplicationContext(), "图片数据不正确！", Toast.LENGTH_LONG).show();
            dismiss();
            return;
        }

        // With memoryOpt, one ImageView is inserted at child index 1 of the root, and every page
        // loads into it instead of into its own view.
        if(Constant.memoryOpt) {
            mImageViewFull = new ImageView(mActivity);
            mImageViewFull.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ((RelativeLayout) findViewById(R.id.root)).addView(mImageViewFull, 1, lp);
        }
        initPager();

        // For several images the start page is offset by full laps: with 3 images and position 1
        // the pager opens at 301, and 301 % 3 = 1.
        if(mImageUrls.size() == 1){
            mPager.setCurrentItem(mPosition);
        }else {
            mPager.setCurrentItem(mPosition + mImageUrls.size() * 100);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initPager() {

        // One circle per image, drawn in the highlight color.
        CircleNavigator circleNavigator = new CircleNavigator(mActivity.getApplicationContext());
        circleNavigator.setCircleCount(mImageUrls.size());
        circleNavigator.setCircleColor(mActivity.getResources().getColor(R.color.main_highlight));
        mMagicIndicator.setNavigator(circleNavigator);
        // Swaps the pager's private mScroller for a FixedSpeedScroller with an accelerate
        // interpolator and a duration of 400. Any failure is only printed, and the pager keeps its
        // own scroller.
        try {
            Field field = NoPreloadViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext(), new AccelerateInterpolator());
            field.set(mPager, scroller);
            scroller.setmDuration(400);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Looping is enabled only when there is more than one image to cycle through.
        if (mImageUrls.size() > 1) {
            mPager.setAdapter(new PreImagePagerAdapter().setInfiniteLoop(true));
        } else {
            mPager.setAdapter(new PreImagePagerAdapter().setInfiniteLoop(false));
        }
        mPager.setOnPageChangeListener(new NoPreloadViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Virtual page numbers are reduced modulo the image count, so the indicator only
                // ever sees indices 0 to size-1.
                mMagicIndicator.onPageScrolled(position % mImageUrls.size(), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mMagicIndicator.onPageSelected(position % mImageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mMagicIndicator.onPageScrollStateChanged(state);

                // 0: scrolling has stopped
                if(state == 0){
                    // Glide requests for this activity are held while the pager moves and resumed
                    // once it settles.
                    Glide.with(mActivity).resumeRequests();
                }else {
                    Glide.with(mActivity).pauseRequests();
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears drawable callbacks and detaches the whole tree once the dialog leaves the window,
        // then requests a garbage collection.
        unbindDrawables(findViewById(R.id.root));
        System.gc();
    }

    /**
     * Walks the tree depth-first, clearing each background's callback. AdapterView is skipped,
     * since it rejects removeAllViews. Children are visited before their parent group is emptied.
     */
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Stored as a view tag under full_image_holder, so a recycled page view can recover its
     * ImageView.
     */
    private class ViewHolder {
        ImageView imageView;
    }

    class PreImagePagerAdapter extends RecyclingPagerAdapter {
        private boolean isInfiniteLoop;

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages when looping; otherwise one page per image.
            return isInfiniteLoop ? Integer.MAX_VALUE : mImageUrls.size();
        }

        private int getPosition(int position) {
            // Maps a virtual page to an image index, e.g. page 301 with 3 images gives index 1.
            return isInfiniteLoop ? position % mImageUrls.size() : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            // A new page is a bare ImageView; its holder goes into the tag so later reuse skips
            // the lookup.
            if (convertView == null) {
                Trace.Info("PreImagePagerAdapter new ImageView ");
                holder = new ViewHolder();
                convertView = holder.imageView = new ImageView(mActivity);
                convertView.setTag(R.id.full_image_holder, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.full_image_holder);
            }

            // In this branch the returned page view stays empty; the image for the requested page
            // lands in the shared view instead.
            if(Constant.memoryOpt) {
                mImageViewFull.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Glide caches the transformed result on disk but not in memory, center-crops it,
                // and shows it without animation.
                Glide.with(mActivity)
                        .load(mImageUrls.get(getPosition(position)))
                        .placeholder(R.mipmap.default_recommend_bg)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true)
                        .dontAnimate()
                        .centerCrop()
                        .into(mImageViewFull);
            }else{
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Glide.with(mActivity)
                        .load(mImageUrls.get(getPosition(position)))
                        .placeholder(R.mipmap.default_recommend_bg)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true)
                        .dontAnimate()
                        .centerCrop()
                        .into(holder.imageView);
            }

            return convertView;
        }

        /**
         * Returns the adapter itself, so it can be chained into setAdapter.
         */
        public PreImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            this.isInfiniteLoop = isInfiniteLoop;
            return this;
        }
    }
}
