/*
 * Tests the grade home screen, launched with a grade id. Focusing a subject tab loads that grade's
 * lessons for the subject, and clicking a lesson opens the course-list screen with that lesson's
 * courses. The VIP and personal-center buttons lead to login while no user is stored, and to their
 * own screens once a uid is saved. Grade 8 has lessons in both subjects it tests. Grade 13 has an
 * empty first subject and an English course that must stay hidden.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.AppTestCase;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SecondMainActivityTest extends AppTestCase {

    private SecondMainActivity activity;

    private void launch(String grade) {
        Intent intent = new Intent(app(), SecondMainActivity.class).putExtra(SecondMainActivity.EXTRA_GRADE_ID, grade);
        activity = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
    }

    /**
     * Collects names only from the grid's attached child views.
     */
    private List<String> lessons() {
        RecyclerView grid = activity.findViewById(R.id.rlvLessions);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_main_lesson_name)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks, lets 100 ms of simulated time run so that any posted start has happened, then takes
     * the next started activity.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        advance(100);
        return nextStarted(activity);
    }

    @Test
    public void subjectTabsLoadTheGradesLessonsAndALessonOpensTheClassScreen() {
        launch("8");
        ImageView logo = activity.findViewById(R.id.main_class_logo);
        // For grade 8 the logo is the logo_class_01 drawable.
        assertEquals(R.drawable.logo_class_01, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // The first tab has focus on start, so its Chinese lessons load without any focus change.
        waitUntil("Chinese lessons of the focused first tab", () -> lessons().equals(Arrays.asList("一年级语文同步精讲", "一年级拼音专项")));
        activity.findViewById(R.id.tvMathematics).requestFocus();
        waitUntil("maths lessons", () -> lessons().equals(Arrays.asList("一年级数学同步精讲")));

        ((RecyclerView) activity.findViewById(R.id.rlvLessions)).getChildAt(0).performClick();
        Intent next = nextStarted(activity);
        assertEquals(FixedClassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("一年级数学同步精讲", next.getStringExtra(FixedClassActivity.EXTRA_SHOW_TITLE));
        // Each course passed on carries the course id and the grade id as nianji_id, here 102 and
        // 8.
        ArrayList<ClassDataItem> courses = next.getParcelableArrayListExtra(FixedClassActivity.EXTRA_DATA_LIST);
        assertEquals("102", courses.get(0).getID("course_id"));
        assertEquals("8", courses.get(0).getID("nianji_id"));
    }

    @Test
    public void anEmptySubjectSaysSoAndTheLimitedCourseIsHidden() {
        launch("13");
        // For grade 13 the first subject has no lessons, which brings up the no-data toast.
        waitUntil("no Chinese lessons", () -> "当前课程暂无数据".equals(lastToast()));
        // The toast record is reset so that the toast checked at the end belongs to the English
        // tab, not the Chinese one.
        ShadowToast.reset();
        activity.findViewById(R.id.tvMathematics).requestFocus();
        waitUntil("maths lessons", () -> lessons().equals(Arrays.asList("六年级数学总复习")));
        activity.findViewById(R.id.tvEnglish).requestFocus();
        // English's only course is hidden, so the grid ends empty, and that counts as no data and
        // repeats the same toast.
        waitUntil("English grid without the limited course", () -> lessons().isEmpty());
        assertEquals("当前课程暂无数据", lastToast());
    }

    @Test
    public void vipAndPersonalCenterOpenSignInWhenSignedOutElseTheirScreens() {
        launch("8");
        // While signed out, VIP opens login on the SMS panel aimed at VipActivity, and the
        // personal center opens it on the register panel aimed at UserCenterActivity.
        Intent vip = click(R.id.imgvVip);
        assertEquals(LoginActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(VipActivity.class, vip.getSerializableExtra("aod"));
        assertEquals(LoginActivity.PanelType.短信便捷, vip.getSerializableExtra("epy"));
        Intent user = click(R.id.imgvPersonalCenter);
        assertEquals(LoginActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(UserCenterActivity.class, user.getSerializableExtra("aod"));
        assertEquals(LoginActivity.PanelType.注册账户, user.getSerializableExtra("epy"));

        // With uid 10001 stored, the user counts as signed in and both buttons open their screens
        // directly.
        SPHelper.getInstance().save("uid", "10001");
        assertEquals(VipActivity.class.getName(), click(R.id.imgvVip).getComponent().getClassName());
        assertEquals(UserCenterActivity.class.getName(), click(R.id.imgvPersonalCenter).getComponent().getClassName());
    }
}
