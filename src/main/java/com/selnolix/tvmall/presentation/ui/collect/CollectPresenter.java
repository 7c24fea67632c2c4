/*
 * Loads the user's saved goods from the local database, asks the server once for their current
 * state, and merges server results back into memory and the database. getCollectGoods fills
 * collectList and either sends the id list through KKServerService or hands the list or null to
 * the view. checkAndUpdate later takes server states and lets check update or drop each matching
 * entry. collectList is shared by every method, so deleteCollect, clearOffSelves and
 * checkAndUpdate need getCollectGoods or iWannaTest to have filled it first. The public mutators
 * are synchronized on the presenter.
 */
package com.selnolix.tvmall.presentation.ui.collect;

import android.content.Context;

import com.selnolix.tvmall.Utils;
import com.selnolix.tvmall.data.event.GoodsStateEvent;
import com.selnolix.tvmall.domain.database.CollectSQLUtils;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsState;
import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsStateData;
import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsStateResult;
import com.selnolix.tvmall.presentation.ui.mvp.BasePresenterImpl;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class CollectPresenter extends BasePresenterImpl<CollectContract.View> implements CollectContract.Presenter {
    /**
     * Null until getCollectGoods or iWannaTest runs. check edits entries in place and
     * deleteCollect removes them. getList hands out this same reference.
     */
    private ArrayList<GoodsState> collectList;
    /**
     * Static, so the re-entry guard is shared by every presenter instance. Each branch below
     * clears it before returning.
     */
    private static boolean isSqlQuery =false;
    /**
     * Set once the server request has been sent or the database was empty, and never cleared in
     * this class. After that, getLatestCollectData shows the cached list instead of querying
     * again.
     */
    private boolean isWebUpdated=false;
    @Override
    public boolean isWebUpdated(){return isWebUpdated;}


    @Override
    public synchronized void getCollectGoods(Context context) {
        Trace.Info("TVmall##getCollectGoods##begin");
        if(!isSqlQuery){
            isSqlQuery=true;
            Trace.Info("getCollectGoods##begin");
            collectList =CollectSQLUtils.getCollect(context);
            if(collectList!=null&&collectList.size()>0)
            {
                ArrayList<String>idList=new ArrayList<>();
                for (GoodsState oldState : collectList) {
                    // Ids go to the server as strings: goods_id 42 becomes "42".
                    idList.add(""+oldState.goods_id);
                }

                getLatestCollectData(context,idList);
                isSqlQuery=false;
            }else {
                // An empty or null database result counts as already updated, so the view gets
                // null rather than waiting for a server reply.
                isWebUpdated=true;
                mView.updateList(null);
                isSqlQuery=false;
            }
        }
    }

    /**
     * Only the first call sends a request, and its reply is not returned here. Every later call
     * pushes collectList to the view. It returns true in every case.
     */
    private boolean getLatestCollectData(Context context,ArrayList<String>idList) {
        Trace.Info("TVMall##getLatestCollectData##begin");
        if (!isWebUpdated) {
            isWebUpdated = true;
            KKServerService.getInstance().getGoodsState(idList);
        } else {
            mView.updateList(collectList);
        }
        return true;
    }


    @Override
    public synchronized ArrayList<GoodsState> checkAndUpdate(Context context,ArrayList<GoodsState> colectData) {
        Trace.Info("TVMall##checkAndUpdate##begin");
        for (GoodsState newState : colectData) {
            // The null check sits inside the loop, so an empty colectData returns the list even
            // with a null context. colectData itself must not be null.
            if(context==null) return collectList;
            check(context,newState);
        }
        return collectList;
    }

    /**
     * Inserts the item if its id is new, otherwise updates it. Only the update path passes state
     * and date, and a null date is replaced by Utils.getDate(). It always returns true.
     */
    public synchronized boolean uploadCollect(Context context,int id,String name,String poster,double price,int state,String date){
        if(!CollectSQLUtils.isCollect(context,id)){
            CollectSQLUtils.addCollect(context,id,name,poster,price);
        }else{
            CollectSQLUtils.updateCollectDetail(context,id,name,poster,price,state,date==null?Utils.getDate():date);
        }
        return true;
    }

    private void uploadCollect(Context context,GoodsState item){
        // The state is fixed to 1 for items written through this overload.
        uploadCollect(context,item.goods_id,item.goods_name,item.goods_poster,item.price,1,item.date);
    }

    /*
    * 删除收藏的商品
    * return boolen类型
    * */

    @Override
    public synchronized boolean deleteCollect(Context context,int id)
    {
        // collectList must be non-null here.
        Trace.Info("TVmall##deleteCollect##begin:"+collectList.size());
        for(Iterator<GoodsState> it=collectList.iterator();it.hasNext();){
            GoodsState item=it.next();
            Trace.Info("TVmall##deleteCollect##has!goods:"+item.goods_id +":"+item.goods_name+"/deleteid:"+id );
            // Only the first entry with this id is removed. The database cancel below runs even
            // when no entry matched.
            if(item.goods_id==id){
                Trace.Info("TVmall##deleteCollect##delete!id:"+id);
                it.remove();
                break;
            }
        }
        Trace.Info("TVmall##deleteCollect##after:"+collectList.size());
        CollectSQLUtils.cancelCollect(context,id);
        return true;
    }

    /*
    * 清除下架商品
    *
    * return boolen类型
    * */
    @Override
    public synchronized boolean clearOffSelves(Context context){
        Trace.Info("TVmall##clearOffSelves##begin");

        Iterator<GoodsState> it=collectList.iterator();
        ArrayList<Integer>idList=new ArrayList<>();

        while (it.hasNext()){
            GoodsState item=it.next();
            if(item.state == 0){
                int id=item.goods_id;
                idList.add(id);
            }
        }

        // Off-shelf rows are removed from the database only, so collectList keeps its state 0
        // entries.
        CollectSQLUtils.cancelOffSelveCollect(context);
        return true;
    }

    @Override
    public boolean iWannaTest(Context c) {
        // Runs only when the list is null or empty. It seeds five sample goods with state 0 and
        // null dates, stores each one, then posts a successful GoodsStateEvent carrying the list
        // on the default EventBus.
        if(collectList==null||collectList.size()<=0){
            collectList=new ArrayList<>();
            collectList.add(new GoodsState(1,"1","",100.0,0,null));
            collectList.add(new GoodsState(2,"2","",100.0,0,null));
            collectList.add(new GoodsState(3,"3","",100.0,0,null));
            collectList.add(new GoodsState(4,"4","",100.0,0,null));
            collectList.add(new GoodsState(5,"5","",100.0,0,null));
            for(GoodsState item:collectList){
                uploadCollect(c,item);
            }
            GoodsStateEvent event=new GoodsStateEvent();
            event.data=new GoodsStateResult();
            event.data.data=new GoodsStateData();
            event.data.data.list=collectList;
            event.isSuccess=true;
            EventBus.getDefault().post(event);
        }
        return true;
    }

    @Override
    public ArrayList<GoodsState> getList() {
        return collectList;
    }

    /*
    * 对收藏的商品与新的数据进行比对并更新
    * */

    private boolean check(Context context,GoodsState newState) {
        // This is a linear search by goods_id that handles the first match only. State 2 deletes
        // the entry from both the database and the list and returns true. In every other case,
        // including no match, it returns false.
        for(Iterator<GoodsState> it=collectList.iterator();it.hasNext();){
            GoodsState oldState=it.next();
            if(oldState.goods_id==newState.goods_id){
                if(newState.state==2){
                    CollectSQLUtils.cancelCollect(context.getApplicationContext(),newState.goods_id);
                    it.remove();
                    return true;
                }
                oldState.state=newState.state;
                boolean isNeedUpdate=true;
                // A null or empty name or poster from the server never overwrites the stored one.
                if(!contentInVaild(newState.goods_name)&&!newState.goods_name.equals(oldState.goods_name)){
                    oldState.goods_name=newState.goods_name;
                    isNeedUpdate=true;
                }
                if(!contentInVaild(newState.goods_poster)&&!newState.goods_poster.equals(oldState.goods_poster)){
                    oldState.goods_poster=newState.goods_poster;
                    isNeedUpdate=true;
                }

                // Prices are ignored when negative or when the state is 0 or 2. Otherwise a change
                // must exceed 0.01: a stored 100.0 against a new 100.005 is kept.
                if(!priceInVaild(newState)&&Math.abs(newState.price-oldState.price)>0.01f){
                    oldState.price=newState.price;
                    isNeedUpdate=true;
                }

                if(isNeedUpdate){
                    // The stored date is written back unchanged, so merging never refreshes it.
                    CollectSQLUtils.updateCollectDetail(context,oldState.goods_id,oldState.goods_name,oldState.goods_poster,
                            oldState.price,oldState.state,oldState.date);
                }

                break;
            }
        }
        return false;
    }

    private boolean priceInVaild(GoodsState newState) {
        // A price counts as invalid when it is negative or the item's state is 0 or 2.
        return newState.price<0.0||newState.state==0||newState.state==2;
    }

    private boolean  contentInVaild(String content) {
        return content==null||content.equals("");
    }
}
