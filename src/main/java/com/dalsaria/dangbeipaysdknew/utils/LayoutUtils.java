/*
 * Builds RelativeLayout parameters from design-space values (1920 by 1080) and scales them to the
 * screen through ScreenAdapter. Left and top become margins, and the right and bottom margins are
 * 0.
 */
package com.dalsaria.dangbeipaysdknew.utils;

import android.widget.RelativeLayout;

public class LayoutUtils {
    public static RelativeLayout.LayoutParams createLayoutParams(int left, int top, int width, int height, boolean uniform) {
        int scaledLeft = ScreenAdapter.scaleWidth(left);
        int scaledTop = ScreenAdapter.scaleHeight(top);

        // -1 and -2 are sentinels mapped to WRAP_CONTENT and MATCH_PARENT. Other sizes are scaled,
        // either per axis or, when uniform is true, by the short side. On a 1280 by 720 screen,
        // width 300 and height 200 give 200 and 133 without uniform scaling, and a uniform 300
        // also gives 200 (720 × 300 / 1080).
        int layoutWidth = width;
        int layoutHeight = height;
        if (layoutWidth == -1) { //width_wrap_content
            layoutWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (layoutWidth == -2) { //width_match_parent
            layoutWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            layoutWidth = uniform ? ScreenAdapter.scaleUniform(layoutWidth) : ScreenAdapter.scaleWidth(layoutWidth);
        }

        if (layoutHeight == -1) { //height_wrap_content
            layoutHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (layoutHeight == -2) { //height_match_parent
            layoutHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            layoutHeight = uniform ? ScreenAdapter.scaleUniform(layoutHeight) : ScreenAdapter.scaleHeight(layoutHeight);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        layoutParams.setMargins(scaledLeft, scaledTop, 0, 0);

        return layoutParams;
    }
}
