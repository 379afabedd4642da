package com.torrolor.combat.anim;

import java.util.ArrayList;
import java.util.List;

/**
 * One clip: a track per channel plus a per-channel lag. Sampling a channel at time t reads its track at
 * {@code t - lag[channel]}.
 */
public final class Clip {

    public final String name;
    public final float length;
    public final boolean loop;
    public final float fadeIn;

    final Track[] tracks;
    final float[] lag;

    Clip(String name, float length, boolean loop, float fadeIn, Track[] tracks, float[] lag) {
        this.name = name;
        this.length = length;
        this.loop = loop;
        this.fadeIn = fadeIn;
        this.tracks = tracks;
        this.lag = lag;
    }

    public float sample(int ch, float t) {
        Track tr = tracks[ch];
        // A channel with no track samples as zero.
        if (tr == null) return 0f;
        // The lag is applied before wrapping. With lag 0.1 on a looping clip of length 1, t = 0.05
        // reads the track at 0.95.
        return tr.eval(wrap(t - lag[ch]));
    }

    /** the channel has a track at all, rather than resting at zero */
    public boolean moves(int ch) { return tracks[ch] != null; }

    private float wrap(float t) {
        // Non-looping clips are not wrapped, and the track holds its end values instead. A zero
        // length skips the modulo.
        if (loop && length > 0) {
            t %= length;
            // % keeps the dividend's sign, so negative times are shifted back into [0, length).
            if (t < 0) t += length;
        }
        return t;
    }

    /** add {@code w * sample} onto every channel that has a track */
    public void addTo(float[] out, float t, float w) {
        // A weight of zero or less adds nothing.
        if (w <= 0) return;
        for (int c = 0; c < tracks.length; c++) {
            Track tr = tracks[c];
            if (tr != null) out[c] += w * tr.eval(wrap(t - lag[c]));
        }
    }

    // --- a track: keys walked by interval, smooth keys blended by the cubic Hermite basis -----

    static final class Track {
        final float[] t;
        final float[] v;
        final float[] m;        // tangent at each key, dv/dt (the m0, m1 of the Hermite, no dt factor)
        final Ease[] ease;      // how the segment arriving at key k is eased

        Track(float[] t, float[] v, Ease[] ease) {
            this.t = t;
            this.v = v;
            this.ease = ease;
            this.m = tangents(t, v, ease);
        }

        /** every value negated, same times and eases */
        Track negated() {
            float[] nv = new float[v.length];
            for (int i = 0; i < nv.length; i++) nv[i] = -v[i];
            return new Track(t.clone(), nv, ease.clone());
        }

        float eval(float x) {
            int n = t.length;
            // Before the first key and after the last, the end values hold.
            if (x <= t[0]) return v[0];
            if (x >= t[n - 1]) return v[n - 1];
            int k = 1;
            while (k < n - 1 && t[k] < x) k++;
            float t0 = t[k - 1], t1 = t[k], v0 = v[k - 1], v1 = v[k];
            float h = t1 - t0;
            // Two keys at the same time make a jump to the later value.
            if (h <= 1e-6f) return v1;
            float u = (x - t0) / h;

            // A non-smooth ease uses only the two key values; tangents play no part.
            Ease e = ease[k];
            if (e != Ease.SMOOTH) return v0 + (v1 - v0) * e.apply(u);

            // monotone cubic Hermite: clamp the endpoint tangents so the curve stays inside its keys
            float d = (v1 - v0) / h, m0 = m[k - 1], m1 = m[k];
            // A flat segment stays flat whatever the tangents are.
            if (d == 0f) { m0 = 0f; m1= 0f; }
            else {
                float a = m0 / d, b = m1 / d;
                // A tangent that points against the segment slope is zeroed so the curve can't
                // overshoot its keys.
                if (a < 0) { a = 0f; m0 = 0f; }
                if (b < 0) { b = 0f; m1 = 0f; }
                float s = a * a + b * b;
                // This is the Fritsch–Carlson limit: when a² + b² > 9, the tangents are scaled
                // back onto radius 3. With a = b = 3, s = 18 and both shrink to about 2.12.
                if (s > 9f) { float tau = 3f / (float) Math.sqrt(s); m0 = tau * a * d; m1 = tau * b * d; }
            }
            float u2 = u * u, u3 = u2 * u;
            // These are the Hermite basis functions. The tangents are per unit time, so each is
            // scaled by the segment length h.
            return (2 * u3 - 3 * u2 + 1) * v0 + (u3 - 2 * u2 + u) * h * m0
                    + (-2 * u3 + 3 * u2) * v1 + (u3 - u2) * h * m1;
        }

        /** weighted average of the neighbouring slopes at a smooth key, flat where either side isn't smooth */
        private static float[] tangents(float[] t, float[] v, Ease[] ease) {
            int n = t.length;
            float[] m = new float[n];
            for (int k = 1; k < n - 1; k++) {
                // End keys, and keys next to a non-smooth segment, keep a flat tangent.
                if (ease[k] != Ease.SMOOTH || ease[k + 1] != Ease.SMOOTH) continue;
                float ha = t[k] - t[k - 1], hb = t[k + 1] - t[k];
                if (ha <= 1e-6f || hb <= 1e-6f) continue;
                float da = (v[k] - v[k - 1]) / ha, db = (v[k + 1] - v[k]) / hb;
                if (da * db <= 0) continue;                     // a peak or valley is level on both sides
                // Each slope is weighted by the other interval: ha 1, hb 3, da 2, db 1 gives (1 +
                // 6) / 4 = 1.75.
                m[k] = (ha * db + hb * da) / (ha + hb);
            }
            return m;
        }
    }

    /** a channel's keys as they're authored: sorted, one value per time */
    static final class Keys {
        final List<float[]> tv = new ArrayList<>();
        final List<Ease> ease = new ArrayList<>();

        void add(float t, float v, Ease e) {
            // a key at an existing time replaces the earlier one
            for (int i = 0; i < tv.size(); i++)
                if (Math.abs(tv.get(i)[0] - t) < 1e-5f) {
                    // Times within 1e-5 of each other count as the same key.
                    tv.set(i, new float[] {t, v});
                    ease.set(i, e);
                    return;
                }
            // The scan runs back from the end, so keys written in time order append without
            // shifting.
            int at = tv.size();
            while (at > 0 && tv.get(at - 1)[0] > t) at--;
            tv.add(at, new float[] {t, v});
            ease.add(at, e);
        }

        /** true once any key leaves zero */
        boolean moves() {
            for (float[] k : tv) if (Math.abs(k[1]) > 1e-6f) return true;
            return false;
        }

        /**
         * This needs at least one key, because eval reads t[0].
         */
        Track build() {
            int n = tv.size();
            float[] t = new float[n];
            float[] v = new float[n];
            Ease[] e = new Ease[n];
            for (int i = 0; i < n; i++) {
                t[i] = tv.get(i)[0];
                v[i] = tv.get(i)[1];
                e[i] = ease.get(i);
            }
            return new Track(t, v, e);
        }
    }
}
