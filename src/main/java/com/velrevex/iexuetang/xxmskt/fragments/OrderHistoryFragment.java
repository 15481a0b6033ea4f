/*
 * Lists the user's purchase orders in a TV-style vertical list. onViewCreated builds the request
 * helper and adapter, and each onStart posts the user ID, product ID and status 2 to the
 * order-list service behind a non-cancelable waiting dialog. onResponse turns the JSON into
 * OrderHistoryBean rows with formatted dates. onRequestCompleted, onNetworkTimeout and onDataError
 * each dismiss the dialog first, then fill the adapter or show a toast. onStart relies on
 * networkRequest having been set in onViewCreated.
 */
package com.velrevex.iexuetang.xxmskt.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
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
import com.velrevex.iexuetang.xxmskt.adapters.OrderHistoryAdapter;
import com.velrevex.iexuetang.xxmskt.base.BaseFragment;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public final class OrderHistoryFragment extends BaseFragment implements OrderHistoryAdapter.OnOrderHistoryClickCallback, NetworkRequest.RequestDataHandler {

    private View fragmentView;
    private NetworkRequest networkRequest;
    private OrderHistoryAdapter historyAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(R.layout.fragment_user_center_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            fragmentView = view;
            networkRequest = new NetworkRequest(this);
            historyAdapter = new OrderHistoryAdapter(this);
            RecyclerViewTV recyclerView = (RecyclerViewTV) fragmentView.findViewById(R.id.recycleView);
            recyclerView.setSelectedItemAtCentered(true);
            recyclerView.setLayoutManager(new LinearLayoutManagerTV(fragmentView.getContext(), LinearLayoutManagerTV.VERTICAL, false));
            recyclerView.setAdapter(historyAdapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // TreeMap keeps the parameters in key order: product_id, status, uid.
        Map<String, String> parameter = new TreeMap<>();
        parameter.put("uid", SPHelper.getInstance().getUserID());
        parameter.put("product_id", getProductID());
        parameter.put("status", "2");
        // Non-cancelable, so the dialog stays up until one of the three callbacks below dismisses
        // it.
        showWaitingDialog("正在获取订单记录", false, null);
        // Runs on every start, so returning to this screen refetches the orders and re-shows the
        // dialog.
        networkRequest.newAsyncRequest("http://www.learning-service.example/api/weixin_pay/get_order_list", parameter);
    }

    @Override
    public void onOrderHistoryClick(@NonNull OrderHistoryBean data, int position) {

    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public Object onResponse(@NonNull String apiUrl, @NonNull String responseData) throws Exception {
        // Parses the whole reply; a missing field makes get return null and the next chained call
        // throw, ending this method by exception.
        JsonObject mainDataJsonObject = new JsonParser().parse(responseData).getAsJsonObject();
        ArrayList<OrderHistoryBean> result = new ArrayList<>();
        // Code 10003 skips parsing and yields an empty list, which onRequestCompleted answers with
        // the same toast as a reply with no orders.
        if (mainDataJsonObject.get("code").getAsInt() != 10003) {
            // The pattern gives year, month and day with Chinese unit characters, formatted in the
            // device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            JsonArray orderArray = mainDataJsonObject.get("data").getAsJsonObject().get("list").getAsJsonArray();
            for (JsonElement jsonElement : orderArray) {
                JsonObject orderObject = jsonElement.getAsJsonObject();
                String orderID = orderObject.get("out_trade_no").getAsString();
                // server times are in seconds
                long startTime = orderObject.get("create_time").getAsLong() * 1000L;
                // Date expects milliseconds, so 1500000000 becomes 1500000000000.
                long endTime = orderObject.get("update_time").getAsLong() * 1000L;
                int months = orderObject.get("months").getAsInt();
                result.add(new OrderHistoryBean(orderID, simpleDateFormat.format(new Date(startTime)), simpleDateFormat.format(new Date(endTime)), months));
            }
        }
        // Unless parsing throws, the result is an ArrayList, possibly empty; onRequestCompleted
        // casts its argument back to this type.
        return result;
    }

    @Override
    public void onRequestCompleted(@NonNull String apiUrl, @Nullable Object parsedDataObject) {
        // Dismissed first so every outcome below closes the dialog.
        dismissWaitingDialog();
        // A null result gets a fetch-failure toast, an empty list gets a no-purchases toast, and
        // otherwise the rows go to the adapter.
        if (parsedDataObject == null) {
            showToast("无法获取订单历史数据");
        } else {
            ArrayList<OrderHistoryBean> orderHistoryBeans = (ArrayList<OrderHistoryBean>) parsedDataObject;
            if (orderHistoryBeans.size() <= 0) {
                showToast("您目前还没有购买任何套餐哦");
            } else {
                historyAdapter.updateSource(orderHistoryBeans, true);
            }
        }
    }

    @Override
    public void onNetworkTimeout(@NonNull String apiUrl) {
        dismissWaitingDialog();
        showToast("请求超时");
    }

    @Override
    public void onDataError(@NonNull String apiUrl, @NonNull Exception e) {
        // The toast appends the exception's toString, so its class and message are shown to the
        // user.
        dismissWaitingDialog();
        showToast("数据解析异常 " + e);
    }

    /**
     * Parcelable row for one order: ID, formatted start and end dates, and a type derived from
     * months.
     */
    public static final class OrderHistoryBean implements Parcelable {
        private int type;
        private String orderID, startTime, endTime;

        /**
         * Dates arrive already formatted as strings. For the type, months 6 gives 2, 12 gives 1,
         * and 0 or a negative value gives 3.
         */
        OrderHistoryBean(String orderID, String startTime, String endTime, int months) {
            this.orderID = orderID;
            this.startTime = startTime;
            this.endTime = endTime;
            // type by package length: 3 = up to one month, 2 = under a year, 1 = a year or more
            if (months <= 1)
                type = 3;
            else if (months < 12)
                type = 2;
            else
                type = 1;
        }

        /**
         * Reads fields in the exact order writeToParcel writes them (orderID, startTime, endTime,
         * type); changing one order without the other mixes up the fields.
         */
        OrderHistoryBean(Parcel source) {
            orderID = source.readString();
            startTime = source.readString();
            endTime = source.readString();
            type = source.readInt();
        }

        @Override
        public int describeContents() {
            // 0 means the parcel carries no special objects such as file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orderID);
            dest.writeString(startTime);
            dest.writeString(endTime);
            dest.writeInt(type);
        }

        /**
         * The Parcelable framework looks up this static CREATOR to rebuild beans and arrays from a
         * Parcel.
         */
        public static final Creator<OrderHistoryBean> CREATOR = new Creator<OrderHistoryBean>() {
            @Override
            public OrderHistoryBean createFromParcel(Parcel source) {
                return new OrderHistoryBean(source);
            }

            @Override
            public OrderHistoryBean[] newArray(int size) {
                return new OrderHistoryBean[size];
            }
        };

        public String getOrderID() {
            return orderID;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        /**
         * Returns 1, 2 or 3, as set from months or read back from a parcel.
         */
        public int getType() {
            return type;
        }
    }
}
