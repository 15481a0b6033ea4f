/*
 * Stand-in for the app's backend server, which can't be had: every URL in the app names a host under
 * ".example". This small server answers the same API on the JDK's own HTTP server. The app reaches it
 * through the JVM proxy properties (http.proxyHost / http.proxyPort), so it routes on the request path
 * only. Replies are computed from backend/data.json (courses, videos, prices, ads, version ...) and from
 * state kept in memory (users, SMS codes, orders, watch records, crash logs, download ids, feedback).
 * Billing is never completed here: orders stay unpaid unless test code flips an order's "paid" entry.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInBackend {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService executor;

    // 数据文件
    private final JsonObject data;
    private final List<JsonObject> courses = new ArrayList<>();
    private final Map<String, JsonObject> resources = new HashMap<>();
    private final Set<String> files = new HashSet<>();
    private final Map<String, byte[]> fileCache = new ConcurrentHashMap<>();

    // 内存状态
    private final Object userLock = new Object();
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> watchRecords = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> uploadedLogs = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> downloads = new ConcurrentHashMap<>();
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final Map<String, String> brokenReplies = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(10001);
    private final AtomicInteger nextDownloadId = new AtomicInteger(1);
    private final AtomicLong nextOrderNo = new AtomicLong(1);

    private StandInBackend(int port) throws IOException {
        data = loadData();
        indexData();
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stand-in-backend");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * @param port 端口 , 0 为任一空闲端口
     */
    public static StandInBackend start(int port) {
        try {
            return new StandInBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * 让本JVM的HTTP请求 (OkHttp , HttpURLConnection) 经由本服务器
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
    }

    /** phone -> user (uid, phone, password, username, points, vip) */
    public Map<String, Map<String, Object>> users() {
        return users;
    }

    /** phone -> last code sent */
    public Map<String, String> smsCodes() {
        return smsCodes;
    }

    /** out_trade_no -> order (uid, months, pay_type, paid ...) */
    public Map<String, Map<String, Object>> orders() {
        return orders;
    }

    public List<Map<String, Object>> watchRecords() {
        return watchRecords;
    }

    /** file_name, filename, bytes (byte[]) */
    public List<Map<String, Object>> uploadedLogs() {
        return uploadedLogs;
    }

    /** download_id -> the fields sent */
    public Map<String, Map<String, String>> downloads() {
        return downloads;
    }

    public List<Map<String, String>> feedback() {
        return feedback;
    }

    /** path -> body sent once with status 200 in place of the API's reply (tests use it for a broken reply) */
    public Map<String, String> brokenReplies() {
        return brokenReplies;
    }

    // ------------------------------------------------------------------ data

    private static JsonObject loadData() throws IOException {
        try (InputStream in = StandInBackend.class.getResourceAsStream("/backend/data.json")) {
            if (in == null) throw new IOException("/backend/data.json not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void indexData() {
        for (JsonElement element : data.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            courses.add(course);
            files.add("/images/course_" + str(course, "id") + ".png");
            for (JsonElement r : course.getAsJsonArray("resources")) {
                JsonObject resource = r.getAsJsonObject();
                String id = str(resource, "id");
                resources.put(id, resource);
                files.add("/images/res_" + id + ".png");
                files.add(path(sourceUrl(id)));
                for (String url : playUrls(vkname(id))) files.add(path(url));
            }
        }
        collectUrls(data);
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject u = element.getAsJsonObject();
            Map<String, Object> user = newUser(str(u, "uid"), str(u, "phone"), str(u, "password"), str(u, "username"));
            user.put("points", u.get("points").getAsInt());
            user.put("vip", u.get("vip").getAsBoolean());
            users.put(str(u, "phone"), user);
            nextUid.set(Math.max(nextUid.get(), u.get("uid").getAsInt() + 1));
        }
    }

    // 数据文件中给出的图片 , 视频与安装包网址都由本服务器提供
    private void collectUrls(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) collectUrls(entry.getValue());
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) collectUrls(child);
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (value.startsWith("http://") && value.matches(".*\\.(png|mp4|apk)")) files.add(path(value));
        }
    }

    private static String path(String url) {
        return URI.create(url).getPath();
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private String imageUrl(String name) {
        return data.get("image_url").getAsString() + "/images/" + name + ".png";
    }

    private static String vkname(String resourceId) {
        return "vk" + resourceId;
    }

    private String sourceUrl(String resourceId) {
        return data.get("media_url").getAsString() + "/source/" + vkname(resourceId) + ".mp4";
    }

    private String[] playUrls(String vkname) {
        String base = data.get("media_url").getAsString() + "/play/" + vkname;
        return new String[]{base + "_sd.mp4", base + "_hd.mp4", base + "_fhd.mp4"};
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }

    // ------------------------------------------------------------------ http

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            String broken = brokenReplies.remove(path);
            if (broken != null) {
                send(exchange, 200, "text/html; charset=utf-8", broken.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                JsonObject reply = api(path, exchange, body);
                if (reply == null) reply = result(404, "接口不存在");
                send(exchange, reply.has("code") && reply.get("code").getAsInt() == 404 ? 404 : 200,
                        "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file = file(path);
                if (file == null) send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, contentType(path), file);
            }
        } catch (Exception e) {
            send(exchange, 500, "application/json; charset=utf-8",
                    GSON.toJson(result(500, "服务器异常 " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) out.write(buffer, 0, length);
        return out.toByteArray();
    }

    // query string and form fields
    private static Map<String, String> params(HttpExchange exchange, byte[] body) {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
    }

    private JsonObject api(String path, HttpExchange exchange, byte[] body) {
        if (path.equals("/api/files/upload_log")) return uploadLog(exchange, body);
        Map<String, String> p = params(exchange, body);
        switch (path) {
            case "/api/product/get_recommend_list":
                return recommendList(p);
            case "/api/resource.course/get_course_list":
                return courseList(p);
            case "/api/resource.resources/get_resources_list":
                return resourcesList(p);
            case "/api/resource.resources/get_resource_details":
                return resourceDetails(p);
            case "/api/video/analysis":
                return analysis(p);
            case "/api/user/add_app_download":
                return addAppDownload(p);
            case "/api/product/get_app_version":
                return ok(data.get("version").deepCopy());
            case "/api/user/add_resources_record":
                return addResourcesRecord(p);
            case "/api/user/get_resources_record_list":
                return resourcesRecordList(p);
            case "/api/feedback/index":
                return addFeedback(p);
            case "/api/price.product/get_vip_price_list":
                return vipPriceList(p);
            case "/api/product/get_service_info":
                return ok(data.get("service").deepCopy());
            case "/api/product/get_activity_access_list":
                return activityList(p);
            case "/api/product/get_advertising_list":
                return advertisingList(p);
            case "/api/product/get_loading_list":
                return loadingList(p);
            case "/api/weixin_pay/index":
                return qrOrder(p, "weixin", "WX");
            case "/api/Order/index":
                return qrOrder(p, "alipay", "ALI");
            case "/api/weixin_pay/queryorder":
            case "/api/Order/get_order":
            case "/api/dalsaria_pay/order_confirm":
                return orderState(p);
            case "/api/weixin_pay/get_order_list":
                return orderList(p);
            case "/api/dalsaria_pay/pre_order":
                return preOrder(p);
            case "/api/user/get_user_data":
                return userData(p);
            case "/api/user/login":
                return login(p);
            case "/api/user/send_sms_code":
                return sendSmsCode(p);
            case "/api/user/sms_login":
                return smsLogin(p);
            case "/api/user/register":
                return register(p);
            case "/api/user/change_phone":
                return changePhone(p);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ replies

    private static JsonObject result(int code, String msg) {
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("msg", msg);
        return object;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject object = result(200, "ok");
        object.add("data", data);
        return object;
    }

    /** 200 with data{list,total} for a page of items ; empty10003 gives 10003 when nothing matched */
    private static JsonObject page(List<JsonObject> items, Map<String, String> p, boolean empty10003) {
        long curr = number(p.containsKey("curr") ? p.get("curr") : p.get("page"), 1);
        long limits = number(p.get("limits"), 10);
        if (curr < 1) curr = 1;
        if (limits < 1) limits = 10;
        JsonArray list = new JsonArray();
        long from = (curr - 1) * limits;
        for (long i = from; i < items.size() && i < from + limits; i++) list.add(items.get((int) i));
        JsonObject pageData = new JsonObject();
        pageData.add("list", list);
        pageData.addProperty("total", items.size());
        JsonObject object = items.isEmpty() && empty10003 ? result(10003, "暂无数据") : result(200, "ok");
        object.add("data", pageData);
        return object;
    }

    private static long number(String value, long defValue) {
        try {
            return value == null ? defValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    // ------------------------------------------------------------------ courses and videos

    private JsonObject recommendList(Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("recommend")) {
            JsonObject recommend = element.getAsJsonObject();
            if (!empty(p.get("type")) && !p.get("type").equals(str(recommend, "type"))) continue;
            String id = str(recommend, "resource_id");
            JsonObject item = new JsonObject();
            item.addProperty("id", resources.get(id).get("id").getAsInt());
            item.addProperty("name", str(resources.get(id), "name"));
            item.addProperty("fileurl", sourceUrl(id));
            items.add(item);
        }
        return page(items, p, false);
    }

    private JsonObject courseList(Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject course : courses) {
            boolean match = true;
            for (String key : new String[]{"xueduan_id", "zhuanti_id", "module_id", "nianji_id", "xueke_id"}) {
                if (!empty(p.get(key)) && !p.get(key).equals(str(course, key))) match = false;
            }
            if (!match) continue;
            JsonObject item = course.deepCopy();
            item.remove("resources");
            item.addProperty("bigimg", imageUrl("course_" + str(course, "id")));
            items.add(item);
        }
        return page(items, p, false);
    }

    private JsonObject resourcesList(Map<String, String> p) {
        boolean vip = isVip(p.get("uid"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject course : courses) {
            if (!str(course, "id").equals(p.get("course_id"))) continue;
            for (JsonElement element : course.getAsJsonArray("resources")) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                item.addProperty("bigimg", imageUrl("res_" + str(item, "id")));
                item.addProperty("is_pay", vip ? 1 : 0);
                items.add(item);
            }
        }
        return page(items, p, false);
    }

    private JsonObject resourceDetails(Map<String, String> p) {
        String id = p.get("resources_id");
        if (empty(id)) return result(10002, "缺少参数");
        if (!resources.containsKey(id)) return result(10003, "视频不存在");
        JsonObject details = new JsonObject();
        details.addProperty("analysis_url", data.get("analysis_url").getAsString());
        details.addProperty("mechanism_code", data.get("jgcode").getAsString());
        details.addProperty("fileurl", sourceUrl(id));
        return ok(details);
    }

    // 视频地址二次解析 : 由 vkname 得到各清晰度的播放地址 , 成功 code 为 1
    private JsonObject analysis(Map<String, String> p) {
        for (String key : new String[]{"time", "sign", "vkname", "jgcode", "uid"}) {
            if (empty(p.get(key))) return result(0, "缺少参数 " + key);
        }
        if (!p.get("sign").matches("[0-9a-f]{32}")) return result(0, "签名无效");
        if (!p.get("jgcode").equals(data.get("jgcode").getAsString())) return result(0, "机构码无效");
        String vkname = p.get("vkname");
        String id = vkname.startsWith("vk") ? vkname.substring(2) : "";
        JsonObject resource = resources.get(id);
        if (resource == null) return result(0, "视频不存在");
        if (resource.get("is_free").getAsInt() != 1 && !isVip(p.get("uid"))) return result(0, "此视频需要购买");
        String[] urls = playUrls(vkname);
        JsonObject url = new JsonObject();
        url.addProperty("index", urls[0]);
        url.addProperty("gqurl", urls[1]);
        url.addProperty("cqurl", urls[2]);
        JsonObject resultObject = new JsonObject();
        resultObject.add("url", url);
        JsonObject reply = result(1, "ok");
        reply.add("result", resultObject);
        return reply;
    }

    private JsonObject addResourcesRecord(Map<String, String> p) {
        Map<String, Object> user = userByUid(p.get("uid"));
        if (user == null) return result(10001, "用户未登录");
        String resourceId = p.get("resource_id");
        if (empty(resourceId) || !resources.containsKey(resourceId)) return result(10002, "视频不存在");
        Map<String, Object> record = new ConcurrentHashMap<>();
        for (String key : new String[]{"uid", "product_id", "resource_id", "channel_id", "terminal_id"}) {
            if (p.get(key) != null) record.put(key, p.get(key));
        }
        record.put("create_time", now());
        // 同一视频只保留最近一次记录
        synchronized (watchRecords) {
            for (Map<String, Object> old : watchRecords) {
                if (p.get("uid").equals(old.get("uid")) && resourceId.equals(old.get("resource_id"))) watchRecords.remove(old);
            }
            watchRecords.add(record);
        }
        return ok(new JsonObject());
    }

    private JsonObject resourcesRecordList(Map<String, String> p) {
        String uid = p.get("uid");
        List<JsonObject> items = new ArrayList<>();
        List<Map<String, Object>> records = new ArrayList<>(watchRecords);
        Collections.reverse(records);
        for (Map<String, Object> record : records) {
            if (uid == null || !uid.equals(record.get("uid"))) continue;
            String id = (String) record.get("resource_id");
            JsonObject resource = resources.get(id);
            JsonObject item = new JsonObject();
            item.addProperty("resource_id", resource.get("id").getAsInt());
            item.addProperty("name", str(resource, "name"));
            item.addProperty("teacher_name", str(resource, "teacher_name"));
            item.addProperty("bigimg", imageUrl("res_" + id));
            item.addProperty("create_time", (Long) record.get("create_time"));
            items.add(item);
        }
        return page(items, p, true);
    }

    // ------------------------------------------------------------------ app data

    private JsonObject addAppDownload(Map<String, String> p) {
        String id = String.valueOf(nextDownloadId.getAndIncrement());
        downloads.put(id, new HashMap<>(p));
        JsonObject download = new JsonObject();
        download.addProperty("download_id", Integer.parseInt(id));
        return ok(download);
    }

    private JsonObject addFeedback(Map<String, String> p) {
        if (empty(p.get("name")) && empty(p.get("remark"))) return result(10002, "缺少参数");
        feedback.add(new HashMap<>(p));
        return ok(new JsonObject());
    }

    private JsonObject uploadLog(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return result(10002, "缺少参数");
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object> log = new ConcurrentHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            Matcher name = PART_NAME.matcher(headers);
            Matcher filename = PART_FILENAME.matcher(headers);
            if (filename.find()) {
                log.put("filename", filename.group(1));
                log.put("bytes", content);
            } else if (name.find()) {
                log.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (!log.containsKey("bytes")) return result(10002, "缺少文件");
        log.put("create_time", now());
        uploadedLogs.add(log);
        JsonObject upload = new JsonObject();
        upload.addProperty("file_name", String.valueOf(log.get("file_name")));
        upload.addProperty("size", ((byte[]) log.get("bytes")).length);
        return ok(upload);
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private JsonObject vipPriceList(Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("prices")) items.add(element.getAsJsonObject().deepCopy());
        return page(items, p, true);
    }

    private JsonObject activityList(Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("activity")) {
            JsonObject activity = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("fileurl", str(activity, "fileurl"));
            item.addProperty("del", activity.get("del").getAsInt());
            item.addProperty("status", activity.get("status").getAsInt());
            item.addProperty("out_date", now() > activity.get("end_time").getAsLong() ? 1 : 0);
            items.add(item);
        }
        return page(items, p, true);
    }

    private JsonObject advertisingList(Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("advertising")) {
            JsonObject ad = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", ad.get("id").getAsInt());
            item.addProperty("type", ad.get("type").getAsInt());
            item.addProperty("course_id", str(ad, "course_id"));
            item.addProperty("fileurl", str(ad, "fileurl"));
            item.addProperty("url", str(ad, "url"));
            item.addProperty("bigimg", str(ad, "bigimg"));
            item.addProperty("name", str(ad, "name"));
            item.addProperty("status", ad.get("status").getAsInt());
            items.add(item);
        }
        return page(items, p, true);
    }

    private JsonObject loadingList(Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("loading")) items.add(element.getAsJsonObject().deepCopy());
        return page(items, p, true);
    }

    // ------------------------------------------------------------------ orders (always unpaid here)

    private JsonObject priceByMonths(String months) {
        int[] monthsOfType = {0, 1, 3, 12, 24, 36};
        for (JsonElement element : data.getAsJsonArray("prices")) {
            JsonObject price = element.getAsJsonObject();
            int type = price.get("price_type").getAsInt();
            if (type > 0 && type < monthsOfType.length && String.valueOf(monthsOfType[type]).equals(months)) return price;
        }
        return null;
    }

    private Map<String, Object> newOrder(Map<String, String> p, JsonObject price, String payType, String prefix) {
        long no = nextOrderNo.getAndIncrement();
        Map<String, Object> order = new ConcurrentHashMap<>();
        order.put("out_trade_no", String.format(Locale.ROOT, "%s%08d", prefix, no));
        order.put("out_pay_no", String.format(Locale.ROOT, "P%08d", no));
        order.put("uid", p.get("uid"));
        order.put("months", Integer.parseInt(p.get("months")));
        order.put("product_id", p.get("product_id") == null ? "" : p.get("product_id"));
        order.put("price_product_id", str(price, "product_id"));
        order.put("price", price.get("price").getAsInt());
        order.put("channel_id", p.get("channel_id") == null ? "" : p.get("channel_id"));
        order.put("pay_type", payType);
        order.put("create_time", now());
        order.put("paid", Boolean.FALSE);
        orders.put((String) order.get("out_trade_no"), order);
        return order;
    }

    private JsonObject qrOrder(Map<String, String> p, String payType, String prefix) {
        if (userByUid(p.get("uid")) == null) return result(10001, "用户不存在");
        JsonObject price = priceByMonths(p.get("months"));
        if (price == null) return result(10002, "套餐不存在");
        Map<String, Object> order = newOrder(p, price, payType, prefix);
        JsonObject qr = new JsonObject();
        qr.addProperty("pay_url", "http://pay.payment-host.example/qr/" + order.get("out_trade_no") + ".png");
        qr.addProperty("out_trade_no", (String) order.get("out_trade_no"));
        qr.addProperty("out_pay_no", (String) order.get("out_pay_no"));
        return ok(qr);
    }

    private JsonObject preOrder(Map<String, String> p) {
        if (userByUid(p.get("uid")) == null) return result(10001, "用户不存在");
        JsonObject price = priceByMonths(p.get("months"));
        if (price == null) return result(10002, "套餐不存在");
        Map<String, Object> order = newOrder(p, price, "dalsaria", "TV");
        order.put("order", "DR" + ((String) order.get("out_trade_no")).substring(2));
        JsonObject pre = new JsonObject();
        pre.addProperty("pid", str(price, "product_id"));
        pre.addProperty("order", (String) order.get("order"));
        pre.addProperty("out_trade_no", (String) order.get("out_trade_no"));
        pre.addProperty("pname", empty(p.get("name")) ? str(price, "name") : p.get("name"));
        pre.addProperty("pprice", String.format(Locale.ROOT, "%.2f", price.get("price").getAsInt() / 100.0));
        pre.addProperty("pdesc", empty(p.get("desc")) ? str(price, "remark") : p.get("desc"));
        pre.addProperty("pchannel", p.get("channel_id") == null ? "" : p.get("channel_id"));
        return ok(pre);
    }

    private static boolean isPaid(Map<String, Object> order) {
        boolean paid = Boolean.TRUE.equals(order.get("paid"));
        if (paid) order.putIfAbsent("pay_time", now());
        return paid;
    }

    // 10005 未支付 , 200 已支付 , 10006 订单不存在
    private JsonObject orderState(Map<String, String> p) {
        String no = p.get("out_trade_no");
        if (empty(no)) return result(10002, "缺少参数");
        Map<String, Object> order = orders.get(no);
        if (order == null) return result(10006, "订单不存在");
        if (!isPaid(order)) return result(10005, "订单未支付");
        JsonObject state = new JsonObject();
        state.addProperty("out_trade_no", no);
        state.addProperty("months", (Integer) order.get("months"));
        return ok(state);
    }

    private JsonObject orderList(Map<String, String> p) {
        String uid = p.get("uid");
        List<Map<String, Object>> matched = new ArrayList<>();
        for (Map<String, Object> order : orders.values()) {
            if (uid == null || !uid.equals(order.get("uid"))) continue;
            if (!empty(p.get("product_id")) && !p.get("product_id").equals(order.get("product_id"))) continue;
            String status = isPaid(order) ? "2" : "1";
            if (!empty(p.get("status")) && !p.get("status").equals(status)) continue;
            matched.add(order);
        }
        matched.sort(Comparator.comparing((Map<String, Object> o) -> (String) o.get("out_pay_no")).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (Map<String, Object> order : matched) {
            JsonObject item = new JsonObject();
            item.addProperty("out_trade_no", (String) order.get("out_trade_no"));
            item.addProperty("create_time", (Long) order.get("create_time"));
            item.addProperty("update_time", (Long) (order.containsKey("pay_time") ? order.get("pay_time") : order.get("create_time")));
            item.addProperty("months", (Integer) order.get("months"));
            items.add(item);
        }
        return page(items, p, true);
    }

    // ------------------------------------------------------------------ users

    private static Map<String, Object> newUser(String uid, String phone, String password, String username) {
        Map<String, Object> user = new ConcurrentHashMap<>();
        user.put("uid", uid);
        user.put("phone", phone);
        user.put("password", password);
        user.put("username", username);
        user.put("points", 0);
        user.put("vip", Boolean.FALSE);
        return user;
    }

    private Map<String, Object> userByUid(String uid) {
        if (empty(uid)) return null;
        for (Map<String, Object> user : users.values()) {
            if (uid.equals(user.get("uid"))) return user;
        }
        return null;
    }

    // VIP : 用户本身为VIP , 或有已支付的订单
    private boolean isVip(String uid) {
        Map<String, Object> user = userByUid(uid);
        if (user == null) return false;
        if (Boolean.TRUE.equals(user.get("vip"))) return true;
        for (Map<String, Object> order : orders.values()) {
            if (uid.equals(order.get("uid")) && isPaid(order)) return true;
        }
        return false;
    }

    private JsonObject loginData(Map<String, Object> user) {
        JsonObject login = new JsonObject();
        login.addProperty("uid", Integer.parseInt((String) user.get("uid")));
        login.addProperty("phone", (String) user.get("phone"));
        login.addProperty("username", (String) user.get("username"));
        login.addProperty("is_vip", isVip((String) user.get("uid")) ? 1 : 0);
        return login;
    }

    private JsonObject userData(Map<String, String> p) {
        Map<String, Object> user = userByUid(p.get("uid"));
        if (user == null) return result(10001, "用户不存在");
        JsonObject info = new JsonObject();
        info.addProperty("uid", Integer.parseInt((String) user.get("uid")));
        info.addProperty("phone", (String) user.get("phone"));
        info.addProperty("username", (String) user.get("username"));
        info.addProperty("points", ((Number) user.get("points")).intValue());
        info.addProperty("is_vip", isVip((String) user.get("uid")));
        return ok(info);
    }

    private JsonObject login(Map<String, String> p) {
        Map<String, Object> user = empty(p.get("phone")) ? null : users.get(p.get("phone"));
        if (user == null || empty(p.get("password")) || !p.get("password").equals(user.get("password"))) {
            return result(10001, "手机号或密码错误");
        }
        return ok(loginData(user));
    }

    private JsonObject sendSmsCode(Map<String, String> p) {
        String phone = p.get("phone");
        if (empty(phone)) return result(10002, "缺少手机号");
        // The six-digit code is only kept in smsCodes, where tests can read it. No text message
        // goes out, unlike a real SMS code service, which delivers the code to the phone.
        smsCodes.put(phone, String.format(Locale.ROOT, "%06d", ThreadLocalRandom.current().nextInt(1000000)));
        return ok(new JsonObject());
    }

    // 验证码正确时用掉它
    private boolean useSmsCode(String phone, String code) {
        return !empty(phone) && !empty(code) && smsCodes.remove(phone, code);
    }

    private Map<String, Object> createUser(String phone, String password) {
        String username = "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
        Map<String, Object> user = newUser(String.valueOf(nextUid.getAndIncrement()), phone, password, username);
        users.put(phone, user);
        return user;
    }

    private JsonObject smsLogin(Map<String, String> p) {
        String phone = p.get("phone");
        synchronized (userLock) {
            if (!useSmsCode(phone, p.get("code"))) return result(10002, "验证码错误");
            Map<String, Object> user = users.get(phone);
            if (user == null) user = createUser(phone, "");
            return ok(loginData(user));
        }
    }

    private JsonObject register(Map<String, String> p) {
        String phone = p.get("phone");
        synchronized (userLock) {
            if (!empty(phone) && users.containsKey(phone)) return result(10004, "该手机号已注册");
            if (empty(p.get("password"))) return result(10002, "缺少密码");
            if (!useSmsCode(phone, p.get("code"))) return result(10002, "验证码错误");
            return ok(loginData(createUser(phone, p.get("password"))));
        }
    }

    private JsonObject changePhone(Map<String, String> p) {
        String phone = p.get("phone");
        synchronized (userLock) {
            Map<String, Object> user = userByUid(p.get("uid"));
            if (user == null) return result(10001, "用户不存在");
            Map<String, Object> other = empty(phone) ? null : users.get(phone);
            if (other != null && other != user) return result(10004, "该手机号已注册");
            if (!useSmsCode(phone, p.get("code"))) return result(10002, "验证码错误");
            users.remove(user.get("phone"));
            user.put("phone", phone);
            users.put(phone, user);
            return ok(loginData(user));
        }
    }

    // ------------------------------------------------------------------ files

    private byte[] file(String path) {
        boolean known = files.contains(path);
        if (!known && path.startsWith("/qr/") && path.endsWith(".png")) {
            known = orders.containsKey(path.substring("/qr/".length(), path.length() - ".png".length()));
        }
        if (!known) return null;
        return fileCache.computeIfAbsent(path, key -> {
            // A /qr/ path for a known order gets a plain single-colour 200x200 PNG that encodes
            // nothing, whereas a WeChat Pay or Alipay payment QR image holds a scannable code.
            if (key.endsWith(".png")) return key.startsWith("/qr/") ? png(200, 200, key) : png(320, 180, key);
            if (key.endsWith(".apk")) return apk();
            return media(key);
        });
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "video/mp4";
    }

    // 单色PNG , 颜色由路径决定
    private static byte[] png(int width, int height, String seed) {
        int rgb = seed.hashCode() & 0xffffff;
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            int row = y * (width * 3 + 1);
            for (int x = 0; x < width; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8;  // bit depth
        header[9] = 2;  // RGB
        pngChunk(out, "IHDR", header);
        pngChunk(out, "IDAT", compressed.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] content) {
        byte[] length = new byte[4];
        putInt(length, 0, content.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(content, 0, content.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        byte[] crcBytes = new byte[4];
        putInt(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes, 0, 4);
    }

    private static void putInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value >>> 24);
        target[offset + 1] = (byte) (value >>> 16);
        target[offset + 2] = (byte) (value >>> 8);
        target[offset + 3] = (byte) value;
    }

    // 占位媒体文件 : 一个 ftyp 头加上路径 , 播放器在 Robolectric 下是模拟的
    private static byte[] media(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        out.write(ftyp, 0, ftyp.length);
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        byte[] free = new byte[8];
        putInt(free, 0, 8 + name.length);
        free[4] = 'f';
        free[5] = 'r';
        free[6] = 'e';
        free[7] = 'e';
        out.write(free, 0, 8);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    // 占位安装包 : 一个不含清单与签名的ZIP , 签名校验不会通过
    private static byte[] apk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("placeholder.txt"));
                zip.write("Placeholder update package: no AndroidManifest.xml, no signature.\n".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
