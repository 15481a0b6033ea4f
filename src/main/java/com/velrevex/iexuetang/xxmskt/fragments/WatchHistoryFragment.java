/*
 * Shows the signed-in user's watch history as a vertical TV list. onViewCreated builds the
 * NetworkRequest and the WatchHistoryAdapter, and onStart requests the full record list for the
 * stored user id every time the fragment starts. onResponse converts the JSON into
 * WatchHistoryBean rows with formatted times. onRequestCompleted then either fills the adapter or
 * shows a message for a failure or an empty history. Timeouts and parse errors only close the
 * waiting dialog and show a toast.
 */
package com.velrevex.iexuetang.xxmskt.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.open.androidtvwidget.leanback.recycle.LinearLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.adapters.WatchHistoryAdapter;
import com.velrevex.iexuetang.xxmskt.base.BaseFragment;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public final class WatchHistoryFragment extends BaseFragment implements WatchHistoryAdapter.OnWatchHistoryClickCallback, NetworkRequest.RequestDataHandler {

    private View fragmentView;
    private NetworkRequest networkRequest;
    private WatchHistoryAdapter historyAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns no view when there is no container to attach to.
        return container == null ? null : inflater.inflate(R.layout.fragment_user_center_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            fragmentView = view;
            networkRequest = new NetworkRequest(this);
            historyAdapter = new WatchHistoryAdapter(this);
            RecyclerViewTV recyclerView = (RecyclerViewTV) fragmentView.findViewById(R.id.recycleView);
            recyclerView.setSelectedItemAtCentered(true);
            recyclerView.setLayoutManager(new LinearLayoutManagerTV(fragmentView.getContext(), LinearLayoutManagerTV.VERTICAL, false));
            recyclerView.setAdapter(historyAdapter);
        }
    }

    @Override
    public void onStart() {
        // Because the request is made in onStart, returning to this fragment reloads the history
        // and shows the waiting dialog again.
        super.onStart();
        Map<String, String> parameter = new TreeMap<>();
        parameter.put("uid", SPHelper.getInstance().getUserID());
        // page 1 with Integer.MAX_VALUE as the limit asks for every record in one response
        parameter.put("curr", "1");
        parameter.put("limits", String.valueOf(Integer.MAX_VALUE));
        showWaitingDialog("正在获取观看记录", false, null);
        networkRequest.newAsyncRequest("http://api.courses.example/api/user/get_resources_record_list", parameter);
    }

    @Override
    public void onWatchHistoryClick(@NonNull WatchHistoryBean data, int position) {

    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public Object onResponse(@NonNull String apiUrl, @NonNull String responseData) throws Exception {
        JsonObject mainDataJsonObject = new JsonParser().parse(responseData).getAsJsonObject();
        ArrayList<WatchHistoryBean> result = new ArrayList<>();
        // Code 10003 yields an empty list, which onRequestCompleted reports as no history; any
        // other code goes on to read data.list.
        if (mainDataJsonObject.get("code").getAsInt() != 10003) {
            // One formatter serves the whole loop. It shows year, month and day with Chinese unit
            // characters, followed by hours and minutes.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            JsonArray recordArray = mainDataJsonObject.get("data").getAsJsonObject().get("list").getAsJsonArray();
            for (JsonElement jsonElement : recordArray) {
                JsonObject recordObject = jsonElement.getAsJsonObject();
                String title = recordObject.get("name").getAsString();
                // A JSON null teacher_name becomes an empty string, while the other fields must be
                // present and non-null.
                String teacher = recordObject.get("teacher_name").isJsonNull() ? "" : recordObject.get("teacher_name").getAsString();
                String coverURL = recordObject.get("bigimg").getAsString();
                // server times are in seconds
                long time = recordObject.get("create_time").getAsLong() * 1000L;
                // create_time is multiplied by 1000 to give the milliseconds Date expects, so 60
                // becomes 60000, and the formatter then turns it into text.
                result.add(new WatchHistoryBean(title, teacher, simpleDateFormat.format(new Date(time)), coverURL));
            }
        }
        return result;
    }

    @Override
    public void onRequestCompleted(@NonNull String apiUrl, @Nullable Object parsedDataObject) {
        dismissWaitingDialog();
        // A null result is shown as a fetch failure.
        if (parsedDataObject == null) {
            showToast("无法获取观看历史数据");
        } else {
            // The cast holds because onResponse always returns an ArrayList of WatchHistoryBean.
            ArrayList<WatchHistoryBean> watchHistoryBeans = (ArrayList<WatchHistoryBean>) parsedDataObject;
            // An empty list only shows a toast, and the adapter keeps whatever it showed before.
            if (watchHistoryBeans.size() <= 0) {
                showToast("您目前还没有观看任何课程哦");
            } else {
                historyAdapter.updateSource(watchHistoryBeans, true);
            }
        }
    }

    @Override
    public void onNetworkTimeout(@NonNull String apiUrl) {
        // Nothing is retried here; the list is requested again only on the next onStart.
        dismissWaitingDialog();
        showToast("请求超时");
    }

    @Override
    public void onDataError(@NonNull String apiUrl, @NonNull Exception e) {
        dismissWaitingDialog();
        showToast("数据解析异常 " + e);
    }

    /**
     * A display-ready row: all four fields are strings fixed at construction, and the time is
     * already formatted.
     */
    public static final class WatchHistoryBean {
        private String title, teacher, time, coverURL;

        WatchHistoryBean(String title, String teacher, String time, String coverURL) {
            this.title = title;
            this.teacher = teacher;
            this.time = time;
            this.coverURL = coverURL;
        }

        public String getTitle() {
            return title;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getTime() {
            return time;
        }

        public String getCoverURL() {
            return coverURL;
        }
    }
}
