package com.renlenix.fishtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The tank's rules as the service drives them: taps in view pixels, then 50 ms frames. */
public class SimTest {
    static final float W = 400;

    /** A tank whose base fish roams at (x, y) in tank units, after one frame. */
    static Sim tank(float x, float y) {
        Sim s = new Sim();
        Sim.Fish f = s.fish.get(0);
        f.x = f.tx = x;
        f.y = f.ty = y;
        s.step(50, 0.05f, W, W);
        return s;
    }

    static void frame(Sim s) {
        s.step(s.now + 50, 0.05f, W, W);
    }

    /** Frames until done, 20 s at the most. */
    static void until(Sim s, BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) frame(s);
    }

    @Test public void tappedFishBoltsToOppositeEdgeThenRoams_busyFishJustTakesTheTap() {
        Sim s = tank(0.3f, 0.6f);
        Sim.Fish f = s.fish.get(0);
        s.tap(f.x * W, f.y * W, W, W);
        assertEquals(4, f.sg);
        until(s, () -> f.sg != 4);
        assertEquals(0, f.sg);
        assertEquals(0.86, f.x, 0.05);

        f.sg = 3;                                  // resting: a hit bolts nothing and drops no food
        s.tap(f.x * W, f.y * W, W, W);
        assertEquals(3, f.sg);
        assertTrue(s.food.isEmpty());
    }

    @Test public void edgeTapBringsRoamingFishToRestOnThatSide() {
        for (float side : new float[]{0.1f, 0.9f}) {
            Sim s = tank(0.5f, 0.6f);
            Sim.Fish f = s.fish.get(0);
            s.tap(side * W, 0.6f * W, W, W);
            float rest = -1;
            for (int i = 0; i < 60; i++) {
                frame(s);
                if (f.sg == 3) {
                    assertTrue(f.st);                  // the eye drawn as an X
                    rest = f.x;
                }
            }
            assertEquals(side, rest, 0.1);
            assertEquals(0, f.sg);                     // then roams again
            assertTrue(s.food.isEmpty());
        }
    }

    @Test public void foodDropsSinksAndIsChasedEatenAndOutgrown() {
        Sim s = tank(0.3f, 0.6f);
        Sim.Fish f = s.fish.get(0);
        s.tap(-0.5f * W, 0.05f * W, W, W);         // off the tank's side: the shower stays at 0.08
        s.tap(0.5f * W, 0.05f * W, W, W);          // top strip, away from the fish
        assertEquals(6, s.food.size());
        for (int i = 0; i < 3; i++) assertEquals(0.08, s.food.get(i).x, 0.0251);
        for (int i = 3; i < 6; i++) assertEquals(0.5, s.food.get(i).x, 0.046);
        s.food.subList(0, 3).clear();
        for (int i = 0; i < 17; i++) frame(s);     // 0.85 s: not yet chased
        for (Sim.Food fd : s.food) assertNotEquals(fd.x, f.tx, 0);
        frame(s);
        frame(s);
        assertTrue(s.food.stream().anyMatch(fd -> fd.x == f.tx));

        f.s = 1;
        until(s, () -> s.food.size() < 3);
        assertEquals(1 + 0.12f * (3 - s.food.size()), f.s, 1e-5);    // a bite: +0.12
        assertTrue(Arrays.asList(Sim.WORDS).contains(s.pops.get(0).w));
        until(s, s.food::isEmpty);
        assertEquals('@', f.txt.charAt(f.eye));    // full
        f.s = 1.65f;
        s.tap(0.5f * W, 0.05f * W, W, W);
        until(s, s.food::isEmpty);
        assertEquals(1.7f, f.s, 0);                // no more than 1.7
        double fed = s.now;
        while (s.now - fed < 8900) frame(s);
        assertEquals(1.7f, f.s, 0);
        while (s.now - fed < 25000) frame(s);
        assertEquals(1, f.s, 0);                   // shrunk back after 9 s without food
        assertEquals('o', f.txt.charAt(f.eye));
    }

    @Test public void setCountClampsKeepsBaseFishAndColoursNewOnes() {
        Sim s = new Sim();
        Sim.Fish base = s.fish.get(0);
        s.setCount(0);
        assertEquals(1, s.count());
        s.setCount(9);
        assertEquals(7, s.count());
        for (int i = 1; i < 7; i++) {
            int c = Sim.COLORS[(i - 1) % Sim.COLORS.length];
            assertEquals(c, s.fish.get(i).color);
            assertEquals((c & 0xFFFFFF) | 0xE6000000, s.fish.get(i).glow);
        }
        Sim.Fish second = s.fish.get(1);
        s.setCount(2);
        assertEquals(Arrays.asList(base, second), s.fish);
    }

    @Test public void longFrameIsClampedSplitAndEndsOnNow() {
        Sim s = tank(0.8f, 0.6f);
        s.tap(0.3f * W, 0.05f * W, W, W);
        float y = s.food.get(0).y;
        s.step(10000, 2f, W, W);
        assertEquals(10000, s.now, 0.001);
        assertEquals(0.5f, s.food.get(0).age, 1e-4);
        assertEquals(y + 0.12 * 0.5 * 0.5 / 2, s.food.get(0).y, 0.001);   // sunk as under steady gravity
    }

    @Test public void fishWrapsRoundTheEdgesAndBubblesRiseToTheSurface() {
        Sim s = tank(0.5f, 0.6f);
        Sim.Fish f = s.fish.get(0);
        f.x = 1.14f;                                // swimming off to the right
        f.tx = 1.3f;
        f.vx = 0.5f;
        frame(s);
        assertTrue(f.x < 0);
        assertEquals(1, f.dir, 0);
        f.x = -0.14f;                               // and off to the left
        f.tx = -0.3f;
        f.vx = -0.5f;
        frame(s);
        assertTrue(f.x > 1);
        assertEquals(-1, f.dir, 0);

        until(s, () -> !s.bub.isEmpty());
        Sim.Bub b = s.bub.get(0);
        float y = b.y;
        frame(s);
        assertTrue(b.y < y);
        until(s, () -> !s.bub.contains(b));
        assertTrue(b.y < 0.03f);                   // gone at the surface
    }
}
