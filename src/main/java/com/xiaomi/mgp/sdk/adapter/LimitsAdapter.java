/*
 * Uses ArrayAdapter unchanged, so each string's text is placed in the given layout. That layout
 * must be a single TextView, or ArrayAdapter fails when it builds a row.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One row per visitor limit; the item layout is a single TextView.
 */
public class LimitsAdapter extends ArrayAdapter<String> {

    public LimitsAdapter(Context context, int itemLayoutId, ArrayList<String> limits) {
        super(context, itemLayoutId, limits);
    }
}
