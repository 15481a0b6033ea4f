/*
 * Provides a generic RecyclerView adapter that owns an ArrayList of items. updateSource appends to
 * it or replaces it and notifies the view, getObject reads it with bounds checks, and loadPicture
 * loads images through Glide with shared placeholder options. Subclasses inflate and bind rows and
 * reach their data only through getObject and getItemCount.
 */
package com.velrevex.iexuetang.xxmskt.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.utils.Logger;

import java.util.ArrayList;

/**
 * 基类适配器
 *
 * @param <T> 持有的数据类型
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter {

    /**
     * Label that loadPicture passes to Logger with each message.
     */
    private final String TAG;
    /**
     * Owned by the adapter. updateSource copies elements into it, so later changes to the caller's
     * list are not seen.
     */
    private ArrayList<T> objectsList;

    private RequestOptions requestOptions;

    /**
     * @param TAG 适配器的Log打印标签
     */
    public BaseAdapter(String TAG) {
        this.TAG = TAG;
        objectsList = new ArrayList<>();
    }

    /**
     * @param source    待更新的源
     * @param needClear 是否需要清除原有数据
     */
    public void updateSource(ArrayList<T> source, boolean needClear) {
        // With needClear true, the contents are replaced; with false, they are appended. For
        // example, three items plus a source of two gives five.
        if (needClear) objectsList.clear();
        if (source != null && source.size() >= 0) {
            objectsList.addAll(source);
            notifyDataSetChanged();
        }
    }


    /**
     * 根据索引获取对应对象,如果索引越位,会返回null
     *
     * @param position 索引
     * @return 对应索引的对象
     */
    @Nullable
    public T getObject(int position) {
        // Out-of-range positions, including -1 (NO_POSITION), give null. With three items,
        // positions 0 to 2 return elements and 3 returns null.
        return position >= 0 && position < objectsList.size() ? objectsList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return objectsList.size();
    }


    /**
     * 展示图片
     */
    @SuppressLint("CheckResult")
    public void loadPicture(String webURL, ImageView imageView) {
        // Without a target view nothing can be loaded, so the call logs an error and returns.
        if (imageView == null) {
            Logger.getInstance().error(TAG, "图像容器为空");
            return;
        }
        // An empty URL is logged, but the load still goes ahead.
        if (TextUtils.isEmpty(webURL)) {
            Logger.getInstance().error(TAG, "图像网址为空");
        }
        Logger.getInstance().debug(TAG, "图像网址: " + webURL);

        // The view's own context is used, so the adapter needs no activity reference.
        Context context = imageView.getContext();


        // Built once and shared by every image this adapter loads.
        if (requestOptions == null) {
            requestOptions = new RequestOptions();
            requestOptions.error(R.drawable.image_placeholder)
                    .placeholder(R.drawable.image_placeholder)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .encodeFormat(Bitmap.CompressFormat.JPEG);
        }
        Glide.with(context)
                .load(webURL)
                .apply(requestOptions)
                .into(imageView);

    }

}
