package com.renlenix.fishtank;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Renderer.draw on real pixels (native graphics). */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    static Bitmap solid(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test public void clearsTheReusedBitmapThenPutsGlassOverEverythingUnclipped() {
        Bitmap pic = solid(200, Color.RED);
        new Renderer(solid(4, Color.TRANSPARENT)).draw(new Sim(), pic);
        assertEquals(Color.TRANSPARENT, pic.getPixel(1, 1));      // outside the tank's clip
        assertEquals(0xFF, Color.alpha(pic.getPixel(45, 189)));  // the foot of the first algae mound
        new Renderer(solid(4, Color.BLUE)).draw(new Sim(), pic);
        assertEquals(Color.BLUE, pic.getPixel(1, 1));             // glass, unclipped
        assertEquals(Color.BLUE, pic.getPixel(45, 189));          // glass over the algae
    }
}
