/*
 * Shows a single image from a URL in a dialog styled by the given theme, loading it with Glide.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolix.tvmall.R;

public class PicDialog extends Dialog {

    private ImageView mImagePoster;
    private String mImgaeUrl;

    /**
     * The URL is only stored here; loading waits until onStart, when the ImageView already exists.
     */
    public PicDialog(@NonNull Context context, @StyleRes int themeResId, String url) {
        super(context, themeResId);
        mImgaeUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_pic);
        mImagePoster = (ImageView) findViewById(R.id.main_pic);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so showing the dialog again reloads the image. The placeholder
        // stays visible until loading finishes, the memory cache is skipped, and the disk cache
        // keeps the decoded result.
        Glide.with(DynamicActivity.getInstance())
                .load(mImgaeUrl)
                .placeholder(R.mipmap.default_recommend_bg)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(mImagePoster);

    }
}
