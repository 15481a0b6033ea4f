/*
 * Stand-in for the TV widget library (com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV),
 * which no registry serves. Own code written from its callers: the support GridLayoutManager with the
 * constructor they use; centering the focused item is done by RecyclerViewTV.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class GridLayoutManagerTV extends GridLayoutManager {

    public GridLayoutManagerTV(Context context, int spanCount) {
        super(context, spanCount);
    }
}
