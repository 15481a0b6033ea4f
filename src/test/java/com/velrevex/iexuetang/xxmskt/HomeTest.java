/*
 * Checks the home screen's tiles, focus highlight and exit flow under Robolectric. Each test
 * starts from openHome, which stores a "did" value and builds MainActivity. click presses a tile
 * and returns the intent the home screen started, which the tests inspect or feed to the next
 * screen. assertFrameOver compares the frame view with a tile's scaled, drawn bounds. confirmExit
 * walks through the exit screen that BACK starts and hands its result back to home.
 */
package com.velrevex.iexuetang.xxmskt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoro.playerlibrary.ijk.Video.PlayableObject;
import com.velrevex.iexuetang.xxmskt.activities.ExitConfirmActivity;
import com.velrevex.iexuetang.xxmskt.activities.FixedClassActivity;
import com.velrevex.iexuetang.xxmskt.activities.LoginActivity;
import com.velrevex.iexuetang.xxmskt.activities.MainActivity;
import com.velrevex.iexuetang.xxmskt.activities.UserCenterActivity;
import com.velrevex.iexuetang.xxmskt.activities.VipActivity;
import com.velrevex.iexuetang.xxmskt.activities.video.IjkDisplayVideoActivity;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    /**
     * Home screen, rebuilt before every test by openHome.
     */
    private MainActivity home;

    @Before
    public void openHome() {
        // Saved before setup, so the value is already stored when the activity is created.
        SPHelper.getInstance().save("did", "1");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent click(int tileId) {
        // The clock moves one step before the click, so earlier posted work has run.
        advance(1);
        home.findViewById(tileId).performClick();
        // A one-element array is used because the lambda cannot assign a local; the condition
        // stores each intent it reads and becomes true once one exists.
        Intent[] started = new Intent[1];
        waitUntil("a screen opened from the tile", () -> (started[0] = nextStarted(home)) != null);
        return started[0];
    }

    /**
     * Keeps list order, so comparisons also check ordering.
     */
    private static List<String> names(ArrayList<ClassDataItem> items) {
        List<String> names = new ArrayList<>();
        for (ClassDataItem item : items) names.add(item.getName());
        return names;
    }

    @Test
    public void tilesFetchListsAndOpenClassScreenOrPlayer() {
        // No uid is saved in this test, and the first course item is expected to carry uid "0".
        Intent topic = click(R.id.imgvXiaoXueDongMan);
        assertEquals(FixedClassActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("动漫", topic.getStringExtra("EXTRA_SHOW_TITLE"));
        ArrayList<ClassDataItem> courses = topic.getParcelableArrayListExtra("EXTRA_DATA_LIST");
        assertEquals(Arrays.asList("动漫英语启蒙", "动漫成语故事"), names(courses));
        assertEquals("301", courses.get(0).getID("course_id"));
        assertEquals("0", courses.get(0).getID("uid"));

        // The class screen is built from the very intent home started, and must show the topic
        // title and one header per course, in the same order.
        FixedClassActivity classScreen = Robolectric.buildActivity(FixedClassActivity.class, topic).setup().get();
        assertEquals("动漫", ((TextView) classScreen.findViewById(R.id.class_title)).getText().toString());
        ViewGroup headers = classScreen.findViewById(R.id.class_header_container);
        List<String> headerTexts = new ArrayList<>();
        for (int i = 0; i < headers.getChildCount(); i++) {
            headerTexts.add(((TextView) headers.getChildAt(i).findViewById(R.id.item_class_header_text)).getText().toString());
        }
        assertEquals(names(courses), headerTexts);

        Intent stage = click(R.id.imgvXiaoXue);
        assertEquals("小学", stage.getStringExtra("EXTRA_SHOW_TITLE"));
        assertEquals(Arrays.asList("一年级语文同步精讲", "一年级拼音专项", "一年级数学同步精讲", "一年级英语启蒙", "三年级科学探索", "六年级数学总复习"),
                names(stage.getParcelableArrayListExtra("EXTRA_DATA_LIST")));

        // The video tile opens the player directly, with the first episode as its play object
        // rather than a list.
        Intent video = click(R.id.ivVideo);
        assertEquals(IjkDisplayVideoActivity.class.getName(), video.getComponent().getClassName());
        PlayableObject first = video.getParcelableExtra("EXTRA_PLAY_OBJECT");
        assertEquals("30101", first.getID());
        assertEquals("第1集 Hello", first.getName());
    }

    @Test
    public void accountTilesOpenLoginWhenSignedOutElseUserCenterAndVipShop() {
        // Signed out, both tiles route through LoginActivity, which carries the real target class
        // under "aod" and a panel type under "epy"; the two tiles ask for different panels.
        Intent center = click(R.id.imgvPersonalCenter);
        assertEquals(LoginActivity.class.getName(), center.getComponent().getClassName());
        assertEquals(UserCenterActivity.class, center.getSerializableExtra("aod"));
        assertEquals(LoginActivity.PanelType.普通登录, center.getSerializableExtra("epy"));
        Intent vip = click(R.id.imgvVipOrder);
        assertEquals(LoginActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(VipActivity.class, vip.getSerializableExtra("aod"));
        assertEquals(LoginActivity.PanelType.短信便捷, vip.getSerializableExtra("epy"));

        // Once a uid and VIP state are saved, the same tiles open their targets directly.
        SPHelper.getInstance().save("uid", "10002");
        SPHelper.getInstance().setVIPState(true);
        assertEquals(UserCenterActivity.class.getName(), click(R.id.imgvPersonalCenter).getComponent().getClassName());
        assertEquals(VipActivity.class.getName(), click(R.id.imgvVipOrder).getComponent().getClassName());
    }

    @Test
    public void focusMovesTheHighlightFrameOverTheFocusedTile() {
        View frame = home.findViewById(R.id.focusAnim);
        View first = home.findViewById(R.id.imgvXiaoXue);
        View second = home.findViewById(R.id.imgvZhongXue);

        // requestFocus and one clock step let the focus change take effect before the frame is
        // read.
        first.requestFocus();
        advance(1);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertFrameOver(frame, first);

        second.requestFocus();
        advance(1);
        assertFrameOver(frame, second);
        // The tile that lost focus must return to its normal scale.
        assertEquals(1.0f, first.getScaleX(), 0.001f);
    }

    private static void assertFrameOver(View frame, View tile) {
        // A focused tile is expected to be scaled to 1.2.
        assertEquals(1.2f, tile.getScaleX(), 0.001f);
        // The tile's bounds are run through its transform matrix and then shifted by its position,
        // giving the rectangle actually drawn in the parent. For example, a 100 by 50 tile at left
        // 200, top 0, scaled 1.2 about its centre maps to 190..310 and -5..55, so the frame must
        // sit at x 190, y -5 and be 120 by 60.
        RectF drawn = new RectF(0, 0, tile.getWidth(), tile.getHeight());
        tile.getMatrix().mapRect(drawn);
        drawn.offset(tile.getLeft(), tile.getTop());
        assertEquals(drawn.left, frame.getX(), 1);
        assertEquals(drawn.top, frame.getY(), 1);
        // Size is read from the layout params rather than the measured width, so the frame's
        // requested size is what must match.
        assertEquals(drawn.width(), frame.getLayoutParams().width, 1);
        assertEquals(drawn.height(), frame.getLayoutParams().height, 1);
    }

    @Test
    public void backAsksToExitAndOkThereClosesEveryScreen() {
        // A second screen is open beside home, to show that OK on the exit screen finishes every
        // screen and not only home.
        Activity other = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(Activity.RESULT_CANCELED, confirmExit(R.id.exit_confirm_cancel));
        assertFalse(home.isFinishing());
        assertFalse(other.isFinishing());

        assertEquals(Activity.RESULT_OK, confirmExit(R.id.exit_confirm_ok));
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
    }

    private int confirmExit(int buttonId) {
        // BACK must not finish home at once; instead it starts the exit screen for a result with
        // request code 114.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(114, request.requestCode);
        assertEquals(ExitConfirmActivity.class.getName(), request.intent.getComponent().getClassName());

        // The exit screen is built from the requested intent, its button is clicked, and it must
        // finish itself.
        ExitConfirmActivity confirm = Robolectric.buildActivity(ExitConfirmActivity.class, request.intent).setup().get();
        confirm.findViewById(buttonId).performClick();
        assertTrue(confirm.isFinishing());
        int result = shadowOf(confirm).getResultCode();
        // Home acts only once the result is delivered, which is why the finishing checks come
        // after this call.
        shadowOf(home).receiveResult(request.intent, result, null);
        return result;
    }
}
