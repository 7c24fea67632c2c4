/*
 * Stand-in for the TV maker's UI library (com.selnolix.android.kkui, not served): its toast is
 * shown as a plain android.widget.Toast.
 */
package com.selnolix.android.kkui;

import android.content.Context;
import android.widget.Toast;

public class KKToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
