/*
 * Stand-in for the TV widget library (com.open.androidtvwidget.leanback.recycle.LinearLayoutManagerTV),
 * which no registry serves. Own code written from its callers: the support LinearLayoutManager with the
 * constructor they use; centering the focused item is done by RecyclerViewTV.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class LinearLayoutManagerTV extends LinearLayoutManager {

    public LinearLayoutManagerTV(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
