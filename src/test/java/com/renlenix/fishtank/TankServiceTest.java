/*
 * Drives TankService through Home, which places widgets, forwards each requested service start to
 * one TankService and runs its 50 ms frames on the main looper. Each test then reads either the
 * widget's shown picture or the Sim that the static sims map holds for the widget id.
 */
package com.renlenix.fishtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The widgets and TankService as Android joins them (through Home, the launcher's part). */
@RunWith(RobolectricTestRunner.class)
public class TankServiceTest {
    final Home home = new Home();

    /**
     * Without this, a new widget id could find an earlier test's Sim and keep its old fish count.
     */
    @Before public void clearTanks() {
        TankService.sims.clear();    // static: widget ids restart at 1 in every test
    }

    int fish(int id) {
        return TankService.sims.get(id).count();
    }

    @Test public void placedWidgetShowsLiveTankFromForegroundService() {
        int id = home.place(WidgetSmall.class, 110, 110);
        Notification n = shadowOf(home.service.get()).getLastForegroundNotification();
        assertEquals(home.app.getString(R.string.chan), home.app.getSystemService(NotificationManager.class)
                .getNotificationChannel(n.getChannelId()).getName());
        Bitmap before = home.picture(id).copy(Bitmap.Config.ARGB_8888, false);
        assertEquals(0xFFCFF4FF, before.getPixel(TankService.S / 2, 2));     // glass frame on top
        // 500 ms is about ten 50 ms frames, enough for the picture to change.
        home.run(500);
        assertFalse(before.sameAs(home.picture(id)));                         // it moves
    }

    @Test public void fishCountFollowsWidgetColumns() {
        // Fish count is (minWidth + 30) / 70: 110 gives 2, 250 gives 4, and 900 gives 13, which
        // setCount caps at 7.
        assertEquals(2, fish(home.place(WidgetSmall.class, 110, 110)));
        assertEquals(4, fish(home.place(WidgetLarge.class, 250, 250)));
        assertEquals(7, fish(home.place(WidgetFlex.class, 900, 110)));
    }

    @Test public void resizeSetsTankUpAnew() {
        int id = home.place(WidgetFlex.class, 110, 110);
        home.resize(id, 320, 110);
        // The new width makes the next frame build a fresh Sim with (320 + 30) / 70 = 5 fish.
        assertEquals(5, fish(id));
    }

    @Test public void cellClickTapsThatWidgetsTank() {
        int small = home.place(WidgetSmall.class, 110, 110), large = home.place(WidgetLarge.class, 250, 250);
        home.click(large, 0, 2);     // top strip, away from the fish: food
        home.run(100);
        assertEquals(3, TankService.sims.get(large).food.size());
        // Column 2's tap lands at (2 + 0.5) * 400 / 6 px, which is 2.5 / 6 of the tank's width.
        for (Sim.Food f : TankService.sims.get(large).food) assertEquals(2.5 / 6, f.x, 0.05);   // above the cell
        assertTrue(TankService.sims.get(small).food.isEmpty());
    }
}
