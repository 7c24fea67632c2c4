/*
 * Builds a remote-controlled search screen: a twelve-key on-screen pad writes into an edit field,
 * keys that carry several characters open a five-way chooser, and finished input asks the
 * presenter for page 1 of results. The hot keywords and goods arrive as PopSearchEvent and search
 * pages as SearchEvent, both through EventBus on the main thread, and they fill three
 * RecyclerViews. Shared flags tie the parts together: mIsSearch picks the hot panel or the result
 * panel, isLoading and hasSearchMoreButNoData gate paging from onItemFocus, and isFocusCanChange
 * blocks D-pad moves while the result panel slides. The keypad panel expands whenever a key gains
 * focus and collapses when a result item gains focus.
 */
package com.selnolix.tvmall.presentation.ui.search;

import android.animation.Animator;
import android.app.Instrumentation;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.Utils;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.data.event.PopSearchEvent;
import com.selnolix.tvmall.data.event.SearchEvent;
import com.selnolix.tvmall.data.helper.LaunchHelper;
import com.selnolix.tvmall.presentation.component.CommonUi;
import com.selnolix.tvmall.presentation.ui.mvp.MVPBaseActivity;
import com.selnolix.tvmall.presentation.ui.search.adapter.OnItemClickListener;
import com.selnolix.tvmall.presentation.ui.search.adapter.OnItemKeyListener;
import com.selnolix.tvmall.presentation.ui.search.adapter.RecentAdapter;
import com.selnolix.tvmall.presentation.ui.search.adapter.SearchCommonAdapter;
import com.selnolix.tvmall.presentation.ui.search.view.AppRecyclerView;
import com.selnolix.tvmall.presentation.ui.search.view.ExpandableLayout;
import com.selnolix.tvmall.presentation.ui.search.view.SearchText;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The activity is its own view for the presenter and the listener for all three adapters, so
 * clicks, key presses and focus changes from the lists all come back into the methods below.
 */
public class SearchActivity extends MVPBaseActivity<SearchContract.View, SearchPresenter> implements SearchContract.View, OnItemClickListener, OnItemKeyListener, SearchCommonAdapter.OnItemFocusListener {
    SearchCommonAdapter resultAdapter;

    /**
     * Hint text shown as a toast while the keypad is collapsed; its first character is white and
     * the next two are orange.
     */
    SpannableStringBuilder builder;
    /**
     * Key that opened the chooser popup, so focus can return to it when the popup closes.
     */
    private View mPreFocusKey;

    RelativeLayout pop_layout;
    RelativeLayout result_layout;
    LinearLayoutManager recomManager;
    GridLayoutManager resultManager;
    StaggeredGridLayoutManager recentManager;
    AppRecyclerView searchRecommandRecycler;
    View recomLoading;
    View resultLoading;

    private TextView mTop, mLeft, mRight, mBottom, mNum;
    private View.OnClickListener suspendListener;

    ExpandableLayout keyboard_layout;
    private RelativeLayout mSuspendLayout;

    RecentAdapter recentAdapter;
    private String curKeyString, preKeyString;
    private String hotName;

    SearchCommonAdapter recomAdapter;
    private EditText mEditText;

    ArrayList<SearchText> mKeyBroadList;
    AppRecyclerView recentSearchRecycler;

    /**
     * Highlight views for keys 1 to 10 of mKeyBroadList, in the same order but shifted by one:
     * entry k belongs to key k + 1.
     */
    public int[] Key_Top_IDList = new int[]{R.id.two_top, R.id.three_top, R.id.four_top, R.id.five_top,
            R.id.six_top, R.id.seven_top, R.id.eight_top, R.id.nine_top, R.id.backspace_top, R.id.clear_top};
    AppRecyclerView resultRecycler;
    Handler handler = new SearchHandler();
    View failView;
    View emptyView;


    private int searchCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        // The search entry event is sent only when the launching intent carries a "name" extra,
        // with that value as its source.
        String from = getIntent().getStringExtra("name");
        if (from!=null){
            HashMap<String, String> mHashMap = new HashMap<String, String>();
            mHashMap.put("source", from);

            KKBigDataHelper.send(getApplicationContext(),
                    "yigou_search_enter",mHashMap);
        }


        // Registered before getHotSearch so that the PopSearchEvent answer to the hot request has
        // a subscriber.
        EventBus.getDefault().register(this);
        // initKeyBroad must run before initKeySuspend, because it creates suspendListener; in the
        // other order the five chooser views would get a null click listener.
        initKeyBroad();
        initKeySuspend();
        initRecomLayout();
        initResultLayout();
        getHotSearch();
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first pass, so key index 4 ("five") is
                // focused once, after the first layout, and later layouts leave focus alone.
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mKeyBroadList.get(4).requestFocus();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initResultLayout() {
        result_layout = (RelativeLayout) findViewById(R.id.result);
        // Starts hidden; changeLayout(true) shows it once a search page has arrived.
        result_layout.setVisibility(View.INVISIBLE);
        resultRecycler = (AppRecyclerView) findViewById(R.id.search_result_list);
        // Six columns in vertical orientation; onItemKey uses the column count to spot items in
        // the first column.
        resultManager = new GridLayoutManager(this, 6, 1, false);
        resultRecycler.setLayoutManager(resultManager);
        resultAdapter = new SearchCommonAdapter(this, this, this, this);
        resultAdapter.isSearch = true;
        resultRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only a 20dp bottom gap separates the rows.
                outRect.set(0, 0, 0, Utils.dip2px(getApplicationContext(), 20));
            }
        });
        resultRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is the idle state: image loading resumes when scrolling stops and pauses
                // while the list is dragged or flinging.
                if (newState == 0){
                    Glide.with(getApplicationContext()).resumeRequests();
                }else{
                    Glide.with(getApplicationContext()).pauseRequests();
                }
            }
        });
        resultRecycler.setAdapter(resultAdapter);
        builder = new SpannableStringBuilder(getResources().getString(R.string.search_back_tip));
        ForegroundColorSpan white = new ForegroundColorSpan(0xffffffff);
        ForegroundColorSpan orange = new ForegroundColorSpan(0xffff9614);
        // Span ranges are character offsets into the hint: character 0 white, characters 1 and 2
        // orange.
        builder.setSpan(white, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(orange,1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        failView = findViewById(R.id.data_failed);
        emptyView = findViewById(R.id.data_empty);
        recomLoading = findViewById(R.id.recom_loading);
        resultLoading = findViewById(R.id.search_loading);
    }

    private void initRecomLayout() {
        pop_layout = (RelativeLayout) findViewById(R.id.people_search);
        recentSearchRecycler = (AppRecyclerView) findViewById(R.id.recent_search_list);
        recentSearchRecycler.setHasFixedSize(true);
        recentSearchRecycler.mFlyableTop = false;
        recentSearchRecycler.mFlyableBottom = false;
        searchRecommandRecycler = (AppRecyclerView) findViewById(R.id.search_recommand_list);
        searchRecommandRecycler.setHasFixedSize(true);
        searchRecommandRecycler.mFlyableTop = false;
        searchRecommandRecycler.mFlyableBottom = false;
        recentAdapter = new RecentAdapter(this, null, this, this);
        // Two spans in horizontal orientation, so the recent keywords fill two rows that grow
        // sideways; onItemKey reads this span count.
        recentManager = new StaggeredGridLayoutManager(2, 0);
        recentSearchRecycler.setLayoutManager(recentManager);
        recentSearchRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A 16dp right gap between keywords.
                outRect.set(0, 0, Utils.dip2px(getApplicationContext(), 16), 0);
            }
        });
        recentSearchRecycler.setAdapter(recentAdapter);
        recomAdapter = new SearchCommonAdapter(this, this, this, this);
        recomManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        searchRecommandRecycler.setLayoutManager(recomManager);
        searchRecommandRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the right offset is set, so each hot goods item is followed by a 16dp gap.
                outRect.right = Utils.dip2px(getApplicationContext(), 16);
            }
        });
        searchRecommandRecycler.setAdapter(recomAdapter);


    }

    private void initKeySuspend() {
        keyboard_layout = ((ExpandableLayout) findViewById(R.id.keyboard_layout));
        // Moves the loading indicator as the keypad panel opens and closes, and shows the back
        // hint only while it is fully collapsed.
        keyboard_layout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction) {
                // Fully collapsed: the margin is 480dp and the hint toast stays for 5000 ms.
                if (expansionFraction <= 0) {
                    CommonUi.getInstance().showToast(getApplicationContext(), builder, 5000);
                    ((RelativeLayout.LayoutParams) resultLoading.getLayoutParams()).leftMargin = Utils.dip2px(getApplicationContext(), 480);
                }else if (expansionFraction>0){
                    CommonUi.getInstance().dismissToast();
                    ((RelativeLayout.LayoutParams) resultLoading.getLayoutParams()).leftMargin = Utils.dip2px(getApplicationContext(), 480-170*expansionFraction);
                }
            }
        });
        mSuspendLayout = ((RelativeLayout) findViewById(R.id.key_suspend));
        mSuspendLayout.setVisibility(View.INVISIBLE);
        mTop = ((TextView) mSuspendLayout.findViewById(R.id.top));
        mNum = ((TextView) mSuspendLayout.findViewById(R.id.center));
        mLeft = ((TextView) mSuspendLayout.findViewById(R.id.left));
        mRight = ((TextView) mSuspendLayout.findViewById(R.id.right));

        mBottom = ((TextView) mSuspendLayout.findViewById(R.id.bottom));
        // The chooser is a cross: the centre holds the key's own character and each arrow leads to
        // one neighbour.
        mTop.setNextFocusDownId(R.id.center);
        mNum.setNextFocusDownId(R.id.bottom);
        mNum.setNextFocusLeftId(R.id.left);
        mNum.setNextFocusRightId(R.id.right);
        mNum.setNextFocusUpId(R.id.top);
        mLeft.setNextFocusRightId(R.id.center);
        mBottom.setNextFocusUpId(R.id.center);
        mRight.setNextFocusLeftId(R.id.center);
        mNum.setOnClickListener(suspendListener);
        mLeft.setOnClickListener(suspendListener);
        mBottom.setOnClickListener(suspendListener);
        mRight.setOnClickListener(suspendListener);
        mTop.setOnClickListener(suspendListener);
        // An arrow press on the centre picks the neighbour in that direction by clicking it, so
        // one press enters a character instead of only moving focus.
        mNum.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Any action other than ACTION_UP is consumed, so the press acts once, when
                    // the key is released.
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        return true;
                    } else {
                        mLeft.callOnClick();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        return true;
                    } else {
                        mRight.callOnClick();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        return true;
                    } else {
                        mTop.callOnClick();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // The bottom slot is used only for keys with a fifth character; with it
                    // hidden, DOWN is consumed and nothing is entered.
                    if (event.getAction() != KeyEvent.ACTION_UP || mBottom.getVisibility() != View.VISIBLE) {
                        return true;
                    } else {
                        mBottom.callOnClick();
                    }
                }
                // Other key codes, and the release after a click, fall through to normal handling,
                // so the centre's own click still enters its character.
                return false;
            }
        });
    }

    private void initKeyBroad() {
        mEditText = (EditText) findViewById(R.id.search_edittext);
        // The order of this list is the key index used everywhere else: 0 is "one", 4 is "five", 9
        // backspace, 10 clear and 11 "zero".
        mKeyBroadList = new ArrayList<>();
        mKeyBroadList.add((SearchText)findViewById(R.id.one));
        mKeyBroadList.add((SearchText)findViewById(R.id.two));
        mKeyBroadList.add((SearchText)findViewById(R.id.three));
        mKeyBroadList.add((SearchText)findViewById(R.id.four));
        mKeyBroadList.add((SearchText)findViewById(R.id.five));
        mKeyBroadList.add((SearchText)findViewById(R.id.six));
        mKeyBroadList.add((SearchText)findViewById(R.id.seven));
        mKeyBroadList.add((SearchText)findViewById(R.id.eight));
        mKeyBroadList.add((SearchText)findViewById(R.id.nine));
        mKeyBroadList.add((SearchText)findViewById(R.id.backspace));
        mKeyBroadList.add((SearchText)findViewById(R.id.clear));
        mKeyBroadList.add((SearchText)findViewById(R.id.zero));

        // Starts at 1, so key "one" gets neither the focus listener nor a key listener.
        for (int i = 1; i < mKeyBroadList.size(); i++) {
            final int finalI = i;
            mKeyBroadList.get(i).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Any key gaining or losing focus reopens a collapsed keypad and slides the
                    // result panel back to translation 0 after 200 ms.
                    if(!keyboard_layout.isExpanded()){
                        resultAnimTranslateTo(0,200);
                        keyboard_layout.expand();
                    }

                    // Only indices 1 to 10 have an entry in Key_Top_IDList, offset by one. Index 1
                    // ("two") maps to two_top, and index 10 ("clear") maps to clear_top.
                    if (finalI > 0 && finalI < 11 && mKeyBroadList!=null) {
                        if (hasFocus) {
                            // index equals finalI here, so "two" (1) lights Key_Top_IDList[0] and
                            // "clear" (10) lights its last entry.
                            int index = mKeyBroadList.indexOf(v);
                            if (findViewById(Key_Top_IDList[index - 1]) != null) {
                                findViewById(Key_Top_IDList[index - 1]).setAlpha(1);
                            }
                        } else {
                            int index = mKeyBroadList.indexOf(v);
                            if (findViewById(Key_Top_IDList[index - 1]) != null) {
                                findViewById(Key_Top_IDList[index - 1]).setAlpha(0);
                            }
                        }
                    }
                }
            });

            // The condition holds for indices 2, 5, 8 and 9 ("three", "six", "nine", backspace);
            // 11 gives 11 % 3 == 2 but fails i < 11.
            if (i % 3 == 2 && i < 11 || i == 9) {
                final int keyIndex = i;
                mKeyBroadList.get(i).setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        Log.i("mKeyBroadList--onKey","keycode:"+keyCode);
                        boolean isHandKey = false;
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // keep focus on the keyboard unless there is a neighbouring list to move to
                            isHandKey = true;
                            // With results present or the hot panel showing, RIGHT may leave the
                            // pad; in search mode with no results it is consumed and focus stays.
                            if ((resultAdapter.getItemCount() > 0) || (!mIsSearch)) {
                                // When only one hot list has children its first child gets focus
                                // directly; with both filled the key is passed on and the
                                // framework picks the target, and with both empty it is consumed.
                                if (!mIsSearch && (!(recentSearchRecycler.getChildCount() > 0) || !(searchRecommandRecycler.getChildCount() > 0))) {
                                    if (!(recentSearchRecycler.getChildCount() > 0) && (searchRecommandRecycler.getChildCount() > 0)) {
                                        searchRecommandRecycler.getChildAt(0).requestFocus();
                                    } else if (recentSearchRecycler.getChildCount() > 0 && !(searchRecommandRecycler.getChildCount() > 0)) {
                                        recentSearchRecycler.getChildAt(0).requestFocus();
                                    }
                                } else {
                                    isHandKey = false;
                                }
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN && keyIndex == 2) {
                            isHandKey = true;
                        }
                        return isHandKey;
                    }
                });
            }


        }

        // Click handler for all five chooser slots: it appends the chosen character, closes the
        // popup and searches with the whole text.
        suspendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof SearchText) {
                    // The check runs before appending, so 15 characters can still grow to 16 and
                    // no more.
                    if(mEditText.getText().length()>=16){
                        CommonUi.getInstance().showToast(getApplicationContext(), "最多输入16个字符", 0);
                    }else {
                        // Typed input ends a hot-keyword search, so later clicks on results are
                        // reported as user input.
                        isHotSearch = false;
                        hotName = null;
                        mEditText.setText(mEditText.getText().toString() + ((SearchText) v).getText());
                    }
                }

                // Focus goes back to the pad key before the popup is hidden.
                if (mPreFocusKey != null) {
                    mPreFocusKey.requestFocus();
                }
                mSuspendLayout.setVisibility(View.GONE);
                searchCount++;
                final String text = mEditText.getText().toString();
                // Always page 1 with 30 items; onItemFocus adds later pages to this result list.
                getData(text, 1, 30);

            }
        };

        for (SearchText key : mKeyBroadList) {
            // Each key reports a char array, read by length: more than one opens the chooser,
            // exactly one is appended, null clears the field, and an empty array removes the last
            // character.
            key.setOnSearchButClickListener(new SearchText.OnSearchButClickListener() {
                @Override
                public void onClick(View v, char[] c) {
                    if (v != null) {
                        // A null view keeps the previous key.
                        mPreFocusKey = v;
                    }
                    if (c != null && c.length > 1) {
                        mSuspendLayout.setVisibility(View.VISIBLE);
                        // c[0] goes to the centre, c[1] left, c[2] top, c[3] right, and a fifth
                        // entry, when present, fills the bottom slot.
                        mNum.setText(String.valueOf(c[0]));
                        mLeft.setText(String.valueOf(c[1]));
                        mTop.setText(String.valueOf(c[2]));
                        mRight.setText(String.valueOf(c[3]));
                        if ((c.length) > 4) {
                            mBottom.setVisibility(View.VISIBLE);
                            mBottom.setText(String.valueOf(c[4]));
                        } else {
                            mBottom.setVisibility(View.INVISIBLE);
                        }
                        // Focus moves to the centre, so the arrow handling above picks the
                        // character.
                        mNum.requestFocus();
                    } else if (c != null && c.length == 1) {
                        if (mPreFocusKey != null) {
                            mPreFocusKey.requestFocus();
                        }
                        mSuspendLayout.setVisibility(View.GONE);
                        Log.i("c","c:"+String.valueOf(c[0]));
                        if(mEditText.getText().length()>=16){
                            CommonUi.getInstance().showToast(getApplicationContext(), "最多输入16个字符", 0);
                        }else{
                            mEditText.setText(mEditText.getText().toString() + String.valueOf(c[0]));
                        }

                    } else if (c == null || c.length < 1) {
                        if (c == null) {
                            mEditText.setText("");
                        } else {
                            String s = mEditText.getText().toString();

                            if (s.length() >= 1) {
                                // On an empty field backspace does nothing, e.g. "ab" becomes "a".
                                mEditText.setText(s.substring(0, s.length() - 1));
                            }
                        }
                    }
                    Log.i("setOnSearchButClickListener",
                            mEditText.getText().toString()+"/index:"+
                                    mKeyBroadList.indexOf(v));
                    if (!mEditText.getText().toString().equals("")) {
                        searchCount++;
                        // Only keys 0, 9, 10 and 11 search at once; keys 1 to 8 open the chooser
                        // and search later through suspendListener.
                        if (mKeyBroadList.indexOf(v) == 0 || mKeyBroadList.indexOf(v) > 8) {
                            isHotSearch = false;
                            hotName = null;
                            getData(mEditText.getText().toString(), 1, 30);
                        }
                    } else {
                        curKeyString = null;
                        preKeyString = null;
                        // An empty field returns to the hot panel, or to the fail view if the hot
                        // request failed.
                        changeLayout(false);
                    }

                }
            });

        }

    }


    /**
     * Slides the result panel to pos pixels after delay ms over 300 ms; isFocusCanChange is false
     * from the start until the animation ends or is cancelled, and onKeyDown reads it.
     */
    private void resultAnimTranslateTo(int pos, int delay) {
        // When the panel is already at pos nothing runs and the flag is left as it is.
        if (result_layout.getTranslationX() != pos) {
            isFocusCanChange = false;
            result_layout.animate().translationX(pos).setDuration(300).setStartDelay(delay).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isFocusCanChange = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isFocusCanChange = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    private void getHotSearch() {
        mPresenter.getRecommand();
    }

    @Override
    public void changeLayout(boolean isSearch) {
        // The stored mode decides the source label in onItemClick and whether RIGHT from the pad
        // may leave it.
        mIsSearch = isSearch;
        if (isSearch) {
            pop_layout.setVisibility(View.INVISIBLE);
            result_layout.setVisibility(View.VISIBLE);
        } else {
            // A failed hot request keeps the fail view up in hot mode instead of an empty panel.
            if (!(isRecomGetFailed)) {

                failView.setVisibility(View.INVISIBLE);
                pop_layout.setVisibility(View.VISIBLE);
                result_layout.setVisibility(View.INVISIBLE);
            } else {
                showFailView();
            }
        }

    }

    /**
     * Hides both panels, so the fail view is the only content shown.
     */
    public void showFailView() {
        pop_layout.setVisibility(View.INVISIBLE);
        result_layout.setVisibility(View.INVISIBLE);
        failView.setVisibility(View.VISIBLE);
    }

    private boolean mIsSearch;
    /**
     * Set when a page comes back with no items; onItemFocus then stops asking for more, and a
     * page-1 request clears it.
     */
    private boolean hasSearchMoreButNoData = false;
    /**
     * False while resultAnimTranslateTo is animating; onKeyDown then holds back RIGHT, UP and
     * DOWN.
     */
    private boolean isFocusCanChange = true;
    /**
     * True only for searches started from a hot keyword through setSearchKey; typed input resets
     * it.
     */
    private boolean isHotSearch = false;

    int curPage = 0;
    private boolean isLoading = false;
    /**
     * Set once the hot request fails and never cleared here, so every later return to hot mode
     * shows the fail view.
     */
    private boolean isRecomGetFailed = false;

    public boolean isMove = false;

    /**
     * isLoading stays true until onMessageEvent(SearchEvent) clears it. curPage is recorded so
     * onItemFocus can ask for curPage + 1.
     */
    private synchronized void getData(String s, int page, int pageSize) {
        isLoading = true;
        // A fresh first page means more pages may exist again.
        if (page == 1) {
            hasSearchMoreButNoData = false;
        }
        resultLoading.setVisibility(View.VISIBLE);
        curPage = page;
        mPresenter.getResult(s, page, pageSize);
    }

    @Override
    public void onBackPressed() {
        // BACK first closes an open chooser and returns focus to its key; only a second BACK
        // leaves the screen.
        if (mSuspendLayout.getVisibility() == View.VISIBLE) {
            if (mPreFocusKey != null) {
                mPreFocusKey.requestFocus();
            }
            mSuspendLayout.setVisibility(View.GONE);
        } else {
            EventBus.getDefault().unregister(this);
            super.onBackPressed();
        }

    }

    @Override
    public boolean onItemKey(int style, int pos, int keyCode, KeyEvent event) {
        boolean isHandle = false;
        // Style 1 is handled with the recent keyword list and style 3 with the result grid.
        if (style == 1) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Consumes DOWN on items from the last full-row boundary on when no hot goods are
                // shown; e.g. 7 keywords over 2 spans give 7 - 1 = 6, so only position 6
                // qualifies.
                isHandle = ((pos - (recentAdapter.getItemCount() - recentAdapter.getItemCount() % recentManager.getSpanCount())) >= 0) && !(searchRecommandRecycler.getChildCount() > 0);
            }
        } else if (style == 3) {
            // While a page is loading every key on a result item is consumed, so focus cannot move
            // away mid-request.
            if (isLoading) {
                isHandle = true;
                return isHandle;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // BACK on a result reopens the keypad and focuses key "five"; with the keypad
                // already open it is not handled here and reaches onBackPressed.
                if (!keyboard_layout.isExpanded()) {
                    resultAnimTranslateTo(0, 200);
                    keyboard_layout.expand();
                    if (mKeyBroadList != null && mKeyBroadList.get(4)!=null){
                        mKeyBroadList.get(4).requestFocus();
                    }
                    isHandle = true;
                }
            } else if (pos % resultManager.getSpanCount() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!keyboard_layout.isExpanded()) {
                    keyboard_layout.expand();
                    resultAnimTranslateTo(0, 200);
                    // resend LEFT once the keyboard has started expanding
                    Observable.just(1).subscribeOn(Schedulers.io()).delaySubscription(200, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            Instrumentation mInst = new Instrumentation();
                            mInst.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_LEFT);
                        }
                    });
                }
            }

        }

        return isHandle;
    }

    @Override
    public void onItemClick(int goods_id, String s) {
        String from = "";
        // Picks the source label passed to the detail screen: a hot-keyword result appends
        // hotName, a typed-input result and a hot-panel item get fixed labels.
        if (mIsSearch){
            if (isHotSearch){
                from = "搜索结果-热搜关键词-"+hotName;
            }else{
                from = "搜索结果-用户输入关键词";
            }
        }else {
            from = "搜索-热搜商品";
        }
        LaunchHelper.startGoodsDetailActivity(this, goods_id,null,from);
    }

    @Override
    public void setSearchKey(String s, String name) {
        // A null or empty keyword is ignored.
        if (s != null && s.length() > 0) {
            isHotSearch = true;
            hotName = name;
            // Focus moves to key "five" first, which expands the keypad through its focus
            // listener.
            if (mKeyBroadList != null && mKeyBroadList.size() >= 5){
                mKeyBroadList.get(4).requestFocus();
            }
            mEditText.setText(s);
            mSuspendLayout.setVisibility(View.GONE);
            searchCount++;
            getData(s, 1, 30);

        }
    }


    @Override
    public void onItemFocus(int pos, boolean isNeedSearch) {
        // Focusing any result collapses the keypad and slides the panel 23dp right after 200 ms.
        keyboard_layout.collapse();
        resultAnimTranslateTo(Utils.dip2px(getApplicationContext(), 23), 200);
        // Paging: after page 1, curPage is 1, so this asks for page 2 with the current field text;
        // isLoading blocks a second request until the answer arrives.
        if (isNeedSearch && !isLoading&& !hasSearchMoreButNoData) {
            int page = curPage + 1;
            getData(mEditText.getText().toString(), page, 30);
            resultLoading.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PopSearchEvent event) {
        // recentAdapter is null after onDestroy, so late events are dropped.
        if (recentAdapter != null && event != null) {
            if (!event.isSuccess) {
                CommonUi.getInstance().showToast(getApplicationContext(), "获取热门数据失败", 0);
                // Remembered so that changeLayout(false) keeps showing the fail view.
                isRecomGetFailed = true;
                showFailView();
            } else {
                recomLoading.setVisibility(View.INVISIBLE);
                // Keywords and their pinyin are handed to the recent list together.
                recentAdapter.setList(event.data.keyword, event.data.keyword_pinyin);
                recentAdapter.notifyDataSetChanged();
                recomAdapter.setPopList(event.data.goods);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SearchEvent event) {
        Trace.Info("SearchEvent##received");
        // All indicators are cleared first and each branch below shows only the ones it needs.
        resultLoading.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        failView.setVisibility(View.INVISIBLE);
        if (resultAdapter != null && event != null) {
            if (!event.isSuccess) {
                // Only a failed first page replaces the content with the fail view; a later
                // failure just shows the toast.
                if (event.isFirstPage)
                    failView.setVisibility(View.VISIBLE);
                CommonUi.getInstance().showToast(getApplicationContext(), "搜索 \"" + event.key + "\" " + "数据失败", 0);
                if (event.isFirstPage) {
                    showFailView();
                } else {
                    // The failed page is asked for again on the next focus.
                    curPage--;
                }
                isLoading = false;
            } else {
                failView.setVisibility(View.INVISIBLE);
                if (event.data != null && event.data.data != null && event.data.data.list != null) {
                    emptyView.setVisibility(View.INVISIBLE);
                    // An empty page stops further paging, and on page 1 it also shows the empty
                    // view.
                    if ((event.data.data.list.size()) <= 0) {
                        hasSearchMoreButNoData = true;
                        if (event.isFirstPage)
                            emptyView.setVisibility(View.VISIBLE);
                    }
                    if (event.isFirstPage) {
                        // A first page replaces the list and scrolls back to the top.
                        resultRecycler.scrollToPosition(0);
                        resultAdapter.setSearchList(event.data.data.list);
                        resultAdapter.notifyDataSetChanged();
                    } else {
                        int preCount = resultAdapter.getItemCount();
                        resultAdapter.getList(true).addAll(event.data.data.list);
                        Trace.Info("notifyItemRangeInserted##pre count:" + preCount + "/now count:" + resultAdapter.getItemCount());
                        // Only the new rows are announced, e.g. 30 before and 30 added inserts 30
                        // items at position 30.
                        resultAdapter.notifyItemRangeInserted(preCount, resultAdapter.getItemCount() - preCount);
                    }
                    // Switched to result mode even when the page is empty, so the empty view shows
                    // over the result panel.
                    changeLayout(true);
                } else {
                    // No list in the reply is treated like an empty page.
                    hasSearchMoreButNoData = true;
                    if (event.isFirstPage)
                        emptyView.setVisibility(View.VISIBLE);
                }

                isLoading = false;
            }
        } else {
            // A null adapter or event still clears isLoading, so keys on results are not left
            // blocked.
            emptyView.setVisibility(View.VISIBLE);
            isLoading = false;
        }


    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Adapters and layout managers are dropped after unregistering, so event handlers and key
        // callbacks see null adapters after this.
        resultAdapter = null;
        recentAdapter = null;
        recomAdapter = null;
        resultManager = null;
        recentManager = null;
        recomManager = null;
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // While the panel slides RIGHT is consumed but LEFT passes, so the synthetic LEFT
                // from onItemKey still moves focus.
                if (!isFocusCanChange && keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    isHandle = true;

                } else {
                    isHandle = super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                getCurrentFocus();
                // UP and DOWN are consumed while a search page loads in result mode or while the
                // panel slides.
                if ((mIsSearch && isLoading) || !isFocusCanChange) {
                    isHandle = true;
                } else {
                    isHandle = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                isHandle = super.onKeyDown(keyCode, event);
        }

        return isHandle;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handle;
        handle = super.onKeyUp(keyCode, event);
        return handle;
    }

    private class SearchHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            int what = msg.what;

            super.dispatchMessage(msg);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Trace.Info("onWindowFocusChanged##begin");
        super.onWindowFocusChanged(hasFocus);
    }
}
