/*
 * Base activity shared by screens. In onCreate, when SPHelper reports a first boot, a background
 * thread posts product and channel ids to the download endpoint and stores the returned
 * download_id under "did". checkUpdate runs an AsyncTask that compares the server's version number
 * with the installed versionCode. When the server's number is higher, it shows a dialog whose
 * confirm button starts a second task. That task downloads the APK to external storage, keeps it
 * only if its package name and signatures match the installed app, then opens the installer.
 * onPause cancels an unfinished check. The class also provides helpers for a waiting dialog,
 * toasts, resources and Glide image loading.
 */
package com.velrevex.iexuetang.xxmskt.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.BoolRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * A weak reference, so holding it does not keep a dismissed dialog in memory. Read it with
     * get(), which returns null once the reference is cleared or collected.
     */
    protected WeakReference<AlertDialog> waitingDialogKeeper;

    /**
     * The update check currently in flight. checkUpdate replaces it and onPause cancels it.
     */
    private CheckUpdateThread checkUpdateThread;
    /**
     * Built on the first showImage call and reused for every later image of this activity.
     */
    private RequestOptions requestOptions;

    public BaseActivity() {
        // Starts as an empty reference, so dismissWaitingDialog can call get() before any dialog
        // has been shown.
        waitingDialogKeeper = new WeakReference<>(null);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request runs on a new thread, so the network call stays off the main thread.
        if (SPHelper.getInstance().isFirstBoot()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> args = new TreeMap<>();
                    args.put("product_id", ValueConfig.getProductID());
                    args.put("channel_id", ValueConfig.getChannelID());
                    args.put("terminal_id", "4");
                    String responseString = new NetworkRequest(null).newSyncRequest("http://www.learning-portal.example/api/user/add_app_download", args);
                    if (!TextUtils.isEmpty(responseString)) {
                        try {
                            // A body that is not a JSON object, or that has no "code", throws a
                            // RuntimeException that is caught below, and no id is saved.
                            JsonObject baseObject = new JsonParser().parse(responseString).getAsJsonObject();
                            // Only code 200 with a "data" object stores the download_id.
                            if (baseObject.get("code").getAsInt() == 200 && baseObject.has("data")) {
                                String DID = baseObject.get("data").getAsJsonObject().get("download_id").getAsString();
                                SPHelper.getInstance().save("did", DID);
                            }
                        } catch (RuntimeException ignored) {
                            //返回内容无法读取 , 下次打开界面时再记录
                        }
                    }
                }
            }).start();
        }
    }


    @Nullable
    public Object getValueFormIntent(String key) {
        // Returns null when the activity has no intent or no extras. A missing key also yields
        // null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            return getIntent().getExtras().get(key);
        }
        return null;
    }

    /**
     * 展示等待对话框
     */
    @SuppressLint("InflateParams")
    public void showWaitingDialog(String message, boolean canBeCancel, DialogInterface.OnCancelListener onCancelListener) {

        // The layout is inflated without a parent because the dialog supplies its own window.
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_waiting, null);
        ((TextView) dialogLayout.findViewById(R.id.dialog_waiting_text)).setText(message);
        ((AnimationDrawable) ((ImageView) dialogLayout.findViewById(R.id.dialog_waiting_icon)).getDrawable()).start();
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.emptyDialogStyle)
                .setView(dialogLayout)
                .setCancelable(canBeCancel)
                .setOnCancelListener(onCancelListener)
                .create();

        // Replaces the previous reference, so an older dialog that is still showing can no longer
        // be closed through dismissWaitingDialog.
        waitingDialogKeeper = new WeakReference<>(alertDialog);

        alertDialog.show();
    }


    /**
     * 关闭等待对话框
     */
    public void dismissWaitingDialog() {
        // Null if no dialog was shown, if it was already dismissed here, or if it has been
        // collected.
        AlertDialog alertDialog = waitingDialogKeeper.get();
        if (alertDialog != null) {
            // The reference is cleared only when a showing dialog is dismissed here. A dialog the
            // user cancelled stays referenced until the next showWaitingDialog.
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
                waitingDialogKeeper.clear();
            }
        }
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {

        // Cancelling the earlier task means AsyncTask will not call its onPostExecute, so at most
        // one update dialog comes from repeated calls.
        if (checkUpdateThread != null) {
            checkUpdateThread.cancel(true);
            checkUpdateThread = null;
        }
        checkUpdateThread = new CheckUpdateThread();
        checkUpdateThread.execute();
    }


    /**
     * An inner class, so it can use the activity's package manager and show a dialog on it.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckUpdateThread extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Set in doInBackground and read on the main thread in onPostExecute; AsyncTask makes
         * these writes visible there.
         */
        private String downloadURL;
        private String updateMessage;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Map<String, String> arg = new TreeMap<>();
            arg.put("product_id", ValueConfig.getProductID());
            arg.put("channel_id", ValueConfig.getChannelID());
            arg.put("terminal_id", "4");

            String responseString = new NetworkRequest(null).newSyncRequest("http://www.learning-portal.example/api/product/get_app_version", arg);
            // With an empty response the task returns false and no dialog appears.
            if (TextUtils.isEmpty(responseString)) return false;
            try {
                JsonObject baseObject = new JsonParser().parse(responseString).getAsJsonObject();
                // Any code other than 200, or a missing "data" object, also counts as no update.
                if (baseObject.get("code").getAsInt() != 200 || !baseObject.has("data")) return false;

                JsonObject dataObject = baseObject.get("data").getAsJsonObject();
                downloadURL = dataObject.get("fileurl").getAsString();
                updateMessage = dataObject.get("remark").getAsString();

                int newVersionCode = dataObject.get("version").getAsInt();
                // Only a strictly higher server version triggers the dialog. A server version of
                // 12 against a local 11 gives true; 11 against 11 gives false.
                int localVersionCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
                return newVersionCode > localVersionCode;

            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (isCancelled()) return;

            if (aBoolean) {
                new AlertDialog.Builder(BaseActivity.this)
                        .setTitle("有新版本啦")
                        .setMessage(updateMessage)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("进行更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With an empty URL the dialog just closes and nothing is
                                // downloaded.
                                if (!TextUtils.isEmpty(downloadURL)) new DownloadAPKThread(downloadURL).execute();
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }


    /**
     * 下载APK
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadAPKThread extends AsyncTask<Void, Integer, Boolean> {

        private String downloadURL;
        private ProgressDialog progressDialog;

        /**
         * The progress dialog is built in the constructor, which runs on the main thread from the
         * update dialog's click.
         */
        DownloadAPKThread(String downloadURL) {
            this.downloadURL = downloadURL;
            progressDialog = new ProgressDialog(BaseActivity.this);
            progressDialog.setMessage("正在下载安装包");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // A maximum of 100 lets the published values be read directly as percentages.
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts. Because it is not cancelable, it stays
            // until onPostExecute dismisses it.
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage published from doInBackground.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder().url(downloadURL).build();
                // A fixed path at the external storage root, which onPostExecute rebuilds to hand
                // to the installer.
                File downloadFile = new File(Environment.getExternalStorageDirectory().getPath() + "/update.apk");
                // try-with-resources closes the response and its body when the copy ends or fails.
                try (Response response = okHttpClient.newCall(request).execute()) {

                    ResponseBody responseBody = response.body();

                    // The old file is deleted and recreated, so each download starts from an empty
                    // file.
                    downloadFile.delete();
                    downloadFile.createNewFile();
                    byte[] buffer = new byte[1024];
                    try (FileOutputStream outputStream = new FileOutputStream(downloadFile, false)) {

                        InputStream inputStream = responseBody.byteStream();
                        double totalLength = responseBody.contentLength();
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                            // Progress is the file's size on disk over the content length. For
                            // example, 1,024,000 bytes written of 2,048,000 publishes 50.
                            double downloadedLength = downloadFile.length();
                            publishProgress((int) (downloadedLength / totalLength * 100));
                        }
                        inputStream.close();
                        outputStream.flush();
                    }
                }
                // The APK is kept only if its package name and signatures match this app.
                // Otherwise it is deleted and the installer is not opened.
                if (!isSignedLikeThisApp(downloadFile)) {
                    downloadFile.delete();
                    return false;
                }
                return true;
            } catch (Exception e) {
                // Any network, file or parse failure ends the task with false.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            progressDialog.dismiss();

            // On failure the dialog is already closed and nothing else happens.
            if (aBoolean == null || !aBoolean) return;

            // An ACTION_VIEW intent with the package-archive MIME type opens the downloaded file
            // in the system installer.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/update.apk")), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }


    /**
     * 安装包的包名与签名是否与当前App一致
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        // Reads the signatures stored in the APK file. getPackageArchiveInfo returns null when the
        // file cannot be parsed, and that case fails the check.
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) return false;
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Both signature arrays must be present and non-empty. They must also match element by
            // element in the same order, so an APK with one signature matches only an install with
            // that same single signature.
            return archiveInfo.signatures != null && installedInfo.signatures != null
                    && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * 显示吐司
     */
    public void showToast(String text) {
        // The application context lets the toast outlive this activity without holding on to it.
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }


    /**
     * @param dimenRes 尺寸id
     * @return 尺寸大小
     */
    public float getDimension(@DimenRes int dimenRes) {
        // Resources.getDimension returns the value converted to pixels for the current display.
        return getResources().getDimension(dimenRes);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the MobclickAgent analytics session; onResume forwards the
        // matching resume.
        MobclickAgent.onPause(this);

        // An unfinished check is cancelled when the activity pauses, so its result never opens a
        // dialog; a later checkUpdate starts a fresh one.
        if (checkUpdateThread != null && !(checkUpdateThread.getStatus() == AsyncTask.Status.FINISHED)) {
            checkUpdateThread.cancel(true);
            checkUpdateThread = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    /**
     * @return App是否处于TV模式
     */
    public boolean isTVMode() {
        // Reads the boolean resource isTV, so the result depends on which resource set the device
        // configuration selects.
        return getBoolean(R.bool.isTV);
    }

    /**
     * 根据id获取对应的boolean值
     *
     * @param res 对应id
     * @return 对应boolean值
     */
    public boolean getBoolean(@BoolRes int res) {
        return getResources().getBoolean(res);
    }

    /**
     * 展示图片
     */
    @SuppressLint("CheckResult")
    public void showImage(Object object, ImageView imageView) {
        // A null source or target does nothing.
        if (object == null || imageView == null) return;
        if (requestOptions == null) {
            requestOptions = new RequestOptions();
            requestOptions.error(R.drawable.image_placeholder)
                    .placeholder(R.drawable.image_placeholder)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .encodeFormat(Bitmap.CompressFormat.JPEG);
        }
        // Glide.with(this) ties the request to this activity's lifecycle. The object can be any
        // model Glide accepts, such as a URL string or a resource id.
        Glide.with(this).setDefaultRequestOptions(requestOptions)
                .load(object)
                .into(imageView);
    }

}
