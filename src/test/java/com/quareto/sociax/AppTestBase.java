/*
 * Base for the Robolectric tests. Before each test it starts the social server on its fixed port
 * and writes user 1 into the "user" preferences, and after each test it stops the server. Its
 * helpers drain the main looper until a condition holds, collect visible texts, and read row names
 * from a pager's list pages.
 */
package com.quareto.sociax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListAdapter;

import com.quareto.sociax.t4.adapter.AdapterViewPager;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SocialServer;

/** The social server stand-in runs and user 1 is signed in, as the sign-in screen would leave it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * JUnit makes a fresh instance for each test, so every start below is paired with the stop on
     * the same server.
     */
    protected final SocialServer socialServer = new SocialServer();

    @Before
    public void startServerAndSignIn() throws Exception {
        socialServer.start(SocialServer.PORT);
        signIn(1, "小明");
    }

    @After
    public void stopServer() {
        socialServer.stop();
    }

    /**
     * Writes the uid, the name, and a face of "face" plus the uid, so uid 2 gets "face2"; commit
     * writes synchronously, so the app can read the values at once.
     */
    public static void signIn(int uid, String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putInt("uid", uid).putString("uname", name).putString("face", "face" + uid).commit();
    }

    /** Runs the main looper, which worker threads post to, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idling with 5 ms sleeps, which is at least five seconds; the
        // final check fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of the TextViews shown under a view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden or empty TextViews add nothing, and groups are walked depth-first by child index.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The names a pager's page lists, or null before it has loaded. */
    public static List<String> names(ViewPager pager, int page) {
        // A missing adapter and a page whose list adapter is still unset both give null, so
        // waitFor keeps looping; each row must be a Map with a "name" key.
        AdapterViewPager pages = (AdapterViewPager) pager.getAdapter();
        ListAdapter rows = pages == null ? null : ((FragmentSociax) pages.getItem(page)).getListAdapter();
        if (rows == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add((String) ((Map<?, ?>) rows.getItem(i)).get("name"));
        }
        return names;
    }
}
