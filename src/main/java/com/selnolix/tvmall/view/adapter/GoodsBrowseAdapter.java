/*
 * Drives a TV shopping browse grid, a RecyclerView whose rows come from a list of BrowseItem
 * entries and are drawn as one of four view types: a rotating video header, category titles, goods
 * tiles and rows of up to three recommendations. Each row's real content is fetched from
 * DataHolderHelper by sort id and index, so BrowseItem only points at data. Remote-control key and
 * focus listeners keep D-pad moves inside the grid and report left-edge exits and focus changes to
 * two callbacks, while clicks start the video play activity and send analytics events. The header
 * reuses views owned by a RotateBinder, and a nested RotateAdapter fills its small horizontal list
 * with every category but the current one.
 */
package com.selnolix.tvmall.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.model.helper.DataHolderHelper;
import com.selnolix.tvmall.model.helper.PreferencesHelper;
import com.selnolix.tvmall.model.helper.UmengHelper;
import com.selnolix.tvmall.model.metadata.BrowseItem;
import com.selnolix.tvmall.model.metadata.Category;
import com.selnolix.tvmall.model.metadata.Item;
import com.selnolix.tvmall.model.metadata.RecommendInfo;
import com.selnolix.tvmall.view.ui.RotateBinder;
import com.selnolix.tvmall.view.ui.RotateRecyclerView;
import com.selnolix.tvmall.view.ui.RoundTextView;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Outer grid adapter. setRotateBinder, setOnLeftEdgeOutListener and setOnItemFocusChangeListener
 * must be called before rows are created and focused, since the header and all listeners use these
 * fields without null checks.
 */
public class GoodsBrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Row descriptors; each one carries a view type, a sort id and either an index into that
     * category's items or a recommend size or title.
     */
    private ArrayList<BrowseItem> mItems;

    /**
     * Owns the header's surface root and rotate RecyclerView, plus the current playback state read
     * when the header is clicked.
     */
    private RotateBinder mRotateBinder;

    //Rotate data
    private RotateAdapter mRotateAdapter;
    /**
     * Layout manager of the outer grid, used by key listeners to find each row's column through
     * its span lookup.
     */
    private GridLayoutManager mGridLayoutManager;

    //the view that last gained focus
    private View mFocusView;

    //this interface is used to control the left rv when the right rv focus transfer
    private OnLeftEdgeOutListener mOnLeftEdgeOutListener;
    /**
     * Called with the focused view and a sort id, or 0 for the header and the rotate items.
     */
    private OnItemFocusChangeListener mOnItemFocusChangeListener;

    //current category, left out of the rotate items
    private int mCurrentSortId = 7;

    /**
     * The list is stored by reference, so changes made to it by the caller show up here after a
     * notify call.
     */
    public GoodsBrowseAdapter(Context context,ArrayList<BrowseItem> items,GridLayoutManager gridLayoutManager){
        mContext = context;
        mItems = items;
        mGridLayoutManager = gridLayoutManager;
    }

    /**
     * Returns the ordinal of the row's BrowseViewType enum; onCreateViewHolder maps the ordinal
     * back by comparing it against each constant.
     */
    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if(viewType == Constant.BrowseViewType.TYPE_GOODITEM.ordinal()){
            View view = LayoutInflater.from(mContext).inflate(R.layout.goods_item, parent, false);
            holder = new GoodsItemHolder(view);
        }else if(viewType == Constant.BrowseViewType.TYPE_HEADER.ordinal() ){
            if(mRotateBinder != null){
                // The header view is not inflated: it is the binder's single shared view, so at
                // most one header row can be shown at a time.
                holder = new RotateViewHolder(mRotateBinder.getRotateView());
            }else{
                Trace.Fatal("mRotateBinder == null !");
            }
        }else if(viewType == Constant.BrowseViewType.TYPE_RECOMMEND.ordinal()){
            View view = LayoutInflater.from(mContext).inflate(R.layout.goods_recommend_item, parent, false);
            holder = new RecommendHolder(view);
        }else if(viewType == Constant.BrowseViewType.TYPE_TITLE.ordinal()){
            View view = LayoutInflater.from(mContext).inflate(R.layout.goods_title_item, parent, false);
            holder = new CategoryTitleHolder(view);
        }else{
            Trace.Fatal("unexist item view type,check your code !");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder == null){
            Trace.Info("holder == null");
        }else if(holder instanceof GoodsItemHolder){
            final GoodsItemHolder goodsItemHolder;
            Item item;

            goodsItemHolder = (GoodsItemHolder) holder;
            // The BrowseItem gives the sort id of a module and an index into its items list; both
            // must be in range or get() throws.
            item = DataHolderHelper.getInstance().getBrowseModuleBySortId(mItems.get(position).getSortid())
                    .getItems().get(mItems.get(position).getPosition());

            goodsItemHolder.goodsItemTitle.setText(item.getVideoName());
            goodsItemHolder.goodsItemPic.setImageURI(item.getPic());
            // Focus records this tile in mFocusView so requestFocusOnChild can return to it;
            // selecting the title likely lets the TextView marquee, and deselecting stops it.
            goodsItemHolder.itemRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        mFocusView = v;
                        mOnItemFocusChangeListener.onItemFocusChange(v,hasFocus,mItems.get(position).getSortid());
                        v.findViewById(R.id.goods_item_title).setSelected(true);
                    }else{
                        v.findViewById(R.id.goods_item_title).setSelected(false);
                    }
                }
            });
            goodsItemHolder.itemRoot.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;

                    // Span index 0 means the tile sits in the leftmost column of the outer grid.
                    // Only there does DPAD_LEFT go to the left-edge listener and get consumed; in
                    // other columns the key falls through to normal focus search.
                    if(event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            && mGridLayoutManager.getSpanSizeLookup().getSpanIndex(position,mGridLayoutManager.getSpanCount()) == 0
                            ){
                        mOnLeftEdgeOutListener.onLeftEdgeOut();
                        consumed = true;
                    }

                    return consumed;
                }
            });
            goodsItemHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转至播放界面.
                    Intent intent = new Intent("com.selnolix.tvall.action.videoplay");
                    intent.setPackage("com.selnolix.tvmall");
                    intent.putExtra("source", "tvmall");
                    intent.putExtra("play_type", "type_video");
                    // The player gets the sort id and item index, not the item itself, so it has
                    // to look the item up again from the same data holder.
                    intent.putExtra("sort_id", mItems.get(position).getSortid());
                    intent.putExtra("video_position", mItems.get(position).getPosition());
                    mContext.startActivity(intent);

                    //用户点击“商品”item.
                    Map<String, String> courseInsert = new HashMap<String, String>();
                    courseInsert.put("product_name", DataHolderHelper.getInstance().getBrowseModuleBySortId(mItems.get(position).getSortid())
                            .getItems().get(mItems.get(position).getPosition()).getVideoName());
                    UmengHelper.sendUmengData("Event_Browse_Product", courseInsert);
                }
            });

        }else if(holder instanceof RotateViewHolder){
            RotateViewHolder rotateViewHolder = (RotateViewHolder) holder;

            //the following two event need to mock parent Rv data transfer
            rotateViewHolder.surfaceViewRoot.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            //request focus to index 0 rotate item
                            RotateItemViewHolder firstRotateViewHolder = (RotateItemViewHolder) mRotateBinder.getRotateRecyclerView().findViewHolderForAdapterPosition(0);
                            firstRotateViewHolder.root.requestFocus();
                            consumed = true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            consumed = true;
                        } else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                            mOnLeftEdgeOutListener.onLeftEdgeOut();
                            consumed = true;
                        }
                    }
                    return consumed;
                }
            });
            rotateViewHolder.surfaceViewRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        mFocusView = v;
                        // The header reports sort id 0 rather than a category id.
                        mOnItemFocusChangeListener.onItemFocusChange(v,hasFocus,0);
                    }
                }
            });
            rotateViewHolder.surfaceViewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转至播放界面.
                    //保存播放时间
                    PreferencesHelper.save(DataHolderHelper.getInstance().getCategoryMap().get(mRotateBinder.getSortId()),mRotateBinder.getPlayIndex());
                    PreferencesHelper.save(DataHolderHelper.getInstance().getCategoryMap().get(mRotateBinder.getSortId()) + Constant.PLAYPOSITION,mRotateBinder.getMeidaPlayerCurrentPosition());

                    Intent intent = new Intent("com.selnolix.tvall.action.videoplay");
                    intent.setPackage("com.selnolix.tvmall");
                    intent.putExtra("source", "tvmall");
                    intent.putExtra("play_type", "type_rotate");
                    intent.putExtra("sort_id", mRotateBinder.getSortId());
                    // The player is told to seek to the header's current playback position and to
                    // start from its current rotate index.
                    intent.putExtra("seek_duration",mRotateBinder.getMeidaPlayerCurrentPosition());
                    intent.putExtra("rotate_index",mRotateBinder.getPlayIndex());
                    mContext.startActivity(intent);
                }
            });


        }else if(holder instanceof RecommendHolder){
            final RecommendHolder recommendHolder;
            // displayCount is the recommend size capped at 3; for example, a size of 5 gives 3 and
            // a size of 2 gives 2.
            int displayCount = 0;
            if(mItems.get(position).getRecommendSize() >= 3){
                displayCount = 3;
            }else{
                displayCount = mItems.get(position).getRecommendSize();
            }

            recommendHolder = (RecommendHolder) holder;

            //hide the second and third views
            recommendHolder.recommend2_root.setVisibility(View.INVISIBLE);
            recommendHolder.recommend3_root.setVisibility(View.INVISIBLE);
            final List<RecommendInfo> infos = DataHolderHelper.getInstance().getBrowseModuleBySortId(
                    mItems.get(position).getSortid()).getRecommendInfos();

            //init view data and first view is always visible,can not be null
            recommendHolder.recommend1_title.setText(infos.get(0).getTitle());
            recommendHolder.recommend1_pic.setImageURI(infos.get(0).getPic());
            recommendHolder.recommend1_root.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    // Same left-edge rule as the goods tiles: only a row starting in span 0 hands
                    // DPAD_LEFT to the left-edge listener.
                    if(event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            && mGridLayoutManager.getSpanSizeLookup().getSpanIndex(position,mGridLayoutManager.getSpanCount()) == 0
                            ){
                        mOnLeftEdgeOutListener.onLeftEdgeOut();
                        consumed = true;
                    }
                    return consumed;
                }
            });

            recommendHolder.recommend1_root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        // Only the first recommendation slot records mFocusView; slots 2 and 3
                        // report focus but do not update it.
                        mFocusView = v;
                        mOnItemFocusChangeListener.onItemFocusChange(v, hasFocus, mItems.get(position).getSortid());
                        v.findViewById(R.id.goods_recommend_1_title).setSelected(true);
                    }else{
                        v.findViewById(R.id.goods_recommend_1_title).setSelected(false);
                    }
                }
            });
            recommendHolder.recommend1_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转至播放界面.
                    Intent intent = new Intent("com.selnolix.tvall.action.videoplay");
                    intent.setPackage("com.selnolix.tvmall");
                    intent.putExtra("source", "tvmall");
                    // Recommend playback passes the video URL, title and partner id directly
                    // instead of an index into the category data.
                    intent.putExtra("play_type", "type_recommend");
                    intent.putExtra("video_url", infos.get(0).getVideoUrl());
                    intent.putExtra("recommend_name", infos.get(0).getTitle());
                    intent.putExtra("partner_id",infos.get(0).getPartnerId());
                    intent.putExtra("sort_id",mItems.get(position).getSortid());
                    mContext.startActivity(intent);

                    //用户点击“推荐视频”item.
                    Map<String, String> courseInsert = new HashMap<String, String>();
                    courseInsert.put("product_name", infos.get(0).getTitle());
                    UmengHelper.sendUmengData("Event_Browse_Product", courseInsert);

                    //用户查看“广告推荐内容”. 对应Infos.get(0)
                    Map<String, String> courseInsertPoster = new HashMap<String, String>();
                    // Poster numbers join the sort id and the slot, so sort id 7 and slot one give
                    // "7-01".
                    courseInsertPoster.put("poster_number", mItems.get(position).getSortid() + "-01");
                    courseInsertPoster.put("product_name", infos.get(0).getTitle());
                    UmengHelper.sendUmengData("Event_Browse_Poster", courseInsertPoster);
                }
            });

            //bind data and show view depend of their sizes visible
            if(displayCount >= 2 && infos.size() >= 2){
                recommendHolder.recommend2_title.setText(infos.get(1).getTitle());
                recommendHolder.recommend2_pic.setImageURI(infos.get(1).getPic());
                recommendHolder.recommend2_root.setVisibility(View.VISIBLE);
                recommendHolder.recommend2_root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            mOnItemFocusChangeListener.onItemFocusChange(v,hasFocus,mItems.get(position).getSortid());
                            v.findViewById(R.id.goods_recommend_2_title).setSelected(true);
                        }else{
                            v.findViewById(R.id.goods_recommend_2_title).setSelected(false);
                        }
                    }
                });
                recommendHolder.recommend2_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转至播放界面.
                        Intent intent = new Intent("com.selnolix.tvall.action.videoplay");
                        intent.setPackage("com.selnolix.tvmall");
                        intent.putExtra("source", "tvmall");
                        intent.putExtra("play_type", "type_recommend");
                        intent.putExtra("video_url", infos.get(1).getVideoUrl());
                        intent.putExtra("recommend_name", infos.get(1).getTitle());
                        intent.putExtra("partner_id",infos.get(1).getPartnerId());
                        intent.putExtra("sort_id",mItems.get(position).getSortid());
                        mContext.startActivity(intent);

                        //用户点击“推荐视频”item.
                        Map<String, String> courseInsert = new HashMap<String, String>();
                        courseInsert.put("product_name", infos.get(1).getTitle());
                        UmengHelper.sendUmengData("Event_Browse_Product", courseInsert);

                        //用户查看“广告推荐内容”. 对应Infos.get(1)
                        Map<String, String> courseInsertPoster = new HashMap<String, String>();
                        courseInsertPoster.put("poster_number", mItems.get(position).getSortid() + "-02");
                        courseInsertPoster.put("product_name", infos.get(1).getTitle());
                        UmengHelper.sendUmengData("Event_Browse_Poster", courseInsertPoster);
                    }
                });

            }

            // The third slot is the right end of the row, so DPAD_RIGHT is consumed there to keep
            // focus from leaving it.
            if(displayCount >= 3 && infos.size() >= 3){
                recommendHolder.recommend3_title.setText(infos.get(2).getTitle());
                recommendHolder.recommend3_pic.setImageURI(infos.get(2).getPic());
                recommendHolder.recommend3_root.setVisibility(View.VISIBLE);
                recommendHolder.recommend3_root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            mOnItemFocusChangeListener.onItemFocusChange(v,hasFocus,mItems.get(position).getSortid());
                            v.findViewById(R.id.goods_recommend_3_title).setSelected(true);
                        }else{
                            v.findViewById(R.id.goods_recommend_3_title).setSelected(false);
                        }
                    }
                });
                recommendHolder.recommend3_root.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean consumed = false;
                        if(event.getAction() == KeyEvent.ACTION_DOWN
                                && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                            //do nothing
                            consumed = true;
                        }
                        return consumed;
                    }
                });
                recommendHolder.recommend3_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转至播放界面.
                        Intent intent = new Intent("com.selnolix.tvall.action.videoplay");
                        intent.setPackage("com.selnolix.tvmall");
                        intent.putExtra("source", "tvmall");
                        intent.putExtra("play_type", "type_recommend");
                        intent.putExtra("video_url", infos.get(2).getVideoUrl());
                        intent.putExtra("recommend_name", infos.get(2).getTitle());
                        intent.putExtra("partner_id",infos.get(2).getPartnerId());
                        intent.putExtra("sort_id",mItems.get(position).getSortid());
                        mContext.startActivity(intent);

                        //用户点击“推荐视频”item.
                        Map<String, String> courseInsert = new HashMap<String, String>();
                        courseInsert.put("product_name", infos.get(2).getTitle());
                        UmengHelper.sendUmengData("Event_Browse_Product", courseInsert);

                        //用户查看“广告推荐内容”. 对应Infos.get(2)
                        Map<String, String> courseInsertPoster = new HashMap<String, String>();
                        courseInsertPoster.put("poster_number", mItems.get(position).getSortid() + "-03");
                        courseInsertPoster.put("product_name", infos.get(2).getTitle());
                        UmengHelper.sendUmengData("Event_Browse_Poster", courseInsertPoster);
                    }
                });
            }

        }else if(holder instanceof CategoryTitleHolder){
            CategoryTitleHolder categoryTitleHolder = (CategoryTitleHolder) holder;
            // Title rows only take text from the BrowseItem and get no listeners, so focus does
            // not stop on them through this adapter.
            categoryTitleHolder.title.setText(mItems.get(position).getCategoryTitle());
        }else{
            Trace.Fatal("unexist holder type,check your code !");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no rows instead of throwing.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Must be set before the header row is created and before refreshRotateItems runs, since both
     * read the binder directly.
     */
    public void setRotateBinder(RotateBinder rotateBinder) {
        mRotateBinder = rotateBinder;
    }

    /**
     * Returns the binder passed to setRotateBinder, or null if none was set.
     */
    public RotateBinder getRotateHeaderView(){
        return mRotateBinder;
    }

    public void setOnLeftEdgeOutListener(OnLeftEdgeOutListener onLeftEdgeOutListener){
        mOnLeftEdgeOutListener = onLeftEdgeOutListener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener OnItemFocusChangeListener){
        mOnItemFocusChangeListener = OnItemFocusChangeListener;
    }

    /**
     * Holds one goods tile; itemRoot is the focusable, clickable root that gets all the tile's
     * listeners.
     */
    public class GoodsItemHolder extends RecyclerView.ViewHolder{
        public ScaleRelativeLayout itemRoot;
        SimpleDraweeView goodsItemPic;
        TextView goodsItemTitle;

        public GoodsItemHolder(View itemView) {
            super(itemView);
            itemRoot = (ScaleRelativeLayout) itemView.findViewById(R.id.goods_item_root);
            goodsItemPic = (SimpleDraweeView) itemView.findViewById(R.id.goods_item_pic);
            goodsItemTitle = (TextView) itemView.findViewById(R.id.goods_item_title);
        }
    }

    /**
     * Holds three fixed recommendation slots, each with a root, a picture and a title; which of
     * them are shown is decided on each bind.
     */
    public class RecommendHolder extends RecyclerView.ViewHolder{
        public ScaleRelativeLayout recommend1_root;
        ScaleRelativeLayout recommend2_root;
        ScaleRelativeLayout recommend3_root;

        SimpleDraweeView recommend1_pic;
        SimpleDraweeView recommend2_pic;
        SimpleDraweeView recommend3_pic;

        TextView recommend1_title;
        TextView recommend2_title;
        TextView recommend3_title;

        public RecommendHolder(View itemView) {
            super(itemView);
            recommend1_root = (ScaleRelativeLayout) itemView.findViewById(R.id.goods_recommend_1);
            recommend2_root = (ScaleRelativeLayout) itemView.findViewById(R.id.goods_recommend_2);
            recommend3_root = (ScaleRelativeLayout) itemView.findViewById(R.id.goods_recommend_3);

            recommend1_pic = (SimpleDraweeView) itemView.findViewById(R.id.goods_recommend_1_pic);
            recommend2_pic = (SimpleDraweeView) itemView.findViewById(R.id.goods_recommend_2_pic);
            recommend3_pic = (SimpleDraweeView) itemView.findViewById(R.id.goods_recommend_3_pic);

            recommend1_title = (TextView) itemView.findViewById(R.id.goods_recommend_1_title);
            recommend2_title = (TextView) itemView.findViewById(R.id.goods_recommend_2_title);
            recommend3_title = (TextView) itemView.findViewById(R.id.goods_recommend_3_title);
        }
    }

    class CategoryTitleHolder extends RecyclerView.ViewHolder{
        TextView title;

        public CategoryTitleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.goods_title);
        }
    }

    /**
     * Wraps the binder's shared views. Its constructor reads mRotateBinder, so creating it with no
     * binder set throws.
     */
    public class RotateViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout surfaceViewRoot;
        RotateRecyclerView recyclerView;

        public RotateViewHolder(View itemView) {
            super(itemView);
            surfaceViewRoot = mRotateBinder.getSurRoot();
            recyclerView = mRotateBinder.getRotateRecyclerView();
        }
    }

    /**
     * Lets the host move focus to the left list when a D-pad LEFT leaves this grid's first column.
     */
    public interface OnLeftEdgeOutListener{
        void onLeftEdgeOut();
    }

    public interface OnItemFocusChangeListener{
        /**
         * The last argument receives a sort id from goods and recommend rows and 0 from the header
         * and rotate items, despite its name.
         */
        void onItemFocusChange(View v,boolean hasFocus,int position);
    }

    /**
     * Moves focus back to the last item view that gained focus; it does nothing if no item has
     * been focused yet.
     */
    public void requestFocusOnChild(){
        if(mFocusView != null){
            mFocusView.requestFocus();
        }
    }

    /**
     * Builds the rotate list from a copy of all categories minus the one whose sort id is
     * mCurrentSortId. If none matches, deleteIndex stays 0 and the first category is removed
     * instead. Only the copy is changed, not the holder's list.
     */
    public void refreshRotateItems(){
        ArrayList<Category> items = new ArrayList<Category>();
        items.addAll(DataHolderHelper.getInstance().getCategories());

        //delete current category from rotate items
        int deleteIndex = 0;
        for(int i = 0;i < items.size();i++){
            if(items.get(i).getSortId() == mCurrentSortId){
                deleteIndex = i;
                break;
            }
        }
        items.remove(deleteIndex);

        // The first call creates the adapter and a three-row horizontal grid, which fills columns
        // top to bottom; later calls swap in the new list and refresh it.
        if(mRotateAdapter == null){
            mRotateAdapter = new RotateAdapter(items);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
            gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
            mRotateBinder.getRotateRecyclerView().setLayoutManager(gridLayoutManager);
            mRotateBinder.getRotateRecyclerView().setAdapter(mRotateAdapter);
        }else{
            mRotateAdapter.setData(items);
            mRotateAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Setting the sort id first makes the refresh drop the new current category. Focus then goes
     * to the header's surface root after a 100 ms delay on a Handler bound to the calling thread's
     * looper, so this must run on a looper thread such as the main thread.
     */
    public void refreshRotateItemsAndFocus(int sortid){
        mCurrentSortId = sortid;
        refreshRotateItems();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRotateBinder.getSurRoot().requestFocus();
            }
        }, 100);
    }


    /**
     * Nested adapter for the header's small category tiles. Tile clicks change mCurrentSortId in
     * the outer adapter and open that category's rotate playback.
     */
    class RotateAdapter extends RecyclerView.Adapter<RotateItemViewHolder>{
        /**
         * Background colors are picked by position; there are six, so a position of six or more
         * would go past the end of the array.
         */
        private final int[] COLORS = {R.color.rotate1,R.color.rotate2,R.color.rotate3,R.color.rotate4,R.color.rotate5,R.color.rotate6};
        private ArrayList<Category> items;

        public RotateAdapter(ArrayList<Category> items) {
            this.items = items;
        }

        @Override
        public RotateItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.rotate_item, parent, false);

            return new RotateItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RotateItemViewHolder holder, final int position) {
            // Draws the title with a rounded background of the position's color and a size of 10.
            holder.title.setRoundedColorAndSize(mContext.getResources().getColor(COLORS[position]), 10);
            holder.title.setText(items.get(position).getSortName());
            holder.root.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    // In the three-row horizontal grid, positions 0 to 2 fill the first column and
                    // 3 to 5 the second. RIGHT is consumed from position 3 on, so focus cannot
                    // move past the second column, and UP is consumed at 0 and 3, the top row, so
                    // focus cannot move up out of the list.
                    if(event.getAction() == KeyEvent.ACTION_DOWN){
                        if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                            consumed = position >= 3;
                        } else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                            consumed = (position == 0 || position == 3);
                        }
                    }
                    return consumed;
                }
            });
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //保存播放时间
                    PreferencesHelper.save(DataHolderHelper.getInstance().getCategoryMap().get(mRotateBinder.getSortId()),mRotateBinder.getPlayIndex());
                    PreferencesHelper.save(DataHolderHelper.getInstance().getCategoryMap().get(mRotateBinder.getSortId()) + Constant.PLAYPOSITION,mRotateBinder.getMeidaPlayerCurrentPosition());


                    // Updating mCurrentSortId and the data holder's sort id makes the next
                    // refreshRotateItems leave out the chosen category.
                    mCurrentSortId = items.get(position).getSortId();
                    DataHolderHelper.getInstance().setSortId(mCurrentSortId);
                    Intent intent = new Intent("com.selnolix.tvall.action.videoplay");
                    intent.setPackage("com.selnolix.tvmall");
                    intent.putExtra("source", "tvmall");
                    intent.putExtra("play_type", "type_rotate");
                    intent.putExtra("sort_id", items.get(position).getSortId());
                    // A new category always starts from the beginning, so the seek duration is 0
                    // and no rotate index is passed.
                    intent.putExtra("seek_duration",0L);
                    mContext.startActivity(intent);

                    //统计各个小广告点击率.
                    Map<String, String> courseInsert = new HashMap<String, String>();
                    courseInsert.put("sort_name", items.get(position).getSortName());
                    UmengHelper.sendUmengData("Event_Rotate_Small_Change", courseInsert);
                }
            });
            holder.root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        mFocusView = v;
                        mOnItemFocusChangeListener.onItemFocusChange(v,hasFocus,0);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the data holder's category total minus one, the one category
            // the rotate list leaves out, not from the items field; the two agree when exactly one
            // category was removed.
            return DataHolderHelper.getInstance().getCategories().size() - 1;
        }

        /**
         * Only swaps the reference; the caller must then call notifyDataSetChanged, as
         * refreshRotateItems does.
         */
        public void setData(ArrayList<Category> items){
            this.items = items;
        }
    }

    class RotateItemViewHolder extends RecyclerView.ViewHolder{
        ScaleRelativeLayout root;
        RoundTextView title;

        public RotateItemViewHolder(View itemView) {
            super(itemView);
            root = (ScaleRelativeLayout) itemView.findViewById(R.id.rotate_recycler_item_root);
            // Sets the spring maximum of the rotate item's root to 1.05.
            root.setSPRING_MAX_VALUE(1.05F);
            title = (RoundTextView) itemView.findViewById(R.id.rotate_item_title);
        }
    }

    /**
     * Sets which category the next refreshRotateItems leaves out; it does not refresh the rotate
     * list itself.
     */
    public void setCurrentSortId(int currentSortId) {
        this.mCurrentSortId = currentSortId;
    }
}
