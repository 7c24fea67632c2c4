/*
 * Hands pages to a ViewPager. instantiateItem asks the subclass's getView for each page and
 * offers, as convertView, the view that destroyItem removed last. The pager's key for each page is
 * that view itself, so isViewFromObject compares by identity.
 */
package com.selnolix.tvmall.presentation.ui.details;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PagerAdapter whose pages are views from getView, reusing the last removed page's view.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * Holds at most one removed view. It is cleared right after being offered, so the same view is
     * never passed to getView twice.
     */
    private View mScrap;

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, mScrap, container);
        mScrap = null;
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mScrap = view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
