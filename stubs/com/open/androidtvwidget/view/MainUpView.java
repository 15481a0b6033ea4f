/*
 * Stand-in for the TV widget library (com.open.androidtvwidget.view.MainUpView), which no registry
 * serves. Own code written from its callers: the frame that follows the focused view. setFocusView
 * scales the focused view and moves and sizes this view over it; the frame's drawable is drawn over
 * this view's whole area. The work is done by its effect bridge (BaseEffectBridge, or the
 * RecyclerViewBridge a caller sets), which also holds the drawable and its padding.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.open.androidtvwidget.bridge.BaseEffectBridge;

public class MainUpView extends FrameLayout {

    private BaseEffectBridge mEffectBridge;

    public MainUpView(Context context) {
        this(context, null);
    }

    public MainUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setEffectBridge(new BaseEffectBridge());
    }

    public void setEffectBridge(BaseEffectBridge effectBridge) {
        mEffectBridge = effectBridge;
        mEffectBridge.onInitBridge(this);
        invalidate();
    }

    public BaseEffectBridge getEffectBridge() {
        return mEffectBridge;
    }

    public void setUpRectDrawable(Drawable upRectDrawable) {
        mEffectBridge.setUpRectDrawable(upRectDrawable);
    }

    public void setFocusView(View view, float scale) {
        mEffectBridge.setFocusView(view, scale);
    }

    public void setUnFocusView(View view) {
        mEffectBridge.setUnFocusView(view);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout may have moved this view or the focused one.
        mEffectBridge.moveFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mEffectBridge.onDrawMainUpView(canvas);
    }
}
