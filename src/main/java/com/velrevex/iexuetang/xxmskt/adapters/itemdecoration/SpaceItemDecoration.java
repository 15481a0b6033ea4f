/*
 * Adds the same gap on all four sides of every list item, so neighbours sit two gaps apart; a
 * space of 8 gives 16 pixels between items and 8 at the edges.
 */
package com.velrevex.iexuetang.xxmskt.adapters.itemdecoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    /**
     * @param space 每项四周的间距(像素)
     */
    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
