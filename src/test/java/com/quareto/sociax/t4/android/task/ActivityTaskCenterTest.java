/*
 * Tests for the task center's three pages of tasks for the signed-in user. The open helper waits
 * until pages 0 to 2 all list names. The tests then check the task names and completion texts, how
 * tabs and pager stay in sync through text color and underline background, and the title row's
 * navigation.
 */
package com.quareto.sociax.t4.android.task;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.Yuantuan.VCHome.R;
import com.quareto.sociax.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityTaskCenterTest extends AppTestBase {

    private ActivityTaskCenter open() throws InterruptedException {
        ActivityTaskCenter activity = Robolectric.buildActivity(ActivityTaskCenter.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_task);
        waitFor(() -> names(pager, 0) != null && names(pager, 1) != null && names(pager, 2) != null);
        return activity;
    }

    @Test
    public void listsSignedInUsersTasksWithState() throws Exception {
        ActivityTaskCenter activity = open();
        ViewPager pager = activity.findViewById(R.id.vp_task);
        // Pages follow the tabs in order: main is 0, daily is 1 and copy is 2.
        assertEquals(asList("完善资料", "第一条动态"), names(pager, 0));
        assertEquals(asList("每日签到", "点赞三次"), names(pager, 1));
        assertEquals(asList("探索频道"), names(pager, 2));
        // Each row's text puts the task's state in parentheses after its description.
        assertTrue(texts(pager).containsAll(asList("上传头像并填写简介（已完成）", "发布一条动态（未完成）")));
    }

    @Test
    public void tabAndSwipeSwitchPages() throws Exception {
        ActivityTaskCenter activity = open();
        ViewPager pager = activity.findViewById(R.id.vp_task);
        RadioButton main = activity.findViewById(R.id.rb_main_task);
        RadioButton daily = activity.findViewById(R.id.rb_daily_task);
        RadioButton copy = activity.findViewById(R.id.rb_copy_task);
        int blue = activity.getResources().getColor(R.color.title_background);
        int gray = activity.getResources().getColor(R.color.title_graybg);

        // Clicking the third tab moves the pager; the checked tab gets blue text and the
        // bottom_border_blue background, and the others get gray text and no background.
        copy.performClick();
        waitFor(() -> pager.getCurrentItem() == 2);
        assertTrue(copy.isChecked() && !main.isChecked() && !daily.isChecked());
        assertEquals(blue, copy.getCurrentTextColor());
        assertEquals(gray, main.getCurrentTextColor());
        assertEquals(R.drawable.bottom_border_blue, shadowOf(copy.getBackground()).getCreatedFromResId());
        assertNull(main.getBackground());

        // Setting the page directly updates the tabs synchronously, so no wait is needed, and it
        // clears the old tab's background.
        pager.setCurrentItem(1); // what a swipe ends in
        assertTrue(daily.isChecked() && !copy.isChecked());
        assertEquals(blue, daily.getCurrentTextColor());
        assertEquals(gray, copy.getCurrentTextColor());
        assertNull(copy.getBackground());
    }

    @Test
    public void titleRowClosesOrOpensMedalPavilion() throws Exception {
        ActivityTaskCenter activity = open();
        // The right title link opens the medal screen, and the left one closes this screen.
        activity.findViewById(R.id.tv_title_right).performClick();
        assertEquals(ActivityMedalPavilion.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_title_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
