package com.torrolor.combat.anim;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ClipTest {

    static Clip.Track track(float[] t, float[] v, Ease... ease) { return new Clip.Track(t, v, ease); }

    @Test
    void holdsPastTheEndsStepsAndLinear() {
        Clip.Track tr = track(new float[] {0.2f, 0.6f, 1f}, new float[] {1, 3, 5},
                Ease.LINEAR, Ease.STEP, Ease.LINEAR);
        assertEquals(1f, tr.eval(0f));
        assertEquals(5f, tr.eval(2f));
        // a STEP segment holds the left value up to its key and takes the new one on it
        assertEquals(1f, tr.eval(0.55f));
        assertEquals(3f, tr.eval(0.6f));
        assertEquals(4f, tr.eval(0.8f), 1e-6);
    }

    @Test
    void smoothSegmentStaysWithinItsKeys() {
        // the middle key's tangent (5.5) would carry the curve past 11; the monotone limit holds it in
        Clip.Track tr = track(new float[] {0, 1, 2}, new float[] {0, 10, 11}, Ease.SMOOTH, Ease.SMOOTH, Ease.SMOOTH);
        float last = 0;
        for (int i = 1; i <= 200; i++) {
            float v = tr.eval(i / 100f);
            assertTrue(v >= last - 1e-5 && v <= 11f + 1e-5, "at " + i / 100f + ": " + v);
            last = v;
        }
        // still a curve, not a line: tangent limited to 3, so 10 + 3u - 3u^2 + u^3 at u = 0.5
        assertEquals(10.875f, tr.eval(1.5f), 1e-5);
    }

    @Test
    void loopingClipWrapsTheLaggedTimeAndAddToWeighs() {
        Clip.Track ramp = track(new float[] {0, 1}, new float[] {0, 1}, Ease.LINEAR, Ease.LINEAR);
        Clip.Track[] tracks = {ramp, null};
        float[] lag = {0.1f, 0};
        Clip loop = new Clip("loop", 1, true, 0.25f, tracks, lag);
        Clip once = new Clip("once", 1, false, 0.25f, tracks, lag);
        assertEquals(0.95f, loop.sample(0, 0.05f), 1e-6);
        assertEquals(0.4f, loop.sample(0, 1.5f), 1e-6);
        assertEquals(0f, once.sample(0, 0.05f));
        assertEquals(1f, once.sample(0, 1.5f));
        assertEquals(0f, loop.sample(1, 0.5f));
        float[] out = {1, 7};
        loop.addTo(out, 0.6f, 0.5f);
        assertEquals(1.25f, out[0], 1e-6);
        assertEquals(7f, out[1]);
    }

    @Test
    void easesStartAtZeroLandOnOneAndReadTheirOwnCodes() {
        for (Ease e : Ease.values()) {
            assertEquals(e, Ease.of(e.code));
            assertEquals(0f, e.apply(0f), e.name());
            assertEquals(1f, e.apply(1f), e.name());
            // no jump at either end, except STEP's jump on its key
            assertEquals(0f, e.apply(1e-4f), 1e-2, e.name());
            assertEquals(e == Ease.STEP ? 0f : 1f, e.apply(1 - 1e-4f), 1e-2, e.name());
        }
        float peak = 0;
        for (int i = 0; i <= 100; i++) peak = Math.max(peak, Ease.BACK_OUT.apply(i / 100f));
        assertTrue(peak > 1.05f, "BACK_OUT peaks at " + peak);
    }
}
