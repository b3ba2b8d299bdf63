package mn.mta.vatps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalTest {

    Context c = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shared.sql = null;
        Shared.init(c);
    }

    @Test
    public void timerDrawsItsRingAndCounts() {
        TimerView t = new TimerView(c);
        // Square: the width sets the height too.
        t.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(200, t.getMeasuredHeight());
        t.layout(0, 0, 200, 200);
        // Below 60 it counts up over the run: halfway through 10 s of a 30 limit, 15 and half the ring.
        t.setLimit(30);
        t.start(10);
        t.animator().setCurrentPlayTime(5000);
        assertEquals(15, t.getValue());
        assertDrawn(t, 180, "15");
        // From 60 it counts down; at 0 it starts again for setSecs' seconds, from an empty ring (only
        // the full background circle) and 60, which shows as 0.
        t.setLimit(60);
        t.setSecs(20);
        t.start(60);
        t.animator().setCurrentPlayTime(15000);
        assertDrawn(t, 90, "45");
        t.animator().setCurrentPlayTime(60000);
        assertEquals(20000, t.animator().getDuration());
        assertDrawn(t, 360, "0");
        t.stop();
    }

    /** Draws the view on a canvas over a bitmap; sweep is the last arc drawn (360: the background circle alone). */
    static void assertDrawn(TimerView t, float sweep, String count) {
        ShadowCanvas ring = shadowOf((Canvas) ReflectionHelpers.getField(t, "mCanvas"));
        ring.resetCanvasHistory();
        t.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(sweep, ring.getDrawnArc(ring.getArcPaintHistoryCount() - 1).sweepAngle, 0.5);
        assertEquals(count, ring.getDrawnTextEvent(ring.getTextHistoryCount() - 1).text);
    }

    @Test
    public void sqlManagerStoresAndReadsRows() throws Exception {
        SQLManager sql = Shared.sql;
        Collection rows = new Collection();
        rows.addCollection(new JSONObject().put("json", "{\"a\":1}").put("url", "mobile/app/reload"));
        rows.addCollection(new JSONObject().put("json", "{\"b\":2}").put("url", "mobile/app/login"));
        // A row that lacks a column is passed over.
        rows.addCollection(new JSONObject().put("json", "{}"));
        sql.insertCollection("JSON_ARCHIVE", rows, "s,s", "json,url");
        Collection read = sql.selectAll("JSON_ARCHIVE", "s,s", "json,url", null, "url");
        assertEquals(2, read.size());
        assertEquals("{\"b\":2}", read.elementAt(0).getString("json"));
        assertEquals("mobile/app/reload", read.elementAt(1).getString("url"));

        // Variant values carry their type letter, which the typed getters drop.
        Variant v = new Variant();
        v.put("json", "s{\"c\":3}");
        v.put("login_name", "i99001122");
        sql.insertObject("LOGIN_HANDLE", v, "s,i", "json,login_name");
        Variant u = new Variant();
        u.put("json", "s{\"c\":4}");
        sql.update("LOGIN_HANDLE", u, "json", "login_name = 99001122");
        read = sql.selectAll("LOGIN_HANDLE", "s,i", "json,login_name", null, null);
        assertEquals(1, read.size());
        assertEquals("{\"c\":4}", read.elementAt(0).getString("json"));
        assertEquals("99001122", read.elementAt(0).get("login_name"));
        // A number stored as null reads as 0, so its row still stores.
        v.put("login_name", (String) null);
        assertEquals(0F, v.getFloat("login_name"), 0);
        sql.insertObject("LOGIN_HANDLE", v, "s,i", "json,login_name");
        assertEquals(1, sql.selectAll("LOGIN_HANDLE", "s", "json", "login_name = 0", null).size());

        sql.deleteWhere("JSON_ARCHIVE", "url = 'mobile/app/login'");
        assertEquals(1, sql.selectAll("JSON_ARCHIVE", "s", "json", null, null).size());
        sql.deleteAll("JSON_ARCHIVE");
        assertEquals(0, sql.selectAll("JSON_ARCHIVE", "s", "json", null, null).size());
    }
}
