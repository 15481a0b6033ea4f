/*
 * Calls the app's default uncaught-exception handler directly and checks what a crash leaves
 * behind. With storage granted, it expects one log file holding the user ID, the message and the
 * stack. The same text must reach MobclickAgent.reportError, and the file must be uploaded to the
 * backend. Without storage no log is written, but in both cases open screens finish and the
 * process is killed. System.exit is intercepted so the test JVM survives.
 */
package com.velrevex.iexuetang.xxmskt;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.activities.ExitConfirmActivity;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Swaps MobclickAgent for the shadow below, so error reports are recorded instead of sent.
 */
@Config(shadows = CrashHandlerTest.ShadowMobclickAgent.class)
public class CrashHandlerTest extends AppTestCase {

    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        static final List<String> errors = new ArrayList<>();

        @Implementation
        protected static void reportError(Context context, String error) {
            errors.add(error);
        }
    }

    @Test
    public void crashIsLoggedReportedUploadedAndEndsTheApp() throws Exception {
        SPHelper.getInstance().save("uid", "10001");
        // An open screen that the crash handling is expected to finish.
        ExitConfirmActivity screen = Robolectric.buildActivity(ExitConfirmActivity.class).setup().get();

        crashEndsTheProcess();

        File[] logs = new File(Environment.getExternalStorageDirectory(), "wyt_xxmskt/error_logs").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith("_C1_T4_P1.txt"));
        byte[] content = Files.readAllBytes(logs[0].toPath());
        String text = new String(content, StandardCharsets.UTF_8);
        assertTrue(text.contains("用户ID:10001\n"));
        assertTrue(text.contains("异常信息:boom\n"));
        // The exception is created in crashEndsTheProcess, which this method calls, so this frame
        // appears in the logged stack.
        assertTrue(text.contains("CrashHandlerTest.crashIsLoggedReportedUploadedAndEndsTheApp"));
        assertEquals(text, ShadowMobclickAgent.errors.get(0));

        // The upload completes later, so the main looper runs until the backend has received it.
        waitUntil("the log uploaded", () -> !backend.uploadedLogs().isEmpty());
        Map<String, Object> uploaded = backend.uploadedLogs().get(0);
        assertEquals(logs[0].getName(), uploaded.get("file_name"));
        assertArrayEquals(content, (byte[]) uploaded.get("bytes"));

        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void crashWithoutStorageStillEndsTheApp() {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExitConfirmActivity screen = Robolectric.buildActivity(ExitConfirmActivity.class).setup().get();

        crashEndsTheProcess();

        // listFiles returns null for a directory that was never created, so no log was written.
        assertNull(new File(Environment.getExternalStorageDirectory(), "wyt_xxmskt/error_logs").listFiles());
        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void crashEndsTheProcess() {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, including restoring the previous manager. Only
        // checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception carrying its status, so the test thread
                // survives and the status can be checked.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Calling the handler on the test thread, instead of throwing, runs it synchronously,
            // so its exit call surfaces here.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
