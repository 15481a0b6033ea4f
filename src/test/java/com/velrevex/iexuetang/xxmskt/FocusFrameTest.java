/*
 * Drives the subject screen and then the class screen with D-pad keys, and checks that the focus
 * frame view follows the focused lesson. Keys go through press, which hands them to the window's
 * view root so that unhandled arrows move focus as on a device. assertFrameOver then checks focus,
 * visibility, centring and size. The update offer must be dismissed through updateOfferCancel
 * before keys are sent, and the class screen is built from the intent the subject screen started.
 */
package com.velrevex.iexuetang.xxmskt;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.Button;

import com.velrevex.iexuetang.xxmskt.activities.FixedClassActivity;
import com.velrevex.iexuetang.xxmskt.activities.SecondMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FocusFrameTest extends AppTestCase {

    @Test
    public void subjectAndClassScreensMoveTheFrameOverTheFocusedLesson() {
        // Grade "8" is put on the intent before setup, so the screen starts with that grade.
        Intent intent = new Intent(app(), SecondMainActivity.class).putExtra(SecondMainActivity.EXTRA_GRADE_ID, "8");
        ActivityController<SecondMainActivity> controller = Robolectric.buildActivity(SecondMainActivity.class, intent).setup();
        SecondMainActivity subject = controller.get();
        RecyclerView grid = subject.findViewById(R.id.rlvLessions);
        View frame = subject.findViewById(R.id.focusAnim);
        // The grid must hold its two lessons and the offer must be up before it can be dismissed.
        waitUntil("the lessons and the update offer", () -> grid.getChildCount() == 2 && updateOfferCancel() != null);
        updateOfferCancel().performClick();

        press(subject, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFrameOver(frame, grid.getChildAt(0), subject);
        press(subject, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFrameOver(frame, grid.getChildAt(1), subject);
        // From the second lesson, one UP reaches the first lesson and the next UP leaves the grid
        // for the tab, where the frame must hide.
        press(subject, KeyEvent.KEYCODE_DPAD_UP);
        press(subject, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(subject.findViewById(R.id.tvChinese).isFocused());
        assertEquals(View.INVISIBLE, frame.getVisibility());
        // Focusing the tab reloads its lessons; the latest dialog closing is taken as the end of
        // that reload before the next key is sent.
        waitUntil("the tab's lessons reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());

        press(subject, KeyEvent.KEYCODE_DPAD_DOWN);
        press(subject, KeyEvent.KEYCODE_DPAD_CENTER);
        // The started intent carries the chosen lesson to the class screen, and the subject screen
        // is paused and stopped before that screen is built, as when one screen covers another.
        intent = nextStarted(subject);
        controller.pause().stop();
        FixedClassActivity classes = Robolectric.buildActivity(FixedClassActivity.class, intent).setup().get();
        RecyclerView items = classes.findViewById(R.id.recycleView);
        View classFrame = classes.findViewById(R.id.focusAnim);
        // Six items must be laid out and the first must hold focus, which the class screen gives
        // it without any key press.
        waitUntil("the first lesson focused", () -> items.getChildCount() == 6 && items.getChildAt(0).isFocused());
        // Extra clock time lets the frame reach the first item before it is checked.
        advance(100);
        assertFrameOver(classFrame, items.getChildAt(0), classes);
        press(classes, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFrameOver(classFrame, items.getChildAt(1), classes);
        // DOWN from index 1 is expected to land on index 4, three places on.
        press(classes, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFrameOver(classFrame, items.getChildAt(4), classes);
    }

    /**
     * Returns the negative button of a showing AlertDialog whose text is "取消", or null while no
     * such dialog is shown, so the wait condition stays false.
     */
    private static Button updateOfferCancel() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Button cancel = dialog instanceof AlertDialog && dialog.isShowing() ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE) : null;
            if (cancel != null && "取消".contentEquals(cancel.getText())) return cancel;
        }
        return null;
    }

    /** Sends the key through the window's view root, as the device does (focus moves when no view takes the key). */
    private static void press(Activity activity, int keyCode) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // A window that has not gained focus may not move focus on arrow keys, so focus is granted
        // through the shadow first.
        if (!activity.hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        }
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Each press advances the clock so that focus changes and frame moves posted by the key
        // can run before the next assertion.
        advance(100);
    }

    /** The frame is shown, centred on the focused item and around it. */
    private static void assertFrameOver(View frame, View item, Activity activity) {
        // Focus is checked first, so a frame-position failure is not confused with focus landing
        // somewhere else.
        assertSame(item, activity.getWindow().getDecorView().findFocus());
        assertEquals(View.VISIBLE, frame.getVisibility());
        int[] f = new int[2];
        int[] i = new int[2];
        frame.getLocationInWindow(f);
        item.getLocationInWindow(i);
        // Centres are compared doubled to stay in whole pixels: an item at x 100 and 200 wide
        // gives 400, and a frame at x 90 and 220 wide also gives 400, within 1 pixel.
        assertEquals(i[0] * 2 + item.getWidth(), f[0] * 2 + frame.getWidth(), 1);
        assertEquals(i[1] * 2 + item.getHeight(), f[1] * 2 + frame.getHeight(), 1);
        // The frame must be strictly larger on both axes, so that it surrounds the item rather
        // than matching it.
        assertTrue(frame.getWidth() > item.getWidth() && frame.getHeight() > item.getHeight());
    }
}
