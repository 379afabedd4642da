package com.torrolor.combat.anim;

import static org.junit.jupiter.api.Assertions.*;

import com.torrolor.combat.client.Channels;

import org.junit.jupiter.api.Test;

class AnimSetTest {

    static AnimSet parse(String text) { return AnimSet.parse("t", Channels.ALL, text, 0); }

    static float rad(float degrees) { return degrees * (float) Math.PI / 180f; }

    /** a clip's track for the channel, read at t without the lag */
    static float at(AnimSet set, String clip, String channel, float t) {
        return set.clip(clip).tracks[set.ch(channel)].eval(t);
    }

    @Test
    void posesBuildOnBasesAndKeysBlendThemWithExtras() {
        AnimSet set = parse("""
                pose a : armR.rx 10 root.y 2
                pose b : armR.rx 20 elbowR 30  # a comment
                pose c < a b : root.y 4
                    torso.ry 6
                clip k 1 loop fade 0.4
                    0   c
                    0.5 a*0.5+b l ; elbowR 10
                """);
        // the later base overrides the earlier, the body overrides both, an indented line adds on;
        // rotation channels (and elbows) are read in degrees, offsets as they are
        assertEquals(rad(20), at(set, "k", "armR.rx", 0), 1e-6);
        assertEquals(4f, at(set, "k", "root.y", 0), 1e-6);
        assertEquals(rad(30), at(set, "k", "elbowR", 0), 1e-6);
        assertEquals(rad(6), at(set, "k", "torso.ry", 0), 1e-6);
        // a*0.5+b sums per channel, the ; pair adds onto the blend, an unnamed channel keys at zero
        assertEquals(rad(25), at(set, "k", "armR.rx", 0.5f), 1e-6);
        assertEquals(1f, at(set, "k", "root.y", 0.5f), 1e-6);
        assertEquals(rad(40), at(set, "k", "elbowR", 0.5f), 1e-6);
        assertEquals(0f, at(set, "k", "torso.ry", 0.5f), 1e-6);
        // the key's ease (l) shapes the segment arriving at it: a quarter of the way is linear
        assertEquals(3.25f, at(set, "k", "root.y", 0.125f), 1e-5);
        assertTrue(set.clip("k").loop);
        assertEquals(0.4f, set.clip("k").fadeIn);
    }

    @Test
    void channelLinesReplaceOrAddAndLagsMatchByPrefix() {
        AnimSet set = parse("""
                lag arm 0.1
                pose p : armR.rx 10 root.x 1
                clip c 1
                    0   rest l
                    0.5 p l
                    1   rest l
                    @ armR.rx 0 0 l, 1 90 l
                    + root.x 0 0 l, 1 2 l
                    lag armL 0.2
                clip d 1
                    0 p
                    lag arm 0.3
                """);
        // @ ignores the pose keys (10 at 0.5) and reads degrees
        assertEquals(rad(45), at(set, "c", "armR.rx", 0.5f), 1e-6);
        // + sums onto the pose track: 1 + 1 at 0.5 (the + line's value between its keys), 0 + 2 at 1
        assertEquals(2f, at(set, "c", "root.x", 0.5f), 1e-6);
        assertEquals(2f, at(set, "c", "root.x", 1f), 1e-6);
        assertFalse(set.clip("c").loop);
        assertEquals(0.25f, set.clip("c").fadeIn);
        // the global lag reaches every channel with its prefix, a longer per-clip prefix wins for its own,
        // a per-clip lag with the same prefix overrides the global one
        Clip c = set.clip("c"), d = set.clip("d");
        assertEquals(0.1f, c.lag[set.ch("armR.rz")]);
        assertEquals(0.2f, c.lag[set.ch("armL.rx")]);
        assertEquals(0f, c.lag[set.ch("root.x")]);
        assertEquals(0.3f, d.lag[set.ch("armR.rx")]);
    }

    @Test
    void mirrorSwapsSidesNegatesAndCarriesTheLag() {
        AnimSet set = parse("""
                mirror m src
                pose p : armR.rx 10 armR.ry 20 armR.rz 30 elbowR 40 root.x 3 root.y 5 head.ry 7
                clip src 1 loop fade 0.1
                    0 rest l
                    1 p l
                    lag armR 0.2
                """);
        // the source may come after the mirror line
        Clip m = set.clip("m");
        assertEquals(rad(10), at(set, "m", "armL.rx", 1), 1e-6);
        assertEquals(-rad(20), at(set, "m", "armL.ry", 1), 1e-6);
        assertEquals(-rad(30), at(set, "m", "armL.rz", 1), 1e-6);
        assertEquals(rad(40), at(set, "m", "elbowL", 1), 1e-6);
        assertEquals(-3f, at(set, "m", "root.x", 1), 1e-6);
        assertEquals(5f, at(set, "m", "root.y", 1), 1e-6);
        assertEquals(-rad(7), at(set, "m", "head.ry", 1), 1e-6);
        assertFalse(m.moves(set.ch("armR.rx")));
        assertEquals(0.2f, m.lag[set.ch("armL.rx")]);
        assertEquals(0f, m.lag[set.ch("armR.rx")]);
        assertTrue(m.loop);
        assertEquals(0.1f, m.fadeIn);
    }

    @Test
    void errorsNameTheFileAndLine() {
        String[][] cases = {
                {"pose a < nope : armR.rx 1", "t.anim:1: unknown pose 'nope'"},
                {"clip c 1\n    0 nope", "t.anim:2: unknown pose 'nope'"},
                {"pose a : wing.rx 1", "t.anim:1: no channel 'wing.rx'"},
                {"clip c 1\n\n    @ wing.rx 0 1", "t.anim:3: no channel 'wing.rx'"},
                {"clip c 1 bounce", "t.anim:1: unknown clip option 'bounce'"},
                {"clip c 1\n    0 rest zz", "t.anim:2: unknown ease 'zz'"},
                {"clip c 1\n    0 rest\nmirror m gone", "t.anim:3: no clip 'gone' to mirror"},
        };
        for (String[] c : cases)
            assertEquals(c[1], assertThrows(IllegalArgumentException.class, () -> parse(c[0])).getMessage());
    }

    @Test
    void playCrossFadesOverTheIncomingFadeAndMixPullsTowardTheClip() {
        AnimSet set = parse("""
                pose one : root.y 1
                pose three : root.y 3
                clip a 1 fade 0
                    0 one
                clip b 1 fade 0.2
                    0 three
                """);
        int y = set.ch("root.y");
        float[] out = new float[Channels.N];
        StateClock clock = new StateClock();
        // the first state has nothing to fade from: full weight at once
        clock.tick(2);
        set.play(out, clock, 1f, s -> s == 1 ? "a" : "b");
        assertEquals(3f, out[y], 1e-6);

        clock = new StateClock();
        for (int i = 0; i < 3; i++) clock.tick(1);
        clock.tick(2);
        clock.tick(2);
        // one tick into state 2; state 1 ran 2 ticks and its clock runs on
        assertEquals(1, clock.prevState());
        assertEquals(0.075f, clock.since(0.5f), 1e-6);
        assertEquals(0.175f, clock.prevTime(0.5f), 1e-6);
        out = new float[Channels.N];
        float w = set.play(out, clock, 0.5f, s -> s == 1 ? "a" : "b");
        // b's own fade of 0.2 s: smoothstep(0.075 / 0.2)
        assertEquals(0.31640625f, w, 1e-6);
        assertEquals(1f * (1 - w) + 3f * w, out[y], 1e-6);
        for (int i = 0; i < 3; i++) clock.tick(2);
        out = new float[Channels.N];
        assertEquals(1f, set.play(out, clock, 0f, s -> s == 1 ? "a" : "b"));
        assertEquals(3f, out[y], 1e-6);

        // mix: channels the clip has no track for pull toward zero
        out[y] = 5f;
        out[set.ch("head.rx")] = 4f;
        set.mix(out, "b", 0f, 0.5f, new float[Channels.N]);
        assertEquals(4f, out[y], 1e-6);
        assertEquals(2f, out[set.ch("head.rx")], 1e-6);
    }
}
