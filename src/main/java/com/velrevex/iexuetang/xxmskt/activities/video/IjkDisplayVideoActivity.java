/*
 * Plays course videos in a player activity built on BaseDisplayVideoActivity, filling its hooks
 * with this app's network calls, advertising and analytics. Playlists come from a synchronous list
 * request. Each entry is later resolved in two steps: a resource-details request gives an analysis
 * URL, a mechanism code and a file URL, and then a signed form POST to that analysis URL returns
 * three quality URLs. Failures in the second step are reported to a feedback endpoint. The
 * activity result starts as normal and switches to need-pay when the player reports a paid video.
 * Tapping the ad finishes this screen before opening the web page, video or course the ad points
 * to.
 */
package com.velrevex.iexuetang.xxmskt.activities.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvoro.playerlibrary.ijk.Utils.Logger;
import com.alvoro.playerlibrary.ijk.Video.BaseDisplayVideoActivity;
import com.alvoro.playerlibrary.ijk.Video.Core.ICore;
import com.alvoro.playerlibrary.ijk.Video.PlayableObject;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.CONFIG;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.activities.FixedClassActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.pojo.AdObject;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Final subclass that answers the base player's callbacks; the two result codes tell the caller
 * whether playback ended normally or stopped on a video that needs payment.
 */
@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions", "ResultOfMethodCallIgnored", "TryFinallyCanBeTryWithResources"})
public final class IjkDisplayVideoActivity extends BaseDisplayVideoActivity {

    public static final int RESULT_CODE_NORMAL = 0x0;//正常退出
    public static final int RESULT_CODE_NEED_PAY = 0x1;//所播放视频需要付费
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private OkHttpClient okHttpClient;
    @SuppressWarnings("unused")
    private NetworkRequest networkRequest;
    //广告对象
    private AdObject adObject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The result is set to normal first, so a close without a paid-video event reports
        // RESULT_CODE_NORMAL; onVideoNeedPay overwrites it later.
        setResult(RESULT_CODE_NORMAL);
        // The ad and the HTTP client are prepared before super.onCreate, so both already exist if
        // the base class calls back while it is being created.
        this.adObject = SPHelper.getInstance().loadAD();
        this.okHttpClient = new OkHttpClient.Builder()//
                .writeTimeout(10, TimeUnit.SECONDS)//
                .readTimeout(10, TimeUnit.SECONDS)//
                .connectTimeout(10, TimeUnit.SECONDS)//
                .build();
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired here and in onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Nullable//没有广告
    @Override
    public String getAdvertisingPath() {
        // Reads the stored ad again instead of using the field and looks for an image named after
        // it. Example: the name "spring" gives the ad folder plus "spring.jpg". That path is
        // returned only if the ad is enabled and the file exists with a non-zero length; otherwise
        // null means no ad.
        final AdObject object = SPHelper.getInstance().loadAD();
        final String name = object.getName();
        final File ad = new File(CONFIG.getVideoAdvertisingFolder() + name + ".jpg");
        return object.isEnable() && ad.exists() && (ad.length() > 0) ? (CONFIG.getVideoAdvertisingFolder() + name + ".jpg") : null;
    }

    @Override
    public void onClickAdvertising() {
        // Branches on the ad type. In each branch nothing happens when its target URL or course ID
        // is empty. Otherwise the ad is dismissed and this screen is finished before the new
        // screen is started.
        switch (adObject.getAdType()) {
            case 网页:
                final String webURL = adObject.getWebUrl();
                if (!TextUtils.isEmpty(webURL)) {
                    final Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(webURL));
                    dismissAdvertising();
                    finish();
                    // Starting the view intent can throw when no app handles the URL; the failure
                    // is only logged, and this screen has already been finished.
                    try {
                        startActivity(webIntent);
                    } catch (Exception e) {
                        Logger.getInstance().error("播放页面", "无效网址");
                    }
                }
                break;
            case 视频:
                final String videoURL = adObject.getVideoUrl();
                if (!TextUtils.isEmpty(videoURL)) {
                    // ID "-1" marks the ad video. The three false flags mean no decode step, no
                    // payment and not M3U8, so it plays straight from videoURL.
                    final PlayableObject object = new PlayableObject("-1", adObject.getName(), videoURL, false, false, false);
                    // Relaunches this same activity for the ad video, handing it the play object
                    // together with the flag extras below, including EXTRA_NO_AD.
                    final Intent videoIntent = new Intent(this, IjkDisplayVideoActivity.class);
                    videoIntent.putExtra("EXTRA_FOCUS_USE_MEDIA_CODE", true);
                    videoIntent.putExtra("EXTRA_PLAY_OBJECT", object);
                    videoIntent.putExtra("EXTRA_NO_HISTORY", true);
                    videoIntent.putExtra("EXTRA_SCREEN_MODE", 2);
                    videoIntent.putExtra("EXTRA_NO_AD", true);
                    showToast(String.format("正在转跳到推荐视频 %s", adObject.getName()));
                    dismissAdvertising();
                    finish();
                    startActivity(videoIntent);
                }
                break;
            case 课程:
                final String courseID = adObject.getCourseID();
                if (!TextUtils.isEmpty(courseID)) {
                    // The course opens in FixedClassActivity as a one-item list whose item carries
                    // the product, user and course IDs as request arguments.
                    final ArrayList<ClassDataItem> dataItems = new ArrayList<>();
                    final ClassDataItem item = new ClassDataItem(adObject.getName());
                    item.putArg("product_id", ValueConfig.getProductID());
                    item.putArg("uid", SPHelper.getInstance().getUserID());
                    item.putArg("course_id", adObject.getCourseID());
                    dataItems.add(item);
                    final Intent classIntent = new Intent(this, FixedClassActivity.class);
                    classIntent.putExtra("EXTRA_SHOW_TITLE", adObject.getName());
                    classIntent.putExtra("EXTRA_DATA_LIST", dataItems);
                    dismissAdvertising();
                    finish();
                    startActivity(classIntent);
                }
                break;
        }
    }

    //当前看的视频需要付费,直接把结果改为 RESULT_CODE_NEED_PAY
    @Override
    public void onVideoNeedPay(@NonNull PlayableObject playableObject) {
        // Only changes the activity result, so the caller sees RESULT_CODE_NEED_PAY once this
        // screen closes.
        setResult(RESULT_CODE_NEED_PAY);
    }


    //当前看的视频解析失败,声明
    @Override
    public void onVideoDecodeFailed(@NonNull PlayableObject playableObject) {
        showToast("视频解析失败");
    }

    @SuppressWarnings("all")
    @Override
    @Nullable
    public ArrayList<PlayableObject> getVideoList(@NonNull String requestJsonObject) {
        // Each field of the request JSON is copied as a string into a TreeMap, which keeps the
        // arguments sorted by key.
        final JsonObject requestObject = new JsonParser().parse(requestJsonObject).getAsJsonObject();
        final Map<String, String> args = new TreeMap<>();
        for (Map.Entry<String, JsonElement> pair : requestObject.entrySet()) {
            args.put(pair.getKey(), pair.getValue().getAsString());
        }
        // Any paging the request carried is dropped and replaced by page 1 with a 10000-entry
        // limit, so the list is fetched in a single call.
        args.remove("curr");
        args.remove("limits");
        args.put("curr", "1");
        args.put("limits", "10000");
        if (networkRequest == null) {
            networkRequest = new NetworkRequest(null);
        }
        // Blocks the calling thread until the response arrives; an empty response yields null
        // instead of a list.
        final String responseString = networkRequest.newSyncRequest("http://api.courses.example/api/resource.resources/get_resources_list", args);
        return TextUtils.isEmpty(responseString) ? null : decodeVideoList(responseString);
    }

    @SuppressWarnings("all")
    @Override
    @Nullable
    public PlayableObject onDecodeVideoUrl(@NonNull PlayableObject playableObject, @Nullable String requestJsonObject) {
        // First of the two resolution steps: the resource ID is sent to the details endpoint,
        // whose data object supplies the analysis URL, the mechanism code and the raw file URL.
        final Map<String, String> args = new TreeMap<>();
        args.put("resources_id", playableObject.getID());
        PlayableObject result;
        if (networkRequest == null) {
            networkRequest = new NetworkRequest(null);
        }
        String responseString = networkRequest.newSyncRequest("http://api.courses.example/api/resource.resources/get_resource_details", args);
        if (TextUtils.isEmpty(responseString)) {
            result = null;
        } else {
            //json解析
            final JsonObject baseObject = new JsonParser().parse(responseString).getAsJsonObject();
            // Null is returned for an empty response, for a code other than 200, or for a body
            // without data.
            if (baseObject.get("code").getAsInt() == 200) {
                //解析官方地址
                if (baseObject.has("data")) {
                    final JsonObject dataObject = baseObject.get("data").getAsJsonObject();
                    final String requestURL = dataObject.get("analysis_url").getAsString();
                    final String code = dataObject.get("mechanism_code").getAsString();
                    final String videoSource = dataObject.get("fileurl").getAsString();
                    // The copy keeps every flag of the original but takes fileurl as its source,
                    // which generateDecodedObject then reads at standard quality.
                    final PlayableObject temp = new PlayableObject(playableObject.getID(), playableObject.getName(), videoSource, playableObject.isNeedDecode(), playableObject.isNeedPay(), playableObject.isM3U8());
                    result = generateDecodedObject(temp, requestURL, code, "SIGN_TOKEN_PLACEHOLDER");

                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    @SuppressWarnings("all")
    @Override
    public void onUpdateWatchRecord(@NonNull String videoID) {
        // Records a view of the resource for the current user, product and channel; terminal_id is
        // fixed at "4" here and in onUploadError. The response is not read.
        final Map<String, String> args = new TreeMap<>();
        args.put("uid", SPHelper.getInstance().getUserID());
        args.put("product_id", ValueConfig.getProductID());
        args.put("resource_id", videoID);
        args.put("channel_id", ValueConfig.getChannelID());
        args.put("terminal_id", "4");
        if (networkRequest == null) {
            networkRequest = new NetworkRequest(null);
        }
        networkRequest.newSyncRequest("http://api.courses.example/api/user/add_resources_record", args);
    }

    @SuppressWarnings("all")
    @Override
    public void onUploadError(@NonNull final String VID, @NonNull final String videoName, @NonNull final String reasonMessage, @Nullable final String videoSource, @Nullable final String jsonSource) {
        // Builds a readable report from the app name, a timestamp, the video name, the source URL
        // and the raw JSON, putting a placeholder word in when either of the last two is empty.
        final String appName = getString(R.string.app_name) + "_中小学辅导班_TV_release";
        final String date = new SimpleDateFormat("yyyy年MM月dd日-HH:mm:ss", Locale.CHINESE).format(new Date(System.currentTimeMillis()));
        final String json = TextUtils.isEmpty(jsonSource) ? "缺失" : jsonSource;
        final String source = TextUtils.isEmpty(videoSource) ? "缺失" : videoSource;
        final String context = String.format(Locale.CHINESE, "应用名称:%s\n日期:%s\n视频名称:%s\n视频源地址:%s\n原始Json:%s\n错误信息:%s", appName, date, videoName, source, json, reasonMessage);

        Logger.getInstance().error("错误", context);

        // The same report goes to the feedback endpoint as remark, with VID, reason and video name
        // joined as its title.
        final HashMap<String, String> args = new HashMap<>();
        args.put("name", String.format("%s %s %s", VID, reasonMessage, videoName));
        args.put("remark", context);
        args.put("uid", SPHelper.getInstance().getUserID());
        args.put("product_id", ValueConfig.getProductID());
        args.put("terminal_id", "4");
        args.put("channel_id", ValueConfig.getChannelID());
        // Sent on a new thread with its own NetworkRequest, so the caller, which can be
        // generateDecodedObject, does not wait for the upload.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new NetworkRequest(null).newSyncRequest("http://api.courses.example/api/feedback/index", args);
            }
        }).start();
    }

    /**
     * 解析清单列表Json
     *
     * @param jsonText Json原始数据
     * @return 解析后得到的的视频列表
     */
    @SuppressWarnings("all")
    private ArrayList<PlayableObject> decodeVideoList(String jsonText) {
        // Expects data.list in the response. Each entry becomes a playable object with no source
        // yet, marked as needing decode and as M3U8.
        JsonArray courseArray = new JsonParser().parse(jsonText).getAsJsonObject().get("data").getAsJsonObject().getAsJsonArray("list");
        ArrayList<PlayableObject> playableObjects = new ArrayList<>();
        for (JsonElement element : courseArray) {
            final JsonObject classObject = element.getAsJsonObject();
            final String VID = classObject.get("id").getAsString();
            final String name = classObject.get("name").getAsString();
            final int isFree = classObject.get("is_free").getAsInt();
            // Payment is needed only when both is_pay and is_free differ from 1. Example: is_pay 0
            // with is_free 0 gives true, while is_pay 1 or is_free 1 gives false.
            final boolean needPay = (classObject.get("is_pay").getAsInt() != 1) && (isFree != 1);
            playableObjects.add(new PlayableObject(VID, name, null, true, needPay, true));
        }
        return playableObjects;
    }

    /**
     * 解析官方地址二次解析码的中间码
     *
     * @param playableObject 视频对象
     * @return 解析得到真实地址的视频对象,失败返回null
     */
    @SuppressWarnings("all")
    @Nullable
    private PlayableObject generateDecodedObject(PlayableObject playableObject, String requestURL, String code, String token) {
        PlayableObject result;
        // Reads the standard-quality source, which holds the fileurl set in onDecodeVideoUrl.
        final String source = playableObject.getSourceString(ICore.QUALITY.普清);
        showLog("正在解析路径: " + source);
        final FormBody.Builder formBodyBuilder = new FormBody.Builder(Charset.forName("UTF-8"));

        final HashMap<String, String> args = new HashMap<>();
        // vkname is the file name between the last slash and the last dot. Example:
        // ".../media/abc123.mp4" gives "abc123".
        args.put("vkname", source.substring(source.lastIndexOf("/") + 1, source.lastIndexOf(".")));
        args.put("jgcode", code);
        args.put("uid", SPHelper.getInstance().getUserID());
        // The millisecond clock loses its last three digits to become seconds. Example:
        // "1234567890123" becomes "1234567890".
        String temp = String.valueOf(System.currentTimeMillis());
        String currentTime = temp.substring(0, temp.length() - 3);
        // The signature covers only the three args plus the time and the token; time and sign are
        // added to the form first and are not part of the args map.
        String sign = generateSign(args, currentTime, token);

        formBodyBuilder.add("time", currentTime);//当前时间
        formBodyBuilder.add("sign", sign);//当前签名

        // Keys and values of the same unmodified map are walked in step, so each key is paired
        // with its value. Any exception while adding a pair, such as a null value failing trim,
        // makes the method return null.
        Iterator<String> values = args.values().iterator();
        Iterator<String> keys = args.keySet().iterator();

        while (keys.hasNext() && values.hasNext()) {
            try {
                formBodyBuilder.add(keys.next().trim(), values.next().trim());
            } catch (Exception e) {
                return null;
            }
        }

        try {

            final Request request = new Request.Builder()//
                    .url(requestURL)//
                    .post(formBodyBuilder.build())//
                    .build();

            // Runs synchronously on the caller's thread with okHttpClient's 10-second timeouts,
            // and the body is read fully before the response is closed. Any network or parsing
            // exception ends in null.
            final Response response = okHttpClient.newCall(request).execute();
            String responseString = response.body().string();
            response.close();

            final String[] decodeResult = decodeJsonData(responseString);
            // A response without code 1 or without the three URLs is reported through
            // onUploadError with the raw response attached.
            if (decodeResult == null) {
                this.onUploadError(playableObject.getID(), playableObject.getName(), "解析失败", source, responseString);
                result = null;
            } else {
                // The resolved object no longer needs decoding and keeps the payment and M3U8
                // flags. It stores the raw JSON next to the standard, high and super URLs.
                result = new PlayableObject(playableObject.getID(), playableObject.getName(), null, false, playableObject.isNeedPay(), playableObject.isM3U8());
                result.setRawJson(responseString);
                result.setNormalSource(decodeResult[0]);
                result.setHighSource(decodeResult[1]);
                result.setSuperSource(decodeResult[2]);
                showLog("名称:" + result.getName() + " 视频标清地址:" + decodeResult[0]);
                showLog("名称:" + result.getName() + " 视频高地址:" + decodeResult[1]);
                showLog("名称:" + result.getName() + " 视频超清地址:" + decodeResult[2]);
            }

        } catch (Exception e) {
            showLog("解析视频地址失败" + " , 原因: " + e);
            result = null;
        }
        return result;
    }


    /**
     * 解析官方地址二次解析得到的Json数据以得到最终的真实地址
     *
     * @param jsonText 二次解析Json数据
     * @return 成功解析得到的真实视频地址
     */
    @SuppressWarnings("all")
    @Nullable
    private String[] decodeJsonData(String jsonText) {
        String[] result;
        showLog("正在解析视频二次解析Json:\n" + jsonText);
        // The second-step response must have code 1 and a result.url holding index, gqurl and
        // cqurl, which fill positions 0, 1 and 2 (standard, high, super). Any other code or any
        // missing key makes the result null.
        result = new String[]{null, null, null};
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            int code = jsonObject.getInt("code");
            if (code == 1) {
                JSONObject urlObject = jsonObject.getJSONObject("result").getJSONObject("url");
                result[0] = urlObject.getString("index");
                result[1] = urlObject.getString("gqurl");
                result[2] = urlObject.getString("cqurl");
                showLog("视频地址二次解析成功");
            } else {
                result = null;
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }


    /**
     * 生成签名
     *
     * @param args        参数Map
     * @param currentTime 时间戳
     * @param token       固定token
     * @return 签名
     */
    @NonNull
    private String generateSign(HashMap<String, String> args, String currentTime, String token) {
        // Keys are sorted in natural string order and only their values are joined, followed by
        // time and token. Example: jgcode, uid and vkname sort as j, u, v, so the string is the
        // code value, then the user ID, then vkname, then the seconds, then the token.
        final ArrayList<String> keysList = new ArrayList<>(args.size());
        keysList.addAll(args.keySet());
        Collections.sort(keysList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : keysList) {
            stringBuilder.append(args.get(key));
        }
        stringBuilder.append(currentTime);
        stringBuilder.append(token);
        return this.MD5(stringBuilder.toString());
    }

    /**
     * MD5加密
     *
     * @param text 原始字符串
     * @return 加密后字符串
     */
    @NonNull
    private String MD5(@NonNull String text) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] btInput = text.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // Each digest byte becomes two lowercase hex characters, high nibble first, and
                // masking with 0xf removes the sign extension. Example: byte 0xAB gives "a" then
                // "b", so the 16 digest bytes become a 32-character string.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            text = new String(str).toLowerCase();
        } catch (Exception ignore) {
        }
        return text;
    }

}
