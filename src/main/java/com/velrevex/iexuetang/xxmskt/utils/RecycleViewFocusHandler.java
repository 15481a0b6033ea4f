/*
 * Moves a focus highlight between items of a RecyclerViewTV through a RecyclerViewBridge,
 * remembering the last focused item so it can be unfocused when selection moves on.
 */
package com.velrevex.iexuetang.xxmskt.utils;

import android.view.View;

import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;

public class RecycleViewFocusHandler implements RecyclerViewTV.OnItemListener {
    /**
     * Null until the first selection or focus revision.
     */
    private View mOldView;
    private RecyclerViewBridge mRecyclerViewBridge;

    public RecycleViewFocusHandler(RecyclerViewBridge mRecyclerViewBridge) {
        this.mRecyclerViewBridge = mRecyclerViewBridge;
    }

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        // Every callback does nothing if no bridge was given.
        if (mRecyclerViewBridge != null) {
            mRecyclerViewBridge.setVisibleWidget(false);
            mRecyclerViewBridge.setUnFocusView(mOldView);
        }
    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        if (mRecyclerViewBridge != null) {
            mRecyclerViewBridge.setVisibleWidget(false);
            // Focuses the new item at scale 1.0 and records it so the next pre-selection can clear
            // it.
            mRecyclerViewBridge.setFocusView(itemView, 1.0f);
            mOldView = itemView;
        }
    }

    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
        if (mRecyclerViewBridge != null) {
            mRecyclerViewBridge.setVisibleWidget(false);
            mRecyclerViewBridge.setFocusView(itemView, 1.0f);
            mOldView = itemView;
        }
    }
}
