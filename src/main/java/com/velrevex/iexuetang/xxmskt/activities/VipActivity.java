/*
 * Shows a VIP purchase screen. On creation it fires three requests: plan prices, a
 * customer-service contact and an optional promotion logo. onResponse parses each reply and
 * onRequestCompleted applies it to the views. Up to two plans fill a recommended "big" card and a
 * "small" card. Clicking a card pays either through the activity chosen by getPayActivity or
 * through the DalsaRia pre-order flow, which opens DalsaRiaPayActivity and later confirms the
 * order number stored under "P_ORDER". A confirmed payment marks the user as VIP, returns
 * RESULT_CODE_PAID and closes the screen, and a failure in any request also closes it.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;
import com.velrevex.iexuetang.xxmskt.utils.pay.DalsaRia.DalsaRia;
import com.velrevex.iexuetang.xxmskt.utils.pay.DalsaRia.IPayDalsaRiaCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class VipActivity extends BaseActivity implements NetworkRequest.RequestDataHandler {

    /**
     * Result codes handed back to the caller of this activity; the unpaid one is set up front so
     * any exit without payment reports it.
     */
    final static int RESULT_CODE_PAID = 1;
    final static int RESULT_CODE_NOT_PAID = 2;
    /**
     * Request codes that tell onActivityResult which payment screen is returning.
     */
    final static int REQUEST_WECHAT_ALIPAY = 1;
    final static int REQUEST_DANG_BEI = 2;

    /**
     * Created lazily on the first click when the payment type is "2", then reused, including by
     * onActivityResult to confirm the order.
     */
    private DalsaRia dalsaRia;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip);

        // Set before anything else so that cancelling the dialog, a failed request or the back key
        // all report "not paid".
        setResult(RESULT_CODE_NOT_PAID);
        // The dialog stays up until the price list arrives; cancelling it closes the screen, since
        // there is nothing to buy without plans.
        showWaitingDialog("正在获取套餐数据..." , true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });

        //显示顶部Logo
        showImage(R.drawable.vip_year_image , (ImageView) findViewById(R.id.vip_big_logo));

        // TreeMap keeps the request parameters in key order.
        Map<String , String> m = new TreeMap<>();
        Map<String , String> event = new TreeMap<>();

        m.put("product_id" , ValueConfig.getProductID());
        m.put("channel_id" , ValueConfig.getChannelID());
        // Terminal "4" matches the value hard-coded in getPayActivity and passed to preOrder.
        m.put("terminal_id" , "4");

        event.put("product_id" , ValueConfig.getProductID());

        // One handler serves all three requests, so onResponse and onRequestCompleted tell them
        // apart by comparing the URL.
        NetworkRequest r = new NetworkRequest(this);
        r.newAsyncRequest("http://www.edu-host.example/api/price.product/get_vip_price_list" , m);
        r.newAsyncRequest("http://www.edu-host.example/api/product/get_service_info" , new HashMap<String, String>());
        r.newAsyncRequest("http://www.edu-host.example/api/product/get_activity_access_list", event);
    }

    /**
     * The card was disabled by its click listener and is only re-enabled in onResume. With a
     * payment type other than "1" or "2" nothing happens, so the card stays disabled until the
     * activity resumes.
     */
    private void onBigOrderClick(final VIPOrderBean order){
        switch (ValueConfig.getPaymentType()){
            case "1":
                Intent i = new Intent(VipActivity.this , getPayActivity());
                i.putExtra("EXTRA_PAY_OBJECT" , order);
                startActivityForResult(i, REQUEST_WECHAT_ALIPAY);
                break;
            case "2":
                if(dalsaRia == null)
                    dalsaRia = new DalsaRia(new DalsaRiaCallbacks());

                // Passes the plan's month count as text; an unknown price_type yields "-1". The
                // plan name is used for both name and description.
                dalsaRia.preOrder(SPHelper.getInstance().getUserID(), ValueConfig.getChannelID() , "4", String.valueOf(order.getMonthCount())
                                , ValueConfig.getProductID(), order.name, order.name);

                break;
        }
    }

    /**
     * Same flow as onBigOrderClick, kept separate per card.
     */
    private void onSmallOrderClick(final VIPOrderBean order){
        switch (ValueConfig.getPaymentType()){
            case "1":
                Intent i = new Intent(VipActivity.this , getPayActivity());
                i.putExtra("EXTRA_PAY_OBJECT" , order);
                startActivityForResult(i, REQUEST_WECHAT_ALIPAY);
                break;
            case "2":
                if(dalsaRia == null)
                    dalsaRia = new DalsaRia(new DalsaRiaCallbacks());

                dalsaRia.preOrder(SPHelper.getInstance().getUserID() , ValueConfig.getChannelID() , "4" , String.valueOf(order.getMonthCount())
                        , ValueConfig.getProductID(), order.name, order.name);

                break;
        }
    }

    /**
     * The terminal is fixed at "4", so this currently always returns TVWePayAliPayActivity; the HD
     * activity is only reached if the constant changes.
     */
    private Class<?> getPayActivity(){
        String terminal = "4";
        Class<?> clazz;

        switch (terminal){
            case "4":
                clazz = TVWePayAliPayActivity.class;
                break;
            case "2":
            case "3":
            default:
                clazz = HDWePayAliPayActivity.class;
        }

        return clazz;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_WECHAT_ALIPAY:
                // This pay screen signals success with result code 200 rather than RESULT_OK.
                if(resultCode == 200) {
                    showToast("支付完成!");
                    setResult(RESULT_CODE_PAID);
                    SPHelper.getInstance().setVIPState(true);
                    finish();
                }else
                    showToast("支付未完成");
                break;

            case REQUEST_DANG_BEI:
                // Any result other than RESULT_OK is ignored, and the "back" extra decides the
                // outcome.
                if(resultCode == RESULT_OK){
                    int back = data.getIntExtra("back" , -1);

                    switch (back){
                        case 1: //支付完成
                            showWaitingDialog("正在确认订单状态" , false , null);
                            // Confirms the order number saved in onRequestOpenSDK; the outcome
                            // arrives through DalsaRiaCallbacks.onSuccess or onFailed.
                            dalsaRia.orderConfirm(SPHelper.getInstance().getString("P_ORDER"));
                            break;
                        case 0: //支付未完成
                            // do nothing
                            break;
                        case 2: //支付未完成
                            showToast("当贝SDK 支付未完成");
                            break;
                        case 3: //获取订单信息失败
                            showToast("获取订单信息失败 , 请联系客服");
                            break;
                        default:
                            showToast("当贝SDK 未返回预料的结果码");
                            break;
                    }

                }
                break;
        }
    }

    @Override
    public Object onResponse(@NonNull String requestURL, @NonNull String fromServer) throws Exception {
        // Returns "remark: value" for the first entry named customer_service1. For example, remark
        // "Hotline" and value "123" give "Hotline: 123". It returns null when no entry matches.
        if(requestURL.equals("http://www.edu-host.example/api/product/get_service_info")){
            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(fromServer).getAsJsonObject();
            JsonArray l = root.get("data").getAsJsonArray();

            for(JsonElement e : l){
                JsonObject service = e.getAsJsonObject();

                // The name is checked for presence and JSON null before comparing, so entries
                // without a name are skipped instead of throwing.
                if(service.has("name") && !service.get("name").isJsonNull() && service.get("name").getAsString().equals("customer_service1"))
                    return String.format("%s: %s" , service.get("remark").getAsString() , service.get("value").getAsString());
            }

            return null;
        }else if(requestURL.equals("http://www.edu-host.example/api/price.product/get_vip_price_list")) {
            ArrayList<VIPOrderBean> result = new ArrayList<>();

            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(fromServer).getAsJsonObject();
            JsonObject data = root.get("data").getAsJsonObject();
            JsonArray l = data.get("list").getAsJsonArray();

            for(JsonElement e : l){
                JsonObject order = e.getAsJsonObject();
                String name = order.get("name").getAsString();
                String message = order.get("remark").getAsString();
                String id = order.get("product_id").getAsString();
                int type = order.get("price_type").getAsInt();
                // Prices arrive in hundredths, so a price of 2000 becomes about 20.0.
                double price = order.get("price").getAsDouble() * 0.01;
                // The server marks a recommended plan with is_recommend 2; any other value counts
                // as not recommended.
                boolean isRecommend = order.get("is_recommend").getAsInt() == 2;

                result.add(new VIPOrderBean(name, message, price, id, isRecommend, type));
            }

            return result;
        }else if(requestURL.equals("http://www.edu-host.example/api/product/get_activity_access_list")){
            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(fromServer).getAsJsonObject();

            // A non-200 code or an empty list returns null, which makes onRequestCompleted show
            // the default logo.
            if(root.get("code").getAsInt() != 200)
                return null;

            JsonObject data = root.get("data").getAsJsonObject();
            JsonArray m = data.get("list").getAsJsonArray();

            if(m.size() <= 0)
                return null;

            // Only the first activity entry is considered.
            JsonObject event = m.get(0).getAsJsonObject();
            String logoURL = event.get("fileurl").getAsString();
            boolean isDelete = event.get("del").getAsInt() == 2;
            boolean isShow = event.get("status").getAsInt() == 1;
            boolean isOutDate = event.get("out_date").getAsInt() == 1;

            // The logo URL is returned only when it is non-empty, del is not 2, status is 1 and
            // out_date is not 1. Otherwise the result is null.
            return TextUtils.isEmpty(logoURL) || isDelete || !isShow || isOutDate ? null : logoURL;
        }

        return null;
    }

    @Override
    public void onRequestCompleted(@NonNull String requestURL, @Nullable Object data) {
        // The instanceof check also rules out null. A String result loads the remote logo, with
        // vip_logo as both placeholder and error image.
        if(requestURL.equals("http://www.edu-host.example/api/product/get_activity_access_list") && data != null && data instanceof String){
            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.vip_logo)
                            .error(R.drawable.vip_logo)
                            .centerInside())
                    .load(data)
                    .into((ImageView) findViewById(R.id.vip_shop_title_logo));
        }else if((requestURL.equals("http://www.edu-host.example/api/product/get_activity_access_list") && data == null)){
            ((ImageView) findViewById(R.id.vip_shop_title_logo)).setImageResource(R.drawable.vip_logo);
        }

        if(requestURL.equals("http://www.edu-host.example/api/product/get_service_info")){
            // Both a null and an empty string count as no contact.
            boolean isValid = data != null && (data instanceof String) && !TextUtils.isEmpty((String) data);

            if(isValid)
                ((TextView) findViewById(R.id.vip_shop_server_phone)).setText((String) data);
            else
                findViewById(R.id.vip_shop_server_phone).setVisibility(View.INVISIBLE);
        }else if(requestURL.equals("http://www.edu-host.example/api/price.product/get_vip_price_list") && data == null){
            // A null price list means no plans could be shown, so the screen closes.
            dismissWaitingDialog();
            showToast("暂无套餐数据");
            finish();
        }else if(requestURL.equals("http://www.edu-host.example/api/price.product/get_vip_price_list") && data != null && data instanceof ArrayList){
            // An empty list passes this branch. The dialog is dismissed but neither card gets a
            // plan or a click listener.
            ArrayList<VIPOrderBean> result = (ArrayList<VIPOrderBean>) data;

            // At most the first two plans are used. If both are recommended, the second overwrites
            // the big card and the small card is left unset.
            for(int i = 0 ; i < 2 && i < result.size() ; i++){
                final VIPOrderBean order = result.get(i);

                if(order.isRecommend()){
                    ((TextView) findViewById(R.id.vip_shop_big_unit)).setText(order.getUnit());
                    ((TextView) findViewById(R.id.vip_shop_big_price)).setText(String.valueOf(order.getPrice()));
                    ((TextView) findViewById(R.id.vip_shop_big_info)).setText(order.getMessage());
                    findViewById(R.id.vip_shop_big).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabling the card on click blocks a second order while payment is
                            // pending; onResume enables it again.
                            v.setEnabled(false);
                            onBigOrderClick(order);
                        }
                    });
                }else{
                    ((TextView) findViewById(R.id.vip_shop_small_unit)).setText(order.getUnit());
                    ((TextView) findViewById(R.id.vip_shop_small_price)).setText(String.valueOf(order.getPrice()));
                    ((TextView) findViewById(R.id.vip_shop_small_info)).setText(order.getMessage());
                    findViewById(R.id.vip_shop_small).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setEnabled(false);
                            onSmallOrderClick(order);
                        }
                    });
                }
            }

            // The waiting dialog is dismissed only here, so the screen stays blocked until the
            // plans are shown.
            dismissWaitingDialog();
        }
    }

    @Override
    public void onNetworkTimeout(@NonNull String requestURL) {
        // A timeout on any of the three requests, even the optional logo or contact one, closes
        // the screen with the "not paid" result.
        dismissWaitingDialog();
        showToast("网络请求异常 , 无法获取到套餐数据");
        finish();
    }

    @Override
    public void onDataError(@NonNull String requestURL, @NonNull Exception e) {
        // Parse failures from onResponse also end up here and close the screen; the exception text
        // is appended to the toast.
        dismissWaitingDialog();
        showToast("网络数据异常 , 无法获取到套餐数据 " + e);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // Both cards are enabled again on every resume, including the return from a payment
        // screen, which undoes the disabling done in the click listeners.
        findViewById(R.id.vip_shop_big).setEnabled(true);
        findViewById(R.id.vip_shop_small).setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    /**
     * Receives DalsaRia's pre-order, SDK launch and confirmation outcomes and drives the screen
     * from them.
     */
    private class DalsaRiaCallbacks implements IPayDalsaRiaCallback{

        @Override
        public void onSuccess() {
            dismissWaitingDialog();
            // The stored order number is cleared only after a confirmed payment, so after a failed
            // confirmation it remains saved.
            SPHelper.getInstance().remove("P_ORDER");
            showToast("支付完成!");
            setResult(RESULT_CODE_PAID);
            SPHelper.getInstance().setVIPState(true);
            finish();
        }

        @Override
        public void onFailed() {
            dismissWaitingDialog();
            showToast("支付未完成");
        }

        @Override
        public void onPreOrderFailed() {
            dismissWaitingDialog();
            showToast("后台下单失败");
        }

        @Override
        public void onRequestOpenSDK(@NonNull String PID, @NonNull String order, @NonNull String privateOrderNo , @NonNull String Pname, @NonNull String Pprice, @NonNull String Pdesc, @NonNull String Pchannel) {
            dismissWaitingDialog();
            // Saved before launching the SDK screen, because onActivityResult reads it back to
            // confirm the order. This number itself is not passed to the SDK screen.
            SPHelper.getInstance().save("P_ORDER" , privateOrderNo);
            Intent intent = new Intent(VipActivity.this, DalsaRiaPayActivity.class);
            intent.putExtra("PID", PID);
            intent.putExtra("order", order);
            intent.putExtra("Pname", Pname);
            intent.putExtra("Pprice", Pprice);
            intent.putExtra("Pdesc", Pdesc);
            intent.putExtra("Pchannel", Pchannel);
            // The result returns to onActivityResult under REQUEST_DANG_BEI.
            startActivityForResult(intent, REQUEST_DANG_BEI);
        }
    }

    /**
     * Holds one price plan and travels to the pay activity as the "EXTRA_PAY_OBJECT" parcel.
     */
    public static class VIPOrderBean implements Parcelable {
        private String name;
        private String message;
        private double price;
        private String id;
        private int type;
        private boolean isRecommend;

        /**
         * Takes isRecommend before type, which differs from the field order.
         */
        VIPOrderBean(String name, String message, double price, String id , boolean isRecommend , int type) {
            this.name = name;
            this.message = message;
            this.price = price;
            this.id = id;
            this.isRecommend = isRecommend;
            this.type = type;
        }

        /**
         * The read order must match writeToParcel exactly: name, message, price, id, type, then
         * isRecommend as an int.
         */
        protected VIPOrderBean(Parcel in) {
            name = in.readString();
            message = in.readString();
            price = in.readDouble();
            id = in.readString();
            type = in.readInt();
            isRecommend = in.readInt() == 1;
        }

        /**
         * Required by Parcelable so the receiving activity can rebuild the plan from the intent.
         */
        public static final Creator<VIPOrderBean> CREATOR = new Creator<VIPOrderBean>() {
            @Override
            public VIPOrderBean createFromParcel(Parcel in) {
                return new VIPOrderBean(in);
            }

            @Override
            public VIPOrderBean[] newArray(int size) {
                return new VIPOrderBean[size];
            }
        };

        public String getName() {
            return name;
        }

        public String getMessage() {
            return message;
        }

        public double getPrice() {
            return price;
        }

        public String getId() {
            return id;
        }

        public int getType(){
            return type;
        }

        /**
         * Maps price_type to the month count sent with a pre-order, for example type 2 gives 3
         * months. Unknown types give -1.
         */
        public int getMonthCount(){
            int month;

            switch (type){
                case 1:
                    month = 1;
                    break;
                case 2:
                    month = 3;
                    break;
                case 3:
                    month = 12;
                    break;
                case 4:
                    month = 24;
                    break;
                case 5:
                    month = 36;
                    break;
                default:
                    month = -1;
            }

            return month;
        }

        /**
         * Uses the same type mapping as getMonthCount to produce the price suffix shown next to
         * the amount. Unknown types get the bare currency unit.
         */
        public String getUnit(){
            String unit;

            switch (type){
                case 1:
                    unit = "元/月";
                    break;
                case 2:
                    unit = "元/季";
                    break;
                case 3:
                    unit = "元/年";
                    break;
                case 4:
                    unit = "元/2年";
                    break;
                case 5:
                    unit = "元/3年";
                    break;
                default:
                    unit = "元";
            }

            return unit;
        }

        public boolean isRecommend() {
            return isRecommend;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(name);
            parcel.writeString(message);
            parcel.writeDouble(price);
            parcel.writeString(id);
            parcel.writeInt(type);
            parcel.writeInt(isRecommend ? 1 : 0);
        }
    }
}
