/*
 * Sends form-encoded POST requests through one OkHttpClient shared by all instances.
 * newSyncRequest blocks and returns the body or null. newAsyncRequest queues the call and has the
 * handler's onResponse parse a status-200 body on the network thread, then posts
 * onRequestCompleted or onDataError to the main looper. Transport errors, unreadable bodies and
 * other statuses end as onNetworkTimeout on the main thread, and a null handler drops every reply.
 */
package com.velrevex.iexuetang.xxmskt.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求 : 以表单方式POST参数
 * 异步请求时 onResponse 在后台线程解析数据 , 其余回调在主线程执行
 */
public class NetworkRequest {
    /**
     * Static, so every instance shares one connection pool and one set of dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final RequestDataHandler requestDataHandler;
    /**
     * Bound to the main looper, so every handler callback except onResponse runs on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param requestDataHandler 结果回调 , 为null时忽略返回结果
     */
    public NetworkRequest(@Nullable RequestDataHandler requestDataHandler) {
        this.requestDataHandler = requestDataHandler;
    }

    /**
     * 异步请求
     */
    public void newAsyncRequest(@NonNull final String url, @NonNull Map<String, String> args) {
        client.newCall(buildRequest(url, args)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postTimeout(url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String responseString;
                try {
                    responseString = readBody(response);
                } catch (IOException e) {
                    postTimeout(url);
                    return;
                }

                // Null means a status other than 200, for example 404, and that is reported the
                // same way as a lost connection.
                if (responseString == null) {
                    postTimeout(url);
                    return;
                }

                if (requestDataHandler == null) return;

                try {
                    // Parsing runs on the background thread and only its result is posted across,
                    // so onResponse must not touch views.
                    final Object result = requestDataHandler.onResponse(url, responseString);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestDataHandler.onRequestCompleted(url, result);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from parsing, checked or not, turns into onDataError instead
                    // of a completed result.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestDataHandler.onDataError(url, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 同步请求
     *
     * @return 返回的数据 , 请求失败时为null
     */
    @Nullable
    public String newSyncRequest(@NonNull String url, @NonNull Map<String, String> args) {
        try {
            // Blocks the caller until the whole body is read. An IOException and a non-200 status
            // both give null, so callers cannot tell them apart.
            return readBody(client.newCall(buildRequest(url, args)).execute());
        } catch (IOException e) {
            return null;
        }
    }

    private Request buildRequest(String url, Map<String, String> args) {
        final FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : args.entrySet()) {
            // Null values are skipped rather than sent empty. Fields follow the map's iteration
            // order, so a TreeMap sends them sorted by key.
            if (entry.getValue() != null) builder.add(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(url).post(builder.build()).build();
    }

    /**
     * @return 返回的数据 , 状态码不是200时为null
     */
    @Nullable
    private String readBody(Response response) throws IOException {
        try {
            final ResponseBody body = response.body();
            // Only exactly 200 counts, so a 201 or 204 also gives null. string() reads the whole
            // body into memory.
            return response.code() == 200 && body != null ? body.string() : null;
        } finally {
            // Runs on return and on exception alike, so the response is closed even when its body
            // is never read.
            response.close();
        }
    }

    private void postTimeout(final String url) {
        if (requestDataHandler == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                requestDataHandler.onNetworkTimeout(url);
            }
        });
    }

    /**
     * Whatever onResponse returns, null included, reaches onRequestCompleted unchanged. One
     * handler can serve several URLs and tell them apart by the url argument.
     */
    public interface RequestDataHandler {

        /**
         * 在后台线程解析返回的数据
         *
         * @return 解析结果 , 交给 onRequestCompleted
         */
        Object onResponse(@NonNull String url, @NonNull String response) throws Exception;

        /**
         * 在主线程处理解析结果
         */
        void onRequestCompleted(@NonNull String url, @Nullable Object result);

        /**
         * 请求失败 , 超时或服务器异常
         */
        void onNetworkTimeout(@NonNull String url);

        /**
         * 解析数据时发生异常
         */
        void onDataError(@NonNull String url, @NonNull Exception e);
    }
}
