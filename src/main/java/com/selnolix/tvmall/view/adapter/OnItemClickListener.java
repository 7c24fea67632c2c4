/*
 * Callback for a click on the list item at the given adapter position.
 */
package com.selnolix.tvmall.view.adapter;

import android.view.View;

public interface OnItemClickListener {
    public void itemClick(View v, int Position);
}
