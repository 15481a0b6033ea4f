/*
 * Gives an image the same focus zoom: it grows to 1.1 times its size on true and returns to 1.0 on
 * false, each over 200 ms.
 */
package com.velrevex.iexuetang.xxmskt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 获得焦点时放大 , 失去焦点时还原的图片控件
 */
public class FocusAnimImageView extends ImageView {

    private static final float FOCUS_SCALE = 1.1f;
    private static final long ANIM_DURATION = 200L;

    public FocusAnimImageView(Context context) {
        super(context);
    }

    public FocusAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusAnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 播放焦点动画
     *
     * @param hasFocus true 放大 , false 还原
     */
    public void playAnimation(boolean hasFocus) {
        float scale = hasFocus ? FOCUS_SCALE : 1.0f;
        // cancel() stops every running animation on this view's animator, not only a zoom, before
        // the new zoom starts from the current scale.
        animate().cancel();
        animate().scaleX(scale).scaleY(scale).setDuration(ANIM_DURATION).start();
    }
}
