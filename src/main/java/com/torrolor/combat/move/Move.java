package com.torrolor.combat.move;

import java.util.ArrayList;
import java.util.List;

/** One move read from {@code player.anim}: its windows, the root motion shaping it, and the cues
 *  fired along the way. A window with negative bounds is absent. */
public final class Move {

    public final String name;
    public float length;
    public boolean loop;

    /** A hit shape, active between two times. */
    public record Hit(float t0, float t1, float reach, float arc, float at, float dmg, float kb,
                      int stop, float shake, Kind kind, boolean off) {}

    /** A radius blast at a single time. */
    public record Impact(float t, float radius, float fwd, float dmg, float kb, float shake) {}

    /**
     * Parsed from the lowercase word in a hit line, upper-cased before lookup.
     */
    public enum Kind { SLASH, STAB, SMASH }

    /** Forward / up / sideways nudge of the player over a span. */
    public record Motion(float t0, float t1, float fwd, float up, float side) {}

    /** A sound cued at a time. */
    public record Cue(float t, String sound, float pitch, float vol) {}

    public final List<Hit> hits = new ArrayList<>();
    public final List<Impact> impacts = new ArrayList<>();
    public final List<Motion> motions = new ArrayList<>();
    public final List<Cue> sounds = new ArrayList<>();
    /**
     * Each array comes from a "shake a b" line and holds its two numbers.
     */
    public final List<float[]> shakes = new ArrayList<>(); // two values per shake line

    /** The combo window and the point from which the move can be cancelled. Negative means the
     *  window is absent. */
    public float comboFrom = -1, comboTo = -1, cancel = -1;

    public float cost;
    public float iframeFrom = -1, iframeTo = -1;
    public float armorFrom = -1, armorTo = -1;
    public float trailFrom = -1, trailTo = -1;
    public float trailOffFrom = -1, trailOffTo = -1;
    public float holdAt = -1, landAt = -1;

    /**
     * Null when the move has no next line.
     */
    public String next;   // the move that follows this one

    public Move(String name, float length) {
        this.name = name;
        this.length = length;
    }

    // --- queries ---

    public boolean iframes(float t) { return t >= iframeFrom && t < iframeTo; }
    /**
     * Windows are half-open [from, to). With both bounds left at -1 the range is empty, so an
     * absent window never matches, even at t = -1.
     */
    public boolean armored(float t) { return t >= armorFrom && t < armorTo; }
    public boolean trail(float t)   { return t >= trailFrom && t < trailTo; }
    public boolean trailOff(float t) { return t >= trailOffFrom && t < trailOffTo; }

    /** Whether the move has a hold that ends in a landing. */
    public boolean holds() { return holdAt >= 0 && landAt > holdAt; }

    /** Between the hold and the landing. */
    public boolean falling(float t) { return holds() && t >= holdAt - 1e-4f && t < landAt; }

    /** Inside the combo window. */
    public boolean inCombo(float t) { return comboFrom >= 0 && t >= comboFrom && t <= comboTo; }

    /** At or past the cancel point. */
    public boolean cancellable(float t) { return cancel >= 0 && t >= cancel; }

    /** The shaped forward / up / sideways step at a time, summed across every live motion
     *  segment (the {@code sin} envelope tapers each to zero at its edges). */
    public void motion(float t, float[] out) {
        // The caller's array is reused and must hold at least three values; it is zeroed so that
        // only live segments add up.
        out[0] = 0; out[1] = 0; out[2] = 0;
        for (var m : motions) {
            if (t < m.t0() || t >= m.t1()) continue;
            // The floor keeps the division finite for very short spans. A zero-length span never
            // reaches here because the line above skips it.
            float k = (t - m.t0()) / Math.max(1e-4f, m.t1() - m.t0());
            // 1.5708 is about pi/2, and the mean of sin(pi k) over [0, 1] is 2/pi, so the average
            // weight over a segment is 1. For example, w is 0 at k = 0 and 1.5708 at k = 0.5.
            float w = (float) Math.sin(Math.PI * k) * 1.5708f;
            out[0] += m.fwd() * w;
            out[1] += m.up() * w;
            out[2] += m.side() * w;
        }
    }

    /** The other hand's twin: hit angles flip, hits switch hands, the motion's sideways component
     *  flips and the two trails swap; everything else is shared. */
    Move mirrored(String name) {
        var m = new Move(name, length);
        // Only the angle and the hand change; every other field of the hit is copied unchanged.
        for (var h : hits)
            m.hits.add(new Hit(h.t0(), h.t1(), h.reach(), h.arc(), -h.at(), h.dmg(), h.kb(),
                h.stop(), h.shake(), h.kind(), !h.off()));
        m.impacts.addAll(impacts);
        for (var mo : motions) m.motions.add(new Motion(mo.t0(), mo.t1(), mo.fwd(), mo.up(), -mo.side()));
        m.sounds.addAll(sounds);
        // These lists share elements with the source, so the shake arrays are the same objects in
        // both moves.
        m.shakes.addAll(shakes);
        m.comboFrom = comboFrom; m.comboTo = comboTo; m.cancel = cancel;
        m.cost = cost; m.iframeFrom = iframeFrom; m.iframeTo = iframeTo;
        m.armorFrom = armorFrom; m.armorTo = armorTo;
        m.trailFrom = trailOffFrom; m.trailTo = trailOffTo; // the trail and the off trail swap
        m.trailOffFrom = trailFrom; m.trailOffTo = trailTo;
        m.next = next; m.loop = loop;
        m.holdAt = holdAt; m.landAt = landAt;
        return m;
    }
}
