/*
 * Sets up process-wide state when the app starts. onCreate initializes SDKs and helpers, and
 * configures the Fresco image pipeline with sized memory and disk caches. It then fills static
 * Constant fields with version, platform, MAC and channel. Last, it tunes static Configuration and
 * scroll flags for each TV platform. The order matters: configurePlayerType reads
 * Constant.sPlatform, and the ExoPlayer data source factories read userAgent, which is assigned
 * only at the end of onCreate.
 */
package com.selnolix.tvmall;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.zalveno.opensdk.DLBService;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.selnolix.android.tv.KKCommonManager;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.data.helper.BroadcastReceiverHelper;
import com.selnolix.tvmall.data.helper.FileDownloadHelper;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.model.helper.BroadcastHelper;
import com.selnolix.tvmall.model.helper.PreferencesHelper;
import com.selnolix.tvmall.model.helper.UmengHelper;
import com.selnolix.tvmall.view.ui.GridLayoutManagerWithSmoothScroller;

import iapp.eric.utils.base.Trace;

public class GlobalData extends Application {

    private static final String TAG = "TVMALL";

    /**
     * Passed to every HTTP data source built by buildHttpDataSourceFactory; it is null until
     * onCreate finishes.
     */
    protected String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        DLBService.getInstance().init(this,
                "YOUR_DLB_APP_KEY");

        Trace.setTag(TAG);
        // PreferencesHelper gets its context here, before any reads such as the saved positions in
        // DataHolderHelper.setSortId.
        PreferencesHelper.init(getApplicationContext());
        initFresco(getApplicationContext());
        Constant.sVersionCode = Utils.getVersionCode(getApplicationContext());
        // The platform is resolved here, before configurePlayerType and other readers of
        // Constant.sPlatform; mCurrentPlatform starts as a copy of it.
        Constant.sPlatform = Utils.getCurPlatform(getApplicationContext());
        Constant.mCurrentPlatform = Constant.sPlatform;
        Constant.mAppVersionName = Utils.getVersionName(getApplicationContext());
        Constant.mLocalMac = Utils.getLocalMac();
        Constant.mChannel = Utils.getChannel(getApplicationContext());
        //设置一些底层播放器类型
        configurePlayerType();
        //初始化广播辅助类
        BroadcastHelper.getInstance().init(getApplicationContext());
        BroadcastReceiverHelper.getInstance().init(getApplicationContext());
        UmengHelper.initContext(getApplicationContext());
        FileDownloadHelper.INSTANCE.init(getApplicationContext());
        KKBigDataHelper.initBigData(getApplicationContext());

        // Assigned last in onCreate, so the data source factories should only be built after
        // startup completes.
        userAgent = Util.getUserAgent(this, TAG);
    }

    /**
     * 核心在于内存缓存和硬盘缓存的设置及初始化
     *
     * @param context
     */
    public void initFresco(Context context) {
        // maxMemory is the heap limit in bytes, and the cache limits below are fractions of it.
        // For example, a 256 MB heap gives a 64 MB bitmap cache and a 32 MB eviction queue, with
        // at most 15 cached entries.
        int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
        Trace.Info("max heap size mb = " + MAX_HEAP_SIZE / 1024 / 1024);

        // 初始化内存缓存
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                MAX_HEAP_SIZE / 4,
                15,
                MAX_HEAP_SIZE / 8,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE);


        // 设置内存缓存
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                // The same params object is returned on every call, so the memory cache limits
                // stay fixed for the life of the process.
                return bitmapCacheParams;
            }
        };
        // 设置硬盘缓存
        DiskCacheConfig diskCacheConfig = DiskCacheConfig
                .newBuilder(context)
                .setBaseDirectoryPath(
                        Environment.getExternalStorageDirectory()
                                .getAbsoluteFile())
                .setBaseDirectoryPath(context.getCacheDir())
                .setMaxCacheSize(52428800L)
                .setMaxCacheSizeOnLowDiskSpace(31457280L)
                .setMaxCacheSizeOnVeryLowDiskSpace(10485760L)
                .setDiskTrimmableRegistry(
                        NoOpDiskTrimmableRegistry.getInstance()).build();

        // The disk cache above lives in the app cache directory, because the second
        // setBaseDirectoryPath call replaces the first. It is capped at 50 MiB, dropping to 30 MiB
        // and then 10 MiB as free disk space runs low. Images download through a client built from
        // the server service's OkHttp client. They decode as RGB_565, which uses two bytes per
        // pixel instead of four, and network images may be resized and rotated.
        ImagePipelineConfig.Builder configBuilder = OkHttpImagePipelineConfigFactory
                .newBuilder(
                        context,
                        KKServerService.getInstance().getOkHttpClient()
                                .newBuilder().build())
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(
                        NoOpMemoryTrimmableRegistry.getInstance())
                .setResizeAndRotateEnabledForNetwork(true);

        // 监听内存变化
        NoOpMemoryTrimmableRegistry.getInstance().registerMemoryTrimmable(
                new MemoryTrimmable() {
                    @Override
                    public void trim(MemoryTrimType trimType) {
                        // Each trim type carries a suggested ratio; the request is recognized by
                        // comparing that ratio with the ratios of three known types, not by the
                        // type itself.
                        final double suggestedTrimRatio = trimType
                                .getSuggestedTrimRatio();
                        Trace.Debug(String.format(
                                "onCreate suggestedTrimRatio : %f",
                                suggestedTrimRatio));
                        if (MemoryTrimType.OnCloseToDalvikHeapLimit
                                .getSuggestedTrimRatio() == suggestedTrimRatio
                                || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground
                                .getSuggestedTrimRatio() == suggestedTrimRatio
                                || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground
                                .getSuggestedTrimRatio() == suggestedTrimRatio) {
                            // On a near-heap-limit signal, or a system low-memory signal in
                            // foreground or background, the in-memory image caches are dropped
                            // while the disk cache is kept.
                            ImagePipelineFactory.getInstance()
                                    .getImagePipeline().clearMemoryCaches();
                        }
                    }
                });

        // Fresco must be initialized before any Drawee view is used; running it from onCreate puts
        // it ahead of every activity.
        Fresco.initialize(context, configBuilder.build());
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The default factory serves file, asset and content URIs itself and hands http and https
        // URIs to the HTTP factory below; the bandwidth meter listens to both.
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Uses the userAgent set in onCreate and reports transfers to the bandwidth meter.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    /**
     * 配置播放器类型
     */
    private void configurePlayerType() {
        // These flags are static and process-wide; on any platform not matched here they keep
        // their defaults.
        if (Constant.sPlatform.equals("hisiv500")) {
            Configuration.SCROLL_DELAY = true;
            GridLayoutManagerWithSmoothScroller.MILLISECONDS_PER_INCH = 25f;
            String version = null;
            try {
                // Any Exception or Error from the platform manager is swallowed, which leaves
                // version null so the player flags below stay unchanged.
                version = KKCommonManager.getInstance(getApplicationContext()).getVersion();
            }catch (Exception e){}
            catch (Error e){}
            if (version != null) {
                // 检查系统版本来配置播放器类型
                float ver_f = Float.valueOf(version.substring(1, 4));
                Trace.Info("V500 version = " + version);
                // The check is strictly greater, so 2.0 itself takes the else branch; both
                // branches turn TextureView off.
                if (ver_f > 2.0) {
                    // 2.0以上版本
                    Trace.Info("V500 2.0以上版本");
                    Configuration.EXOPLAYER_FOR_ROTATE = true;
                    Configuration.USE_TEXTUREVIEW = false;
                } else {
                    // 2.0以下版本
                    Configuration.USE_TEXTUREVIEW = false;
                }
            }
        } else if (Constant.sPlatform.equals("mstar6a638")
                || Constant.sPlatform.startsWith("mst628")
                || Constant.sPlatform.equals("msd6a338st")) {
            // These MStar platforms also delay scrolling, but with a per-inch time of 50 instead
            // of 25.
            GridLayoutManagerWithSmoothScroller.MILLISECONDS_PER_INCH = 50f;
            Configuration.SCROLL_DELAY = true;
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}
