/*
 * Checks how NetworkRequest routes failures, using the in-process backend, and checks SPHelper's
 * signed-out defaults. Three queued requests, each expected to yield one main-thread callback, are
 * then repeated synchronously. SPHelper is checked for the default user ID, the ad fallback, and
 * what clear keeps.
 */
package com.velrevex.iexuetang.xxmskt;

import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.pojo.AdObject;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CoreRulesTest extends AppTestCase {

    private static final String MISSING = "http://www.learning.example/api/no_such_path";
    private static final String UNREACHABLE = "http://127.0.0.1:1/api/product/get_app_version";
    private static final String VERSION = "http://www.learning.example/api/product/get_app_version";

    @Test
    public void networkFailuresAndBadDataReachTheHandlerOnTheMainThread() {
        // Under Robolectric the test thread owns the main looper, so comparing against it checks
        // that replies were posted to mainHandler.
        Thread main = Thread.currentThread();
        List<String> calls = new CopyOnWriteArrayList<>();
        NetworkRequest request = new NetworkRequest(new NetworkRequest.RequestDataHandler() {
            @Override
            public Object onResponse(String url, String response) {
                // Throwing here makes the one good reply take the onDataError path.
                throw new IllegalStateException("bad data");
            }

            @Override
            public void onRequestCompleted(String url, Object result) {
                calls.add("completed " + url);
            }

            @Override
            public void onNetworkTimeout(String url) {
                calls.add((Thread.currentThread() == main) + " timeout " + url);
            }

            @Override
            public void onDataError(String url, Exception e) {
                calls.add((Thread.currentThread() == main) + " error " + url + " " + e.getMessage());
            }
        });
        Map<String, String> args = new TreeMap<>();
        args.put("product_id", "9");
        request.newAsyncRequest(MISSING, args);
        request.newAsyncRequest(UNREACHABLE, args);
        request.newAsyncRequest(VERSION, args);
        // waitUntil runs the main looper, which the results need because all three arrive as posts
        // to it.
        waitUntil("three replies", () -> calls.size() == 3);
        // Compared as a set because the three replies may finish in any order.
        assertEquals(new HashSet<>(Arrays.asList("true timeout " + MISSING, "true timeout " + UNREACHABLE, "true error " + VERSION + " bad data")),
                new HashSet<>(calls));

        // The synchronous path never calls the handler, so the throwing onResponse has no effect
        // here.
        assertNull(request.newSyncRequest(MISSING, args));
        assertNull(request.newSyncRequest(UNREACHABLE, args));
        assertTrue(request.newSyncRequest(VERSION, args).contains("\"version\":2"));
    }

    @Test
    public void signedOutStateAdFallbackAndSignOutKeepTheDownloadId() {
        SPHelper sp = SPHelper.getInstance();
        assertEquals("0", sp.getUserID());
        AdObject none = sp.loadAD();
        assertFalse(none.isEnable());
        // Malformed ad JSON must give the same disabled fallback as no data at all.
        sp.save("AD", "{not json");
        assertFalse(sp.loadAD().isEnable());

        sp.save("did", "5");
        sp.save("uid", "10002");
        sp.setVIPState(true);
        // After clear, the user ID and the VIP flag return to their defaults, while the kept
        // download ID leaves isFirstBoot false.
        sp.clear();
        assertEquals("0", sp.getUserID());
        assertFalse(sp.isVIP());
        assertFalse(sp.isFirstBoot());
    }
}
