/*
 * Stand-in for the TV widget library (com.open.androidtvwidget.leanback.recycle.RecyclerViewTV),
 * which no registry serves. Own code written from its callers: a support RecyclerView that reports
 * focus moving between its items to an OnItemListener and can keep the focused item centered.
 *
 * When an item (a direct child) gains focus, the item that had it before gets onItemPreSelected and
 * the new one onItemSelected. When a scroll comes to rest, the focused item gets onReviseFocusFollow,
 * so whatever follows the focus can catch up with the item's new place.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewTV extends RecyclerView {

    public interface OnItemListener {
        void onItemPreSelected(RecyclerViewTV parent, View itemView, int position);

        void onItemSelected(RecyclerViewTV parent, View itemView, int position);

        void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position);
    }

    private OnItemListener mOnItemListener;
    private boolean mSelectedItemCentered;
    private View mSelectedItem;
    private boolean mSelecting;

    public RecyclerViewTV(Context context) {
        super(context);
    }

    public RecyclerViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewTV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** true: an item that gains focus is scrolled to the middle of the list (as far as the list can scroll). */
    public void setSelectedItemAtCentered(boolean isCentered) {
        mSelectedItemCentered = isCentered;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        mOnItemListener = onItemListener;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        mSelecting = true;
        View oldItem = mSelectedItem;
        if (mOnItemListener != null && oldItem != null && oldItem != child) {
            mOnItemListener.onItemPreSelected(this, oldItem, positionOf(oldItem));
        }
        super.requestChildFocus(child, focused);
        if (mSelectedItemCentered) {
            scrollToCenter(child);
        }
        mSelectedItem = child;
        mSelecting = false;
        if (mOnItemListener != null) {
            mOnItemListener.onItemSelected(this, child, positionOf(child));
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && !mSelecting && mOnItemListener != null) {
            View focused = getFocusedChild();
            if (focused != null) {
                mOnItemListener.onReviseFocusFollow(this, focused, positionOf(focused));
            }
        }
    }

    private void scrollToCenter(View child) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || isComputingLayout() || child.getParent() != this) {
            return;
        }
        // Replaces the scroll the list started to bring the item on screen.
        stopScroll();
        int dx = 0;
        int dy = 0;
        if (layoutManager.canScrollHorizontally()) {
            int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
            dx = child.getLeft() + child.getWidth() / 2 - center;
        }
        if (layoutManager.canScrollVertically()) {
            int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
            dy = child.getTop() + child.getHeight() / 2 - center;
        }
        if (dx != 0 || dy != 0) {
            scrollBy(dx, dy);
        }
    }

    private int positionOf(View item) {
        return item.getParent() == this ? getChildAdapterPosition(item) : NO_POSITION;
    }
}
