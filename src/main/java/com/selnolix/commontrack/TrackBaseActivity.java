/*
 * Base activity that forces a full-screen, untitled window and keeps a floating track view over
 * whichever child view has focus. A subclass first configures a TrackViewBuilder and calls
 * build(); a process-wide TrackViewGlobalBuilder can optionally supply fallbacks. It then calls
 * setContentView, which hooks focus and scroll listeners on the content root. Focus changes feed
 * bindFocusView, which lazily adds the TrackView to the content root on first use and hands it
 * each focused view, while scrolls call refreshTrack. The built activity builder is shared state
 * read by the track view and by the drawable and duration getters, which throw if build() has not
 * run.
 */
package com.selnolix.commontrack;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

public class TrackBaseActivity extends AppCompatActivity {
    /**
     * Default duration given to every new TrackViewBuilder; build() rejects values <= 0.
     */
    private static double DEFAULT_TRACK_DURATION = 250;
    /**
     * Default background padding; build() requires the padding to be > 0 whenever background is
     * enabled.
     */
    private static int DEFAULT_TRACK_BG_PADDING = 100;

    /**
     * Static, so one global builder is shared by all activities in the process and can be built
     * only once; its values fill unset fields of each activity builder.
     */
    private static TrackViewGlobalBuilder sGlobalTrackBuilder;
    /**
     * Set only by TrackViewBuilder.build(); while it is null, every public track method except
     * isTrackVisible and the two builder getters throws.
     */
    private TrackViewBuilder mActivityTrackBuilder = null;

    /**
     * Created lazily by the first bindFocusView call that gets a non-null view.
     */
    private TrackView mTrackView;
    private Object mTrackInitSync = new Object();
    /**
     * Remembered visibility, so a track view created after setTrackVisibility starts in the
     * requested state.
     */
    private boolean mIsVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this runs in onCreate
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTrackView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTrackView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initTrackView();
    }

    private void initTrackView(){
        // Without a built builder no listeners are attached, so build() must come before
        // setContentView for focus and scroll to drive the track.
        if(mActivityTrackBuilder != null){
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            contentView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    // newFocus is null when focus leaves the hierarchy, and bindFocusView then
                    // returns without moving the track; focus moves pass withoutAnim false.
                    bindFocusView(newFocus, false);
                }
            });

            contentView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Scrolling moves views under the track, so bounds are recomputed on every
                    // scroll event.
                    refreshTrack();
                }
            });
        }
    }

    /**
     * When layout or scroll the contentview's layout will be disorder ,
     * so need call refreshTrack() to refresh the track
     * @see #refreshTrack()
     *
     * @param v the view need track the position and size
     * @param withoutAnim true the track will NOT to scale,but to move to the target view
     *
     */
    public void bindFocusView(View v, boolean withoutAnim) {
        // Runs before the null checks, so calling before build() throws even for a null view.
        checkTrackInit();

        if (v == null || mActivityTrackBuilder == null) {
            return ;
        }
        if (mTrackView == null) {
            // Double-checked creation guarded by mTrackInitSync, so only one TrackView is added to
            // the content root.
            synchronized (mTrackInitSync) {
                if (mTrackView == null) {
                    mTrackView = new TrackView(this, mActivityTrackBuilder);
                    ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                    int[] tempPosition = new int[2];
                    // The first bound view seeds the track's start: a 200x80 view whose window
                    // location is (40,120) yields a 200x80 track with X=40 and Y=120.
                    v.getLocationInWindow(tempPosition);
                    ViewGroup.LayoutParams tParams = new ViewGroup.LayoutParams(
                            v.getWidth(),
                            v.getHeight());
                    mTrackView.setX(tempPosition[0]);
                    mTrackView.setY(tempPosition[1]);
                    contentView.addView(mTrackView, tParams);
                    // Applies any visibility chosen through setTrackVisibility before the view
                    // existed.
                    mTrackView.hideTrackView(!mIsVisible);
                }
            }
        }
        // Every call, including the one that created the view, hands the actual binding to the
        // track view.
        mTrackView.bindFocusView(v, withoutAnim);
    }

    private void checkTrackInit(){
        if(mActivityTrackBuilder == null){
            throw new RuntimeException("Must call getTrackBuilder() and build() before setContentView()!");
        }
    }

    /**
     * When the ContentView's is disorder in layout or scroll,
     * you can call this to refresh the bindFocusView's position to your contentView;
     *
     * Call this when the ContentView's Layout changed or scrolled.
     */
    public void refreshTrack(){
        checkTrackInit();
        if (mTrackView != null) {
            mTrackView.refreshBounds();
        }
    }

    public void setTrackVisibility(boolean tShow) {
        checkTrackInit();
        // Stored even when no track view exists yet, so bindFocusView can apply it on creation.
        mIsVisible = tShow;
        if(mTrackView != null){
            mTrackView.hideTrackView(!tShow);
        }
    }

    public boolean isTrackVisible(){
        return mIsVisible;
    }

    public Drawable getTrackDrawable(String type){
        checkTrackInit();
        // Reads the activity builder's registry, which includes the default drawable added by
        // build(); an empty or unknown type yields null.
        return mActivityTrackBuilder == null ? null : mActivityTrackBuilder.mTrackDrawableCache.getTrackDrawable(type);
    }

    public Rect getTrackDrawableNotScaleRegin(String type){
        checkTrackInit();
        return mActivityTrackBuilder == null ? null : mActivityTrackBuilder.mTrackDrawableCache.getTrackDrawableNotScaleRegion(type);
    }

    public double getTrackDuration(){
        checkTrackInit();
        return mActivityTrackBuilder.mTrackDuration;
    }

    public TrackViewBuilder getTrackBuilder(){
        // Each call returns a fresh builder; only the first one to complete build() becomes the
        // activity's builder, and any later build() throws.
        return new TrackViewBuilder();
    }

    public TrackViewGlobalBuilder getTrackGlobalBuilder(){
        return new TrackViewGlobalBuilder();
    }

    /**
     * Holds fallback ids and a default drawable for all activities; fields left at
     * Integer.MIN_VALUE or null count as unset.
     */
    public static class TrackViewGlobalBuilder {
        int mTrackTypeId = Integer.MIN_VALUE;
        int mTrackScaleXId = Integer.MIN_VALUE;
        int mTrackScaleYId = Integer.MIN_VALUE;
        String mTrackDefaultTypeName = null;
        Drawable mTrackDefaultDrawable = null;

        public TrackViewGlobalBuilder(){}

        public TrackViewGlobalBuilder trackTypeId(int typeId){
            this.mTrackTypeId = typeId;
            return this;
        }

        public TrackViewGlobalBuilder trackScaleXId(int id) {
            mTrackScaleXId = id;
            return this;
        }

        public TrackViewGlobalBuilder trackScaleYId(int id) {
            mTrackScaleYId = id;
            return this;
        }

        public TrackViewGlobalBuilder defaultTrackMessage(String name, Drawable drawable){
            mTrackDefaultTypeName = name;
            mTrackDefaultDrawable = drawable;
            return this;
        }

        public void build(){
            // Stays set for the life of the process, so a second build() from any activity throws.
            if(sGlobalTrackBuilder != null){
                throw new RuntimeException("The GlobalBuilder must be build only once!");
            }
            sGlobalTrackBuilder = this;
        }
    }

    /**
     * Non-static so that build() can publish itself into the enclosing activity's
     * mActivityTrackBuilder.
     */
    public class TrackViewBuilder{
        /**
         * Integer.MIN_VALUE marks the ids as unset, so the global builder's values can take over.
         */
        int mTrackTypeId = Integer.MIN_VALUE;
        int mTrackScaleXId = Integer.MIN_VALUE;
        int mTrackScaleYId = Integer.MIN_VALUE;
        String mTrackDefaultTypeName = null;
        Drawable mTrackDefaultDrawable = null;
        int mTrackVersionCode = 0;
        double mTrackDuration = DEFAULT_TRACK_DURATION;
        boolean mTrackAnimationEnable = true;
        boolean mTrackBackgroundEnable = false;
        int mTrackBackgroundPadding = DEFAULT_TRACK_BG_PADDING;
        int mTrackPadding = 0;
        /**
         * Each activity builder owns its own registry; registerDrawable writes into it
         * immediately, before build().
         */
        TrackDrawableCache mTrackDrawableCache = new TrackDrawableCache();

        private TrackViewBuilder(){}

        public TrackViewBuilder trackTypeId(int typeId){
            this.mTrackTypeId = typeId;
            return this;
        }

        public TrackViewBuilder trackScaleXId(int id) {
            mTrackScaleXId = id;
            return this;
        }

        public TrackViewBuilder trackScaleYId(int id) {
            mTrackScaleYId = id;
            return this;
        }

        public TrackViewBuilder defaultTrackMessage(String name, Drawable drawable){
            mTrackDefaultTypeName = name;
            mTrackDefaultDrawable = drawable;
            return this;
        }

        public TrackViewBuilder version(int version){
            this.mTrackVersionCode = version;
            return this;
        }

        public TrackViewBuilder duration(double duration) {
            this.mTrackDuration = duration;
            return this;
        }

        public TrackViewBuilder enableAnimation(boolean enable) {
            this.mTrackAnimationEnable = enable;
            return this;
        }

        public TrackViewBuilder enableBackground(boolean enable) {
            this.mTrackBackgroundEnable = enable;
            return this;
        }

        public TrackViewBuilder backgroundPadding(int padding){
            this.mTrackBackgroundPadding = padding;
            return this;
        }
        public TrackViewBuilder padding(int padding){
            this.mTrackPadding = padding;
            return this;
        }

        public TrackViewBuilder registerDrawable(String type, Drawable drawable){
            // Registering the same type again replaces the earlier drawable.
            mTrackDrawableCache.registerTrackDrawble(type, drawable);
            return this;
        }

        public TrackViewBuilder registerDrawable(String type, Drawable drawable, Rect notScaleRegin){
            mTrackDrawableCache.registerTrackDrawble(type, drawable, notScaleRegin);
            return this;
        }

        private void resetEmptyValueByGlobalSetting(TrackViewBuilder tBuilder, TrackViewGlobalBuilder tGlobalBuilder){
            if(tGlobalBuilder != null && tBuilder != null){
                // Any id <= 0 counts as unset: an activity typeId of MIN_VALUE with a global
                // typeId of 5 becomes 5. If the global value is also unset, it stays <= 0 and
                // build() rejects it.
                if(tBuilder.mTrackTypeId <= 0){
                    tBuilder.mTrackTypeId = tGlobalBuilder.mTrackTypeId;
                }
                if(tBuilder.mTrackDefaultTypeName == null){
                    tBuilder.mTrackDefaultTypeName = tGlobalBuilder.mTrackDefaultTypeName;
                }
                if(tBuilder.mTrackDefaultDrawable == null){
                    tBuilder.mTrackDefaultDrawable = tGlobalBuilder.mTrackDefaultDrawable;
                }
                if(tBuilder.mTrackScaleXId <= 0){
                    tBuilder.mTrackScaleXId = tGlobalBuilder.mTrackScaleXId;
                }
                if(tBuilder.mTrackScaleYId <= 0){
                    tBuilder.mTrackScaleYId = tGlobalBuilder.mTrackScaleYId;
                }
            }
        }

        public void build(){
            if(mActivityTrackBuilder != null){
                throw new RuntimeException("Already Build! Don't build again!");
            }

            // Merging first lets a globally supplied type id and default drawable satisfy the
            // checks below.
            resetEmptyValueByGlobalSetting(this, sGlobalTrackBuilder);

            // The scale ids are not checked here, so they may remain unset after build().
            if ( mTrackTypeId <= 0
                    || mTrackDefaultTypeName == null
                    || mTrackDefaultDrawable == null
                    || mTrackDuration <= 0
                    || mTrackPadding < 0) {
                throw new RuntimeException("Some Illegal Argument!");
            }

            if(mTrackBackgroundEnable && mTrackBackgroundPadding <= 0){
                throw new RuntimeException("The Padding must > 0 When BackgroundEnable is true!");
            }

            // The default drawable is registered last, replacing any earlier registerDrawable
            // under the same name. The builder is published only after every check passes, so a
            // failed build leaves the activity unbuilt.
            mTrackDrawableCache.registerTrackDrawble(mTrackDefaultTypeName, mTrackDefaultDrawable);
            mActivityTrackBuilder = this;
        }
    }

}
