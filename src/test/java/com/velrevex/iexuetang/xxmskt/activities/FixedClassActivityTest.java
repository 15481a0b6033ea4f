/*
 * Exercises the course-list screen, which gets a title and a list of course headers through its
 * Intent. Focusing a header loads a grid paged six at a time, and the left and right controls
 * change pages by key or by click. A click on an item either starts the player or goes through
 * sign-in and the VIP shop, depending on whether the item is paid and the user is signed in. Every
 * helper reads the activity field that launch sets, so launch must run first. Results are handed
 * back with receiveResult; only signInFrom actually runs the login screen.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrevex.iexuetang.xxmskt.AppTestCase;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.activities.video.IjkDisplayVideoActivity;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FixedClassActivityTest extends AppTestCase {

    private FixedClassActivity activity;

    /**
     * Takes course names and course ids in alternating order, so an odd count would read past the
     * end on the last id. Each pair becomes one header item whose course_id later appears in the
     * player's request JSON.
     */
    private void launch(String... namesAndCourseIds) {
        ArrayList<ClassDataItem> courses = new ArrayList<>();
        for (int i = 0; i < namesAndCourseIds.length; i += 2) {
            ClassDataItem course = new ClassDataItem(namesAndCourseIds[i]);
            course.putArg("course_id", namesAndCourseIds[i + 1]);
            courses.add(course);
        }
        Intent intent = new Intent(app(), FixedClassActivity.class).putExtra(FixedClassActivity.EXTRA_SHOW_TITLE, "动漫")
                .putParcelableArrayListExtra(FixedClassActivity.EXTRA_DATA_LIST, courses);
        activity = Robolectric.buildActivity(FixedClassActivity.class, intent).setup().get();
    }

    /**
     * Reads only the grid's attached child views, so the list reflects what is laid out, not the
     * adapter's full data.
     */
    private List<String> titles() {
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_class_title_1)).getText().toString());
        }
        return titles;
    }

    /**
     * The page label and the titles must both match. A label that is already updated while the
     * grid still shows the old items does not count.
     */
    private void waitForPage(String state, List<String> titles) {
        waitUntil("page " + state, () -> state.equals(((TextView) activity.findViewById(R.id.class_page_state)).getText().toString())
                && titles().equals(titles));
    }

    private View item(int index) {
        return ((RecyclerView) activity.findViewById(R.id.recycleView)).getChildAt(index);
    }

    /**
     * Focuses the view and also reports it as the activity's current focus, so the screen's key
     * handling sees the focus a remote would give. A full press is sent as a down event followed
     * by an up event.
     */
    private void press(int viewId, int keyCode) {
        View view = activity.findViewById(viewId);
        view.requestFocus();
        shadowOf(activity).setCurrentFocus(view);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Takes the next activity started for a result and checks both its class and its request code.
     * In these tests 1 is login, 2 the VIP shop and 3 the player.
     */
    private Intent started(Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /**
     * Builds a real LoginActivity from the Intent this screen sent and signs in by password. It
     * then feeds the login's result code back to this screen, as if the login had returned.
     */
    private void signInFrom(Intent loginIntent, String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.login_tab_password).performClick();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        waitUntil("signed in", login::isFinishing);
        shadowOf(activity).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
    }

    /**
     * The first course has eight episodes: six on page 1 and the remaining two on page 2, which
     * gives the 1/2 and 2/2 page labels.
     */
    private static final List<String> PAGE_ONE = Arrays.asList("第1集 Hello", "第2集 Colors", "第3集 Animals", "第4集 Numbers", "第5集 Family", "第6集 Food");
    private static final List<String> PAGE_TWO = Arrays.asList("第7集 School", "第8集 Weather");

    @Test
    public void headersPagesOfSixAndAFreeItemPlaysTheCourseListFromIt() {
        launch("动漫英语启蒙", "301", "动漫成语故事", "302");
        assertEquals("动漫", ((TextView) activity.findViewById(R.id.class_title)).getText().toString());
        LinearLayout headers = activity.findViewById(R.id.class_header_container);
        assertEquals("动漫成语故事", ((TextView) headers.getChildAt(1).findViewById(R.id.item_class_header_text)).getText().toString());
        headers.getChildAt(0).requestFocus();
        waitForPage("1/2 页", PAGE_ONE);
        // On page 1, item 1 has no VIP icon and item 2 has one, so item 1 is free and item 2 is
        // paid.
        assertEquals(View.GONE, item(1).findViewById(R.id.item_class_vip_icon).getVisibility());
        assertEquals(View.VISIBLE, item(2).findViewById(R.id.item_class_vip_icon).getVisibility());

        press(R.id.class_right, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitForPage("2/2 页", PAGE_TWO);
        press(R.id.class_right, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Pressing right again on the last page keeps the page as it is and only shows a toast.
        assertEquals("已经是最后一页了哦", lastToast());
        press(R.id.class_left, KeyEvent.KEYCODE_DPAD_LEFT);
        waitForPage("1/2 页", PAGE_ONE);
        // Left is checked both as a key press above and as a click here.
        activity.findViewById(R.id.class_left).performClick();
        assertEquals("已经是第一页了哦", lastToast());

        item(1).performClick();
        Intent player = started(IjkDisplayVideoActivity.class, 3);
        // The player gets the episode's absolute index. Here that is 1 on page 1; item 1 on page 2
        // would be 6 + 1 = 7.
        assertEquals(1, player.getIntExtra("EXTRA_PLAY_VIDEO_POSITION", -1));
        JsonObject request = JsonParser.parseString(player.getStringExtra("EXTRA_PLAY_REQUEST_JSON")).getAsJsonObject();
        assertEquals("301", request.get("course_id").getAsString());

        // A click on the second header replaces the grid with that course's episodes, a single
        // page of two.
        headers.getChildAt(1).performClick();
        waitForPage("1/1 页", Arrays.asList("守株待兔", "亡羊补牢"));
    }

    @Test
    public void paidItemAndNeedPayResultLeadToSignInThenTheVipShop() {
        launch("动漫英语启蒙", "301");
        waitForPage("1/2 页", PAGE_ONE);
        // Item 0 starts the player, but the player answers that the item needs payment, so the
        // screen opens login on the SMS panel instead.
        item(0).performClick();
        Intent player = started(IjkDisplayVideoActivity.class, 3);
        shadowOf(activity).receiveResult(player, IjkDisplayVideoActivity.RESULT_CODE_NEED_PAY, null);
        assertEquals(LoginActivity.PanelType.短信便捷, started(LoginActivity.class, 1).getSerializableExtra("epy"));

        // While signed out, the paid item 2 shows a toast and opens login without starting the
        // player.
        item(2).performClick();
        assertEquals("此视频资源需要进行购买", lastToast());
        signInFrom(started(LoginActivity.class, 1), "13800000001");
        assertEquals("10001", SPHelper.getInstance().getUserID());
        // User 10001 is signed in but not VIP, so after the login returns, the screen goes to the
        // VIP shop.
        started(VipActivity.class, 2);

        // Once signed in, both a paid item and a need-pay result from the player go straight to
        // the VIP shop without another login.
        item(2).performClick();
        started(VipActivity.class, 2);
        shadowOf(activity).receiveResult(player, IjkDisplayVideoActivity.RESULT_CODE_NEED_PAY, null);
        started(VipActivity.class, 2);
    }

    @Test
    public void vipSignInAfterAPaidItemPlaysThatItem() {
        launch("动漫英语启蒙", "301");
        waitForPage("1/2 页", PAGE_ONE);
        activity.findViewById(R.id.class_right).performClick();
        waitForPage("2/2 页", PAGE_TWO);

        // Item 1 on page 2 is paid and the user is signed out, so login comes first. Signing in as
        // VIP user 10002 then plays that same item at absolute index 7, and the request carries
        // the new uid.
        item(1).performClick();
        signInFrom(started(LoginActivity.class, 1), "13800000002");
        Intent player = started(IjkDisplayVideoActivity.class, 3);
        assertEquals(7, player.getIntExtra("EXTRA_PLAY_VIDEO_POSITION", -1));
        assertEquals("10002", JsonParser.parseString(player.getStringExtra("EXTRA_PLAY_REQUEST_JSON")).getAsJsonObject().get("uid").getAsString());
        // After the VIP sign-in the grid reloads in place: it stays on page 2, and the paid item
        // loses its icon.
        waitUntil("page refreshed for the VIP", () -> titles().equals(PAGE_TWO)
                && item(1).findViewById(R.id.item_class_vip_icon).getVisibility() == View.GONE);
    }
}
