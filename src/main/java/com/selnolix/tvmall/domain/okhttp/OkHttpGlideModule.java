/*
 * Glide module that sizes Glide's memory cache and bitmap pool from the heap limit and sends
 * GlideUrl loading through OkHttp. Glide calls applyOptions while it is being built and then calls
 * registerComponents.
 */
package com.selnolix.tvmall.domain.okhttp;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import iapp.eric.utils.base.Trace;

import java.io.InputStream;

public class OkHttpGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Trace.Info("init glide configuration");
        int mb = 1 * 1024 * 1024;//设置缓存大小
        // The heap limit is cast to int; the reported byte count is compared against 128 MB below.
        final int maxMemory =(int) Runtime.getRuntime().maxMemory();//获取最大的运行内存
        Trace.Info("maxMemory   = " +maxMemory);
        // Heaps under 128 MB get a fixed 16 MB for each of the cache and the pool. Larger heaps
        // get an eighth of the heap for each, so a 256 MB heap gives 32 MB apiece. At exactly 128
        // MB the else branch also gives 16 MB, so there is no jump at the threshold.
        if (maxMemory < 128 * 1024 * 1024) {
            builder.setMemoryCache(new LruResourceCache(mb * 16));
            builder.setBitmapPool(new LruBitmapPool(mb * 16));
        }else {
            // The cache and the pool are sized separately, so together they can take a quarter of
            // the heap.
            int cacheSize = maxMemory / 8;//设置图片缓存大小为运行内存的1/8
            builder.setMemoryCache(new LruResourceCache(cacheSize));
            builder.setBitmapPool(new LruBitmapPool(cacheSize));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Replaces the default loader, so images requested through GlideUrl are fetched as
        // InputStreams through OkHttp.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
