/*
 * Tests for the medal screen. The open helper builds it and waits until both pages list names, and
 * withUid passes the uid of the user being viewed. With no uid, or with uid 0 or the signed-in uid
 * 1, the screen shows the user's own medals and the right title link. With uid 2 it shows that
 * user's medals and hides the link. The tests also cover tab and pager syncing, the title row's
 * navigation, and the failure text when the server is down.
 */
package com.quareto.sociax.t4.android.task;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.Yuantuan.VCHome.R;
import com.quareto.sociax.AppTestBase;

import org.junit.Test;
import org.robolectric.*;

import server.SocialServer;

public class ActivityMedalPavilionTest extends AppTestBase {

    /**
     * Page 0 holds the viewed user's medals and page 1 all medals; both must be loaded before the
     * assertions read them.
     */
    private ActivityMedalPavilion open(Intent intent) throws InterruptedException {
        ActivityMedalPavilion activity = Robolectric.buildActivity(ActivityMedalPavilion.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_medal);
        waitFor(() -> names(pager, 0) != null && names(pager, 1) != null);
        return activity;
    }

    private static Intent withUid(int uid) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityMedalPavilion.class).putExtra("uid", uid);
    }

    @Test
    public void opensOwnMedalsAndAllMedals() throws Exception {
        ActivityMedalPavilion activity = open(null);
        RadioButton mine = activity.findViewById(R.id.rb_my_medal);
        assertEquals("我的勋章", mine.getText().toString());
        assertTrue(mine.isChecked());
        ViewPager pager = activity.findViewById(R.id.vp_medal);
        assertEquals(asList("新人勋章", "活跃勋章"), names(pager, 0));
        assertEquals(asList("新人勋章", "活跃勋章", "社交达人", "内容创作者"), names(pager, 1));
    }

    @Test
    public void anotherUsersMedalsElseOwn() throws Exception {
        ActivityMedalPavilion activity = open(withUid(2));
        assertEquals("TA的勋章", ((TextView) activity.findViewById(R.id.rb_my_medal)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_title_right).getVisibility());
        assertEquals(asList("新人勋章", "社交达人"), names(activity.findViewById(R.id.vp_medal), 0));
        // Uid 0 and uid 1 both mean the signed-in user, so each behaves like no uid at all.
        for (int own : new int[]{0, 1}) {
            activity = open(withUid(own));
            assertEquals("我的勋章", ((TextView) activity.findViewById(R.id.rb_my_medal)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_title_right).getVisibility());
            assertEquals(asList("新人勋章", "活跃勋章"), names(activity.findViewById(R.id.vp_medal), 0));
        }
    }

    @Test
    public void tabAndSwipeSwitchPages() throws Exception {
        ActivityMedalPavilion activity = open(null);
        ViewPager pager = activity.findViewById(R.id.vp_medal);
        RadioButton mine = activity.findViewById(R.id.rb_my_medal);
        RadioButton all = activity.findViewById(R.id.rb_all_medals);
        // The checked tab's text uses title_background and the other tab's text uses title_graybg.
        int blue = activity.getResources().getColor(R.color.title_background);
        int gray = activity.getResources().getColor(R.color.title_graybg);

        // A tab click scrolls the pager, so the test waits for the page; setCurrentItem, like a
        // finished swipe, updates the tabs at once.
        all.performClick();
        waitFor(() -> pager.getCurrentItem() == 1);
        assertTrue(all.isChecked() && !mine.isChecked());
        assertEquals(blue, all.getCurrentTextColor());
        assertEquals(gray, mine.getCurrentTextColor());
        // Each tab has an underline view that is shown only while that tab is checked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_all_medals).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_my_medal).getVisibility());

        pager.setCurrentItem(0); // what a swipe ends in
        assertTrue(mine.isChecked() && !all.isChecked());
        assertEquals(blue, mine.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_my_medal).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_all_medals).getVisibility());
    }

    @Test
    public void titleRowClosesOrOpensTaskCenter() throws Exception {
        ActivityMedalPavilion activity = open(null);
        // The right title link starts the task center, and the left one finishes this screen.
        activity.findViewById(R.id.tv_title_right).performClick();
        assertEquals(ActivityTaskCenter.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_title_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerShowsMessage() throws Exception {
        // The server is started again before the test ends, because the base class's teardown
        // stops it.
        socialServer.stop();
        ActivityMedalPavilion activity = Robolectric.buildActivity(ActivityMedalPavilion.class).setup().get();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("加载失败，请检查网络"));
        socialServer.start(SocialServer.PORT);
    }
}
