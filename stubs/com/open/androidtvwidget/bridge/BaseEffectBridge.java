/*
 * Stand-in for the TV widget library (com.open.androidtvwidget.bridge, the effect bridge a MainUpView
 * works through), which no registry serves. Own code written from its callers: holds the frame's
 * drawable and padding, scales the focused view about its pivot and puts the MainUpView over it (the
 * view's scaled rect grown by the padding), and draws the drawable over the MainUpView.
 */
package com.open.androidtvwidget.bridge;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.open.androidtvwidget.view.MainUpView;

public class BaseEffectBridge {

    private MainUpView mMainUpView;
    private Drawable mUpRectDrawable;
    private final RectF mDrawUpRectPadding = new RectF();
    private View mFocusView;
    private float mScale = 1.0f;

    public void onInitBridge(MainUpView mainUpView) {
        mMainUpView = mainUpView;
    }

    public void setUpRectResource(int resId) {
        setUpRectDrawable(ContextCompat.getDrawable(mMainUpView.getContext(), resId));
    }

    public void setUpRectDrawable(Drawable upRectDrawable) {
        mUpRectDrawable = upRectDrawable;
        mMainUpView.invalidate();
    }

    /** Grows the frame by the same size on every side of the focused view. */
    public void setDrawUpRectPadding(int size) {
        setDrawUpRectPadding(new RectF(size, size, size, size));
    }

    /** Grows the frame by rect.left, rect.top, rect.right and rect.bottom on those sides of the focused view. */
    public void setDrawUpRectPadding(RectF rect) {
        mDrawUpRectPadding.set(rect);
        moveFrame();
    }

    /** true hides the frame (the focus went to a view it does not follow), false shows it again. */
    public void setVisibleWidget(boolean isHide) {
        mMainUpView.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
    }

    public void setFocusView(View view, float scale) {
        if (view == null) {
            return;
        }
        mFocusView = view;
        mScale = scale;
        view.setScaleX(scale);
        view.setScaleY(scale);
        moveFrame();
    }

    public void setUnFocusView(View view) {
        if (view == null) {
            return;
        }
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        if (view == mFocusView) {
            mFocusView = null;
            mMainUpView.invalidate();
        }
    }

    /** Puts the MainUpView over the focused view, as it is drawn now. */
    public void moveFrame() {
        MainUpView frame = mMainUpView;
        View view = mFocusView;
        if (frame == null || view == null || !(frame.getParent() instanceof View)) {
            return;
        }
        int[] location = new int[2];
        float left;
        float top;
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            parent.getLocationInWindow(location);
            left = location[0] - parent.getScrollX() + view.getLeft() + view.getTranslationX();
            top = location[1] - parent.getScrollY() + view.getTop() + view.getTranslationY();
        } else {
            view.getLocationInWindow(location);
            left = location[0];
            top = location[1];
        }
        // The view's matrix scales it about its pivot.
        RectF drawn = new RectF(0, 0, view.getWidth(), view.getHeight());
        view.getMatrix().mapRect(drawn);
        left += drawn.left - view.getTranslationX();
        top += drawn.top - view.getTranslationY();
        int width = Math.round(view.getWidth() * mScale + mDrawUpRectPadding.left + mDrawUpRectPadding.right);
        int height = Math.round(view.getHeight() * mScale + mDrawUpRectPadding.top + mDrawUpRectPadding.bottom);

        View frameParent = (View) frame.getParent();
        frameParent.getLocationInWindow(location);
        float x = left - mDrawUpRectPadding.left - location[0] + frameParent.getScrollX();
        float y = top - mDrawUpRectPadding.top - location[1] + frameParent.getScrollY();

        ViewGroup.LayoutParams lp = frame.getLayoutParams();
        if (lp != null && (lp.width != width || lp.height != height)) {
            lp.width = width;
            lp.height = height;
            frame.setLayoutParams(lp);
        }
        frame.setTranslationX(x - frame.getLeft());
        frame.setTranslationY(y - frame.getTop());
        frame.invalidate();
    }

    public void onDrawMainUpView(Canvas canvas) {
        if (mUpRectDrawable == null || mFocusView == null) {
            return;
        }
        mUpRectDrawable.setBounds(0, 0, mMainUpView.getWidth(), mMainUpView.getHeight());
        mUpRectDrawable.draw(canvas);
    }
}
