package com.renlenix.fishtank;

import java.util.ArrayList;

/** Fish tank physics for 1..7 fish. Coordinates normalized 0..1. */
public class Sim {

    public static class Fish {
        public float x = 0.4f, y = 0.6f, dir = 1, s = 1;
        public float tx = 0.5f, ty = 0.6f, t = 0, eat = 0, v = 0.13f;
        public float vx = 0, vy = 0, sc = 1, fs = 20, boost = 0;
        public float ph = 0, bt = 0, sgt = 0;
        public float fx, sx;
        public double last = 0;
        public int sg = 0;               // 0 roam, 1 wait, 2 swim to side, 3 rest at side, 4 bolt
        public boolean out = false, st = false;
        public String txt = "><(((o>";
        public int eye = 5;
        // per-fish color (assigned in setCount)
        public float size = 1f;          // scale multiplier
        public int color = 0xFFFFFFFF;       // base hue
        public int glow = 0xF2FFFFFF;     // translucent hue for eye glow
    }

    public static class Food { public float x, y, vx, vy, age; public int k; }
    public static class Bub  { public float x, y, r, age, ph; }
    public static class Amb  { public float x, y, r, v, ph; }
    public static class Pop  { public float x, y, t; public String w; }

    public final ArrayList<Fish> fish = new ArrayList<>();
    public final ArrayList<Food> food = new ArrayList<>();
    public final ArrayList<Bub> bub = new ArrayList<>();
    public final ArrayList<Pop> pops = new ArrayList<>();
    public final ArrayList<Amb> amb = new ArrayList<>();

    static final String[] WORDS = {"crunch", "nom", "munch", "yum", "gulp", "om nom", "chomp"};
    static final int[] KINDS = {0, 1, 1, 2}; // food types, biased toward kind 1
    // per-fish hues
    static final int[] COLORS = {
        0xFFFFD84A, 0xFFFF9EC4, 0xFF9CFFB0, 0xFFB9A6FF, 0xFFFFA45C
    };

    public double now = 0;

    public Sim() {
        fish.add(new Fish());            // base fish
        for (int i = 0; i < 14; i++) {
            Amb a = new Amb();
            a.x = r(); a.y = r(); a.r = 1.5f + r() * 3f; a.v = 0.02f + r() * 0.04f; a.ph = r() * 6f;
            amb.add(a);
        }
    }

    static float r() { return (float) Math.random(); }

    /**
     * Clamped to 1..7. New fish append and removal is from the end, so index 0, the base fish,
     * always stays.
     */
    public void setCount(int n) {
        n = Math.max(1, Math.min(7, n));
        while (fish.size() < n) {
            Fish f = new Fish();
            // assign the next color from the palette (cycles if > palette size)
            int ci = (fish.size() - 1) % COLORS.length;           // size-1 because base fish already exists
            f.size = 0.62f;
            f.color = COLORS[ci];
            // Keeps the palette RGB and replaces alpha with 0xE6.
            f.glow = (COLORS[ci] & 0xFFFFFF) | 0xE6000000;
            f.x = 0.2f + r() * 0.6f;
            f.y = 0.45f + r() * 0.35f;
            f.tx = f.x; f.ty = f.y;
            f.dir = r() < 0.5f ? 1 : -1;
            f.sc = f.dir;         // don't snap-flip at spawn
            f.last = now;
            fish.add(f);
        }
        while (fish.size() > n) fish.remove(fish.size() - 1);
    }

    public int count() { return fish.size(); }

    /** Player interaction. tapX/tapY in view pixels.
     *  - tap ON a fish  → startle (bolt to the opposite edge)
     *  - tap an EDGE strip → swim to that side
     *  - otherwise → food drop from the surface above the tap */
    public void tap(float tapX, float tapY, float viewW, float viewH) {
        float tx = tapX / viewW, ty = tapY / viewH;

        // — startle the tapped fish: bolt to the opposite edge,
        // keep speed high so it reaches the edge fast
        for (Fish f : fish) {
            // Before the first step fs is 0, so the hit box falls back to a width-based size.
            float ps = f.fs > 0 ? f.fs : viewW*0.062f;
            float sp = ps * 2.4f, hp = (f.fs > 0 ? f.fs : 20) * 1.4f;
            if (Math.abs(tapX - f.x * viewW) < sp && Math.abs(tapY - f.y * viewH) < hp) {
                if (f.sg == 0) {
                    f.sg = 4;
                    f.fx = (f.x < 0.5f) ? 0.86f : 0.14f;   // swim to opposite edge
                    f.tx = f.fx;
                    f.ty = 0.42f + r() * 0.4f;
                    f.dir = f.tx > f.x ? 1 : -1;
                    f.v = Math.max(f.v, 0.7f);   // hard bolt
                    f.vx = f.dir * 0.5f;
                }
                // A hit consumes the tap even if the fish is busy and does not bolt.
                return;
            }
        }

        // — edge tap below the top strip → steer everyone to that side
        if (ty > 0.12f && ty < 1f && (tx < 0.2f || tx > 0.8f) && tx > -0.1f && tx < 1.1f) {
            for (Fish f : fish) if (f.sg == 0) {
                f.sg = 2;
                f.sgt = 0f;
                // A left-strip tap targets x 0.86 and a right-strip tap targets 0.14.
                f.sx = (tx < 0.5f) ? 0.86f : 0.14f;
                f.tx = f.sx; f.ty = f.y;
                f.dir = f.tx > f.x ? 1 : -1;
                f.v = 0.8f;
            }
            return;
        }

        // — drop a small food shower from the surface near the tapped x.
        float dropX = tx + (r() - 0.5f) * 0.04f;
        dropX = Math.max(0.08f, Math.min(0.92f, dropX));
        // Boost lasts 4 s and decays in stepFish.
        for (Fish f : fish) f.boost = 4f;       // everyone dashes toward it
        for (int i = 0; i < 3; i++) {
            Food fd = new Food();
            fd.x = dropX + (r() - 0.5f) * 0.05f;
            fd.y = 0.02f - i * 0.03f;           // staggered from the surface
            fd.vx = (r() - 0.5f) * 0.02f; fd.vy = 0;
            // Kind 1 has a 2 in 4 chance; kinds 0 and 2 each have 1 in 4.
            fd.k = KINDS[(int) (r() * KINDS.length)];
            food.add(fd);
        }
    }

    /** Split long frames into small steps. */
    public void step(double t, float dt, float viewW, float viewH) {
        // Frame time is clamped to 0.5 s and split into substeps of about 1/60 s. For example, dt
        // 0.05 gives 3 steps of 0.0167 s, and dt 2 is clamped to 0.5, giving 30 steps.
        float maxDt = 0.5f, stepDt = 0.0167f;
        float cl = Math.min(maxDt, dt);
        int n = Math.max(1, (int) Math.ceil(cl / stepDt));
        float sdt = cl / n;
        // t is in milliseconds and dt in seconds, so substep times are spread backward from t and
        // the last substep lands exactly on t.
        double base = t - cl * 1000;
        for (int i = 1; i <= n; i++) step1(base + sdt * 1000 * i, sdt, viewW, viewH);
    }

    void step1(double t, float dt, float viewW, float viewH) {
        now = t;
        // food
        for (int i = food.size() - 1; i >= 0; i--) {
            Food f = food.get(i);
            f.vy = Math.min(0.16f, f.vy + dt * 0.12f);
            f.y += f.vy * dt; f.x += f.vx * dt;
            if (f.y > 0.88f) { f.y = 0.88f; f.vy = 0; f.vx = 0; }
            boolean eaten = false;
            for (Fish eater : fish) {
                double d = Math.hypot((f.x - eater.x) * viewW, (f.y - eater.y) * viewH);
                if (d < 0.035f * viewW * Math.max(0.8f, eater.size)) {   // eat radius scales with size
                    eaten = true;
                    // Each bite adds 0.12 to s, capped at 1.7; about six bites from 1 reach the
                    // cap.
                    eater.s = Math.min(1.7f, eater.s + 0.12f);   // grow a bit with each bite
                    eater.eat = 0.4f;       // chomp timer
                    eater.last = now;
                    Pop p = new Pop(); p.x = eater.x + eater.dir * ((eater.fs > 0 ? eater.fs : viewW*0.062f) * 2.2f / viewW); p.y = eater.y - 0.07f;
                    p.t = 0; p.w = WORDS[(int) (r() * WORDS.length)];
                    // One morsel feeds at most one fish, and the earliest fish in list order wins
                    // ties.
                    pops.add(p); break;
                }
            }
            if (eaten) food.remove(i);
        }
        // Aged after eating, so chase eligibility in stepFish counts whole seconds since the drop.
        for (Food f : food) f.age += dt;

        for (Fish f : fish) stepFish(f, dt, viewW, viewH);

        // ambient bubbles + rising bubbles + chomp pops
        for (Amb a : amb) { a.y -= a.v * dt; a.x += (float) Math.sin(now / 1500 + a.ph) * dt * 0.006f;
            if (a.y < -0.02f) { a.y = 1.02f; a.x = r(); } }
        for (int i = bub.size() - 1; i >= 0; i--) {
            Bub bb = bub.get(i); bb.y -= dt * 0.12f; bb.x += (float) Math.sin(now / 400 + bb.ph) * dt * 0.01f;
            if (bb.y < 0.03f) bub.remove(i); else bb.age += dt;
        }
        for (int i = pops.size() - 1; i >= 0; i--) { Pop p = pops.get(i); p.t += dt; if (p.t > 1.1f) pops.remove(i); }
    }

    void stepFish(Fish f, float dt, float viewW, float viewH) {
        // food chase + idle roam + edge visit-out + fed state
        Food near = null; double nd = 9;
        for (Food fd : food) {
            // Fresh food is ignored for 0.9 s so it can sink before being chased.
            if (fd.age < 0.9f) continue;      // don't chase a just-dropped morsel
            // Vertical gaps count at 0.6 weight, so fish prefer food that is level with them. The
            // starting nd of 9 exceeds any in-tank distance.
            double dd = Math.hypot(fd.x - f.x, (fd.y - f.y) * 0.6);
            if (dd < nd) { nd = dd; near = fd; }
        }
        f.t += dt;
        // st is true only while waiting, heading to a side, or resting.
        f.st = (f.sg != 0 && f.sg < 4);   // set for states 1..3; roam & bolt are not
        f.boost = Math.max(0f, f.boost - dt);     // post-feed dash decays
        if (f.sg != 0) {
            f.sgt -= dt;
            if (f.sg == 1) {
                // wait: once the timer runs out, swim to the side
                if (f.sgt <= 0) { f.sg = 2; f.tx = f.sx; f.ty = f.y; f.dir = f.tx > f.x ? 1 : -1; }
            } else if (f.sg == 4) {
                // flee: bolt toward fx, back to roam once near it
                if (Math.hypot(f.x - f.fx, f.y - f.ty) < 0.05) { f.sg = 0; f.tx = f.x; f.ty = f.y; }
            } else if (f.sg == 2) {
                // swim-to-side: rest when close to the side target
                if (Math.abs(f.x - f.sx) < 0.03) { f.sg = 3; f.sgt = 1.1f; }
            } else {
                // State 3, resting at the side: roam resumes after sgt (1.1 s) runs out,
                // retargeting in place.
                if (f.sgt <= 0) { f.sg = 0; f.tx = f.x; f.ty = f.y; }
            }
        } else if (near != null) {
            f.tx = near.x; f.ty = near.y;
        } else {
            // pick a new target periodically or when the current one is reached;
            // sometimes swim off-screen in the current direction
            boolean peek = Math.sin(f.t * 0.7 + f.size * 3) > 0.98;
            if (peek || Math.hypot(f.tx - f.x, f.ty - f.y) < 0.03) {
                if (!f.out && Math.random() < 0.25) {
                    f.out = true;
                    // Off-screen targets carry the fish past the wrap margin, where it re-enters
                    // from the other edge.
                    f.tx = f.dir > 0 ? 1.3f : -0.3f;   // keep swimming its current direction off-screen
                    f.ty = 0.45f + r() * 0.35f;
                } else {
                    f.out = false;
                    f.tx = 0.18f + r() * 0.64f; f.ty = 0.45f + r() * 0.4f;   // roam anywhere, mid-depth on average
                }
            }
        }
        // velocity smoothing + ease-out
        float cruise = near != null ? 0.2f : (f.boost > 0 ? 1.6f : 1f) * 0.13f;   // post-feed burst 1.6x
        if (f.sg == 2) cruise = 1.9f;
        else if (f.sg == 4) cruise = 2.4f;        // flee panic
        else if (f.sg != 0) cruise = 0f;
        f.v += (cruise - f.v) * Math.min(1f, (f.sg != 0 ? 18f : (near != null ? 1.6f : 2.0f)) * dt);
        float sp = f.v, dx = f.tx - f.x, dy = f.ty - f.y, dl = (float) Math.hypot(dx, dy);
        // Avoids division by zero when the fish sits exactly on its target.
        if (dl == 0) dl = 1;
        // ease-out distances in normalized space: roam 0.12, flee 0.3
        float breathe;
        if (f.sg == 2) breathe = 1f;           // swim-to-side full-tilt
        else breathe = Math.min(1f, (f.sg == 4) ? (dl / 0.30f + 0.12f) : (dl / 0.12f + 0.3f));
        float tvx = dx / dl * sp * breathe, tvy = dy / dl * sp * breathe;
        float lag = f.sg == 2 ? 20f : f.sg == 4 ? 14f : 3f;
        f.vx += (tvx - f.vx) * Math.min(1f, lag * dt);
        f.vy += (tvy - f.vy) * Math.min(1f, lag * dt);
        f.x += f.vx * dt;
        f.y += f.vy * dt + (float) Math.sin(f.t * 1.6) * 0.0004f;   // gentle bob
        // The dead zone keeps the fish from flipping back and forth while hovering over its
        // target.
        if (Math.abs(dx) > 0.02f) f.dir = dx > 0 ? 1 : -1;
        f.sc += (f.dir - f.sc) * Math.min(1f, 7f * dt);   // quick turn
        // off-edge -> wrap around to the other side : margin = fs*2.3 / width
        float ps0 = f.fs > 0 ? f.fs : viewW*0.062f;
        // Wrap only once the whole glyph is off-screen. With viewW 400 and fs 24.8, margin is
        // about 0.143.
        float margin = ps0 * 2.3f / viewW;
        if (f.x > 1 + margin) { f.x = -margin; f.out = false; f.sc = 1; f.dir = 1;     // re-enter swimming right
            f.tx = 0.2f + r() * 0.6f; f.ty = Math.max(0.4f, Math.min(0.85f, f.y)); }   // head-right
        else if (f.x < -margin) { f.x = 1 + margin; f.out = false; f.sc = -1; f.dir = -1;   // re-enter swimming left
            f.tx = 0.2f + r() * 0.6f; f.ty = Math.max(0.4f, Math.min(0.85f, f.y)); }   // head-left
        // After 9000 ms without eating, s shrinks by 0.05 per second, never below 1.
        if (now - f.last > 9000) f.s = Math.max(1f, f.s - 0.05f * dt);
        f.eat = Math.max(0, f.eat - dt);
        // grow with food immediately when fed
        float ps = viewW * 0.062f * f.size * (1f + (f.s - 1f) * 0.9f);
        f.fs = ps;
        boolean full = f.s > 1.28f, chomp = f.eat > 0 && f.s > 1.15f;
        f.txt = (full || chomp) ? "><(((@>" : "><(((o>";
        f.eye = f.txt.indexOf(full || chomp ? '@' : 'o');
        // swim phase ~5.5-11.5 rad/s keyed to speed
        f.ph += (5.5f + 6.0f * Math.min(f.v / 0.5f, 1.4f)) * dt;
        // occasional bubbles
        f.bt -= dt * (0.5f + f.v * 5f);
        // Next bubble comes after 1 to 2 s, and the timer drains faster at higher speed.
        if (f.bt < 0) {
            f.bt = 1f + r();
            Bub b = new Bub(); b.x = f.x + f.dir * (f.fs * 2.2f / viewW); b.y = f.y - 0.005f;
            b.r = (3.5f + r() * 3f) * Math.max(0.7f, f.size); b.ph = r() * 6f; bub.add(b);
        }
    }
}
