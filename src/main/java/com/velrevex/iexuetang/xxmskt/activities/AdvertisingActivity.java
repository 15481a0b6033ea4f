/*
 * Shows a startup ad image for a fixed countdown, then opens MainActivity, while two background
 * threads refresh the locally cached ad data. onCreate checks the storage and phone-state
 * permissions on Android 6.0 and later, and calls showImage either at once or from the permission
 * callback. showImage draws the cached boot image or a built-in drawable, starts the countdown and
 * launches both threads. UpdateAdvertisingImage saves the boot image and records its name under
 * BOOT_IMAGE, which showImage reads, so a newly fetched image appears only on a later launch.
 * GetAdvertisingData saves the first ad entry's image and stores an AdObject through SPHelper.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvoro.playerlibrary.ijk.Utils.Logger;
import com.velrevex.iexuetang.xxmskt.CONFIG;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.pojo.AdObject;
import com.velrevex.iexuetang.xxmskt.pojo.Enums.AdType;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 应用启动时的广告页面<p>
 * 下载并显示广告的逻辑全部在这里体现
 */
public final class AdvertisingActivity extends BaseActivity {

    //广告显示计时器时长(秒)
    private int TIMER_LONG = 6;
    //广告图片显示控件
    private ImageView imageView;

    /**
     * Window setup runs before super.onCreate and setContentView. The permission check decides
     * whether showImage runs now or later from onRequestPermissionsResult, after the user answers
     * the dialog.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Removes the window background so only the layout's full-screen image is drawn.
        getWindow().setBackgroundDrawable(null);
        //初始化Debug数据
        getDebugData();

        //Android5.0或者以上版本 透明状态栏与导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //清空标识
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // These flags let the content extend under the status and navigation bars, which are
            // made transparent below, so the ad image covers the whole screen.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置导航栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot);

        imageView = (ImageView) findViewById(R.id.boot_image);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        //检查权限 - Android6.0以上需要手动获取
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions must be granted. Below Android 6.0 they are granted at install
            // time, so hasPermission stays true there.
            hasPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }

        if (!hasPermission) {
            // The request code 114 is never compared: onRequestPermissionsResult checks the
            // permissions itself.
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            }, 114);
        } else
            showImage();
    }

    /**
     * 获取调试数据
     */
    private void getDebugData() {
        try {
            // Stores the display size as text, for example "Width:1920  Height:1080", under
            // Debug_Screen. Any failure is swallowed so startup goes on.
            final Display display = getWindowManager().getDefaultDisplay();
            Rect bounds = new Rect();
            display.getRectSize(bounds);
            SPHelper.getInstance().save(
                    "Debug_Screen",
                    String.format(Locale.CHINESE,
                            "Width:%d  Height:%d",
                            bounds.width(),
                            bounds.height())
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * 显示广告图片
     */
    private void showImage() {
        //获取本地的图片文件
        final String imageName = SPHelper.getInstance().getString("BOOT_IMAGE");
        // An empty or missing BOOT_IMAGE leaves imageFile null, which selects the built-in
        // drawable. The path is the boot folder, then the name, then ".jpg", which is how
        // UpdateAdvertisingImage names the file it saves.
        final String fullImageName = TextUtils.isEmpty(imageName) ? null : CONFIG.getBootAdvertisingFolder() + imageName + ".jpg";
        final File imageFile = fullImageName != null ? new File(fullImageName) : null;

        //缓存文件存在 使用缓存的图片资源
        if (imageFile != null && imageFile.exists()) {
            Logger.getInstance().debug(AdvertisingActivity.class.getSimpleName(), "读取缓存图片资源");
            // RGB_565 uses two bytes per pixel instead of four. Skipping the memory cache keeps
            // this large bitmap out of Glide's in-memory cache.
            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions()
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .encodeFormat(Bitmap.CompressFormat.JPEG)
                                    .skipMemoryCache(true)
                    )
                    .load(imageFile)
                    .into(imageView);
        } else {
            //缓存图片不存在 使用内置图片资源
            Logger.getInstance().debug(AdvertisingActivity.class.getSimpleName(), "读取内置图片资源");
            showImage(R.drawable.default_ad, imageView);
        }

        // The countdown and both threads start only after an image is chosen. Whatever the threads
        // store is read on a later launch and does not replace the image already on screen.
        Logger.getInstance().debug(AdvertisingActivity.class.getSimpleName(), "图片显示完成");

        //广告显示计时
        startCountDown();
        //显示渠道广告
        showChannelAd(Integer.parseInt(ValueConfig.getChannelID()));
        //启动获取启动页广告图片
        new UpdateAdvertisingImage().start();
        //启动获取广告数据
        new GetAdvertisingData().start();
    }

    /**
     * 显示指定渠道的广告
     */
    private void showChannelAd(int channelID) {
        // Only channel 2 puts an extra image into the channel_ad view; any other ID leaves that
        // view as the layout defines it. The caller parses the ID with Integer.parseInt, so it
        // must be numeric.
        switch (channelID) {
            //当贝渠道
            case 2:
                final ImageView channelView = (ImageView) findViewById(R.id.channel_ad);
                channelView.setImageResource(R.drawable.ad_channel_dalsaria);
                break;
            default:
                break;
        }
    }

    /**
     * 广告显示计时
     */
    private void startCountDown() {
        // Counts down by re-posting itself. Each call decrements TIMER_LONG, shows the new value
        // and schedules the next call one second later. Starting from 6, the label shows 5, 4, 3,
        // 2, 1, 0. The seventh call, six seconds in, finds 0 and calls onTimerEnd.
        if (TIMER_LONG <= 0) onTimerEnd();
        else {
            TIMER_LONG--;
            final TextView textView = (TextView) findViewById(R.id.boot_count);
            textView.setText(String.valueOf(TIMER_LONG));
            // Posting to the main looper keeps the TextView update on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCountDown();
                }
            }, 1000);
        }
    }

    /**
     * 计时结束 若存在权限问题则提示 正常则开启主界面Activity
     */
    private void onTimerEnd() {
        // Checks the same two permissions again. Without them a toast appears instead of
        // MainActivity. In both cases the activity finishes, so Back cannot return to the ad.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }

        if (hasPermission)
            startActivity(new Intent(this, MainActivity.class));
        else
            showToast("请先给予应用权限 再打开应用哦");

        finish();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reads the current permission state rather than grantResults, so the outcome does not
        // depend on the request code. If either permission is still denied, the activity shows a
        // toast and closes without showing the ad.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {
            showToast("请先给予应用权限 再打开哦");
            finish();
        } else
            showImage();
    }

    //无视返回 确认键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, D-pad center and Enter are consumed so the user cannot leave or skip the ad during
        // the countdown; other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取广告数据并缓存图片 生成广告文件
     */
    private class GetAdvertisingData extends Thread {

        /**
         * Asks for one entry (page 1, limits 1) of the ad list with a blocking request, which is
         * acceptable because this runs on its own thread. Code 200 with entries builds an AdObject
         * from the first entry. Code 200 with an empty list, and code 10003, both clear the stored
         * ad. Other codes leave it unchanged. Any exception, such as a missing field, is logged
         * and ends the run.
         */
        @Override
        public void run() {
            super.run();
            try {
                final Map<String, String> params = new HashMap<>();
                params.put("product_id", ValueConfig.getProductID());
                params.put("terminal_id", "4");
                params.put("page", "1");
                params.put("limits", "1");
                final String response = new NetworkRequest(null).newSyncRequest("http://www.ads-backend.example/api/product/get_advertising_list", params);

                if (TextUtils.isEmpty(response)) {
                    Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "获取广告列表失败");
                    return;
                }

                final JsonObject node = new JsonParser().parse(response).getAsJsonObject();
                final int code = node.get("code").getAsInt();

                switch (code) {
                    case 200:
                        final JsonArray advertisingData = node.get("data").getAsJsonObject().get("list").getAsJsonArray();
                        if (advertisingData.size() == 0) {
                            Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "后台广告数据为空");
                            SPHelper.getInstance().resetAD();
                            return;
                        }

                        final JsonObject jObject = advertisingData.get(0).getAsJsonObject();
                        final String id = jObject.get("id").getAsString();
                        final int type = jObject.get("type").getAsInt();
                        final String course_id = jObject.get("course_id").getAsString();
                        final String video = jObject.get("fileurl").getAsString();
                        final String url = jObject.get("url").getAsString();
                        final String image = jObject.get("bigimg").getAsString();
                        // The file name comes from the image URL; the entry's name field is used
                        // only when the URL yields no name.
                        final String name = getNameFromUrl(image, jObject.get("name").getAsString());
                        final boolean isEnable = jObject.get("status").getAsInt() == 1;

                        AdObject adObject;
                        // Types 1, 2 and 3 map to course, video and web ads, and each sets only
                        // its own target. Any other value makes a default ad with no target.
                        switch (type) {
                            case 1:
                                adObject = new AdObject(id, name, AdType.课程);
                                adObject.setCourseID(course_id);
                                break;

                            case 2:
                                adObject = new AdObject(id, name, AdType.视频);
                                adObject.setVideoUrl(video);
                                break;

                            case 3:
                                adObject = new AdObject(id, name, AdType.网页);
                                adObject.setWebUrl(url);
                                break;

                            default:
                                adObject = new AdObject(id, name, AdType.默认);
                                break;
                        }

                        adObject.setImageURL(image);
                        // Status 1 means enabled. The flag is stored with the ad, but unlike the
                        // boot-image thread it does not stop the save.
                        adObject.setEnable(isEnable);

                        final String videoFolder = CONFIG.getVideoAdvertisingFolder();
                        // saveAD runs only after the picture is in the video folder, so a stored
                        // ad can use the local file.
                        if (saveImage2Local(videoFolder, name, image)) SPHelper.getInstance().saveAD(adObject);

                        break;

                    case 10003:
                        Logger.getInstance().debug(UpdateAdvertisingImage.class.getSimpleName(), "无启动图像设置");
                        SPHelper.getInstance().resetAD();
                        break;
                }

            } catch (Exception e) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "处理广告页数据异常  " + e);
            }
        }

        /**
         * Takes the text between the last '/' and the last '.'. For "/img/ad_01.jpg" the slash is
         * at 4 and the dot at 10, giving "ad_01". With no dot, or a dot before the last slash,
         * substring throws and defString is returned unchanged.
         */
        private String getNameFromUrl(String url, String defString) {
            try {
                final int lastSlash = url.lastIndexOf('/');
                final int lastDot = url.lastIndexOf('.');
                defString = url.substring(lastSlash + 1, lastDot);
            } catch (Exception ignored) {
            }
            return defString;
        }

        /**
         * 保存图片到本地 正常返回true 否则返回false
         */
        private boolean saveImage2Local(final String folder, final String name, final String image) {
            if (TextUtils.isEmpty(image)) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "视频宣传 图片网址为空  无法保存");
                return false;
            }

            // Names that are empty or contain '/' or the platform separator are refused, so the
            // file is created directly inside folder.
            if (TextUtils.isEmpty(name) || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "视频宣传 图片名称无效  无法保存");
                return false;
            }

            boolean downloaded = false;
            try {
                final File folderPath = new File(folder);
                folderPath.mkdirs();
                final File pictureFile = new File(folder + name + ".jpg");
                // A non-empty file with the same name counts as already downloaded, so an image
                // URL is fetched only once. An empty leftover is deleted and recreated.
                if (pictureFile.exists() && pictureFile.length() > 0) return true;

                pictureFile.delete();
                pictureFile.createNewFile();

                Logger.getInstance().warning(GetAdvertisingData.class.getSimpleName(), "视频宣传 下载图像开始: " + System.currentTimeMillis());
                final byte[] bytes = downloadBitmap(image);
                if (bytes == null) {
                    Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "视频宣传 图片下载失败");
                    return false;
                }

                // The bytes are decoded and re-encoded as JPEG at quality 70, so the stored file
                // matches its .jpg name whatever format the server sent.
                final Bitmap videoSourceImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Opening with append set to false overwrites the empty file created above.
                // try-with-resources closes the stream even if compress throws.
                try (final FileOutputStream fileOutputStream = new FileOutputStream(pictureFile, false)) {

                    Logger.getInstance().warning(GetAdvertisingData.class.getSimpleName(), "视频宣传 图像保存完成: " + System.currentTimeMillis());
                    videoSourceImage.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                    fileOutputStream.flush();
                }
                // recycle frees the bitmap's pixel memory once it has been written.
                videoSourceImage.recycle();

                downloaded = true;
            } catch (Exception e) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "视频宣传 保存在线图片到本地失败  " + e);
                // On failure the partial file is removed, so the existence check above will not
                // count it as cached on a later run.
                new File(folder + name + ".jpg").delete();
            }
            return downloaded;
        }

        @Nullable
        private byte[] downloadBitmap(final String url) {
            // Returns the whole response body as bytes, or null for a non-200 status, a missing
            // body or any exception. The caller treats null as a failed download.
            final OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder().url(url).build();
            byte[] result = null;

            try (final Response response = client.newCall(request).execute()) {
                if (response.code() != 200) return result;
                final ResponseBody body = response.body();
                if (body == null) return result;

                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final InputStream inputStream = body.byteStream();
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                final byte[] bytes = new byte[1024];

                int length;
                while ((length = inputStream.read(bytes)) != -1)
                    byteArrayOutputStream.write(bytes, 0, length);

                byteArrayOutputStream.flush();
                result = byteArrayOutputStream.toByteArray();

                body.close();
                byteArrayOutputStream.close();
                inputStream.close();
            } catch (Exception ignored) {
            }
            return result;
        }

    }

    /**
     * 获取启动页广告数据并保存图片
     */
    private class UpdateAdvertisingImage extends Thread {

        /**
         * Sends the same request parameters to the loading list. Codes 200 and 10003 go on to read
         * the list; any other code ends the run. An empty list or a disabled entry removes
         * BOOT_IMAGE, and an empty image URL leaves it as it is. A saved image replaces it with
         * the new name.
         */
        @Override
        public void run() {
            super.run();

            try {
                final Map<String, String> params = new HashMap<>();
                params.put("page", "1");
                params.put("limits", "1");
                params.put("product_id", ValueConfig.getProductID());
                params.put("terminal_id", "4");
                final String responseString = new NetworkRequest(null).newSyncRequest("http://www.ads-backend.example/api/product/get_loading_list", params);

                if (TextUtils.isEmpty(responseString)) return;

                final JsonObject responseObject = new JsonParser().parse(responseString).getAsJsonObject();

                final int code = responseObject.get("code").getAsInt();

                //200 与 10003 都继续读取列表数据 其余返回码直接结束
                switch (code) {
                    case 200:
                        break;

                    case 10003:
                        Logger.getInstance().debug(UpdateAdvertisingImage.class.getSimpleName(), "无启动图像设置");
                        // For 10003 the key is removed first, and then the list is read just as
                        // for code 200.
                        SPHelper.getInstance().remove("BOOT_IMAGE");
                        break;

                    default:
                        return;
                }

                final JsonArray data = responseObject.get("data").getAsJsonObject().get("list").getAsJsonArray();

                if (data.size() <= 0) {
                    Logger.getInstance().debug(UpdateAdvertisingImage.class.getSimpleName(), "无启动图像设置");
                    SPHelper.getInstance().remove("BOOT_IMAGE");
                    return;
                }

                final JsonObject imageData = data.get(0).getAsJsonObject();
                final String bigImageURL = imageData.get("bigimg").getAsString();
                final String imageName = getNameFromUrl(bigImageURL, imageData.get("name").getAsString());
                // Only status 1 counts as enabled; any other value removes the boot image below.
                final boolean isEnable = imageData.get("status").getAsInt() == 1;

                if (TextUtils.isEmpty(bigImageURL)) {
                    Logger.getInstance().debug(UpdateAdvertisingImage.class.getSimpleName(), "图像网址为空");
                    return;
                }

                if (!isEnable) {
                    Logger.getInstance().debug(UpdateAdvertisingImage.class.getSimpleName(), "启动页已禁用");
                    SPHelper.getInstance().remove("BOOT_IMAGE");
                    return;
                }

                // BOOT_IMAGE is written only after the file is in the boot folder, so showImage on
                // a later launch finds both the name and the file.
                if (saveImage2Local(CONFIG.getBootAdvertisingFolder(), imageName, bigImageURL)) {
                    SPHelper.getInstance().save("BOOT_IMAGE", imageName);
                }
            } catch (Exception e) {
                Logger.getInstance().error(UpdateAdvertisingImage.class.getSimpleName(), "读取启动页广告异常  " + e);
            }
        }

        /**
         * Uses the same extraction as the ad thread, so the boot file is named after the last path
         * segment of its URL, without the extension.
         */
        private String getNameFromUrl(final String url, String defString) {
            try {
                final int lastSlash = url.lastIndexOf('/');
                final int lastDot = url.lastIndexOf('.');
                defString = url.substring(lastSlash + 1, lastDot);
            } catch (Exception ignored) {
            }
            return defString;
        }

        /**
         * 保存图片到本地 正常返回true 否则返回false
         */
        private boolean saveImage2Local(final String folder, final String name, final String image) {
            // Applies the same name checks, caching, JPEG re-encoding and cleanup as the ad
            // thread's saveImage2Local, writing into the boot folder instead.
            if (TextUtils.isEmpty(image)) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "启动页 图片网址为空  无法保存");
                return false;
            }

            if (TextUtils.isEmpty(name) || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "启动页 图片名称无效  无法保存");
                return false;
            }

            boolean downloaded = false;
            try {
                final File folderPath = new File(folder);
                folderPath.mkdirs();
                final File pictureFile = new File(folder + name + ".jpg");

                // An existing non-empty file is reused without downloading, so an unchanged boot
                // image URL costs no network traffic.
                if (pictureFile.exists() && pictureFile.length() > 0) return true;

                pictureFile.delete();
                pictureFile.createNewFile();

                Logger.getInstance().warning(GetAdvertisingData.class.getSimpleName(), "启动页 下载图像开始: " + System.currentTimeMillis());
                final byte[] bytes = downloadBitmap(image);
                if (bytes == null) {
                    Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "启动页 图片下载失败");
                    return false;
                }

                final Bitmap videoSourceImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                try (final FileOutputStream fileOutputStream = new FileOutputStream(pictureFile, false)) {

                    Logger.getInstance().warning(GetAdvertisingData.class.getSimpleName(), "启动页 图像保存完成: " + System.currentTimeMillis());
                    videoSourceImage.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                    fileOutputStream.flush();
                }
                videoSourceImage.recycle();

                downloaded = true;
            } catch (Exception e) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "启动页 保存在线图片到本地失败  " + e);
                // Deleting the partial file keeps showImage from loading a broken image on the
                // next launch.
                new File(folder + name + ".jpg").delete();
            }
            return downloaded;
        }

        /**
         * Behaves the same as the ad thread's downloadBitmap: the whole body is returned as bytes,
         * and null is returned on any failure.
         */
        @Nullable
        private byte[] downloadBitmap(final String url) {
            final OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder().url(url).build();
            byte[] result = null;

            try (final Response response = client.newCall(request).execute()) {
                if (response.code() != 200) return result;
                final ResponseBody body = response.body();
                if (body == null) return result;

                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final InputStream inputStream = body.byteStream();
                final byte[] bytes = new byte[1024];

                int length;
                while ((length = inputStream.read(bytes)) != -1)
                    byteArrayOutputStream.write(bytes, 0, length);

                byteArrayOutputStream.flush();
                result = byteArrayOutputStream.toByteArray();

                body.close();
                byteArrayOutputStream.close();
                inputStream.close();
            } catch (Exception ignored) {
            }
            return result;
        }

    }

}
