/*
 * Lays out one dynamic tab's adverts as absolutely positioned tiles on a FrameLayout inside the
 * scroll view of a RecommendFragment. The fragment drives the lifecycle through callbacks: view
 * creation calls initView, which draws the adverts with pooled RecommendIcon and RecommendFlipView
 * objects. Becoming visible loads their images once, and becoming invisible removes everything and
 * returns the views to their pools. mIsDraw and mIsShow record which steps have run, so a repeated
 * callback does not redo them. computeEdge runs at construction and keeps the edge adverts so
 * tabEdgeChange can move focus onto them.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.selnolix.tvmall.CommonFunction;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.CommonComparator;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.Adver;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.TabData;
import com.selnolix.tvmall.presentation.component.TVMallScrollView;
import com.selnolix.tvmall.presentation.ui.dynamic.base.TabContent;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendTab extends TabContent {

    protected RecommendFragment mFragment;
    protected FrameLayout mFrameLayout;
    /**
     * True from drawAdver until removeAdver; it keeps initView from drawing the same adverts
     * twice.
     */
    protected boolean mIsDraw = false;

    /**
     * Set to true by showPosterImage and cleared by removeAdver; onVisible loads images only while
     * it is false.
     */
    protected boolean mIsShow = false;

    protected List<RecommendIcon> mRecommendIcons = new ArrayList<>();
    protected List<RecommendFlipView> mRecommendFlipViews = new ArrayList<>();

    /**
     * Updated by the scroll listener. It starts true, so scrollToTop does nothing before the first
     * scroll event.
     */
    protected boolean isTop = true;
    protected TVMallScrollView mScrollView;

    protected TabData mTabData;

    /**
     * Tolerance, in advert coordinate units, for deciding whether an advert touches the left or
     * right edge.
     */
    private int offset = 10;
    /**
     * Filled by computeEdge and sorted with SortByY; tabEdgeChange uses these as focus entry
     * points.
     */
    private List<Adver> edgeLeft = new ArrayList<>();
    private List<Adver> edgeRight = new ArrayList<>();

    /**
     * Leaves mTabData null; methods that read mTabData need the other constructor or a subclass
     * that sets it.
     */
    public RecommendTab () {}

    /**
     * tabData must have a non-null advers list, because computeEdge reads it at once.
     */
    public RecommendTab (TabData tabData) {
        mTabData = tabData;
        computeEdge();
    }

    @Override
    public Fragment getView() {
        if (mFragment == null) {
            initLayout();
        }
        return mFragment;
    }

    /**
     * Creates the fragment once and installs the callbacks that link its lifecycle to this tab. It
     * is synchronized so that concurrent getView calls build only one fragment.
     */
    public synchronized void initLayout() {
        if (this.mFragment == null) {
            this.mFragment = new RecommendFragment();
            this.mFragment.setRecommendCallBack(new RecommendFragment.RecommendCallBack() {
                @Override
                public void onCreateViewCallBack(TVMallScrollView scrollView) {
                    // Only the first scroll view is kept and given a listener, but every
                    // onCreateView still calls initView.
                    if (RecommendTab.this.mScrollView == null) {
                        RecommendTab.this.mScrollView = scrollView;
                        RecommendTab.this.mScrollView.setOnScrollActionListener(new TVMallScrollView.OnScrollActionListener() {
                            @Override
                            public void onScroll(int action) {
                                // 11: scrolled to top
                                if (action == 11) {
                                    Trace.Debug(RecommendTab.this.mTabData.menu_item_name + " on top");
                                    isTop = true;
                                } else {
                                    Trace.Debug(RecommendTab.this.mTabData.menu_item_name + " not on top");
                                    isTop = false;
                                }
                            }
                        });
                    }
                    initView();
                }

                @Override
                public void onVisible() {
                    Trace.Info("visible tab = " + mTabData.menu_item_name + " show=" + mIsShow);
                    if (!RecommendTab.this.mIsShow) {
                        RecommendTab.this.showPosterImage();
                    }
                }

                @Override
                public void onInvisible() {
                    Trace.Info("invisible tab = " + mTabData.menu_item_name);
                    RecommendTab.this.removeAdver();
                }
            });
        }
    }

    /**
     * Needs mScrollView, which the callback sets before calling this. The FrameLayout is looked up
     * once; later calls redraw only after removeAdver has cleared mIsDraw.
     */
    public synchronized void initView() {
        if (mFrameLayout == null) {
            // The minimum height keeps the scroll content as tall as the tab's declared height.
            mFrameLayout = (FrameLayout) this.mScrollView.findViewById(R.id.main);
            // A raw width over 1800 is capped at 1800 before going through convertCoordinate.
            mFrameLayout.setMinimumHeight(CommonFunction.convertCoordinate(false, mTabData.mHeight));
            mFrameLayout.setMinimumWidth(CommonFunction.convertCoordinate(true, mTabData.mWidth > 1800 ? 1800 : mTabData.mWidth));
        }

        if (!mIsDraw) {
            drawAdver();
        }
    }

    /**
     * Finds the horizontal extent of all adverts (smallest left x, largest right x), then keeps
     * the adverts that lie within offset of each side. Example: adverts at x 0 width 300, x 5
     * width 200 and x 310 width 500 give min 0 and max 810. The first two go to edgeLeft, because
     * 0-10 and 5-10 are at most 0. Only the third goes to edgeRight, because 310+500+10 = 820 is
     * at least 810. An empty list leaves both edges empty.
     */
    protected void computeEdge() {
        edgeLeft.clear();
        edgeRight.clear();
        if (this.mTabData.advers.size() > 0) {
            Adver first_item = this.mTabData.advers.get(0);
            int max_x = first_item.coordinate_x;
            int min_x = first_item.coordinate_x;
            for (int i=0; i<this.mTabData.advers.size(); i++) {
                Adver item = this.mTabData.advers.get(i);
                if (item.coordinate_x + item.adver_width > max_x) {
                    max_x = item.coordinate_x + item.adver_width;
                }
                if (item.coordinate_x < min_x) {
                    min_x = item.coordinate_x;
                }
            }
            Trace.Debug("edge " + mTabData.menu_item_name + " max_x=" + max_x + " min_x=" + min_x);
            for (int i=0; i<this.mTabData.advers.size(); i++) {
                Adver item = mTabData.advers.get(i);
                if (item.coordinate_x - offset <= min_x) {
                    edgeLeft.add(item);
                }
                if (item.coordinate_x + item.adver_width + offset >= max_x) {
                    edgeRight.add(item);
                }
            }

            Collections.sort(edgeLeft, CommonComparator.SortByY);
            Collections.sort(edgeRight, CommonComparator.SortByY);
        }
    }

    @Override
    public synchronized void removeAdver() {
        if (this.mFrameLayout != null) {
            mFrameLayout.removeAllViews();
            for (int i = 0; i < mRecommendIcons.size(); i++) {
                RecommendIcon icon = mRecommendIcons.get(i);
                RecommendIconPool.getInstance().releaseRecommendIcon(icon);
            }
            for (int i = 0; i < mRecommendFlipViews.size(); i++) {
                RecommendFlipView view = mRecommendFlipViews.get(i);
                RecommendFlipViewPool.getInstance().releaseRecommendFlip(view);
            }

            mRecommendIcons.clear();
            mRecommendFlipViews.clear();

            mIsDraw = false;
            mIsShow = false;
        }
    }

    @Override
    public synchronized void drawAdver() {
        if (this.mFrameLayout != null) {
            mIsDraw = true;

            FrameLayout.LayoutParams params;
            for (int i = 0; i < mTabData.advers.size(); i++) {
                Adver adver = mTabData.advers.get(i);
                int width;
                // Widths are clipped at x 1800: an advert at x 1600 with width 400 would end at
                // 2000, so it gets width 200 before conversion.
                int right = adver.coordinate_x + adver.adver_width;
                if (right > 1800) {
                    width = 1800 - adver.coordinate_x;
                } else {
                    width = adver.adver_width;
                }
                width = CommonFunction.convertCoordinate(true, width);
                int height = CommonFunction.convertCoordinate(false, adver.adver_height);

                // Types 0 and 3 are bound with no content, so initViews attaches no click listener
                // and showPoster loads nothing for them. Type 1 uses its first content entry,
                // which must exist.
                if (adver.adverType == 0 || adver.adverType == 3) {
                    RecommendIcon imageView = RecommendIconPool.getInstance().requireRecommendIcon(DynamicActivity.getInstance());
                    imageView.initViews(adver, null, this, this.mFragment);
                    // A pooled tile keeps the params from the frame it was last in. On first use
                    // it has none and gets a new top-left anchored set; otherwise only the size is
                    // updated. Margins are set in both cases.
                    params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    if (params == null) {
                        params = new FrameLayout.LayoutParams(width, height);
                        params.gravity = Gravity.LEFT | Gravity.TOP;
                    } else {
                        params.width = width;
                        params.height = height;
                    }
                    params.leftMargin = CommonFunction.convertCoordinate(true, adver.coordinate_x);
                    params.topMargin = CommonFunction.convertCoordinate(false, adver.coordinate_y);

                    mRecommendIcons.add(imageView);
                    this.mFrameLayout.addView(imageView, params);
                } else if (adver.adverType == 1) {
                    RecommendIcon imageView = RecommendIconPool.getInstance().requireRecommendIcon(DynamicActivity.getInstance());
                    imageView.initViews(adver, adver.content.get(0), this, this.mFragment);
                    params = (FrameLayout.LayoutParams) imageView.getLayoutParams();

                    if (params == null) {
                        params = new FrameLayout.LayoutParams(width, height);
                        params.gravity = Gravity.LEFT | Gravity.TOP;
                    } else {
                        params.width = width;
                        params.height = height;
                    }
                    params.leftMargin = CommonFunction.convertCoordinate(true, adver.coordinate_x);
                    params.topMargin = CommonFunction.convertCoordinate(false, adver.coordinate_y);

                    mRecommendIcons.add(imageView);
                    this.mFrameLayout.addView(imageView, params);
                } else if (adver.adverType == 2) {
                    // Type 2 tiles are flip views, kept in their own list so that their images and
                    // flipping are driven separately.
                    RecommendFlipView iconFlip = RecommendFlipViewPool.getInstance().requireRecommendFlip(DynamicActivity.getInstance());
                    iconFlip.setFlipData(adver, this, this.mFragment);

                    params = (FrameLayout.LayoutParams) iconFlip.getLayoutParams();
                    if (params == null) {
                        params = new FrameLayout.LayoutParams(width, height);
                        params.gravity = Gravity.LEFT | Gravity.TOP;
                    } else {
                        params.width = width;
                        params.height = height;
                    }
                    params.leftMargin = CommonFunction.convertCoordinate(true, adver.coordinate_x);
                    params.topMargin = CommonFunction.convertCoordinate(false, adver.coordinate_y);
                    this.mRecommendFlipViews.add(iconFlip);
                    mFrameLayout.addView(iconFlip, params);
                }
            }
        }
    }

    /**
     * Loads the images for every tile drawn so far and marks the tab as shown; tiles drawn later
     * need another call.
     */
    public void showPosterImage() {
        for (int i = 0; i < mRecommendIcons.size(); i++) {
            RecommendIcon view = mRecommendIcons.get(i);
            view.showPoster();
        }
        for (int i = 0; i < mRecommendFlipViews.size(); i++) {
            RecommendFlipView view = mRecommendFlipViews.get(i);
            view.showImages();
        }
        mIsShow = true;
    }

    @Override
    public String getTabTitle() {
        if (mTabData != null && mTabData.menu_item_name != null) {
            return mTabData.menu_item_name;
        } else {
            return "unknown";
        }
    }

    @Override
    public void tabAdded() {

    }

    @Override
    public void tabRemoved() {

    }

    private long mBeginShowTime;

    /**
     * On select, restarts flipping and records the start time. On unselect, stops flipping and
     * reports the stay in whole seconds, but only when it is above 5: 5.9 seconds rounds down to 5
     * and is not sent, while 6 seconds is sent.
     */
    @Override
    public void tabSelected(boolean tFlag) {
        if (tFlag) {
            Trace.Info("select tab " + mTabData.menu_item_name);
            mBeginShowTime = System.currentTimeMillis();
            for (int i = 0; i < mRecommendFlipViews.size(); i++) {
                RecommendFlipView view = mRecommendFlipViews.get(i);
                view.startFlippingWithDelay();
            }
        } else {
            Trace.Info("unselect tab " + mTabData.menu_item_name);
            for (int i = 0; i < mRecommendFlipViews.size(); i++) {
                RecommendFlipView view = mRecommendFlipViews.get(i);
                view.stopFlippingSunscription();
            }

            long staytime = (System.currentTimeMillis() - mBeginShowTime) / 1000;
            Trace.Info(mTabData.menu_item_name + " tab staytime " + staytime);
            if (staytime > 5) {
                Map<String, String> map = new HashMap<>();
                map.put("tab_name", mTabData.menu_item_name);
                map.put("stay_time", "" + staytime);
                KKBigDataHelper.send(DynamicActivity.getInstance().getApplicationContext(), "yigou_main_tab", map);
            }
        }
    }

    @Override
    public boolean tabEdgeChange(boolean tISIn, int tDirection, Rect rect) {
        boolean isEvnent = false;
        if (tISIn && rect!=null && mTabData.advers.size()!=0) {
            if (2 == tDirection) {
                isEvnent = true;
                View v = getNextFocusIcon(edgeLeft, rect);
                if (v != null) {
                    v.requestFocus();
                }
            } else if (1 == tDirection) {
                isEvnent = true;
                View v = getNextFocusIcon(edgeRight, rect);
                if (v != null) {
                    v.requestFocus();
                }
            }
        }
        return isEvnent;
    }

    /**
     * Picks the first edge advert, in sorted order, whose bottom (y plus height) reaches rect.top;
     * when none does, the loop leaves info at the last entry. Example: bottoms of 200 and 500 with
     * rect.top 300 pick the second. The chosen advert is matched to a drawn view by its x and y,
     * checking icons first and then flip views. Null is returned when nothing matches, such as
     * before drawing.
     */
    private View getNextFocusIcon(List<Adver> edgeList, Rect rect) {
        View v = null;
        if (edgeList.size() != 0) {
            Adver info = null;
            if (edgeList.size() != 1) { 
                for (int i = 0; i < edgeList.size(); i++) { 
                    info = edgeList.get(i);
                    if (info.coordinate_y + info.adver_height >= rect.top) { 
                        break;
                    }
                }
            } else { 
                info = edgeList.get(0);
            }
            if (info == null) {
                info = edgeList.get(0);
            }
            for (int i = 0; i < mRecommendIcons.size(); i++) {
                RecommendIcon icon = mRecommendIcons.get(i);
                if (icon.getAdver().coordinate_x == info.coordinate_x &&
                        icon.getAdver().coordinate_y == info.coordinate_y) {
                    v = icon;
                    return v;
                }
            }
            for (int i = 0; i < mRecommendFlipViews.size(); i++) {
                RecommendFlipView iconFlip = mRecommendFlipViews.get(i);
                if (iconFlip.getAdver().coordinate_x == info.coordinate_x &&
                        iconFlip.getAdver().coordinate_y == info.coordinate_y) {
                    v = iconFlip;
                    return v;
                }
            }
        }

        return v;
    }

    /**
     * Returns true when the tab was not at the top and a scroll to the top was requested, so
     * callers can consume the key; it returns true even when there is no scroll view yet.
     */
    public boolean scrollToTop() {
        if (!isTop) {
            if (mScrollView != null) {
                Trace.Info(mTabData.menu_item_name + " scroll to top");
                mScrollView.scrollTo(0, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns zero before the fragment has created its scroll view.
     */
    public int getTabScrollY() {
        if (mScrollView != null) {
            return mScrollView.getScrollY();
        } else {
            return 0;
        }
    }
}
