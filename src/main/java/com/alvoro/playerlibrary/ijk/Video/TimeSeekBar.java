/*
 * A SeekBar that records whether a finger is on it and holds a seeking flag that only callers set,
 * exposing both for other code to read. Every setProgress call is also written to the debug log,
 * along with the flag and the maximum.
 */
package com.alvoro.playerlibrary.ijk.Video;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 播放进度条
 * 可监听触摸状态
 */

public final class TimeSeekBar extends AppCompatSeekBar {

    private boolean isTouching = false;
    private boolean isSeeking = false;

    public TimeSeekBar(Context context) {
        super(context);
    }

    public TimeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Logs the seeking flag as 1 or 0 along with the new progress and the current maximum, for
        // example "Seeking：1 当前进度：30 总进度：100".
        Log.d("进度条",String.format("Seeking：%d 当前进度：%d 总进度：%d",(isSeeking ? 1 : 0),progress,getMax()));
        super.setProgress(progress);
    }

    /**
     * 获取进度条当前是否在 Seek 中
     */
    public boolean isSeeking() {
        return isSeeking;
    }

    /**
     * 设置进度条当前是否在 Seek 中
     */
    public void setSeeking(boolean seeking) {
        // Changed only by callers; the bar never sets this flag itself.
        isSeeking = seeking;
    }

    /**
     * 查询当前进度条是否被触摸
     */
    public boolean isTouching() {
        return isTouching;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag is updated before the superclass handles the event, and every event is still
        // passed on, so normal dragging keeps working.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;

            case MotionEvent.ACTION_UP:
            // Cancel clears the flag as well, so an interrupted gesture does not leave it stuck at
            // true.
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                break;
        }
        return super.onTouchEvent(event);
    }
}
