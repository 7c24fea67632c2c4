/*
 * Builds one focusable advert tile for a recommend tab: a full-size poster image with an optional
 * title strip at the bottom holding one or two marquee lines. RecommendTab takes tiles from
 * RecommendIconPool and calls initViews with the advert, its content (or null) and the owning tab
 * and fragment. initViews reuses any child views made on an earlier binding, so one object can be
 * bound again and again. Images load separately: showPoster runs when the tab becomes visible, and
 * resetPoster runs when the pool takes the tile back.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolix.tvmall.CommonFunction;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.Adver;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.Content;

public class RecommendIcon extends RelativeLayout {

    /**
     * Context passed at construction; every child view is created with it, so a tile reused from
     * the pool keeps the context it was first built with.
     */
    private Context context;

    /**
     * Poster view, created on the first initViews and kept for the tile's whole life; it fills the
     * tile and stretches the picture to fit (FIT_XY).
     */
    private ImageView poster;

    private Adver mAdver;
    private Content mContent;

    private Fragment mFragment;

    private RecommendTab mRecommendTab;

    private LinearLayout mTitleLayout;
    private TextView firstView;

    private TextView secondView;

    public RecommendIcon(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Binds the tile to new data and may be called many times on the same object. Focus and click
     * are enabled first and turned off again only when the content asks for it, so a tile reused
     * after a non-focusable advert becomes focusable again.
     */
    public void initViews(Adver adver, Content content, RecommendTab tRecommendTab, Fragment tFragment) {
        this.setFocusable(true);
        this.setClickable(true);
        mAdver = adver;
        mContent = content;
        mRecommendTab = tRecommendTab;
        mFragment = tFragment;

        // The poster is added only once, and the default background is set only at that moment;
        // later rebinds keep whatever image the last load or reset left there.
        if (poster == null) {
            poster = new ImageView(this.context);
            poster.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(poster, params);
            this.poster.setImageResource(R.mipmap.default_recommend_bg);
        }

        // Without content (advert types 0 and 3 in RecommendTab) only the focus listener is
        // attached, and any title strip left from a previous binding is taken off.
        if (content == null) {
            this.setOnFocusChangeListener(IconFocusListener.getInstance());
            if (mTitleLayout != null) {
                this.removeView(mTitleLayout);
            }
        } else {
            // title
            if (content.is_show_title == 0 && !TextUtils.isEmpty(content.first_title)) {
                // A title strip is shown only when is_show_title is 0 and first_title is
                // non-empty; otherwise the else branch below removes any existing one. A reused
                // strip is detached from its old parent first, because Android lets a view have
                // only one parent and addView would throw otherwise.
                if (this.mTitleLayout == null) {
                    mTitleLayout = new LinearLayout(this.context);
                } else if (this.mTitleLayout.getParent() != null) {
                    ((ViewGroup)(this.mTitleLayout.getParent())).removeView(this.mTitleLayout);
                }

                // align sets the horizontal placement: 0 is left, 1 is centre and 2 is right. Any
                // other value falls back to left, and every case is vertically centred.
                switch (content.align) {
                    case 0:
                        mTitleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        break;
                    case 1:
                        mTitleLayout.setGravity(Gravity.CENTER);
                        break;
                    case 2:
                        mTitleLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    default:
                        mTitleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        break;
                }

                mTitleLayout.setOrientation(LinearLayout.VERTICAL);
                // The strip starts fully transparent and stays invisible until something else
                // changes its alpha, for example through getTitleLayout.
                mTitleLayout.setAlpha(0.0f);

                RelativeLayout.LayoutParams titleLayoutParems = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Pinned to the bottom of the tile at full width, and only as tall as its text.
                titleLayoutParems.addRule(ALIGN_PARENT_BOTTOM);
                mTitleLayout.setBackgroundResource(R.drawable.main_title_bg);
                // Decides the margins: with a single line the first title also gets the 9dp bottom
                // margin, and with two lines that bottom margin moves to the second title.
                boolean showSecondTitle = !TextUtils.isEmpty(content.second_title);

                if (this.firstView == null) {
                    this.firstView = new TextView(this.context);
                } else if (this.firstView.getParent() != null) {
                    ((ViewGroup)(this.firstView.getParent())).removeView(this.firstView);
                }
                // Params are reused from the previous binding; the cast holds because this view is
                // only ever added to mTitleLayout, which is a LinearLayout.
                LinearLayout.LayoutParams textParams1 = (LinearLayout.LayoutParams) this.firstView.getLayoutParams();
                if (textParams1 == null) {
                    textParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                textParams1.leftMargin = CommonFunction.dip2px(this.context, 15);
                textParams1.rightMargin = CommonFunction.dip2px(this.context, 15);
                textParams1.topMargin = CommonFunction.dip2px(this.context, 9);
                if (!showSecondTitle) {
                    textParams1.bottomMargin = CommonFunction.dip2px(this.context, 9);
                }
                this.firstView.setTextSize(23f);
                this.firstView.setTextColor(0xffffffff);
                this.firstView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                this.firstView.setSingleLine(true);
                this.firstView.setIncludeFontPadding(false);
                this.firstView.setText(content.first_title);

                // Added right after the detach above, so the first title always comes before the
                // optional second one.
                this.mTitleLayout.addView(firstView, textParams1);

                if (showSecondTitle) {
                    if (this.secondView == null) {
                        this.secondView = new TextView(this.context);
                    } else if (this.secondView.getParent() != null) {
                        ((ViewGroup)(this.secondView.getParent())).removeView(this.secondView);
                    }
                    LinearLayout.LayoutParams textParams2 = (LinearLayout.LayoutParams) this.secondView.getLayoutParams();
                    if (textParams2 == null) {
                        textParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    textParams2.leftMargin = CommonFunction.dip2px(this.context, 15);
                    textParams2.rightMargin = CommonFunction.dip2px(this.context, 15);
                    textParams2.topMargin = CommonFunction.dip2px(this.context, 5);
                    textParams2.bottomMargin = CommonFunction.dip2px(this.context, 9);
                    this.secondView.setTextSize(17f);
                    // Same white as the first line but with alpha 0xBB, so the subtitle looks
                    // dimmer.
                    this.secondView.setTextColor(0xBBFFFFFF);
                    this.secondView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    this.secondView.setSingleLine(true);
                    this.secondView.setIncludeFontPadding(false);
                    this.secondView.setText(content.second_title);

                    this.mTitleLayout.addView(secondView, textParams2);
                } else if (this.secondView != null && this.secondView.getParent() != null) {
                    ((ViewGroup) (secondView.getParent())).removeView(secondView);
                }

                // Added after the poster, so the strip is drawn on top of the image.
                this.addView(mTitleLayout, titleLayoutParems);
            } else if (this.mTitleLayout != null) {
                this.removeView(mTitleLayout);
            }

            // An is_focus value of 1 makes the tile neither focusable nor clickable, although the
            // listeners below are still attached.
            if (content.is_focus == 1) {
                this.setFocusable(false);
                this.setClickable(false);
            }

            this.setOnFocusChangeListener(IconFocusListener.getInstance());
            this.setOnClickListener(IconClickListener.getInstance());
        }
    }

    /**
     * Loads the content's poster_bottom picture into the poster through Glide, tied to the
     * fragment's lifecycle. Only the transformed result is cached on disk, and nothing is cached
     * in memory. Does nothing for tiles bound without content, which keep the default background.
     */
    public void showPoster() {
        if (mContent != null) {
            Glide
                    .with(mFragment)
                    .load(mContent.poster_bottom)
                    .placeholder(R.mipmap.default_recommend_bg)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .into(poster);
        }
    }

    /**
     * Called by the pool on release. It starts a new request on the same poster with the default
     * placeholder and no animation, so a recycled tile does not show the previous advert's
     * picture. Skipped when no content was bound.
     */
    public void resetPoster() {
        if (mContent != null) {
            Glide.with(mFragment)
                    .load("")
                    .skipMemoryCache(true)
                    .placeholder(R.mipmap.default_recommend_bg)
                    .dontAnimate()
                    .into(poster);
        }
    }

    /**
     * Returns null if the strip was never built; the strip may also be detached from this tile
     * when the current content has no title.
     */
    public LinearLayout getTitleLayout() {
        return this.mTitleLayout;
    }

    public Adver getAdver() {
        return this.mAdver;
    }

    public Content getContent() {
        return this.mContent;
    }

    /**
     * Returns the owning tab's title for callers such as listeners, or unknown when the tile was
     * bound without a tab.
     */
    public String getTabName() {
        if (this.mRecommendTab != null) {
            return this.mRecommendTab.getTabTitle();
        }
        return "unknown";
    }
}
