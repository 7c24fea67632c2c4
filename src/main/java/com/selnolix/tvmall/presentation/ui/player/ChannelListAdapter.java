/*
 * Shows rotating-channel names in a RecyclerView for a remote-control screen and passes focus,
 * click and key events to one ItemListener. setRotateChannels replaces the list and redraws every
 * row. Each bind attaches new focus, click and key handlers to the row view. The listener may be
 * null or set later, because every callback checks it before use.
 */
package com.selnolix.tvmall.presentation.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.domain.kkserver.model.rotate.RotateChannel;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelHolder> {
    /**
     * Starts empty so getItemCount returns 0 before data arrives. setRotateChannels stores the
     * caller's list by reference, so later edits to it show only after another notify.
     */
    private List<RotateChannel> rotateChannels = new ArrayList<>();
    private Context context;
    private ItemListener listener;

    public ChannelListAdapter(Context context) {
        this.context = context;
    }

    public void setRotateChannels(List<RotateChannel> rotateChannels) {
        this.rotateChannels = rotateChannels;
        notifyDataSetChanged();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        return new ChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_item, parent, false));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final ChannelHolder holder, final int position) {
        // Guards against a bind past the current list size. It logs and leaves the row's old text
        // and handlers in place.
        if (position >= rotateChannels.size()) {
            Trace.Warning("#### data failed");
            return;
        }
        holder.textView.setText(rotateChannels.get(position).channel_name);
        // The row view itself takes focus. A focused row shows white text and puts the TextView
        // into selected state, then tells the listener. Losing focus restores the dimmer
        // white_dark colour and clears selection.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.textView.setTextColor(context.getResources().getColor(R.color.white));
                    holder.textView.setSelected(true);
                    if (listener != null) {
                        listener.itemFocus();
                    }
                } else {
                    holder.textView.setTextColor(context.getResources().getColor(R.color.white_dark));
                    holder.textView.setSelected(false);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the bound adapter position, not a channel id, so the receiver indexes
                    // the same list it supplied.
                    listener.itemClick(position);
                }
            }
        });
        // Only key-down events are handled. Back and Menu go to the listener and are consumed only
        // when one is set. Left and Right are always consumed, so focus cannot leave the list
        // sideways. Up on position 0 and Down on the last row (size - 1, e.g. 4 in a five-item
        // list) are consumed so focus stops at the ends. Every other key returns false and falls
        // through to default focus handling.
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
                        listener.keyBack();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MENU && listener != null) {
                        listener.keyMenu();
                        return true;
                    }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        return true;
                    }else if (position == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP){
                        return true;
                    }else if (position == rotateChannels.size() - 1 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                        return true;
                    }
                }
                return false;
            }
        });
    }


    @Override
    public int getItemCount() {
        return rotateChannels.size();
    }


    /**
     * Caches the channel_name TextView so binding does no view lookups.
     */
    public class ChannelHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public ChannelHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.channel_name);
        }
    }

    /**
     * Callbacks for the hosting screen. There is no keyDown, because Down is handled inside the
     * adapter.
     */
    public interface ItemListener {
        void itemClick(int position);

        void itemFocus();

        void keyBack();

        void keyMenu();
    }
}
