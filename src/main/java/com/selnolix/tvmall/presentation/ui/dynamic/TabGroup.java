/*
 * Lays out a horizontal bar of buttons above a ViewPager and keeps three parallel lists, titles,
 * contents and buttons, indexed alike, with a tab's title as its key. Tabs are gathered by addTab
 * and shown by updateTabGroupView, which needs setFragmentManager first because its pager adapter
 * is built on that manager. Focusing a button or calling setCurrentTab moves the pager, and the
 * pager's page-change listener calls select. select tells the old and the new content and button
 * through tabSelected. dispatchKeyEvent catches LEFT or RIGHT when focus inside the pager has
 * nowhere further to go, and turns the page instead.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selnolix.tvmall.presentation.ui.dynamic.base.TabButton;
import com.selnolix.tvmall.presentation.ui.dynamic.base.TabContent;
import com.selnolix.tvmall.presentation.ui.dynamic.base.TabStateCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import iapp.eric.utils.base.Trace;

/**
 * The home's tab group: a bar of tab buttons above a pager of the tabs' pages. Focusing a button
 * shows its page; LEFT or RIGHT at a page's edge goes on to the next page's facing edge. It
 * creates the TabGroupPresenter that fills it.
 */
public class TabGroup extends LinearLayout {

    /**
     * Set by the most recently constructed TabGroup, so a newer instance overwrites it.
     */
    public static TabGroup sInstance;

    private final LinearLayout mButtonBar;
    private final ViewPager mPager;
    private final List<String> mTitles = new ArrayList<>();
    private final List<TabContent> mContents = new ArrayList<>();
    private final List<TabButton> mButtons = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private TabGroupPresenter mPresenter;
    /**
     * Index of the selected tab, or -1 when none is selected, as after each rebuild.
     */
    private int mCurrent = -1;

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mButtonBar = new LinearLayout(context);
        mButtonBar.setOrientation(HORIZONTAL);
        addView(mButtonBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        // A height of 0 with weight 1 makes the pager fill whatever height the button bar leaves.
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any page change reported by the pager goes through select, so buttons and
                // contents stay in step with the page shown.
                select(position);
            }
        });
        sInstance = this;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        // The presenter is created only once; later calls only replace the manager.
        if (mPresenter == null) {
            mPresenter = new TabGroupPresenter();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Checked first, so a presenter that was never registered is left alone.
        if (mPresenter != null && EventBus.getDefault().isRegistered(mPresenter)) {
            EventBus.getDefault().unregister(mPresenter);
        }
    }

    /**
     * Adds a tab, or replaces the tab that has the same title.
     */
    public void addTab(String title, TabContent content, TabButton button) {
        // The title is the key. Adding "Home" twice keeps one slot at the first index: the old
        // content and button get tabRemoved, then the new pair takes their place. Pages are not
        // rebuilt until updateTabGroupView.
        int index = mTitles.indexOf(title);
        if (index >= 0) {
            mContents.get(index).tabRemoved();
            mButtons.get(index).tabRemoved();
            mContents.set(index, content);
            mButtons.set(index, button);
        } else {
            mTitles.add(title);
            mContents.add(content);
            mButtons.add(button);
        }
        // Both new and replacing tabs get tabAdded, after the lists are updated.
        content.tabAdded();
        button.tabAdded();
    }

    /**
     * Builds the button bar and the pages from the added tabs.
     */
    public void updateTabGroupView() {
        mButtonBar.removeAllViews();
        for (int i = 0; i < mButtons.size(); i++) {
            final int position = i;
            View view = mButtons.get(i).getView();
            // A TabButton returns its cached view, which may still sit in a previous bar, and a
            // view can have only one parent, so it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // position is captured per button. Gaining focus scrolls a RecommendTab page
                    // to its top, then moves the pager, whose listener selects the tab.
                    if (hasFocus) {
                        TabContent content = mContents.get(position);
                        if (content instanceof RecommendTab) {
                            ((RecommendTab) content).scrollToTop();
                        }
                        mPager.setCurrentItem(position, true);
                    }
                }
            });
            mButtonBar.addView(view);
        }
        // Reset so that the next select call marks its tab as selected instead of returning early,
        // even for the index held before the rebuild.
        mCurrent = -1;
        mPager.setAdapter(new FragmentPagerAdapter(mFragmentManager) {
            @Override
            public Fragment getItem(int position) {
                // The page count and the pages come straight from the contents list, in the order
                // the tabs were first added.
                return mContents.get(position).getView();
            }

            @Override
            public int getCount() {
                return mContents.size();
            }
        });
    }

    public void setCurrentTab(String title, boolean smoothScroll) {
        int index = mTitles.indexOf(title);
        if (index >= 0) {
            // select is also called directly because the pager reports no page change when it is
            // already at that index; if the listener does fire, its second call returns early.
            mPager.setCurrentItem(index, smoothScroll);
            select(index);
        }
    }

    public View getCurrentTabButtonView() {
        // Null until some tab has been selected.
        return mCurrent >= 0 ? mButtons.get(mCurrent).getView() : null;
    }

    private void select(int position) {
        if (position == mCurrent) {
            return;
        }
        Trace.Info("TabGroup select " + position);
        // Skipped when nothing was selected before (-1).
        if (mCurrent >= 0 && mCurrent < mContents.size()) {
            mContents.get(mCurrent).tabSelected(false);
            mButtons.get(mCurrent).tabSelected(false);
        }
        mCurrent = position;
        mContents.get(position).tabSelected(true);
        mButtons.get(position).tabSelected(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events while a tab is selected are examined; everything else goes to
        // normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && mCurrent >= 0) {
            int keyCode = event.getKeyCode();
            View focused = findFocus();
            if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    && focused != null && isDescendant(mPager, focused)) {
                int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
                // The next focusable view is searched for only inside the pager, so null means
                // focus sits at the page's edge in that direction.
                View next = FocusFinder.getInstance().findNextFocus(mPager, focused, direction);
                // On tab 2, LEFT targets tab 1. On tab 0, LEFT gives -1, which fails the range
                // check and falls through to normal dispatch.
                int target = mCurrent + (direction == View.FOCUS_LEFT ? -1 : 1);
                if (next == null && target >= 0 && target < mContents.size()) {
                    Rect rect = new Rect();
                    // The focused view's on-screen rectangle is captured before the page turns,
                    // and is handed to the target content.
                    focused.getGlobalVisibleRect(rect);
                    mPager.setCurrentItem(target, true);
                    int in = direction == View.FOCUS_LEFT ? TabStateCallback.PAGE_DIRECTION_RTL_IN
                            : TabStateCallback.PAGE_DIRECTION_LTR_IN;
                    // When the target content returns false, focus goes to the target tab's button
                    // instead.
                    if (!mContents.get(target).tabEdgeChange(true, in, rect)) {
                        mButtons.get(target).getView().requestFocus();
                    }
                    // The key is consumed, so default dispatch does not also move focus.
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private static boolean isDescendant(View parent, View view) {
        // Walks up the parent chain and stops when a parent is not a View, such as the view
        // hierarchy's root.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) {
                return true;
            }
        }
        return false;
    }
}
