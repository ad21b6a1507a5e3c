/*
 * Forwards the widget host's update, first-enable and option-change callbacks to
 * TankService.start, so each size subclass shares one start path.
 */
package com.renlenix.fishtank;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

/** Shared widget behavior. */
public abstract class WidgetBase extends AppWidgetProvider {

    @Override public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
        TankService.start(c);
    }

    @Override public void onEnabled(Context c) {
        TankService.start(c);
    }

    /**
     * The id is forgotten before start is called, so start runs with that id already dropped.
     */
    @Override public void onAppWidgetOptionsChanged(Context c, AppWidgetManager m, int id, Bundle o) {
        TankService.forget(id);          // options changed -> forget this id
        TankService.start(c);
    }
}
