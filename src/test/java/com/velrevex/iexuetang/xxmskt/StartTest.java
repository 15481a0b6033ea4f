package com.velrevex.iexuetang.xxmskt;

import android.content.Intent;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.activities.AdvertisingActivity;
import com.velrevex.iexuetang.xxmskt.activities.MainActivity;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void launcherCountsDownFetchesAdsAndOpensHome() {
        ActivityController<AdvertisingActivity> controller = Robolectric.buildActivity(AdvertisingActivity.class).setup();
        AdvertisingActivity activity = controller.get();
        assertEquals("5", ((TextView) activity.findViewById(R.id.boot_count)).getText().toString());

        waitUntil("boot picture and video ad saved", () ->
                !SPHelper.getInstance().getString("BOOT_IMAGE").isEmpty() && SPHelper.getInstance().loadAD() != null
                        && new File(CONFIG.getBootAdvertisingFolder(), SPHelper.getInstance().getString("BOOT_IMAGE") + ".jpg").exists());
        advance(6000);
        assertTrue(activity.isFinishing());
        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
