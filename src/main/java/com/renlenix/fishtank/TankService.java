package com.renlenix.fishtank;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Foreground service that animates every placed tank widget, about 20 frames a second.
 * One Sim per widget id; a click on one of the widget's 6 x 6 tap cells taps that widget's Sim
 * at the cell's centre.
 */
public class TankService extends Service {
    static final int S = 400;                 // square picture side, px
    static final String CHAN = "tank", CELL = "cell";
    static final Class<?>[] PROVIDERS = {WidgetSmall.class, WidgetLarge.class, WidgetFlex.class};

    // Static so a widget's options change can drop its tank before the service sees it again.
    static final HashMap<Integer, Sim> sims = new HashMap<>();

    final HashMap<Integer, Bitmap> pics = new HashMap<>();
    final HashMap<Integer, PendingIntent[]> clicks = new HashMap<>();
    final Handler h = new Handler(Looper.getMainLooper());
    final Runnable frame = this::frame;
    Renderer renderer;
    long last;

    static void start(Context c) {
        c.startForegroundService(new Intent(c, TankService.class));
    }

    /** Drops the widget's tank; the next frame sets it up anew. */
    static void forget(int id) {
        sims.remove(id);
    }

    @Override public void onCreate() {
        try (InputStream in = getAssets().open("glass.png")) {
            renderer = new Renderer(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHAN, getString(R.string.chan), NotificationManager.IMPORTANCE_LOW));
        last = SystemClock.uptimeMillis();
        h.post(frame);
    }

    @Override public int onStartCommand(Intent i, int flags, int startId) {
        startForeground(1, new Notification.Builder(this, CHAN).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name)).build());
        // A start without a tap (a widget's own start, a restart) carries no cell.
        int cell = i == null ? -1 : i.getIntExtra(CELL, -1);
        Sim sim = sims.get(i == null ? 0 : i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        if (cell >= 0 && sim != null) sim.tap((cell % 6 + 0.5f) * S / 6, (cell / 6 + 0.5f) * S / 6, S, S);
        return START_STICKY;
    }

    void frame() {
        long now = SystemClock.uptimeMillis();
        float dt = (now - last) / 1000f;
        last = now;
        AppWidgetManager m = AppWidgetManager.getInstance(this);
        for (Class<?> p : PROVIDERS) for (int id : m.getAppWidgetIds(new ComponentName(this, p))) {
            Sim sim = sims.get(id);
            if (sim == null) {
                // One fish per home-screen column: n cells span 70 * n - 30 dp.
                sim = new Sim();
                sim.setCount((m.getAppWidgetOptions(id).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) + 30) / 70);
                sims.put(id, sim);
            }
            sim.step(now, dt, S, S);
            Bitmap pic = pics.computeIfAbsent(id, k -> Bitmap.createBitmap(S, S, Bitmap.Config.ARGB_8888));
            renderer.draw(sim, pic);
            RemoteViews v = new RemoteViews(getPackageName(), R.layout.widget_tank);
            v.setImageViewBitmap(R.id.img, pic);
            // cell_R_C ids run in order from cell_0_0: the k-th is row k / 6, column k % 6.
            PendingIntent[] cells = clicks.computeIfAbsent(id, this::clicks);
            for (int k = 0; k < 36; k++) v.setOnClickPendingIntent(R.id.cell_0_0 + k, cells[k]);
            m.updateAppWidget(id, v);
        }
        h.postDelayed(frame, 50);
    }

    /** The widget's 36 cell clicks, made once: each starts the service with the widget id and the cell. */
    PendingIntent[] clicks(int id) {
        PendingIntent[] cells = new PendingIntent[36];
        for (int k = 0; k < 36; k++) {
            Intent tap = new Intent(this, TankService.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(CELL, k);
            cells[k] = PendingIntent.getForegroundService(this, id * 36 + k, tap,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return cells;
    }

    @Override public void onDestroy() {
        h.removeCallbacks(frame);
    }

    @Override public IBinder onBind(Intent i) {
        return null;
    }
}
