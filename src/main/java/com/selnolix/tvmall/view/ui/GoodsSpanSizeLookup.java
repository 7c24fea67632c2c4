/*
 * Tells a GridLayoutManager how many columns each item of a browse list fills: header, recommend
 * and title rows span the whole grid, while goods items take one column.
 */
package com.selnolix.tvmall.view.ui;

import android.support.v7.widget.GridLayoutManager;

import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.model.metadata.BrowseItem;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;

public class GoodsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
    private final GridLayoutManager mLayoutManager;
    private ArrayList<BrowseItem>mItems;
    public GoodsSpanSizeLookup(GridLayoutManager layoutManager, ArrayList<BrowseItem> items)
    {
        mLayoutManager = layoutManager;
        mItems = items;
    }

    @Override
    public int getSpanSize(int position)
    {
        int result = 1;
        // The position must index the list given to the constructor; that list is held by
        // reference, so it has to match the adapter's contents.
        BrowseItem item = mItems.get(position);
        if(item.getViewType() == Constant.BrowseViewType.TYPE_HEADER ||
                item.getViewType()   == Constant.BrowseViewType.TYPE_RECOMMEND ||
                item.getViewType()   == Constant.BrowseViewType.TYPE_TITLE   )
        {
            result = mLayoutManager.getSpanCount();
        }
        else if(item.getViewType()   == Constant.BrowseViewType.TYPE_GOODITEM)
        {
            result = 1;
        }
        else
        {
            // An unknown view type is reported and still falls back to a span of 1.
            Trace.Fatal("unexist item view type,check your code !");
        }
        return result;
    }

    @Override
    public int getSpanIndex(int position, int spanCount)
    {
        return super.getSpanIndex(position, spanCount);
    }
}
