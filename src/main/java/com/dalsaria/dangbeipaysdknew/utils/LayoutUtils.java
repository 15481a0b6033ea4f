package com.dalsaria.dangbeipaysdknew.utils;

import android.widget.RelativeLayout;

public class LayoutUtils {
    public static RelativeLayout.LayoutParams createLayoutParams(int left, int top, int width, int height, boolean uniform) {
        int left1 = ScreenAdapter.scaleWidth(left);
        int top1 = ScreenAdapter.scaleHeight(top);

        int width1 = width;
        int height1 = height;
        if (width1 == -1) { //width_wrap_content
            width1 = -2;
        } else if (width1 == -2) { //width_match_parent
            width1 = -1;
        } else {
            width1 = uniform ? ScreenAdapter.scaleUniform(width1) : ScreenAdapter.scaleWidth(width1);
        }

        if (height1 == -1) { //height_wrap_content
            height1 = -2;
        } else if (height1 == -2) { //height_match_parent
            height1 = -1;
        } else {
            height1 = uniform ? ScreenAdapter.scaleUniform(height1) : ScreenAdapter.scaleHeight(height1);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width1, height1);
        layoutParams.setMargins(left1, top1, 0, 0);

        return layoutParams;
    }
}
