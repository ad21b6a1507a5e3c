package com.renlenix.fishtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The widgets and TankService as Android joins them: providers start it, its frames fill the widgets. */
@RunWith(RobolectricTestRunner.class)
public class TankServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    final ShadowAppWidgetManager widgets = shadowOf(manager);
    ServiceController<TankService> service;

    @Before public void clearTanks() {
        TankService.sims.clear();    // static: widget ids restart at 1 in every test
    }

    /** Hands each service start the app asked for to the one TankService, then lets its frames run. */
    void run(long ms) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(TankService.class, i).create();
            service.withIntent(i).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Bitmap picture(int id) {
        ImageView img = widgets.getViewFor(id).findViewById(R.id.img);
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    int place(Class<? extends WidgetBase> provider, int minWidthDp) {
        int id = widgets.createWidget(provider, R.layout.widget_tank);
        Bundle o = new Bundle();
        o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidthDp);
        manager.updateAppWidgetOptions(id, o);
        run(200);
        return id;
    }

    @Test public void placedWidgetShowsLiveTankFromForegroundService() {
        int id = place(WidgetSmall.class, 110);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.chan), app.getSystemService(NotificationManager.class)
                .getNotificationChannel(n.getChannelId()).getName());
        Bitmap before = picture(id).copy(Bitmap.Config.ARGB_8888, false);
        assertEquals(0xFFCFF4FF, before.getPixel(TankService.S / 2, 2));     // glass frame on top
        run(500);
        assertFalse(before.sameAs(picture(id)));                              // it moves
    }

    @Test public void fishCountFollowsWidgetColumns() {
        assertEquals(2, TankService.sims.get(place(WidgetSmall.class, 110)).count());
        assertEquals(4, TankService.sims.get(place(WidgetLarge.class, 250)).count());
        assertEquals(7, TankService.sims.get(place(WidgetFlex.class, 900)).count());
    }

    @Test public void resizeSetsTankUpAnew() {
        int id = place(WidgetFlex.class, 110);
        Bundle o = new Bundle();
        o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320);
        manager.updateAppWidgetOptions(id, o);
        run(200);
        assertEquals(5, TankService.sims.get(id).count());
    }

    @Test public void cellClickTapsThatWidgetsTank() {
        int small = place(WidgetSmall.class, 110), large = place(WidgetLarge.class, 250);
        widgets.getViewFor(large).findViewById(R.id.cell_0_2).performClick();   // top strip: food
        run(100);
        assertEquals(3, TankService.sims.get(large).food.size());
        assertTrue(TankService.sims.get(small).food.isEmpty());
    }
}
