/*
 * Shows one focusable card per category, with an image and a label chosen by the category's type.
 * Each known type maps to its own resource URI, built from the app package name and a fixed
 * number, and to the enum constant's text as the label. TYPE_UNKNOWN and any other type set
 * neither. Focus gains and clicks on a card go to the shared OnItemFocusChangeListener and
 * OnItemClickListener with the position captured at bind time.
 */
package com.selnolix.tvmall.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.model.metadata.Category;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;

import iapp.eric.utils.base.Trace;

import java.util.List;

public class TurnsAdapter extends RecyclerView.Adapter<TurnsAdapter.MyHolder> {
    private Context context;
    private List<Category> categories;
    private OnItemFocusChangeListener onItemFocusChangeListener;
    /**
     * Checked at bind time, so it only reaches cards bound after it is set, while the focus
     * listener is checked at each focus event instead.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        this.onItemFocusChangeListener = onItemFocusChangeListener;
    }

    public TurnsAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyHolder myHolder = new MyHolder(LayoutInflater.from(context).inflate
                (R.layout.item_turn_play, parent, false));

        return myHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // images are loaded as "res://<package>/<resource id>"
        switch (categories.get(position).getType()) {
            case TYPE_FURNITURE:
                holder.roundedImageView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130903066"));
                // The label is the enum constant's toString, not a name taken from the category
                // data.
                holder.textView.setText(Constant.CategoryType.TYPE_FURNITURE.toString());
                break;
            case TYPE_ELECTRIC:
                holder.roundedImageView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130903068"));
                holder.textView.setText(Constant.CategoryType.TYPE_ELECTRIC.toString());
                break;
            case TYPE_KITCHEN:
                holder.roundedImageView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130903070"));
                holder.textView.setText(Constant.CategoryType.TYPE_KITCHEN.toString());
                break;
            case TYPE_FOOD:
                holder.roundedImageView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130903072"));
                holder.textView.setText(Constant.CategoryType.TYPE_FOOD.toString());
                break;
            case TYPE_HEALTHCARE:
                holder.roundedImageView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130903074"));
                holder.textView.setText(Constant.CategoryType.TYPE_HEALTHCARE.toString());
                break;
            case TYPE_MAKEUPS:
                holder.roundedImageView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130903076"));
                holder.textView.setText(Constant.CategoryType.TYPE_MAKEUPS.toString());
                break;
            case TYPE_CLOTHES:
                holder.roundedImageView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130903078"));
                holder.textView.setText(Constant.CategoryType.TYPE_CLOTHES.toString());
                break;
            // An unknown type sets no image or text and only logs at debug level.
            case TYPE_UNKNOWN:
                Trace.Debug("#chaos: game over");
                break;
            default:
                break;
        }

        // Attached on every bind, and the listener field is read when focus arrives, so a listener
        // set after binding still takes effect; focus loss is ignored.
        holder.layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && null != onItemFocusChangeListener) {
                    onItemFocusChangeListener.itemFocusChange(v, position);
                }
            }
        });

        if (null != onItemClickListener) {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.itemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // one item for each category, each showing its type, see Constant.java
        return categories.size();
    }

    /**
     * Holds the views of item_turn_play; layout is the card that takes focus and clicks.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        public ScaleRelativeLayout layout;
        private SimpleDraweeView roundedImageView;
        private TextView textView;

        public MyHolder(View itemView) {
            super(itemView);

            layout = (ScaleRelativeLayout) itemView.findViewById(R.id.turns_layout);
            roundedImageView = (SimpleDraweeView) itemView.findViewById(R.id.turns_image);
            textView = (TextView) itemView.findViewById(R.id.turns_name);
        }
    }
}
