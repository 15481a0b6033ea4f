/*
 * Runs the video player screen end to end against ShadowMediaPlayer and the test backend. host
 * signs in a non-VIP user and makes every source a 30 s clip that prepares in 200 ms and reports
 * rendering start. It also records each created media player in players, whose last entry
 * current() treats as the live one. Intents come from fromClassScreen or fromHome, launch builds
 * the player from them, and playing waits until current() is really playing a given source. The
 * tests then drive keys through press, step the clock with advance, and check views, toasts,
 * results and backend records.
 */
package com.velrevex.iexuetang.xxmskt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.activities.FixedClassActivity;
import com.velrevex.iexuetang.xxmskt.activities.MainActivity;
import com.velrevex.iexuetang.xxmskt.activities.VipActivity;
import com.velrevex.iexuetang.xxmskt.activities.video.IjkDisplayVideoActivity;
import com.velrevex.iexuetang.xxmskt.pojo.AdObject;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;
import com.velrevex.iexuetang.xxmskt.pojo.Enums.AdType;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestCase {
    /**
     * Prefix of course stream sources; the tests append the resource id and a quality suffix.
     */
    private static final String PLAY = "http://media.courses.example/play/vk";
    /**
     * One entry per media player the screen creates, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Class screen from the last fromClassScreen call, kept so that a result can be delivered back
     * to it.
     */
    private FixedClassActivity classScreen;

    @Before
    public void host() {
        // User 10001, without VIP.
        signIn("10001", false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(30000, 200);
            // Rendering start at 1 ms, so the screen's first-frame handling runs right after play
            // begins.
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void freeClassItemPlaysCourseListFromThatItem() {
        // Item index 1 of course 301 starts from the second episode, 30102.
        IjkDisplayVideoActivity player = launch(fromClassScreen("301", 1));
        // An ad overlay covers the first 5 s; afterwards both it and the loading panel are gone.
        assertEquals(View.VISIBLE, player.findViewById(R.id.adLayout).getVisibility());
        advance(5000);
        ShadowMediaPlayer video = playing(PLAY + "30102_sd.mp4");
        assertEquals(View.GONE, player.findViewById(R.id.adLayout).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.loading_panel).getVisibility());
        advance(3000);
        assertTrue(video.isReallyPlaying());
        // After 3000 ms of play the clock shows 00:03, and the 30000 ms clip shows as 00:30.
        assertEquals("00:03", text(player, R.id.currentTime));
        assertEquals("00:30", text(player, R.id.totalTime));
        // Playing stores a watch record for the signed-in user and this resource on the backend.
        waitUntil("watch record", () -> watched("10001", "30102"));
    }

    @Test
    public void recommendedVideoFromHomePlaysAsSingleVideo() {
        IjkDisplayVideoActivity player = launch(fromHome());
        advance(5000);
        playing("http://media.courses.example/source/vk30101.mp4");
        waitUntil("watch record", () -> watched("10001", "30101"));
        // With a single video, neither UP nor MENU opens the quality or option list.
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        press(player, KeyEvent.KEYCODE_MENU);
        advance(500);
        assertEquals(View.GONE, player.findViewById(R.id.qualityList).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.optionList).getVisibility());
    }

    @Test
    public void resumePositionStartsThereAndLoadsOnce() {
        // With no ad, playback starts without any clock steps, directly at the resume position.
        IjkDisplayVideoActivity player = launch(fromHome().putExtra("EXTRA_PLAY_RESUME_POSITION", 15000).putExtra("EXTRA_NO_AD", true));
        ShadowMediaPlayer video = playing("http://media.courses.example/source/vk30101.mp4");
        // Only one media player is created, so the source is not loaded a second time to reach the
        // resume position.
        assertEquals(1, players.size());
        advance(1000);
        // 15000 plus 1000 ms of play shows as 00:16.
        assertEquals("00:16", text(player, R.id.currentTime));
        assertTrue(video.getCurrentPositionRaw() >= 16000);
    }

    @Test
    public void tvKeysSwitchQualityVideoListAndOptions() {
        IjkDisplayVideoActivity player = launch(fromClassScreen("301", 0));
        advance(5000);
        playing(PLAY + "30101_sd.mp4");
        // 4000 ms of play gives the quality switch a position to carry over.
        advance(4000);

        press(player, KeyEvent.KEYCODE_DPAD_UP);
        RecyclerView qualities = list(player, R.id.qualityList);
        // Three quality entries; index 1 leads to the hd stream.
        assertEquals(3, qualities.getAdapter().getItemCount());
        qualities.getChildAt(1).performClick();
        ShadowMediaPlayer high = playing(PLAY + "30101_hd.mp4");
        // The new stream resumes from at least the 4000 ms reached on the old one.
        assertTrue(high.getCurrentPositionRaw() >= 4000);
        assertEquals("高清", text(player, R.id.showLevelList));
        advance(500);
        assertEquals(View.GONE, player.findViewById(R.id.qualityList).getVisibility());

        // MENU toggles the option list: it opens, closes, and then opens again so that entry 1 can
        // be chosen, which swaps it for the video list of 8 episodes.
        press(player, KeyEvent.KEYCODE_MENU);
        RecyclerView options = list(player, R.id.optionList);
        press(player, KeyEvent.KEYCODE_MENU);
        advance(500);
        assertEquals(View.GONE, options.getVisibility());
        press(player, KeyEvent.KEYCODE_MENU);
        list(player, R.id.optionList).getChildAt(1).performClick();
        advance(500);
        assertEquals(View.GONE, options.getVisibility());
        RecyclerView videos = list(player, R.id.videoList);
        assertEquals(8, videos.getAdapter().getItemCount());
        // BACK closes the video list.
        press(player, KeyEvent.KEYCODE_BACK);
        advance(500);
        assertEquals(View.GONE, videos.getVisibility());

        // DOWN opens the video list directly, and picking index 1 switches to episode 30102.
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        list(player, R.id.videoList).getChildAt(1).performClick();
        playing(PLAY + "30102_sd.mp4");
    }

    @Test
    public void leftAndRightSeekByTenSeconds() {
        IjkDisplayVideoActivity player = startCourse();
        // Positions are compared with assertNear because the clock keeps running between the read
        // and the seek.
        advance(2000);
        int before = current().getCurrentPositionRaw();
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, player.findViewById(R.id.controlView).getVisibility());
        // RIGHT jumps 10000 ms ahead and shows the control bar.
        assertNear(before + 10000, current().getCurrentPositionRaw());
        advance(1000);
        before = current().getCurrentPositionRaw();
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertNear(before - 10000, current().getCurrentPositionRaw());
        // A second LEFT from about 3000 ms would go below zero, so the position is clamped to 0.
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, current().getCurrentPositionRaw());
    }

    @Test
    public void okPausesAndResumes() {
        IjkDisplayVideoActivity player = startCourse();
        // OK pauses: the pause view shows, and the position stays put while 2000 ms pass.
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(current().isReallyPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pauseView).getVisibility());
        int paused = current().getCurrentPositionRaw();
        advance(2000);
        assertEquals(paused, current().getCurrentPositionRaw());
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(current().isReallyPlaying());
        // On resume the pause view becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.pauseView).getVisibility());
    }

    @Test
    public void nextEpisodeCountsDownThenPaidEpisodeEndsWithNeedsPay() {
        Intent intent = fromClassScreen("301", 0);
        IjkDisplayVideoActivity player = launch(intent);
        advance(5000);
        playing(PLAY + "30101_sd.mp4");
        // At the 30000 ms end, a dialog offers the next episode with a countdown starting at 6.
        advance(30000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否继续播放下一集?", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("播放下一部 6", ((TextView) dialog.findViewById(R.id.dialog_button_right)).getText().toString());
        advance(1000);
        assertEquals("播放下一部 5", ((TextView) dialog.findViewById(R.id.dialog_button_right)).getText().toString());
        // After the remaining 5 s the countdown ends, the next episode starts and the dialog
        // closes.
        advance(5000);
        playing(PLAY + "30102_sd.mp4");
        assertFalse(dialog.isShowing());

        // The second episode's 30000 ms plus its 6 s countdown reach the following episode, which
        // this non-VIP user has not bought, so the player finishes with RESULT_CODE_NEED_PAY.
        advance(30000 + 6000);
        assertEquals("此栏目的付费内容您尚未购买", lastToast());
        assertTrue(player.isFinishing());
        assertEquals(IjkDisplayVideoActivity.RESULT_CODE_NEED_PAY, shadowOf(player).getResultCode());
        // Delivering that result to the class screen makes it open the VIP shop.
        shadowOf(classScreen).receiveResult(intent, IjkDisplayVideoActivity.RESULT_CODE_NEED_PAY, null);
        assertEquals(VipActivity.class.getName(), nextStarted(classScreen).getComponent().getClassName());
    }

    @Test
    public void adOverlayOpensWebVideoOrCourse() {
        Intent intent = fromClassScreen("301", 0);
        // A web ad opens a VIEW intent on its page address.
        AdObject web = new AdObject("3", "ad_web", AdType.网页);
        web.setWebUrl("http://www.courses.example/event.html");
        Intent opened = clickAd(intent, web, false);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://www.courses.example/event.html"), opened.getData());

        AdObject video = new AdObject("1", "ad_video", AdType.视频);
        video.setVideoUrl("http://media.courses.example/ads/ad_video.mp4");
        // The video ad is chosen with OK; its intent opens a player that plays the ad video with
        // no ad overlay of its own.
        opened = clickAd(intent, video, true);
        assertEquals("正在转跳到推荐视频 ad_video", lastToast());
        IjkDisplayVideoActivity adPlayer = launch(opened);
        assertEquals(View.GONE, adPlayer.findViewById(R.id.adLayout).getVisibility());
        playing("http://media.courses.example/ads/ad_video.mp4");

        AdObject course = new AdObject("2", "ad_course", AdType.课程);
        course.setCourseID("301");
        // A course ad opens the class screen for its course, titled with the ad's name.
        opened = clickAd(intent, course, false);
        assertEquals(FixedClassActivity.class.getName(), opened.getComponent().getClassName());
        ArrayList<ClassDataItem> items = opened.getParcelableArrayListExtra(FixedClassActivity.EXTRA_DATA_LIST);
        assertEquals("301", items.get(0).getID("course_id"));
        assertEquals("ad_course", opened.getStringExtra(FixedClassActivity.EXTRA_SHOW_TITLE));
    }

    @Test
    public void decodeFailureEndsWithToastAndReport() {
        // A VIP user, so that the third episode can be picked; the backend record is then made
        // non-VIP before the pick.
        signIn("10002", true);
        IjkDisplayVideoActivity player = startCourse();
        Map<String, Object> user = backend.users().get("13800000002");
        user.put("vip", false);
        try {
            press(player, KeyEvent.KEYCODE_DPAD_DOWN);
            list(player, R.id.videoList).getChildAt(2).performClick();
            waitUntil("decode failed", player::isFinishing);
        } finally {
            // The backend users map is shared, so the flag is restored even if the wait fails.
            user.put("vip", true);
        }
        assertEquals("视频解析失败", lastToast());
        // The report name joins the resource id, the failure text and the episode name.
        waitUntil("error report", () -> reported("30103 解析失败 第3集 Animals"));
    }

    @Test
    public void playbackErrorRetriesFiveTimesThenReports() {
        // The sd stream of episode 1 throws every time it is opened.
        ShadowMediaPlayer.addException(DataSource.toDataSource(PLAY + "30101_sd.mp4"), new IOException("no stream"));
        IjkDisplayVideoActivity player = launch(fromClassScreen("301", 0));
        advance(5000);
        waitUntil("first failure", () -> "第1集 Hello视频播放失败，正在重试".equals(lastToast()));
        // Five retries 2000 ms apart, plus a margin: the first player and five retries make six,
        // after which the player finishes.
        advance(5 * 2000 + 500);
        assertEquals(6, players.size());
        assertTrue(player.isFinishing());
        waitUntil("error report", () -> reported("30101 播放失败 第1集 Hello"));
    }

    @Test
    public void emptyListReplyEndsWithNoListMessage() {
        List<Throwable> crashes = recordCrashes();
        Intent intent = fromClassScreen("301", 0);
        // An empty reply from the list endpoint must end the screen with a message and not crash
        // it; crashes are collected so this can be checked.
        backend.brokenReplies().put("/api/resource.resources/get_resources_list", "");
        IjkDisplayVideoActivity player = launch(intent);
        advance(5000);
        waitUntil("player ends", player::isFinishing);
        assertEquals("无法获取视频列表,请检查您的网络环境", lastToast());
        assertTrue(crashes.isEmpty());
    }

    private Intent clickAd(Intent intent, AdObject ad, boolean byOkKey) {
        // The ad is enabled and saved before launch, so it is already stored when the player
        // starts.
        ad.setEnable(true);
        SPHelper.getInstance().saveAD(ad);
        IjkDisplayVideoActivity player = launch(intent);
        assertEquals(View.VISIBLE, player.findViewById(R.id.adLayout).getVisibility());
        // Either the OK key or a click on the overlay follows the ad, and the player must finish
        // in both cases.
        if (byOkKey) press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        else player.findViewById(R.id.adLayout).performClick();
        assertTrue(player.isFinishing());
        return nextStarted(player);
    }

    private IjkDisplayVideoActivity startCourse() {
        IjkDisplayVideoActivity player = launch(fromClassScreen("301", 0));
        advance(5000);
        playing(PLAY + "30101_sd.mp4");
        return player;
    }

    private Intent fromClassScreen(String courseId, int position) {
        // One course item, carrying the product id and the signed-in uid as arguments.
        ClassDataItem item = new ClassDataItem("课程");
        item.putArg("course_id", courseId);
        item.putArg("product_id", "9");
        item.putArg("uid", SPHelper.getInstance().getUserID());
        ArrayList<ClassDataItem> items = new ArrayList<>();
        items.add(item);
        classScreen = Robolectric.buildActivity(FixedClassActivity.class,
                new Intent(app(), FixedClassActivity.class).putExtra(FixedClassActivity.EXTRA_DATA_LIST, items)).setup().get();
        RecyclerView grid = classScreen.findViewById(R.id.recycleView);
        // The grid must have more than position children before one can be clicked.
        waitUntil("course page", () -> grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
        // Returns the player intent the class screen started; classScreen keeps the screen for
        // later results.
        return nextStarted(classScreen);
    }

    private Intent fromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ivVideo).performClick();
        Intent[] started = new Intent[1];
        waitUntil("player started", () -> {
            Intent next = nextStarted(home);
            // Other intents that home starts are skipped; only one carrying a play object counts.
            if (next != null && next.hasExtra("EXTRA_PLAY_OBJECT")) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    private static IjkDisplayVideoActivity launch(Intent intent) {
        return Robolectric.buildActivity(IjkDisplayVideoActivity.class, intent).setup().get();
    }

    private ShadowMediaPlayer playing(String url) {
        // Only the newest media player is checked, and it must both use the url's source and be
        // really playing, so a player still preparing does not match.
        waitUntil("playing " + url, () -> !players.isEmpty() && DataSource.toDataSource(url).equals(current().getDataSource())
                && current().isReallyPlaying());
        return current();
    }

    private ShadowMediaPlayer current() {
        return players.get(players.size() - 1);
    }

    private static RecyclerView list(Activity player, int id) {
        // Half a second passes before the list's visibility is checked.
        advance(500);
        RecyclerView list = player.findViewById(id);
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Idling the main looper runs the work the key posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(String uid, boolean vip) {
        SPHelper.getInstance().save("uid", uid);
        SPHelper.getInstance().setVIPState(vip);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertNear(int expected, int actual) {
        // Allows 1000 ms either way, since playback runs on between the read and the seek.
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) <= 1000);
    }

    private static boolean watched(String uid, String resourceId) {
        // True once the backend holds a watch record with both ids.
        return backend.watchRecords().stream().anyMatch(r -> uid.equals(r.get("uid")) && resourceId.equals(r.get("resource_id")));
    }

    private static boolean reported(String name) {
        // Matches feedback whose name field equals the given text exactly.
        return backend.feedback().stream().anyMatch(f -> name.equals(f.get("name")));
    }
}
