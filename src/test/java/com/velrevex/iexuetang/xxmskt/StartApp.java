/*
 * Drives one full cold start under Robolectric's native graphics mode and prints what a user would
 * see, asserting nothing. It builds the launcher activity and waits until SPHelper holds both the
 * boot picture name and the ad entry. It then moves the clock past the count-down and builds
 * whatever activity the launcher started, from that exact Intent. Once a dialog is shown over that
 * screen, it walks the visible view trees of the screen and the dialog to print their texts, and
 * renders the screen's decor view into a PNG.
 */
package com.velrevex.iexuetang.xxmskt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.activities.AdvertisingActivity;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README: mvn -B -Pstart test): the host's part only. With the stand-in backend running and
 * the proxy pointed at it, launches the launcher AdvertisingActivity, lets the clock run through the
 * count-down, follows the screen it opens, then prints that activity and its visible texts and writes
 * a screenshot to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        System.out.println("launcher: " + splash.getClass().getSimpleName());
        // Both stored values must be non-empty before going on, so that the two printouts below
        // name real entries rather than blanks.
        waitUntil("the boot picture and the video ad", () -> !SPHelper.getInstance().getString("BOOT_IMAGE").isEmpty()
                && !SPHelper.getInstance().getString("AD").isEmpty());
        System.out.println("boot picture cached: " + CONFIG.getBootAdvertisingFolder() + SPHelper.getInstance().getString("BOOT_IMAGE") + ".jpg");
        System.out.println("video ad saved: " + SPHelper.getInstance().getString("AD"));
        // Seven seconds of simulated time is more than the 6000 ms after which StartTest already
        // finds the launcher finishing, so the next screen has been started before nextStarted is
        // read.
        advance(7000);
        Intent next = nextStarted(splash);
        // The next screen's class comes from the Intent's component name, and the screen is built
        // with that same Intent, so it receives the extras the launcher put in.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The first dialog to appear is taken as the update check's, and waiting for it keeps the
        // text dump and the screenshot from running before it exists.
        waitUntil("the update check", () -> ShadowDialog.getLatestDialog() != null);

        View root = home.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen: " + home.getClass().getName());
        System.out.println("visible texts: " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> dialogTexts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
        System.out.println("dialog over it: " + dialogTexts);

        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // try-with-resources closes the stream even if compress fails, so the PNG file handle is
        // not left open.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and appends non-empty TextView texts in child order; Button and
     * EditText count too, since they extend TextView. A view that is not VISIBLE is skipped
     * together with its whole subtree, so texts inside GONE or INVISIBLE containers never appear.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
