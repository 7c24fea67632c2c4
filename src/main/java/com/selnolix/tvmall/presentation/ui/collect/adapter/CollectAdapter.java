/*
 * Shows the collected goods as focusable cards in a RecyclerView. setStateList sorts the list,
 * drops state 2 items and keeps a copy. Binding then fills each card and marks state 0 and 2 items
 * as off the shelf. Each holder runs a small edit mode: MENU enters it, a click while in it
 * deletes the card through the CollectActivity's presenter, and BACK or HOME leaves it. The mode
 * flag lives on the adapter, so all cards share it. Focus scales and selects a card. The context
 * must be a CollectActivity for deletion and its count/focus updates to work.
 */
package com.selnolix.tvmall.presentation.ui.collect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsState;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;
import com.selnolix.tvmall.presentation.ui.collect.CollectActivity;
import com.selnolix.tvmall.presentation.ui.search.view.DrawMarqueeTextView;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.CollectHolder>{
    Context mCon;
    /**
     * Null until setStateList is given a non-null list, and getItemCount treats null as empty. The
     * GoodsState objects are shared with the caller's list even though the list itself is a copy.
     */
    ArrayList<GoodsState> stateList;
    OnItemClickListener mListener;
    String server_addr;
    RecyclerView recyclerView;
    /**
     * A single flag for the whole adapter, not per card. It is passed to the click listener so the
     * screen knows whether the tap was a delete.
     */
    public boolean isMenuClick=false;

    public interface OnItemClickListener{
        void onItemClick(int position,boolean isMenuClick);
    }

    public CollectAdapter(Context context,OnItemClickListener listener){
        mCon= context;
        mListener=listener;
    }

    public void setServer_addr(String server_addr){
        this.server_addr=server_addr;
    }

    /**
     * stateList must be non-null. State 2 items are already gone after setStateList, so this
     * clears the remaining state 0 items and redraws everything.
     */
    public boolean clearOffSelve(){
       for(Iterator<GoodsState> it=stateList.iterator();it.hasNext();){
           GoodsState item=it.next();
           if(item.state==0){
               it.remove();
           }
       }
        notifyDataSetChanged();
        return true;
    }

    public ArrayList<GoodsState> getStateList(){
        return stateList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        // Kept so the delete path can post the removal animation and find the neighbouring holder
        // to refocus.
        this.recyclerView=rv;
        super.onAttachedToRecyclerView(rv);
    }

    /**
     * A null list is ignored and the previous one stays. The sort and the state 2 removal both act
     * on the caller's list before it is copied.
     */
    public void setStateList(ArrayList<GoodsState> stateList) {
        if(stateList!=null){
            Collections.sort(stateList, new Comparator<GoodsState>() {
                @Override
                public int compare(GoodsState o1, GoodsState o2) {
                    // Off-shelf goods (states 0 and 2) go last; the rest come newest first.
                    boolean off1=o1.state==0||o1.state==2, off2=o2.state==0||o2.state==2;
                    if(off1||off2)return off1==off2?0:(off1?1:-1);
                    // Dates are Strings compared character by character in descending order. This
                    // gives newest first only when all dates share one year-first, fixed-width
                    // format. A null date on an on-shelf item would throw.
                    return o2.date.compareTo(o1.date);
                }
            });

            // Removal runs after sorting, and Collections.sort is stable, so the off-shelf group
            // keeps its original relative order.
            for(Iterator<GoodsState> it=stateList.iterator();it.hasNext();){
                GoodsState item=it.next();
                if(item.state==2){
                    it.remove();
                }
            }

            // Copied so that removals made by the adapter do not change the caller's list.
            this.stateList =new ArrayList<>(stateList);
            for(GoodsState item:stateList){
                Log.i("CollectAdapter","setStateList#"+item.goods_name+"   "+item.date);

            }
        }
    }

    @Override
    public CollectAdapter.CollectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root= LayoutInflater.from(mCon).inflate(R.layout.collect_goods_item,parent,false);
        CollectHolder holder=new CollectHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CollectAdapter.CollectHolder holder, int position) {
        // Views are recycled, so selection, scale and the keep flag left by a previously focused
        // or edited card are reset before binding.
        holder.text_bg.setSelected(false);
        holder.goods_name.setSelected(false);
        holder.goods_price.setSelected(false);
        holder.itemView.setScaleX(1.0f);
        holder.itemView.setScaleY(1.0f);
        ((ScaleRelativeLayout)holder.itemView).isKeep=false;
        // Only the off-shelf hint depends on state. The text background and bottom bar are shown
        // in both branches.
        if(stateList.get(position).state == 0||stateList.get(position).state == 2){
            holder.offShelve_hint.setVisibility(View.VISIBLE);
            holder.text_bg.setVisibility(View.VISIBLE);
            holder.collect_bottom.setVisibility(View.VISIBLE);
        }else{
            holder.offShelve_hint.setVisibility(View.INVISIBLE);
            holder.text_bg.setVisibility(View.VISIBLE);
            holder.collect_bottom.setVisibility(View.VISIBLE);
        }
        holder.goods_name.setText(stateList.get(position).goods_name);
        // Concatenates the price_unit string with the raw double, so a price of 100.0 shows as the
        // unit followed by "100.0".
        holder.goods_price.setText(""+mCon.getResources().getString(R.string.price_unit)+stateList.get(position).price);
        String poster= stateList.get(position).goods_poster;

        // The placeholder shows while loading and the fallback when poster is null. Skipping the
        // memory cache makes each bind reload the image.
        Glide.with(mCon).load(poster).placeholder(R.mipmap.default_recommend_bg)
                .fallback(R.mipmap.default_recommend_bg).skipMemoryCache(true).dontAnimate().into(holder.bg_img);
    }

    @Override
    public int getItemCount() {
        if(stateList==null) return 0;
        return stateList.size();
    }

    public class CollectHolder extends RecyclerView.ViewHolder{
        ImageView bg_img;
        ImageView cancelBImg;
        ImageView text_bg;
        DrawMarqueeTextView goods_name;
        TextView goods_price;
        RelativeLayout offShelve_hint;
        RelativeLayout collect_bottom;

        public CollectHolder(final View itemView) {
            // itemView must be a ScaleRelativeLayout, and its enlarged size is capped at 1.1.
            super(itemView);
            ((ScaleRelativeLayout)itemView).setSPRING_MAX_VALUE(1.1f);

            bg_img=(ImageView)itemView.findViewById(R.id.bg_img);
            text_bg=(ImageView)itemView.findViewById(R.id.text_bg_view);
            goods_name=(DrawMarqueeTextView)itemView.findViewById(R.id.bottom_text);
            goods_price=(TextView)itemView.findViewById(R.id.collect_price);
            cancelBImg=(ImageView)itemView.findViewById(R.id.collect_concel_but);
            offShelve_hint=(RelativeLayout) itemView.findViewById(R.id.off_shelve);
            collect_bottom=(RelativeLayout)itemView.findViewById(R.id.collect_bottom);

            itemView.setOnKeyListener(new View.OnKeyListener() {//在开启一个页面返回时采用的是按钮抬起事件

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // MENU on key down enters edit mode. The card stays enlarged, the cancel icon
                    // appears, and the key is consumed.
                    if(keyCode==KeyEvent.KEYCODE_MENU&& event.getAction()== KeyEvent.ACTION_DOWN){
                        isMenuClick=true;
                        ((ScaleRelativeLayout)itemView).isKeep=true;
                        cancelBImg.setVisibility(View.VISIBLE);
                        return true;
                    }else if(keyCode==KeyEvent.KEYCODE_HOME&&event.getAction()==KeyEvent.ACTION_DOWN&&isMenuClick){
                        HashMap<String,String>map=new HashMap<String, String>();
                        map.put("user_operation","返回");
                        KKBigDataHelper.send(mCon,"yigou_fav_edit",map);
                        ((ScaleRelativeLayout)itemView).isKeep=false;
                        itemView.requestFocus();
                        cancelBImg.setVisibility(View.INVISIBLE);
                        collect_bottom.setVisibility(View.VISIBLE);
                        isMenuClick=false;
                        return false;
                    }
                    else if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP&&isMenuClick){
                        HashMap<String,String>map=new HashMap<String, String>();
                        map.put("user_operation","返回");
                        KKBigDataHelper.send(mCon,"yigou_fav_edit",map);
                        ((ScaleRelativeLayout)itemView).isKeep=false;
                        itemView.requestFocus();
                        cancelBImg.setVisibility(View.INVISIBLE);
                        // On leaving edit mode, the bottom bar is shown again only for state 1
                        // items.
                        if(stateList.get(getPosition()).state == 1){
                            collect_bottom.setVisibility(View.VISIBLE);
                        }
                        isMenuClick=false;
                        return true;
                    }
                    else if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode>=19&&keyCode<=22&&isMenuClick){
                        return true;
                    }else return false;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loc is final so the posted runnables can use it. The bounds check rejects -1
                    // (no position) and indexes made stale by an earlier removal.
                    final int loc=getPosition();
                    if(loc>=0&&stateList.size()>loc){
                        // The listener is told about every click, before any deletion and with the
                        // mode as it was at click time.
                        mListener.onItemClick(loc,isMenuClick);

                        // isKeep is true only after MENU, so this branch is the delete path.
                        if(((ScaleRelativeLayout)itemView).isKeep){
                            cancelBImg.setVisibility(View.INVISIBLE);
                            if(stateList.get(loc).state == 1){
                                collect_bottom.setVisibility(View.VISIBLE);
                            }
                            isMenuClick=false;
                            HashMap<String,String>map=new HashMap<String, String>();
                            map.put("user_operation","取消收藏");
                            KKBigDataHelper.send(mCon,"yigou_fav_edit",map);
                            Trace.Info("before delete:"+stateList.get(loc).goods_id+"/"+stateList.get(loc).goods_name);
                            ((CollectActivity)mCon).mPresenter.deleteCollect(mCon,stateList.get(loc).goods_id);
                            stateList.remove(loc);

                            if(recyclerView!=null){
                                // The removal notice is posted rather than sent directly, so it
                                // runs after this click handler returns.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyItemRemoved(loc);
                                    }
                                });

                                // Refocuses 100 ms later. With three cards and index 2 deleted,
                                // two remain and 2 >= 2, so focus moves to index 1. Deleting the
                                // only card gives -1, so no card is focused.
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        int select=loc;
                                        if(loc>=getItemCount()){
                                            select--;
                                        }
                                        if(select>=0){
                                            RecyclerView.ViewHolder holder=recyclerView.findViewHolderForAdapterPosition(select);
                                            if(holder!=null){
                                                holder.itemView.requestFocus();
                                            }
                                        }
                                        // With no cards left, the count is hidden and focus goes
                                        // to the clear button. Otherwise the count shows as "(n)".
                                        if(stateList.size()<=0){
                                            ((CollectActivity)mCon).collectNumText.setVisibility(View.INVISIBLE);
                                            ((CollectActivity)mCon).but_clear.setFocusable(true);
                                            ((CollectActivity)mCon).but_clear.requestFocus();
                                        }else {
                                            ((CollectActivity)mCon).collectNumText.setVisibility(View.VISIBLE);
                                            ((CollectActivity)mCon).collectNumText.setText("("+stateList.size()+")");
                                        }
                                    }
                                },100);
                            }
                        }
                    }
                }
            });


            // Gaining focus enlarges and selects the card's texts. Losing focus shrinks it only
            // outside edit mode, so the card being edited stays enlarged.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        ((ScaleRelativeLayout)itemView).scaleOut();
                        text_bg.setSelected(true);
                        goods_name.setSelected(true);
                        goods_price.setSelected(true);


                    }else{
                        if(!isMenuClick){
                            ((ScaleRelativeLayout)itemView).scaleIn();
                            text_bg.setSelected(false);
                            goods_name.setSelected(false);
                            goods_price.setSelected(false);
                        }
                    }
                }
            });
        }
    }
}
