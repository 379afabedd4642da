package com.torrolor.combat.anim;

/**
 * Counts ticks spent in an integer state and remembers the previous state and
 * how long it ran, so a change can fade from where the old state left off.
 */
public final class StateClock {
    /**
     * MIN_VALUE is never a real state, so the first tick always counts as a change.
     */
    private int state = Integer.MIN_VALUE;
    private int prev = Integer.MIN_VALUE;
    private int ticks, prevTicks;
    /**
     * Starts at the cap, so no change has happened yet. Once counting, it stops at 10000 instead
     * of growing without bound.
     */
    private int since = 10000;

    public void tick(int s) {
        if (s != state) {
            prev = state;
            prevTicks = ticks;
            state = s;
            ticks = 0;
            since = 0;
        } else {
            ticks++;
            if (since < 10000) since++;
        }
    }

    public int state() { return state; }
    public int prevState() { return prev; }

    public float time(float pt) { return (ticks + pt) / 20f; }
    /**
     * Carries the old state's clock on past its end. For example, prevTicks 30, since 5 and pt 0.5
     * give 35.5 / 20 = 1.775 s.
     */
    public float prevTime(float pt) { return (prevTicks + since + pt) / 20f; }
    public float since(float pt) { return (since + pt) / 20f; }
}
