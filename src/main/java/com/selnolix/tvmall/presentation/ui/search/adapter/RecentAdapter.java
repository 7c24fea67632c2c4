/*
 * Shows recent search keywords as a RecyclerView list of text rows. Each row forwards its key
 * events to OnItemKeyListener tagged STYLE_RECENT with its position. A click reports the keyword
 * to KKBigDataHelper and, when a matching pinyin entry exists, passes the pinyin and keyword to
 * OnItemClickListener.setSearchKey. The keyword and pinyin lists are parallel and indexed by the
 * same position; setList replaces both without notifying the adapter, so callers refresh it
 * themselves.
 */
package com.selnolix.tvmall.presentation.ui.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentHolder> {

    Context mCon;
    ArrayList<String> mList;

    OnItemClickListener mClickListener;
    OnItemKeyListener mKeyListener;

    ArrayList<String> mPinyinList;

    public RecentAdapter(Context context, ArrayList<String> list, OnItemClickListener listener, OnItemKeyListener keyListener) {
        mCon = context;
        mClickListener = listener;
        mKeyListener = keyListener;
        mList = list;
    }

    /**
     * mPinyinList stays null until this is called, so clicks before then still log the keyword but
     * skip setSearchKey.
     */
    public void setList(ArrayList<String> list,ArrayList<String> pinyin_list) {
        this.mList = list;
        this.mPinyinList = pinyin_list;
    }

    @Override
    public RecentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View tmp = LayoutInflater.from(mCon).inflate(R.layout.search_recent_item, parent, false);

        RecentHolder holder = new RecentHolder(tmp);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecentHolder holder, int position) {
        // A null or empty list yields zero rows through getItemCount, so this guard only matters
        // if binding is triggered directly.
        if (mList != null && mList.size() > 0 ) {
            holder.recentText.setText(mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mList != null&& mList.size()>0 ? mList.size() : 0;
    }

    public class RecentHolder extends RecyclerView.ViewHolder{
        TextView recentText;

        public RecentHolder(final View itemView) {
            super(itemView);
            itemView.setTag("RecentHolder");

            recentText = (TextView) itemView.findViewById(R.id.recent_text);

            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Key handling reads the position at event time, so a recycled holder always
                    // reports the row it currently shows.
                    return mKeyListener.onItemKey(OnItemKeyListener.STYLE_RECENT, RecentHolder.this.getPosition(), keyCode, event);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returning early when the holder is no longer bound to a row keeps mList.get
                    // from being called with NO_POSITION.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    HashMap<String,String> map = new HashMap<>();
                    map.put("keyword",mList.get(position));
                    KKBigDataHelper.send(mCon,"yigou_search_keyword",map);
                    // The bounds check protects against a shorter pinyin list: with 3 keywords and
                    // 2 pinyin entries, clicking position 2 logs the keyword but fills nothing in.
                    if(mPinyinList != null && mPinyinList.size() > position && position >= 0){
                        mClickListener.setSearchKey(mPinyinList.get(position),mList.get(position));
                    }
                }
            });

            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
        }
    }
}
