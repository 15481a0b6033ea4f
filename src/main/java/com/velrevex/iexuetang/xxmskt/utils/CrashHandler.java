/*
 * Handles an uncaught exception by showing a toast, writing a crash report to external storage,
 * sending it to Umeng and uploading the file, then ending the process. The report is built only
 * when the log file exists and is readable and writable. Otherwise the handler goes straight to
 * releasing activities and killing the process. Report data comes from ValueConfig, SPHelper, the
 * package manager and the throwable itself.
 */
package com.velrevex.iexuetang.xxmskt.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final String savePath;
    private Context context;

    public CrashHandler(Context context) {
        String path = Environment.getExternalStorageDirectory().getPath();
        // Reports go into a folder under the external storage root, named from
        // ValueConfig.getAppFileName.
        this.savePath = path + "/wyt_" + ValueConfig.getAppFileName() + "/error_logs/";

        // The application context is kept because the handler outlives any single Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void uncaughtException(Thread t, Throwable e) {
        // The tip is started first, on its own thread, so it can show while the rest of this
        // method runs.
        showTip();

        String timeString = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis()));
        // The name joins package, timestamp, channel, a fixed 4 and payment type; for example,
        // channel 12 and payment 3 end in _C12_T4_P3.txt.
        String fileName = context.getPackageName() + "_" + timeString
                + String.format(
                Locale.CHINESE,
                "_C%s_T%s_P%s.txt",
                ValueConfig.getChannelID(),
                "4",
                ValueConfig.getPaymentType()
        );
        File logFile = new File(savePath, fileName);

        // From API 23 the storage permission is checked at run time, and without it the file is
        // dropped and no report is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                logFile = null;
            }
        }

        // Creates the folder and file if needed; any exception here, including one from a file
        // already set to null, leaves logFile null.
        try {
            if (!logFile.exists()) {
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }
        } catch (Exception ex) {
            logFile = null;
        }

        if (logFile != null && logFile.exists() && logFile.canWrite() && logFile.canRead()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("应用名称:").append(context.getString(R.string.app_name)).append("\n");
            stringBuilder.append("应用包名:").append(context.getPackageName()).append("\n");

            try {
                // Version details are optional, and a lookup failure only leaves them out of the
                // report.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                stringBuilder.append("版本号:").append(String.valueOf(packageInfo.versionCode)).append("\n");
                stringBuilder.append("版本名称:").append(packageInfo.versionName).append("\n");

            } catch (Exception ignored) {
            }

            stringBuilder.append("渠道号:").append(ValueConfig.getChannelID()).append("\n");
            stringBuilder.append("终端类型:").append("4").append("\n");
            stringBuilder.append("支付方式:").append(ValueConfig.getPaymentType()).append("\n");
            stringBuilder.append("用户ID:").append(SPHelper.getInstance().getString("uid")).append("\n");
            stringBuilder.append("用户手机号:").append(SPHelper.getInstance().getString("phone")).append("\n");
            stringBuilder.append("===============================================").append("\n");

            stringBuilder.append("异常类型:").append(e.getCause()).append("\n");
            stringBuilder.append("异常线程:").append(t.getName()).append("\n");
            stringBuilder.append("异常信息:").append(e.getMessage()).append("\n");
            stringBuilder.append("本地化信息:").append(e.getLocalizedMessage()).append("\n");

            StackTraceElement[] logs = e.getStackTrace();
            // Stack frames of the thrown exception are listed first, then those of its cause when
            // there is one.
            if (logs != null && logs.length > 0) {
                stringBuilder.append("==================Base Exception=================").append("\n");
                for (StackTraceElement stackTraceElement : logs) {
                    stringBuilder.append(stackTraceElement).append("\n");
                }
            }

            Throwable courseThrowable = e.getCause();
            if (courseThrowable != null && courseThrowable.getStackTrace() != null) {
                stringBuilder.append("==================Cause Exception=================").append("\n");
                for (StackTraceElement stackTraceElement : courseThrowable.getStackTrace()) {
                    stringBuilder.append(stackTraceElement).append("\n");
                }
            }

            try {
                byte[] data = stringBuilder.toString().getBytes(Charset.forName("UTF-8"));

                // 发送到友盟服务器备份
                MobclickAgent.reportError(context, stringBuilder.toString());

                // Write failures are ignored so the upload still goes ahead; the file is
                // overwritten, not appended.
                try {
                    FileOutputStream outputStream = new FileOutputStream(logFile, false);
                    outputStream.write(data);
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception ignored) {
                }

                // 在线上传
                this.uploadFile(logFile);

                // The upload is only enqueued, so this pause gives it and the toast three seconds
                // before the process is killed.
                Thread.sleep(3000);
            } catch (Exception ignored) {
            }
        }

        // Releasing activities before killing the process and exiting ends the app whether or not
        // a report was written.
        ActivityManager.getInstance().release();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    private void uploadFile(File file) throws InterruptedException {
        // Only an existing, non-empty file is sent, as a multipart form with its name and its
        // bytes.
        if (file.exists() && file.length() > 0) {
            OkHttpClient client = new OkHttpClient();
            RequestBody fileBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file_name", file.getName())
                    .addFormDataPart("file", "file", RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();

            Request request = new Request.Builder().post(fileBody).url("http://logs.example/api/files/upload_log").build();
            // The call runs asynchronously and both callbacks ignore the result, so an upload
            // failure is silent.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                }
            });
        }
    }

    private void showTip() {
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on the calling thread, so this thread prepares one and
                // then loops to stay alive while the toast shows.
                Looper.prepare();
                Toast.makeText(context, "很抱歉 , 程序出现异常即将退出.", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
    }
}
