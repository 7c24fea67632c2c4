/*
 * Turns stored watch records into date groups for the history grid. Records from WatchSQLUtils are
 * first split so that each comma-separated date becomes its own record, then sorted so that larger
 * date strings come first. The list is then walked once, and a new DateList starts whenever the
 * date prefix changes. A running count num rises by 2 for each new group and by 1 for each further
 * record. Each group stores num at its start as beginCount, and the final total goes to the view
 * through setCount.
 */
package com.selnolix.tvmall.presentation.ui.history;

import android.content.Context;
import android.util.Log;

import com.selnolix.tvmall.Utils;
import com.selnolix.tvmall.domain.database.WatchSQLUtils;
import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsState;
import com.selnolix.tvmall.presentation.ui.mvp.BasePresenterImpl;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class WatchPresenter extends BasePresenterImpl<WatchContract.View> implements WatchContract.Presenter {
    ArrayList<DateList> dataList;
    int num;

    @Override
    public ArrayList<DateList> getWatchHistory(Context context) {
        ArrayList<GoodsState> list = WatchSQLUtils.getWatch(context);

        // Sorts and expands the list in place before grouping, because grouping only merges
        // adjacent records.
        adjustListAndSort(list);
        Trace.Info("getWatchHistory size:" + list.size());
        if (list == null) {
            return null;
        }
        dataList = new ArrayList<>();
        String date = null;
        DateList dateList = null;
        // Example: prefixes A, A, B give group A with beginCount 0 and num 2, then group B with
        // beginCount 3 and num 1, and a total num of 5.
        for (GoodsState item : list) {
            Trace.Info("item+ " + list.indexOf(item) + ":" + item.goods_name + "/" + item.price + "/" + item.date);
            // Keeps only the text before the first space, so records whose dates share that prefix
            // fall into the same group.
            item.date = item.date.split(" ")[0];
            if (item.date != null && !item.date.equals(date)) {
                dateList = new DateList();
                dateList.date = item.date;
                dateList.list = new ArrayList<>();
                dateList.list.add(item);
                dateList.beginCount = num;
                dateList.num = 1;
                date = item.date;
                num += 2;
                dataList.add(dateList);
            } else if (item.date != null && dateList != null) {

                dateList.list.add(item);
                num += 1;
                dateList.num += 1;
            }
        }
        mView.setCount(num);
        return dataList;
    }

    /**
     * Removes each record holding several comma-separated dates and collects one copy per date in
     * newList. The copies are appended after the loop because adding during iteration would break
     * the iterator; only i.remove() is allowed here.
     */
    private void adjustListAndSort(ArrayList<GoodsState> list) {
        Iterator<GoodsState> i = list.iterator();
        ArrayList<GoodsState> newList = new ArrayList<>();
        while (i.hasNext()) {
            GoodsState state = i.next();
            String[] dates = state.date.split(",");
            if (dates.length > 1) {
                i.remove();
                for (String date : dates) {
                    GoodsState oneState = new GoodsState(state);
                    oneState.date = date;
                    newList.add(oneState);
                }
            }
        }
        list.addAll(newList);

        //按时间倒序对list进行重排序
        Collections.sort(list, new Comparator<GoodsState>() {
            @Override
            public int compare(GoodsState lhs, GoodsState rhs) {
                // Reversed String.compareTo, so the lexicographically larger date string sorts
                // first.
                return lhs.date.compareTo(rhs.date) < 0 ? 1 : (lhs.date.compareTo(rhs.date) > 0 ? -1 : 0);
            }
        });

        for (GoodsState state : list) {
            Log.i("WatchPresenter", "adjustListAndSort#" + state.goods_id + "/" + state.goods_name + "/" + state.date);
        }
    }

    @Override
    public ArrayList<DateList> iWannaTest() {
        dataList = new ArrayList<>();
        num = 0;
        for (int i = 0; i < 10; i++) {
            DateList list = new DateList();
            list.beginCount = num;
            ArrayList<GoodsState> data = new ArrayList<>();
            num++;
            String date = Utils.getBeforeDate(-i);
            list.date = date;
            list.list = data;
            for (int j = 0; j < i + 1; j++) {
                GoodsState status = new GoodsState(i * 10 + j, "AlphaGo", "", 1000000.0, date);
                data.add(status);
                num++;
                list.num++;
            }
            dataList.add(list);
        }
        mView.setCount(num);
        return dataList;
    }

    /**
     * One date group: date is the shared prefix, num counts its records, beginCount is the running
     * count when the group started, and list holds the records.
     */
    public class DateList {
        public String date;
        public int num;
        public int beginCount = 0;
        public ArrayList<GoodsState> list;
    }
}
