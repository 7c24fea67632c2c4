/*
 * Callback for the list item at the given adapter position gaining focus.
 */
package com.selnolix.tvmall.view.adapter;

import android.view.View;

public interface OnItemFocusChangeListener {
    public void itemFocusChange(View v, int Position);
}
