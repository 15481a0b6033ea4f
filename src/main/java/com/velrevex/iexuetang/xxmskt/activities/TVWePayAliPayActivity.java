/*
 * Shows a scan-to-pay QR code for the order passed in the intent, and finishes with a result code
 * once the payment outcome is known. Choosing WeChat or Alipay, by click or by focus on a TV
 * remote, posts an order request. onResponse parses the reply into the matching paymentDatas slot,
 * and onRequestCompleted draws the QR image and starts a background poll of that order. The poll,
 * an AsyncTask, asks the server until a final code arrives; onPostExecute then maps that code to a
 * RESULT_CODE value, shows a message and closes the screen. startSearchOrder keeps at most one
 * poll running, and onDestroy cancels it.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvoro.playerlibrary.ijk.Utils.Logger;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;
import com.velrevex.iexuetang.xxmskt.views.FocusAnimImageView;

import java.util.Map;
import java.util.TreeMap;

/**
 * 微信/支付宝 扫码支付 付款界面
 */
public class TVWePayAliPayActivity extends BaseActivity implements View.OnClickListener , View.OnFocusChangeListener, NetworkRequest.RequestDataHandler {

    public static final String EXTRA_PAY_OBJECT = "EXTRA_PAY_OBJECT";

    /**
     * Codes passed to setResult for the calling screen; onPostExecute maps the server's own codes
     * (200, -1, 10001 and others) onto these.
     */
    public static final int RESULT_CODE_PAID = 200;      //正常支付返回
    public static final int RESULT_CODE_NOT_PAID = 0; //未支付返回
    public static final int RESULT_CODE_SERVER_ERROR = -1; //服务器错误
    public static final int RESULT_CODE_ERROR = -2; //数据错误
    public static final int RESULT_CODE_UNKNOWN = -3; //未知错误

    //支付接口地址根
    private static final String URL_ROOT = "http://www.payment-host.example";

    /**
     * Built with this activity as its handler and used for the two order requests made from the UI
     * side.
     */
    private NetworkRequest networkRequest; //网络请求器

    /**
     * The running order poll, or null; startSearchOrder replaces it and stopSearchOrder clears it,
     * so only one poll is active.
     */
    private SearchingOrderStateThread searchingOrderStateThread = null; //线程对象

    private VipActivity.VIPOrderBean orderBean = null; //订单支付对象
    /**
     * Index 0 holds the WeChat order and index 1 the Alipay one; each parsed response resets its
     * slot to null first, so a null slot in onRequestCompleted means the reply carried no data.
     */
    private PaymentData[] paymentDatas = {null,null}; //支付数据 微信自0,支付宝自1

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(""); //隐藏原Host的Title标题
        // Preset so that leaving by back, or any early finish, reports not-paid; only
        // onPostExecute overwrites it.
        this.setResult(RESULT_CODE_NOT_PAID); //预设返回码：未支付
        this.setContentView(R.layout.activity_tv_wepay_alipay);

        //对Extra数据进行检查 无效的话直接销毁
        if ( !(this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().hasExtra(EXTRA_PAY_OBJECT)) ){
            this.showToast("无效支付信息数据");
            this.finish();
            return;
        }else {
            // getParcelable may give null, and an order with fewer than one month is refused as
            // well.
            this.orderBean = this.getIntent().getExtras().getParcelable(EXTRA_PAY_OBJECT);
            if (this.orderBean == null || this.orderBean.getMonthCount() < 1){
                this.showToast("无效支付信息数据");
                this.finish();
                return;
            }
        }

        //初始化网络请求器
        this.networkRequest = new NetworkRequest(this);

        this.initCallbacks();

        this.switchOrderType(this.orderBean.isRecommend()); //根据订单类型更新UI

        //非电视盒可以直接加载微信界面
        if (!this.isTVMode()){
            // Outside TV mode the WeChat code is requested at once by a simulated click; in TV
            // mode the request starts when a pay button gains focus, through onFocusChange.
            this.findViewById(R.id.pay_weChat).performClick();
        }

    }

    /**
     * 初始化点击回调
     */
    private void initCallbacks(){
        this.findViewById(R.id.pay_aliPay).setOnClickListener(this);
        this.findViewById(R.id.pay_weChat).setOnClickListener(this);
        this.findViewById(R.id.pay_aliPay).setOnFocusChangeListener(this);
        this.findViewById(R.id.pay_weChat).setOnFocusChangeListener(this);
    }

    /**
     * 根据订单类型进行UI更新
     * @param isRecommend 订单是否为推荐订单
     */
    private void switchOrderType(boolean isRecommend){
        ((ImageView)this.findViewById(R.id.pay_type_icon)).setImageResource(isRecommend ? R.drawable.pay_type_recommend : R.drawable.pay_type_normal);
    }

    /**
     * 切换支付方式进行订单请求
     * 1,微信 2,支付宝
     */
    private void switchPayment(final int payType){

        //显示加载
        this.showWaitingDialog("正在更新支付数据" , false , null);

        //清理二维码显示
        ((ImageView)this.findViewById(R.id.pay_qrCode)).setImageResource(0);

        //设置显示名称
        ((TextView)this.findViewById(R.id.pay_name)).setText(payType == 1 ? "微信支付" : "支付宝支付");

        // TreeMap keeps the parameters in key order (channel_id, months, product_id, terminal_id,
        // type, type_id, uid), whatever order they are put in.
        final Map<String,String> args = new TreeMap<>();
        args.put("uid" ,SPHelper.getInstance().getUserID());
        args.put("months" ,String.valueOf(this.orderBean.getMonthCount()));
        args.put("product_id" , ValueConfig.getProductID());
        args.put("channel_id" , ValueConfig.getChannelID());
        args.put("terminal_id" , "4" );
        args.put("type" , "1");

        final String requestURL;
        // payType 2 picks the Alipay endpoint with type_id 2; 1, and any other value, falls
        // through to the WeChat endpoint with type_id 1.
        switch (payType){
            case 2: {
                requestURL = URL_ROOT + "/api/Order/index";
                args.put("type_id" , "2");
                break;
            }
            default:{
                requestURL = URL_ROOT + "/api/weixin_pay/index";
                args.put("type_id" , "1");
                break;
            }
        }

        //提交订单
        this.networkRequest.newAsyncRequest(requestURL , args);

    }


    @Override
    public void onClick(View v) {
        // Button ids map to payType: the WeChat button gives 1 and the Alipay button gives 2.
        switch (v.getId()){
            case R.id.pay_weChat:{
                this.switchPayment(1);
                break;
            }
            case R.id.pay_aliPay:{
                this.switchPayment(2);
                break;
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus){
        // The focus animation runs on both gain and loss; only a gain switches the payment method,
        // so each move between the two buttons on TV posts a new order.
        if ( v instanceof FocusAnimImageView) {
            ((FocusAnimImageView) v).playAnimation(hasFocus);
        }
        if ( hasFocus ){
            switch (v.getId()){
                case R.id.pay_weChat:{
                    this.switchPayment(1);
                    break;
                }
                case R.id.pay_aliPay:{
                    this.switchPayment(2);
                    break;
                }
            }
        }
    }

    /**
     * Values read from the data object of an order reply: the QR image address, and the trade
     * number that the poll later queries with.
     */
    final private class PaymentData{
        String qrCodeUrl;
        String outTradeNo;
        String outPayNo;
    }

    @Override
    public Object onResponse(@NonNull String url, @NonNull String response) throws Exception {
        // The reply must be a JSON object; a malformed body throws here, before the slot below is
        // cleared.
        final JsonObject baseObject = new JsonParser().parse(response).getAsJsonObject();
        //清除此支付方式上一次的订单数据
        this.paymentDatas[url.equals(URL_ROOT + "/api/Order/index") ? 1 : 0] = null;
        // Without a data member the slot stays null, which onRequestCompleted reports as a load
        // failure. pay_url, out_trade_no and out_pay_no must all be present, because Gson's get
        // returns null for a missing member and the chained getAsString then throws.
        if ( baseObject.has("data") ){
            final JsonObject dataObject = baseObject.get("data").getAsJsonObject();
            // A switch on url is allowed because each case label is a compile-time constant built
            // from URL_ROOT.
            switch (url){
                case URL_ROOT + "/api/weixin_pay/index":{
                    final PaymentData weChatData = new PaymentData();
                    weChatData.qrCodeUrl = dataObject.get("pay_url").getAsString();
                    weChatData.outTradeNo = dataObject.get("out_trade_no").getAsString();
                    weChatData.outPayNo = dataObject.get("out_pay_no").getAsString();
                    this.paymentDatas[0] = weChatData;
                    break;
                }case URL_ROOT + "/api/Order/index":{
                    final PaymentData aliPayData = new PaymentData();
                    aliPayData.qrCodeUrl = dataObject.get("pay_url").getAsString();
                    aliPayData.outTradeNo = dataObject.get("out_trade_no").getAsString();
                    aliPayData.outPayNo = dataObject.get("out_pay_no").getAsString();
                    this.paymentDatas[1] = aliPayData;
                    break;
                }
            }
        }
        return null;
    }

    @Override
    public void onRequestCompleted(@NonNull String url, @Nullable Object object) {
        // The waiting dialog shown by switchPayment is closed first, so it goes away on both the
        // success path and the failure path.
        this.dismissWaitingDialog();

        switch (url){
            case URL_ROOT + "/api/weixin_pay/index":{
                if ( this.paymentDatas[0] == null ){
                    this.showToast("微信支付 数据加载失败");
                    return;
                }
                this.showImage(this.paymentDatas[0].qrCodeUrl , (ImageView) this.findViewById(R.id.pay_qrCode));
                // Starting this poll cancels any poll of the other method's order, so only the QR
                // code on screen is watched.
                this.startSearchOrder(1 , this.paymentDatas[0].outTradeNo);
                break;
            }
            case URL_ROOT + "/api/Order/index":{
                if ( this.paymentDatas[1] == null ){
                    this.showToast("支付宝支付 数据加载失败");
                    return;
                }
                this.showImage(this.paymentDatas[1].qrCodeUrl , (ImageView) this.findViewById(R.id.pay_qrCode));
                this.startSearchOrder(2 , this.paymentDatas[1].outTradeNo);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the poll here keeps it from calling setResult and finish on an activity that
        // has already been destroyed.
        this.stopSearchOrder();
    }

    @Override
    public void onNetworkTimeout(@NonNull String url) {
        this.dismissWaitingDialog();
        this.showToast("网络请求超时");
    }

    @Override
    public void onDataError(@NonNull String url, @NonNull Exception exception) {
        this.dismissWaitingDialog();
        this.showToast("处理数据异常 " + exception);
    }


    /**
     * 开始轮循订单情况获取支付情况
     */
    private void startSearchOrder(final int type ,final String outTradeNo){
        // Stopping first keeps a single poll running; an empty trade number leaves no poll running
        // at all.
        this.stopSearchOrder();
        if ( TextUtils.isEmpty(outTradeNo) ){
            return;
        }else {
            //开始
            this.searchingOrderStateThread = new SearchingOrderStateThread(type ,outTradeNo);
            this.searchingOrderStateThread.execute();
        }
    }

    /**
     * 停止轮循订单情况获取支付情况
     */
    private void stopSearchOrder(){
        if (this.searchingOrderStateThread != null){
            // cancel(true) interrupts a sleeping poll; doInBackground then returns to its
            // isCancelled test and ends, and AsyncTask skips onPostExecute for a cancelled task.
            this.searchingOrderStateThread.cancel(true);
            this.searchingOrderStateThread = null;
        }
    }

    /**
     * Polls the state of one trade number off the UI thread until the server gives a final code,
     * then reports that code on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class SearchingOrderStateThread extends AsyncTask<Void,Integer,Integer>{

        private String outTradeNo;
        private String requestURL;

        /**
         * type 1 polls the WeChat query endpoint and type 2 the Alipay one; startSearchOrder only
         * passes these two values.
         */
        SearchingOrderStateThread(final int type ,final String outTradeNo){
            this.outTradeNo = outTradeNo;
            switch (type){
                case 1:
                    this.requestURL = URL_ROOT + "/api/weixin_pay/queryorder";
                    break;
                case 2:
                    this.requestURL = URL_ROOT + "/api/Order/get_order";
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // A separate request object with no handler, used synchronously on the background
            // thread.
            final NetworkRequest networkRequest = new NetworkRequest(null);
            final Map<String,String> args = new TreeMap<>();
            args.put("out_trade_no" ,this.outTradeNo);
            //被取消时返回未支付
            int resultCode = RESULT_CODE_NOT_PAID;
            String responseString;

            // An empty reply waits 3.5 s and retries, an unreadable reply ends with -1, code 10005
            // waits 1 s and retries, and any other code ends the loop and is returned as it is.
            // For example, replies of empty, then 10005, then 200 wait about 4.5 s in total and
            // return 200.
            Label_loop:
            while (!this.isCancelled()){
                responseString = networkRequest.newSyncRequest(this.requestURL ,args);

                if ( TextUtils.isEmpty(responseString) ){
                    try {
                        Logger.getInstance().error("PAY_INFO_MESSAGE" ,"No response message or server error");
                        Thread.sleep(3500);
                    } catch (InterruptedException e) {
                        // After cancel(true) the interrupt arrives here, and continue goes back to
                        // the isCancelled test, which ends the loop.
                        continue Label_loop;
                    }
                }else {
                    final int code;
                    try {
                        // A body that is not a JSON object, or that lacks an integer code, makes
                        // Gson throw a RuntimeException.
                        code = new JsonParser().parse(responseString).getAsJsonObject().get("code").getAsInt();
                    } catch (RuntimeException e) {
                        //返回内容无法读取 按服务器异常处理
                        resultCode = RESULT_CODE_SERVER_ERROR;
                        break Label_loop;
                    }
                    Logger.getInstance().debug("订单轮询" ,"Code:" + code + " Url:" + this.requestURL);
                    switch (code){
                        // The log marks 10005 as the not-yet-paid answer, so polling goes on.
                        case 10005: {
                            try {
                                Logger.getInstance().error("PAY_INFO_MESSAGE" ,"User not pay");
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                continue Label_loop;
                            }
                            break;
                        }
                        default: {
                            // Every other code, success or error alike, is final.
                            resultCode = code;
                            break Label_loop;
                        }
                    }
                }

            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            // 200 maps to PAID; -1, from an unreadable reply, maps to SERVER_ERROR; 10001, 10002
            // and 10006 map to ERROR; anything else, 0 included, maps to UNKNOWN and the raw code
            // is shown.
            switch (resultCode){
                case 200: {
                    TVWePayAliPayActivity.this.showToast("购买成功!");
                    TVWePayAliPayActivity.this.setResult(RESULT_CODE_PAID);
                    break;
                }
                case -1: {
                    TVWePayAliPayActivity.this.showToast("服务器异常 如已扣款请联系客服!");
                    TVWePayAliPayActivity.this.setResult(RESULT_CODE_SERVER_ERROR);
                    break;
                }
                case 10001: {
                    TVWePayAliPayActivity.this.showToast("签名校验失败 如已扣款请联系客服!");
                    TVWePayAliPayActivity.this.setResult(RESULT_CODE_ERROR);
                    break;
                }
                case 10002: {
                    TVWePayAliPayActivity.this.showToast("缺少参数 如已扣款请联系客服!");
                    TVWePayAliPayActivity.this.setResult(RESULT_CODE_ERROR);
                    break;
                }
                case 10006: {
                    TVWePayAliPayActivity.this.showToast("订单不存在 如已扣款请联系客服!");
                    TVWePayAliPayActivity.this.setResult(RESULT_CODE_ERROR);
                    break;
                }
                default: {
                    TVWePayAliPayActivity.this.showToast("未定义结果码: " + resultCode);
                    TVWePayAliPayActivity.this.setResult(RESULT_CODE_UNKNOWN);
                    break;
                }
            }

            // The screen closes after every final code, so the caller receives the result set just
            // above.
            TVWePayAliPayActivity.this.finish();
        }
    }

    /**
     * Analytics session tracking, paired with the call in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计
        MobclickAgent.onPause(this);
    }

}
