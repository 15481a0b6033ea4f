/*
 * Checks the start-up download record and the update flow against the in-process backend. A first
 * start sends one record and saves the returned ID, and later screens send no second record.
 * Unreadable HTML replies to the download and version requests crash nothing and are asked again
 * on the next screen start. Accepting an update downloads the package to 100 percent, yet nothing
 * is started and no update.apk remains.
 */
package com.velrevex.iexuetang.xxmskt;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.activities.AdvertisingActivity;
import com.velrevex.iexuetang.xxmskt.activities.ExitConfirmActivity;
import com.velrevex.iexuetang.xxmskt.activities.MainActivity;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DownloadAndUpdateTest extends AppTestCase {

    @Test
    public void firstStartRecordsTheDownloadOnce() {
        AdvertisingActivity splash = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        waitUntil("the download id saved", () -> !SPHelper.getInstance().isFirstBoot());
        String did = SPHelper.getInstance().getString("did");
        // The backend keeps the received fields under the download ID that the app saved.
        Map<String, String> sent = backend.downloads().get(did);
        assertEquals("9", sent.get("product_id"));
        assertEquals("1", sent.get("channel_id"));
        assertEquals("4", sent.get("terminal_id"));

        // Moves the main looper clock 6000 ms so that the splash screen's delayed start of the
        // next screen has run.
        advance(6000);
        Intent next = nextStarted(splash);
        Robolectric.buildActivity(MainActivity.class, next).setup();
        waitUntil("the update check", () -> ShadowDialog.getLatestDialog() != null);
        // Opening the main screen after the ID is saved sends no second download record.
        assertEquals(1, backend.downloads().size());
    }

    @Test
    public void unreadableDownloadAndVersionRepliesAreSkippedAndAskedAgainLater() {
        // Crashes on app threads are collected instead of ending the run, and are checked at the
        // end.
        List<Throwable> crashes = recordCrashes();
        backend.brokenReplies().put("/api/user/add_app_download", "<html>502 Bad Gateway</html>");
        Robolectric.buildActivity(ExitConfirmActivity.class).setup();
        // The backend drops a broken reply once it has been served, so an empty map means the app
        // has read it.
        waitUntil("the download reply read", () -> backend.brokenReplies().isEmpty());
        // A second screen start asks again, since the unreadable reply left no download ID saved.
        Robolectric.buildActivity(ExitConfirmActivity.class).setup();
        waitUntil("the download id saved", () -> !SPHelper.getInstance().isFirstBoot());

        backend.brokenReplies().put("/api/product/get_app_version", "<html>502 Bad Gateway</html>");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the version reply read", () -> backend.brokenReplies().isEmpty());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void everyStartOffersTheNewVersionAndRefusesAnUnsignedPackage() {
        // A preset download ID means it is not a first boot, so only the version check is
        // exercised.
        SPHelper.getInstance().save("did", "1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1. 新增课程\n2. 修复已知问题", ((TextView) update.findViewById(android.R.id.message)).getText().toString());

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda below store the dialog it saw, since lambdas capture
        // only effectively final locals.
        Dialog[] progress = new Dialog[1];
        waitUntil("the download shown", () -> (progress[0] = ShadowDialog.getLatestDialog()) instanceof ProgressDialog);
        waitUntil("the download done", () -> !progress[0].isShowing());
        assertEquals(100, ((ProgressDialog) progress[0]).getProgress());
        // No screen was started and the downloaded file is gone, so the package was not used.
        assertNull(nextStarted(home));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
    }
}
