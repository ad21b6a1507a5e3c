package com.renlenix.fishtank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: a home screen, with Robolectric as the phone and its launcher. Places one widget of
 * each provider, hands the service starts they ask for to TankService, runs its frames, then taps
 * cells (-Dtaps=large:3_0,small:2_2), resizes the flex widget (-DflexWidth=320, in dp) and writes
 * each widget's picture to target/home-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Home {
    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    final ShadowAppWidgetManager widgets = shadowOf(manager);
    ServiceController<TankService> service;

    /** Hands each service start the app asked for to the one TankService, as Android would, then lets its frames run. */
    void run(long ms) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(TankService.class, i).create();
            service.withIntent(i).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Places a widget as a launcher does, with its size in dp in the options. */
    int place(Class<? extends WidgetBase> provider, int widthDp, int heightDp) {
        int id = widgets.createWidget(provider, R.layout.widget_tank);
        resize(id, widthDp, heightDp);
        return id;
    }

    /** Options changed, as a launcher sends them: Robolectric delivers onAppWidgetOptionsChanged. */
    void resize(int id, int widthDp, int heightDp) {
        Bundle o = new Bundle();
        o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        manager.updateAppWidgetOptions(id, o);
        run(200);
    }

    /** Clicks cell_R_C in the widget's host view. */
    void click(int id, int row, int col) {
        widgets.getViewFor(id).findViewById(R.id.cell_0_0 + row * 6 + col).performClick();
    }

    Bitmap picture(int id) {
        ImageView img = widgets.getViewFor(id).findViewById(R.id.img);
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    @Test public void start() throws IOException {
        // Sizes from res/xml/widget_NAME.xml.
        int small = place(WidgetSmall.class, 110, 110), large = place(WidgetLarge.class, 250, 250);
        int flex = place(WidgetFlex.class, 110, 110);
        run(3000);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            String[] w = tap.split(":"), cell = w[1].split("_");
            click(w[0].equals("small") ? small : w[0].equals("large") ? large : flex,
                    Integer.parseInt(cell[0]), Integer.parseInt(cell[1]));
            run(1500);
        }
        String flexWidth = System.getProperty("flexWidth");
        if (flexWidth != null) {
            resize(flex, Integer.parseInt(flexWidth), 110);
            run(1500);
        }
        String[] names = {"small", "large", "flex"};
        int[] ids = {small, large, flex};
        for (int k = 0; k < 3; k++) {
            File f = new File("target/home-" + names[k] + ".png");
            try (OutputStream out = new FileOutputStream(f)) {
                picture(ids[k]).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(names[k] + ": " + f.getAbsolutePath() + " (" + TankService.sims.get(ids[k]).count() + " fish)");
        }
    }
}
