/*
 * Exercises library code the app uses: the SimpleMusicPlayer wrapper over MediaPlayer, the
 * keyboard layout loader, the pay layout scaler and font loader, and CommonUtil's scale and toast
 * helpers. The music tests register media info or failures with ShadowMediaPlayer, play through
 * newPlayer, and read the callback order from the events list while advance moves the clock. The
 * keyboard test hands the loader a context whose resources serve a layout from an XML string,
 * through the proxy parser built by parserOf and has.
 */
package com.velrevex.iexuetang.xxmskt;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Xml;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvoro.playerlibrary.ijk.Music.SimpleMusicPlayer;
import com.dalsaria.dangbeipaysdknew.utils.FontManager;
import com.dalsaria.dangbeipaysdknew.utils.LayoutUtils;
import com.dalsaria.dangbeipaysdknew.utils.ScreenAdapter;
import com.open.androidtvwidget.keyboard.SkbPool;
import com.open.androidtvwidget.keyboard.SoftKeyboard;
import com.velrevex.iexuetang.xxmskt.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryCallsTest extends AppTestCase {

    /**
     * Source key shared by the music tests; media info is registered under it before each player
     * is made.
     */
    private static final String SONG = "http://media.courses.example/audio/song.mp3";

    /**
     * Callback log; the tests compare its order and contents, and one test clears it between
     * sources.
     */
    private final List<String> events = new ArrayList<>();

    private SimpleMusicPlayer newPlayer() {
        return new SimpleMusicPlayer(new SimpleMusicPlayer.Callbacks() {
            public void onPrepared(String source) { events.add("prepared " + source); }
            public void onLoading() { events.add("loading"); }
            public void onError() { events.add("error"); }
            public void onCompleted() { events.add("completed"); }
        });
    }

    @Test
    public void musicPlayerPlaysPausesResumesSeeksAndRewindsAtTheEnd() {
        // A 10000 ms track that takes 200 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(10000, 200));
        SimpleMusicPlayer player = newPlayer();

        player.play(SONG);
        // A second play of the same source while it is loading adds no second "loading" event, as
        // the event list below shows.
        player.play(SONG);
        assertTrue(player.isLoading());
        advance(200);
        assertEquals(List.of("loading", "prepared " + SONG), events);
        // After preparing, the player is ready but paused, so playback needs an explicit resume.
        assertTrue(player.isReady() && player.isPaused() && !player.isPlaying());
        assertEquals(10000, player.getDuration());

        player.resume();
        advance(1000);
        assertTrue(player.isPlaying() && !player.isPaused());
        assertEquals(1000, player.getPosition());
        // A seek to 6000 plus 500 ms of play gives 6500.
        player.seek(6000);
        advance(500);
        assertEquals(6500, player.getPosition());

        player.pause();
        // While paused, a further 1000 ms leaves the position at 6500.
        advance(1000);
        assertTrue(player.isPaused() && !player.isPlaying());
        assertEquals(6500, player.getPosition());

        player.resume();
        // From 6500, 4000 ms passes the 10000 ms end: completion fires, the position rewinds to 0
        // and the player stops in the paused state.
        advance(4000);
        assertEquals("completed", events.get(events.size() - 1));
        assertEquals(0, player.getPosition());
        assertTrue(player.isPaused() && !player.isPlaying());
    }

    @Test
    public void musicPlayerLoopsWhenAskedBeforeTheFirstPlay() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(10000, 200));
        SimpleMusicPlayer player = newPlayer();
        // Loop is set before the first play, as the test name requires.
        player.setLoop(true);

        player.play(SONG);
        advance(200);
        player.resume();
        // 12000 ms of a looping 10000 ms track wraps to 2000, with no completion event.
        advance(12000);
        assertTrue(player.isPlaying());
        assertEquals(2000, player.getPosition());
        assertFalse(events.contains("completed"));
    }

    @Test
    public void musicPlayerReportsASourceItCannotOpenAndAPlaybackError() {
        String missing = "http://media.courses.example/audio/missing.mp3";
        // Opening this source throws, so loading and error are reported at once, with no clock
        // advance.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("not found"));
        SimpleMusicPlayer player = newPlayer();

        player.play(missing);
        assertEquals(List.of("loading", "error"), events);
        assertFalse(player.isLoading() || player.isReady());

        String broken = "http://media.courses.example/audio/broken.mp3";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 200);
        // This source prepares normally but fails 500 ms into playback, so the error arrives
        // within the 1000 ms advanced after resume.
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken), info);
        events.clear();
        player.play(broken);
        advance(200);
        player.resume();
        advance(1000);
        assertEquals(List.of("loading", "prepared " + broken, "error"), events);
        assertFalse(player.isReady() || player.isPlaying());
    }

    @Test
    public void softKeyboardHoldsTheRowsOfTheLayoutItIsHanded() throws Exception {
        // Any id works, as long as the overridden getXml and the loader use the same one.
        int layoutId = 0x7f130001;
        String layout = "<keyboard><row><key label=\"A\" code=\"65\"/><key label=\"B\" code=\"66\"/></row>"
                + "<row><key label=\"删除\" code=\"67\"/></row></keyboard>";
        // The wrapper returns a fresh Resources whose getXml serves the layout string for layoutId
        // and passes other ids to the normal resources.
        Context context = new ContextWrapper(app()) {
            @Override
            public Resources getResources() {
                Resources base = app().getResources();
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public XmlResourceParser getXml(int id) {
                        return id == layoutId ? parserOf(layout) : super.getXml(id);
                    }
                };
            }
        };

        // The layout gives two rows: A and B with codes 65 and 66, then a row holding a single
        // key.
        SoftKeyboard keyboard = SkbPool.getInstance().getSoftKeyboard(context, layoutId);
        assertEquals(2, keyboard.getRowCount());
        assertEquals("B", keyboard.getRowKeys(0).get(1).getLabel());
        assertEquals(66, keyboard.getRowKeys(0).get(1).getCode());
        assertEquals("删除", keyboard.getRowKeys(1).get(0).getLabel());
        // With a null context the pool returns null rather than a keyboard.
        assertNull(SkbPool.getInstance().getSoftKeyboard(null, layoutId));
    }

    /** A parsed (not compiled) XML text as the resource parser the loader reads. */
    private static XmlResourceParser parserOf(String xml) {
        try {
            // The XML text is parsed at run time, because it is not a compiled resource.
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            AttributeSet attributes = Xml.asAttributeSet(parser);
            // XmlResourceParser combines XmlPullParser and AttributeSet, so the proxy routes each
            // call to whichever of the two declares it.
            return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                    new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> {
                        // close belongs to neither target, so the call is swallowed here.
                        if (method.getName().equals("close")) return null;
                        // Methods that XmlPullParser declares go to the parser; all others go to
                        // the attribute view of the same parser, which reads the current tag's
                        // attributes.
                        Object target = has(XmlPullParser.class, method) ? parser : attributes;
                        return method.invoke(target, args);
                    });
        } catch (Exception e) {
            // Checked exceptions from parser setup are rethrown unchecked, so the Resources
            // override can return directly.
            throw new RuntimeException(e);
        }
    }

    /**
     * True when type has a public method with the same name and parameter types, inherited ones
     * included.
     */
    private static boolean has(Class<?> type, Method method) {
        try {
            type.getMethod(method.getName(), method.getParameterTypes());
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    @Test
    public void payLayoutsScaleFromTheDesignSizeToTheScreen() {
        // A 1280 dp by 672 dp landscape mdpi screen, so dp and pixels match.
        RuntimeEnvironment.setQualifiers("w1280dp-h672dp-land-mdpi");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenAdapter.init(activity);

        // Every value comes out at two thirds of its input: 192 to 128, 108 to 72, 960 to 640 and
        // 540 to 360.
        RelativeLayout.LayoutParams lp = LayoutUtils.createLayoutParams(192, 108, 960, 540, false);
        assertEquals(128, lp.leftMargin);
        assertEquals(72, lp.topMargin);
        assertEquals(640, lp.width);
        assertEquals(360, lp.height);

        // Negative sizes skip scaling and map to special layout values, while the other side still
        // scales, so 1080 becomes 720.
        lp = LayoutUtils.createLayoutParams(0, 0, 1080, -1, true);
        assertEquals(720, lp.width);
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, lp.height);
        lp = LayoutUtils.createLayoutParams(0, 0, -2, 540, true);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(360, lp.height);

        // A font file absent from the assets yields null rather than an exception.
        assertNull(FontManager.getInstance().loadTypeface(activity.getAssets(), "fonts/missing.ttf"));
    }

    @Test
    public void commonUtilPicksTheLargerRateRoundedDownAndReusesOneToast() {
        // 1900/1280 is about 1.48 and 1000/1280 about 0.78; the larger, 1.48, rounds down to 1.4.
        // When both sides fit exactly, as in the third case, the result is 1.0. In the second case
        // the first argument, 2.0, comes back with a larger rate of 1.0.
        assertEquals(1.4f, CommonUtil.getMultiple(1.0, 1900, 1000, 1280, 1280), 0f);
        assertEquals(2.0f, CommonUtil.getMultiple(2.0, 1200, 1280, 1280, 1280), 0f);
        assertEquals(1.0f, CommonUtil.getMultiple(1.0, 1920, 540, 1920, 1080), 0f);

        // The second toast replaces the first in one shared Toast, so the shown list holds the
        // same object twice.
        CommonUtil.showToast("第一条");
        CommonUtil.showToast("第二条");
        assertEquals("第二条", lastToast());
        List<Toast> shown = shadowOf(app()).getShownToasts();
        assertSame(shown.get(0), shown.get(1));
    }
}
