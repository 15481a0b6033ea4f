/*
 * Builds local cache paths under external storage, in a folder named from
 * ValueConfig.getAppFileName(). Each call rebuilds the path, and every path ends in a slash so
 * file names can be appended.
 */
package com.velrevex.iexuetang.xxmskt;

import android.os.Environment;

/**
 * 本地缓存目录 , 与崩溃日志同在 wyt_应用文件名 目录下
 */
public final class CONFIG {

    private static String getRootFolder() {
        return Environment.getExternalStorageDirectory().getPath() + "/wyt_" + ValueConfig.getAppFileName() + "/";
    }

    /**
     * @return 启动页广告图片目录
     */
    public static String getBootAdvertisingFolder() {
        return getRootFolder() + "boot_advertising/";
    }

    /**
     * @return 视频广告图片目录
     */
    public static String getVideoAdvertisingFolder() {
        return getRootFolder() + "video_advertising/";
    }
}
