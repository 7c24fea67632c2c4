/*
 * Shows a list of items as focusable cards, each with a name and an image loaded from the item's
 * picture URI, one card per list element in order. Focus gains and clicks on each card's layout go
 * to the shared OnItemFocusChangeListener and OnItemClickListener with the position captured at
 * bind time. Both listeners are checked when a card is bound, so a listener set afterwards only
 * reaches cards bound later.
 */
package com.selnolix.tvmall.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.model.metadata.Item;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;

import java.util.List;

public class ChangeAdapter extends RecyclerView.Adapter<ChangeAdapter.MyHolder> {
    private OnItemFocusChangeListener onItemFocusChangeListener;
    private OnItemClickListener onItemClickListener;
    private List<Item> items;
    private Context context;

    public ChangeAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        this.onItemFocusChangeListener = onItemFocusChangeListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyHolder holder = new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_change_play, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        holder.textView.setText(items.get(position).getVideoName());
        // getPic is handed straight to the image view's setImageURI, which does the loading.
        holder.roundedImageView.setImageURI(items.get(position).getPic());

        // Without a focus listener no focus handler is attached, so the name's selected state then
        // never changes either.
        if (onItemFocusChangeListener != null) {
            holder.layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        onItemFocusChangeListener.itemFocusChange(v, position);
                        // The name is marked selected only while its card holds focus.
                        holder.textView.setSelected(true);
                    } else {
                        holder.textView.setSelected(false);
                    }
                }
            });
        }
        if (onItemClickListener != null) {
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
        // items must not be null; its size is the card count, with no extra entries.
        return items.size();
    }

    /**
     * Holds the views of item_change_play; layout is the card that takes focus and clicks.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        public ScaleRelativeLayout layout;
        private SimpleDraweeView roundedImageView;
        private TextView textView, textView1;

        public MyHolder(View itemView) {
            super(itemView);

            layout = (ScaleRelativeLayout) itemView.findViewById(R.id.change_layout);
            roundedImageView = (SimpleDraweeView) itemView.findViewById(R.id.change_image);
            textView1 = (TextView) itemView.findViewById(R.id.text_bg);
            textView = (TextView) itemView.findViewById(R.id.change_name);
        }
    }
}
