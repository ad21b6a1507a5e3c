/*
 * Renders one simulation frame into a caller-supplied bitmap and treats it as square, since only
 * its width is read. It clears the bitmap, then clips, translates and scales the canvas so that
 * 360 design units span the inset tank. It paints layers back to front from the lists held by Sim,
 * then restores the canvas and stamps a scaled frame bitmap over the whole area. One shared Paint
 * is reset before each layer so that no setting leaks between layers. The scaled frame copy is
 * cached and rebuilt only when the width changes.
 */
package com.renlenix.fishtank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

/**
 * Draws the whole scene into one Bitmap per frame — algae mounds, food,
 * ambient blobs, word-fish, bubbles and pops, then the glass frame on top.
 * Coordinates are the sim's normalized 0..1 space mapped to the 360-unit
 * design space; everything is scaled to the actual bitmap size and clipped
 * to a rounded rect inset from the bitmap edges.
 */
public class Renderer {
    /**
     * A fraction of the bitmap width, so a 400 px bitmap gets an 18 px margin on each side and a
     * 364 px tank.
     */
    public static final float INSET = 0.045f;   // inset on each side of the tank

    // Clip to the rounded rect (radius 0.09 of the side) — frame sits on top,
    // so nothing bleeds past the corners.
    final Path clip = new Path();

    /**
     * paint.reset() also clears the monospace typeface set in the constructor, which is why the
     * fish loop sets it again.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint glassP = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * glass is the source frame image; glassS is its copy scaled to the last drawn width, and it
     * stays null until the first draw.
     */
    Bitmap glass, glassS;

    public Renderer(Bitmap frameGlass) {
        glass = frameGlass;
        paint.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * bmp must be mutable, because a Canvas is created on it; sim supplies the time and the food,
     * amb, fish, bub and pops lists.
     */
    public void draw(Sim sim, Bitmap bmp) {
        final int S = bmp.getWidth();
        Canvas c = new Canvas(bmp);
        // Clears the bitmap to transparent so that the previous frame does not show through in the
        // corners outside the rounded clip.
        c.drawColor(0, PorterDuff.Mode.CLEAR);

        final float x0 = S * INSET, y0 = S * INSET;
        final float s = S * (1f - 2f * INSET);
        // Paired with the restore before the glass step, so the frame is drawn without the clip or
        // the scale.
        c.save();
        clip.reset();
        clip.addRoundRect(new RectF(x0, y0, x0 + s, y0 + s), 0.09f * s,
                0.09f * s, Path.Direction.CW);
        c.clipPath(clip);
        c.translate(x0, y0);
        // For S = 400, s = 364 and k ≈ 1.011, so design point 180 lands at 18 + 182 = 200 px, the
        // bitmap centre.
        final float k = s / 360f;
        c.scale(k, k);

        double now = sim.now;
        // The floor row spans 355..360.
        int px = 5;   // algae cell px
        float floor = 360f - px;

        // ---- live algae mounds (sine terrain) ------------------------------
        paint.reset(); paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff7eeaff);
        float[][] mounds = {{0.20f, 16f}, {0.36f, 11f}, {0.64f, 19f}, {0.82f, 13f}};
        for (int m = 0; m < 4; m++) {
            float base = mounds[m][0];
            // halfW serves as the number of stacked rows in the mound, each px tall.
            int halfW = (int) mounds[m][1];
            int prev = 0;
            for (int o = 0; o < halfW; o++) {
                // The ramp runs 0, 1/3, 2/3 and then 1 from the fourth row, so the lowest rows
                // stay near the base column.
                float fade = Math.min(1f, o / 3f);
                double wv = fade * (Math.sin(0.75 * o - now / 420.0 + 1.7 * m) * 2.2
                        + Math.sin(1.9 * o - now / 650.0 + m) * 0.9);
                // The two sines give at most ±3.1, so cols falls in the range -3..3 columns.
                int cols = Math.round((float) wv);
                // Snaps the base to the 5 px grid: 0.20 * 360 / 5 = 14.4, which rounds to 14 and
                // gives 70.
                int baseColPx = Math.round(base * 360 / px) * px;
                // Each row spans from the previous row's column to this one, so rows stay joined:
                // prev = -1 and cols = 2 give x = base - 5 and w = 20.
                int x = baseColPx + Math.min(cols, prev) * px;
                int w = (Math.abs(cols - prev) + 1) * px;
                // A translucent halo, 0.7 px wider on each side and above and 1.7 px lower, is
                // drawn before the solid row so that the row covers its centre.
                paint.setColor(0x3300d6ff);
                c.drawRect(x - px * 0.7f, floor - o * px - px * 0.7f,
                        x + w + px * 0.7f, floor - o * px + px * 1.7f, paint);
                paint.setColor(0xff7eeaff);
                c.drawRect(x, floor - o * px, x + w, floor - o * px + px, paint);
                prev = cols;
            }
        }

        // ---- food ---------------------------------------------------------
        for (Sim.Food f : sim.food) {
            paint.reset(); paint.setAntiAlias(true);
            if (f.k == 1) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.4f);
                paint.setColor(0xffffd23f);
                c.drawCircle(f.x * 360, f.y * 360, 4.2f, paint);
            } else if (f.k == 2) {
                // small diamond
                paint.setColor(0xffffffff);
                // Rotating a 5.2-unit square by 45° turns it into a diamond; the save and restore
                // keep the rotation from leaking to later food.
                c.save(); c.translate(f.x * 360, f.y * 360); c.rotate(45);
                c.drawRect(-2.6f, -2.6f, 2.6f, 2.6f, paint); c.restore();
            } else {
                paint.setColor(0xebffffff);
                c.drawCircle(f.x * 360, f.y * 360, 2.2f, paint);
            }
        }

        // ---- ambient blobs ------------------------------------------------
        paint.reset(); paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(1f);
        paint.setColor(0x1fffffff);
        for (Sim.Amb a : sim.amb) {
            // Only the position is multiplied by 360; a.r is used directly in design units.
            c.drawCircle(a.x * 360, a.y * 360, a.r, paint);
        }

        // ---- word-fish ----------------------------------------------------
        for (Sim.Fish f : sim.fish) {
            float fsize = f.fs;
            // jitter offset when sg == 3 (random ±0.8% of 360 each frame)
            float jx = 0, jy = 0;
            if (f.sg == 3) {
                jx = (float) (Math.random() - 0.5) * 360f * 0.016f;
                jy = (float) (Math.random() - 0.5) * 360f * 0.016f;
            }
            c.save();
            c.translate(f.x * 360 + jx, f.y * 360 + jy);
            // Scaling after the translate squeezes about the fish centre, and the squeeze also
            // narrows the glyph spacing.
            c.scale(f.sc, 1f);                    // horizontal squeeze
            paint.reset(); paint.setAntiAlias(true);
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setTextSize(fsize);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifts the baseline so that each glyph's middle sits on the origin: an ascent of -9
            // and a descent of 3 give y = 3.
            float y = -(fm.ascent + fm.descent) / 2f;
            // The copy inherits the size, alignment and typeface; its shadowed pass is drawn first
            // so the plain text lies on top.
            Paint glow = new Paint(paint);
            glow.setColor(f.color);
            float blur = 8f + 0.20f * fsize;
            glow.setShadowLayer(blur, 0, 0, f.glow);
            paint.setColor(f.color);
            // sp is clamped to 0.45..1: f.v = 0.1 gives 0.45, and f.v of 0.5 or more gives 1.
            float sp = Math.max(0.45f, Math.min(1f, f.v / 0.5f));
            // With fs = 20 and v = 0.25, amp = 20 * (0.06 + 0.02) = 1.6.
            float amp = fsize * (0.06f + Math.min(1f, f.v / 0.5f) * 0.04f);
            float step = fsize * 0.60f;
            int len = f.txt.length();
            // body wave along the glyphs, strongest at the first glyph, plus a slow bob
            for (int i = 0; i < len; i++) {
                int last = len - 1;
                // A one-glyph text would divide by zero, so hr is pinned to 0.
                float hr = last > 0 ? i / (float) last : 0f;   // 0 at first glyph → 1 at last
                // Each later glyph lags 0.9 rad in phase, so the wave travels along the text.
                double wv = Math.sin(f.ph - i * 0.9);
                float ya = (float) (Math.sin(f.t * 1.3) * fsize * 0.06);
                float ro = (float) (Math.sin(f.ph - i * 0.9 + 1.0)
                        * (0.03 + sp * 0.04) * (1.0 - hr));
                c.save();
                // For len = 5, the first glyph sits at -2 steps, centring the string; the wave
                // gain falls from 1.9 at the first glyph to 0.5 at the last.
                c.translate((i - last / 2f) * step,
                        (float) (wv * amp * (0.5 + 1.4 * (1.0 - hr))) + ya);
                c.rotate((float) Math.toDegrees(ro));
                // When f.st is true, the glyph at index f.eye is replaced by two crossed strokes
                // at least 2 units wide.
                if (f.st && i == f.eye) {
                    float e = fsize * 0.25f;
                    Paint sk = new Paint(Paint.ANTI_ALIAS_FLAG);
                    sk.setStyle(Paint.Style.STROKE);
                    sk.setStrokeWidth(Math.max(2f, fsize * 0.10f));
                    sk.setStrokeCap(Paint.Cap.ROUND);
                    sk.setColor(f.color);
                    sk.setShadowLayer(blur, 0, 0, f.glow);
                    c.drawLine(-e, -e, e, e, sk);
                    c.drawLine(e, -e, -e, e, sk);
                } else {
                    String ch = f.txt.substring(i, i + 1);
                    c.drawText(ch, 0, y, glow);
                    c.drawText(ch, 0, y, paint);
                }
                c.restore();
            }
            c.restore();
        }

        // ---- bubbles ------------------------------------------------------
        for (Sim.Bub b : sim.bub) {
            // Growth is capped at age 2, so the radius peaks at 1.5 times b.r.
            float grow = Math.min(0.5f, b.age * 0.25f);
            float r = b.r * (1f + grow);
            float bx = b.x * 360, by = b.y * 360;
            // The fade is 0 at y = 0.03 and reaches full strength at y = 0.155.
            float fade = Math.min(1f, (b.y - 0.03f) * 8f);
            int alpha = Math.round(fade * 255);
            // body: off-centre radial fill (lit top-left)
            paint.reset(); paint.setAntiAlias(true);
            paint.setShader(new RadialGradient(bx - r * 0.3f, by - r * 0.3f, r,
                    new int[]{0x47FFFFFF, 0x0F78EBFF},
                    new float[]{0.1f, 1f}, Shader.TileMode.CLAMP));
            // setAlpha on a shaded paint scales the gradient's own alpha values.
            paint.setAlpha(alpha);
            c.drawCircle(bx, by, r, paint);
            // rim + glow ring
            paint.reset(); paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(1.6f);
            paint.setColor(0xf2aaf5ff); paint.setAlpha(alpha);
            paint.setShadowLayer(6, 0, 0, 0xcc00d6ff);
            c.drawCircle(bx, by, r, paint);
            // highlight arc (upper-left)
            paint.reset(); paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(1.3f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(0xf2ffffff); paint.setAlpha(alpha);
            // Android measures angles clockwise from 3 o'clock with y pointing down, so 207° to
            // 279° sweeps from the left-upper side to the top.
            c.drawArc(new RectF(bx - r * 0.62f, by - r * 0.62f,
                    bx + r * 0.62f, by + r * 0.62f), 207f,
                    72f, false, paint);
        }

        // ---- pops ---------------------------------------------------------
        for (Sim.Pop pp : sim.pops) {
            paint.reset(); paint.setAntiAlias(true);
            paint.setTypeface(Typeface.SANS_SERIF);
            paint.setFakeBoldText(true);
            paint.setTextSize(Math.round(18f * 0.90f));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(0xffffffff);
            // The pop stays opaque until t = 0.645, then fades to 0 at t = 1.1 while the text
            // rises by 0.08 of the side per unit of t.
            paint.setAlpha(Math.round(Math.min(1f, (1.1f - pp.t) * 2.2f) * 255));
            paint.setShadowLayer(4, 0, 0, 0x59000000);
            c.drawText(pp.w + "!", pp.x * 360, (pp.y - pp.t * 0.08f) * 360, paint);
        }
        // The restore drops the clip, translation and scale, so the glass is drawn in raw bitmap
        // pixels over the full area.
        c.restore();

        // ---- glass frame (drawn UNCLIPPED, over everything) ---------------
        if (glassS == null || glassS.getWidth() != S) {
            // A rescale happens only on the first draw or after a width change, which avoids a new
            // bitmap per frame.
            glassS = Bitmap.createScaledBitmap(glass, S, S, true);
        }
        c.drawBitmap(glassS, 0, 0, null);
    }
}
