/*
 * Shows video on a TextureView and sizes itself to the video's display shape. setVideoSize,
 * setVideoSampleAspectRatio and setAspectRatio store values and ask for a new layout, and
 * onMeasure turns them into a width and height. The inner SurfaceCallback records the current
 * SurfaceTexture and its size. It forwards each create, resize and destroy event to every
 * registered IRenderCallback, handing it an InternalSurfaceHolder that can attach the texture to a
 * player.
 */
package com.alvoro.playerlibrary.ijk.Video.IjkViews;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.TextureView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 使用TextureView进行渲染的视图
 */
public class TextureRenderView extends TextureView implements IRenderView {

    // 渲染区域状态回调
    private final List<IRenderCallback> renderCallbacks = new CopyOnWriteArrayList<>();

    // 当前可用的渲染区域 , 未创建或已销毁时为null
    private SurfaceTexture surfaceTexture = null;
    /**
     * These hold the size last reported by the texture listener. They go back to 0 when the
     * texture is destroyed, and they are what a newly added callback receives.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    // 视频尺寸与显示比例
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * The sample aspect ratio is stored as a numerator and a denominator. A value of 0 means none
     * was given, and onMeasure then treats pixels as square.
     */
    private int videoSarNum = 0;
    private int videoSarDen = 0;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(new SurfaceCallback());
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are ignored, so onMeasure keeps the last valid size, or uses default
        // measuring if none was set yet.
        if (videoWidth > 0 && videoHeight > 0) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            this.videoSarNum = videoSarNum;
            this.videoSarDen = videoSarDen;
            requestLayout();
        }
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        // Any value is stored, but onMeasure only tests for AR_MATCH_PARENT, so every other value
        // lays out like AR_ASPECT_FIT_PARENT.
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void addRenderCallback(@NonNull IRenderCallback callback) {
        renderCallbacks.add(callback);
        // 渲染区域已经存在时 , 直接通知新的回调
        if (surfaceTexture != null) {
            callback.onSurfaceCreated(new InternalSurfaceHolder(surfaceTexture), surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(@NonNull IRenderCallback callback) {
        renderCallbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 填满模式或者尚未知道视频尺寸时 , 使用默认测量
        if (aspectRatio == AR_MATCH_PARENT || videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // 按视频显示比例适应父布局
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The display aspect is width over height, scaled by the sample aspect ratio when one is
        // set; 720x576 with 16:15 gives 1.25 * 16 / 15 = 1.333.
        float displayAspect = (float) videoWidth / videoHeight;
        if (videoSarNum > 0 && videoSarDen > 0) {
            displayAspect = displayAspect * videoSarNum / videoSarDen;
        }
        // If the parent is relatively wider than the video, height is kept and width shrinks;
        // otherwise width is kept and height shrinks. For a 1.777 video, a 2000x1000 parent gives
        // 1777x1000 and a 1000x1000 parent gives 1000x562. A zero max height falls to the second
        // branch.
        if (maxHeight > 0 && (float) maxWidth / maxHeight > displayAspect) {
            setMeasuredDimension((int) (maxHeight * displayAspect), maxHeight);
        } else {
            setMeasuredDimension(maxWidth, (int) (maxWidth / displayAspect));
        }
    }

    // 把TextureView的状态变化通知给各个回调
    private class SurfaceCallback implements SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            surfaceWidth = width;
            surfaceHeight = height;
            final ISurfaceHolder holder = new InternalSurfaceHolder(surface);
            // renderCallbacks is a CopyOnWriteArrayList, so a callback that adds or removes
            // callbacks while this loop runs does not break the iteration.
            for (IRenderCallback callback : renderCallbacks) {
                callback.onSurfaceCreated(holder, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            surfaceWidth = width;
            surfaceHeight = height;
            final ISurfaceHolder holder = new InternalSurfaceHolder(surface);
            for (IRenderCallback callback : renderCallbacks) {
                // On this event the format argument passed to callbacks is 0.
                callback.onSurfaceChanged(holder, 0, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clearing the stored texture first means a callback added from now on is not told
            // about a texture that is gone.
            surfaceTexture = null;
            surfaceWidth = 0;
            surfaceHeight = 0;
            final ISurfaceHolder holder = new InternalSurfaceHolder(surface);
            for (IRenderCallback callback : renderCallbacks) {
                callback.onSurfaceDestroyed(holder);
            }
            // Returning true tells TextureView to release the SurfaceTexture itself once this
            // returns.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    // 持有SurfaceTexture , 绑定时为播放器创建Surface
    private static final class InternalSurfaceHolder implements ISurfaceHolder {

        private final SurfaceTexture surfaceTexture;

        InternalSurfaceHolder(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp != null) {
                // A new Surface is made on every bind, and a null player is skipped.
                mp.setSurface(new Surface(surfaceTexture));
            }
        }
    }
}
