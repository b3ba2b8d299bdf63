/*
 * Robolectric tests for how MainActivity starts: a first run walks the intro to the start screen,
 * a later run plays the splash first, and swipes move through the intro pages. The "introC"
 * preference that launch stores before the activity is built picks the path: an empty string gives
 * the intro, "true" the splash. Each test calls launch, then acts on the activity and calls
 * Host.settle after each step, so pending work and animations finish before the next assertion.
 * startScreen checks the pager that every path ends on, and away fakes time spent outside the app.
 */
package mn.mta.vatps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static mn.mta.vatps.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Both are set by launch, so each test must call it before it touches a or controller.
     */
    ActivityController<MainActivity> controller;
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Shared's fields are static and outlive a test in the same JVM, so handle is cleared for
        // each test.
        Shared.handle = null;
        // Frames run as the looper idles, each moving the clock on, so the animations run their course.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void firstStartWalksTheIntroToTheStartScreen() throws Exception {
        // Cleared here so the next assertion proves that this launch opened the database.
        Shared.sql = null;
        launch("");
        assertNotNull(Shared.sql);
        // On a first start the archive table holds no rows.
        assertEquals(0, Shared.sql.selectAll("JSON_ARCHIVE", "s,s", "json,url", null, null).size());
        for (int i = 0; i < 6; i++) assertNotNull(Shared.tf[i]);
        Button go = a.findViewById(R.id.getStarted);
        assertEquals(View.VISIBLE, go.getVisibility());
        assertEquals("Эхлэх", go.getText().toString());
        assertEquals("Сайн байна уу !", text(R.id.title));
        List<String> labels = new ArrayList<>();
        // Seven double taps give seven labels: taps 1 to 6 step through (1/6) to (6/6), and tap 7
        // reaches the login label.
        for (int i = 1; i <= 7; i++) {
            // A second tap during the slide is ignored.
            go.performClick();
            // If this tap were counted too, the first label would already read (2/6).
            go.performClick();
            Host.settle();
            labels.add(go.getText().toString());
        }
        assertEquals(Arrays.asList("Цааш (1/6)", "Цааш (2/6)", "Цааш (3/6)", "Цааш (4/6)", "Цааш (5/6)", "Цааш (6/6)", "Невтрэх"), labels);
        // After seven steps the description shows entry 7 of descrCap.
        assertEquals(a.descrCap[7], text(R.id.descr));
        // The preference stays empty until the tap below, which stores "true".
        assertEquals("", prefs().getString("introC", null));
        go.performClick();
        Host.settle();
        assertEquals("true", prefs().getString("introC", null));
        startScreen();
    }

    @Test
    public void laterStartShowsTheSplashThenTheStartScreen() throws Exception {
        // With the frames held, the resume right after onCreate leaves the splash on the screen.
        ShadowChoreographer.setPaused(true);
        // With "true" stored, the activity skips the intro and shows the splash.
        launch("true");
        assertNotNull(a.findViewById(R.id.intro_logo));
        assertNull(a.findViewById(R.id.indi_pager));
        assertEquals(View.GONE, a.findViewById(R.id.getStarted).getVisibility());
        // The clock is read before the frames resume, so the 3000 ms check covers the whole
        // splash.
        long start = SystemClock.uptimeMillis();
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Host.settle();
        // The logo's fade (2.5 s) and move (0.5 s), then startup().
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        ViewPager pager = startScreen();
        // Back within ten minutes: the same screen; after more than ten: the start screen anew.
        away(60_000);
        // A short absence keeps the same pager instance.
        assertSame(pager, a.findViewById(R.id.indi_pager));
        away(11 * 60_000);
        // A long absence builds a new pager, which still has five pages.
        assertNotSame(pager, a.findViewById(R.id.indi_pager));
        assertEquals(5, ((ViewPager) a.findViewById(R.id.indi_pager)).getAdapter().getCount());
    }

    @Test
    public void swipesMoveThroughTheIntroPages() throws Exception {
        launch("");
        Button go = a.findViewById(R.id.getStarted);
        View image = a.findViewById(R.id.bImg);
        // Two left swipes from the greeting reach page 2.
        swipe(-1);
        swipe(-1);
        assertEquals("Цааш (2/6)", go.getText().toString());
        swipe(1);
        assertEquals("Цааш (1/6)", go.getText().toString());
        // The second right swipe returns to the greeting, where the page image is hidden.
        swipe(1);
        assertEquals("Эхлэх", go.getText().toString());
        assertEquals(a.titleCap[0], text(R.id.title));
        assertEquals(View.GONE, image.getVisibility());
        // The button brings the page image back after a swipe back to the greeting.
        go.performClick();
        Host.settle();
        assertEquals("Цааш (1/6)", go.getText().toString());
        assertEquals(View.VISIBLE, image.getVisibility());
        // Seven left swipes from page 1: five reach (2/6) to (6/6), the sixth reaches the login
        // label, and the seventh ends the intro and stores "true".
        for (int i = 2; i <= 8; i++) swipe(-1);
        assertEquals("true", prefs().getString("introC", null));
        startScreen();
    }

    /** The start screen: the FAQ, the login page and a page per feed image, with a dot per page. */
    ViewPager startScreen() throws Exception {
        ViewPager pager = a.findViewById(R.id.indi_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Item 1, the login page, is the one shown first.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(pager.findViewById(R.id.leftTitle));
        assertNotNull(pager.findViewById(R.id.login));
        assertNotNull(((ImageView) pager.findViewById(R.id.imgr_view)).getDrawable());
        int[] dots = {R.id.indir1, R.id.indir2, R.id.indir3, R.id.indir4, R.id.indir5};
        // On page 3, dot 3 is fully opaque and the other four are at 0.3.
        pager.setCurrentItem(3);
        for (int i = 0; i < 5; i++) {
            View dot = a.findViewById(dots[i]);
            assertEquals(View.VISIBLE, dot.getVisibility());
            assertEquals(i == 3 ? 1f : 0.3f, dot.getAlpha(), 0.01);
        }
        // Item 1 is set again so the caller gets the pager back as it was found.
        pager.setCurrentItem(1);
        return pager;
    }

    void away(long ms) throws Exception {
        controller.pause();
        // Moves the last activity time back by ms instead of moving the clock. It is done after
        // pause, so resume compares against the shifted value.
        a.lastActiveTime -= ms;
        controller.resume();
        Host.settle();
    }

    /** A quick horizontal fling across the intro: dir -1 to the left, 1 to the right. */
    void swipe(int dir) throws Exception {
        View intro = a.findViewById(R.id.intro);
        long t = SystemClock.uptimeMillis();
        // A left swipe runs from x 300 to 50, a right one from 20 to 270, with 10 ms between
        // events.
        float x = dir < 0 ? 300 : 20;
        intro.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        intro.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dir * 100, 100, 0));
        intro.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dir * 250, 100, 0));
        Host.settle();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void launch(String introC) throws Exception {
        // commit writes at once, so onCreate reads the new value.
        prefs().edit().putString("introC", introC).commit();
        // visible() attaches the views so they take clicks and touch events.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        a = controller.get();
        Host.settle();
    }
}
