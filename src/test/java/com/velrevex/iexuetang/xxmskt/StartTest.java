/*
 * Checks the launcher's start-up under Robolectric: the count-down label, the caching of the boot
 * picture and ad in SPHelper and on disk, and the switch to MainActivity. It also checks how a
 * later start reuses the cached picture and picks its channel ad from manifest meta-data. Both
 * tests wait on values that the launcher fills in after setup, so every assertion that depends on
 * them comes after waitUntil.
 */
package com.velrevex.iexuetang.xxmskt;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.activities.AdvertisingActivity;
import com.velrevex.iexuetang.xxmskt.activities.MainActivity;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void launcherCountsDownFetchesAdsAndOpensHome() {
        AdvertisingActivity activity = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        // Right after setup, before any simulated time passes, the count-down label reads 5.
        assertEquals("5", ((TextView) activity.findViewById(R.id.boot_count)).getText().toString());

        // All three must hold: a stored picture name, an ad that loadAD can return, and the
        // picture file on disk, named by the stored value plus .jpg under the boot folder.
        waitUntil("boot picture and video ad saved", () ->
                !SPHelper.getInstance().getString("BOOT_IMAGE").isEmpty() && SPHelper.getInstance().loadAD() != null
                        && new File(CONFIG.getBootAdvertisingFolder(), SPHelper.getInstance().getString("BOOT_IMAGE") + ".jpg").exists());
        // 6000 ms covers the count that starts at 5, after which the activity must be finishing
        // and must have started MainActivity.
        advance(6000);
        assertTrue(activity.isFinishing());
        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void nextStartShowsTheCachedBootPictureAndChannelTwoShowsItsAd() {
        AdvertisingActivity first = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        waitUntil("the boot picture saved", () -> !SPHelper.getInstance().getString("BOOT_IMAGE").isEmpty());
        // With the default CHANNEL meta-data, no channel ad drawable is set and the payment type
        // is 1.
        assertNull(((ImageView) first.findViewById(R.id.channel_ad)).getDrawable());
        assertEquals("1", ValueConfig.getPaymentType());

        // Editing the installed package's meta-data and re-running ValueConfig.init switches the
        // payment type to 2 without rebuilding the app; the activity built next then shows the
        // channel ad resource.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData.putString("CHANNEL", "2");
        ValueConfig.init(app());
        assertEquals("2", ValueConfig.getPaymentType());
        AdvertisingActivity next = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        assertEquals(R.drawable.ad_channel_dalsaria, shadowOf(((ImageView) next.findViewById(R.id.channel_ad)).getDrawable()).getCreatedFromResId());

        ImageView image = next.findViewById(R.id.boot_image);
        waitUntil("the boot picture shown", () -> image.getDrawable() != null);
        // Decoding only the bounds of the cached file gives its pixel size. If that size equals
        // the shown drawable's intrinsic size, the screen is showing the cached file.
        BitmapFactory.Options cached = new BitmapFactory.Options();
        cached.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(CONFIG.getBootAdvertisingFolder() + SPHelper.getInstance().getString("BOOT_IMAGE") + ".jpg", cached);
        assertEquals(cached.outWidth, image.getDrawable().getIntrinsicWidth());
        assertEquals(cached.outHeight, image.getDrawable().getIntrinsicHeight());
    }
}
