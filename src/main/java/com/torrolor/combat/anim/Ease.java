package com.torrolor.combat.anim;

/**
 * How a clip's value moves between two keys, named by how fast it starts and stops. Each ease has a short code
 * used in the animation script.
 */
public enum Ease {
    /** smooth curve through the neighbouring keys */
    SMOOTH("m"),
    LINEAR("l"),
    /** hold the left value, then jump */
    STEP("s"),
    IN("i"),
    OUT("o"),
    IN_OUT("io"),
    /** cubic ease-in: slow then accelerating, a heavier ease-in than {@link #IN} */
    IN3("i3"),
    OUT3("o3"),
    IN_OUT3("io3"),
    IN5("i5"),
    OUT5("o5"),
    /** pulls back a touch (small negative dip) before driving forward */
    BACK_IN("ib"),
    /** overshoots slightly past the target and settles back */
    BACK_OUT("ob"),
    /** overshoot with decaying oscillation past the target */
    ELASTIC("el"),
    /** decaying bounce as it lands on the target */
    BOUNCE("bo");

    public final String code;

    Ease(String code) { this.code = code; }

    /**
     * Codes must match exactly, including case.
     */
    public static Ease of(String code) {
        for (Ease e : values()) if (e.code.equals(code)) return e;
        throw new IllegalArgumentException("unknown ease '" + code + "'");
    }

    /** u in [0,1], remapped */
    public float apply(float u) {
        // Inputs at or beyond the ends pin to 0 and 1, which is how STEP reaches the right value
        // at the key itself.
        if (u <= 0f) return 0f;
        if (u >= 1f) return 1f;
        return switch (this) {
            case LINEAR -> u;
            case STEP -> 0f;
            case IN -> u * u;
            case OUT -> 1f - (1f - u) * (1f - u);
            // IN_OUT is smoothstep.
            case IN_OUT -> u * u * (3f - 2f * u);
            case IN3 -> u * u * u;
            case OUT3 -> { float k = 1f - u; yield 1f - k * k * k; }
            // The two halves meet at u = 0.5: 4·0.125 = 0.5 and 1 − 1/2 = 0.5.
            case IN_OUT3 -> u < 0.5f ? 4f * u * u * u : 1f - (float) Math.pow(-2f * u + 2f, 3) / 2f;
            case IN5 -> u * u * u * u * u;
            case OUT5 -> { float k = 1f - u; yield 1f - k * k * k * k * k; }
            // back: overshoot past the end and settle (OUT) or anticipate before driving (IN), endpoints pinned
            case BACK_IN -> { final float c1 = 1.70158f, c3 = c1 + 1f; yield c3 * u * u * u - c1 * u * u; }
            case BACK_OUT -> { final float c1 = 1.70158f, c3 = c1 + 1f, k = u - 1f; yield 1f + c3 * k * k * k + c1 * k * k; }
            // elastic: decaying sinusoid that rings past 1 and settles; endpoints pinned
            case ELASTIC -> {
                final double decay = 5.5, freq = 3.5 * Math.PI;
                double e = 1.0 - Math.exp(-decay * u) * Math.cos(u * freq);
                // pin the ends so it starts at 0 and lands exactly on 1
                double c0 = Math.exp(-decay) * Math.cos(freq);
                // Adding c0·u cancels the leftover exp(−decay)·cos(freq) at u = 1, so the curve
                // lands on 1 for any decay or freq.
                yield (float) (e + c0 * u);
            }
            // bounce: the piecewise bounce-out
            case BOUNCE -> { final float n1 = 7.5625f, d1 = 2.75f; float x = u;
                // Each arc ends at height 1, and the rebounds peak at 0.75, 0.9375 and 0.984375.
                if (x < 1f / d1) yield n1 * x * x;
                else if (x < 2f / d1) yield n1 * (x -= 1.5f / d1) * x + 0.75f;
                else if (x < 2.5f / d1) yield n1 * (x -= 2.25f / d1) * x + 0.9375f;
                else yield n1 * (x -= 2.625f / d1) * x + 0.984375f; }
            // SMOOTH gets smoothstep here, but Track.eval curves SMOOTH keys itself and never
            // calls apply for them.
            default -> u * u * (3f - 2f * u);
        };
    }
}
