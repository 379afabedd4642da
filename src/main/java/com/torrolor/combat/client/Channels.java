package com.torrolor.combat.client;

/**
 * The channels a pose is made of, by name and index.
 *
 * Order is fixed here; the mirror index table and the mirror sign are DERIVED from the
 * names, so adding a channel cannot desync mirroring.
 */
public final class Channels {

    /**
     * A channel's position in this array is its index, and the constants below must match it. Any
     * name ending in R or L before its first dot is paired with its twin.
     */
    public static final String[] ALL = {
        "root.x", "root.y", "root.z", "root.rx", "root.ry", "root.rz",
        "torso.x", "torso.y", "torso.z", "torso.rx", "torso.ry", "torso.rz",
        "head.rx", "head.ry", "head.rz",
        "armR.rx", "armR.ry", "armR.rz", "elbowR",
        "armL.rx", "armL.ry", "armL.rz", "elbowL",
        "legR.rx", "legR.ry", "legR.rz", "kneeR",
        "legL.rx", "legL.ry", "legL.rz", "kneeL",
        "itemR.rx", "itemR.ry", "itemR.rz", "itemR.y",
        "itemL.rx", "itemL.ry", "itemL.rz", "itemL.y",
        // IK channels for the left and right side.
        "ikL", "ikL.g", "ikR", "ikR.g"
    };
    /**
     * 43 channels.
     */
    public static final int N = ALL.length;

    public static final int ROOT_X = 0, ROOT_Y = 1, ROOT_Z = 2, ROOT_RX = 3, ROOT_RY = 4, ROOT_RZ = 5;
    public static final int TORSO_X = 6, TORSO_Y = 7, TORSO_Z = 8;
    public static final int TORSO_RX = 9, TORSO_RY = 10, TORSO_RZ = 11;
    public static final int HEAD_RX = 12, HEAD_RY = 13, HEAD_RZ = 14;
    public static final int ARMR_RX = 15, ARMR_RY = 16, ARMR_RZ = 17, ELBOWR = 18;
    public static final int ARML_RX = 19, ARML_RY = 20, ARML_RZ = 21, ELBOWL = 22;
    public static final int LEGR_RX = 23, LEGR_RY = 24, LEGR_RZ = 25, KNEER = 26;
    public static final int LEGL_RX = 27, LEGL_RY = 28, LEGL_RZ = 29, KNEEL = 30;
    /** The item in the right hand. */
    public static final int ITEMR_RX = 31, ITEMR_RY = 32, ITEMR_RZ = 33, ITEMR_Y = 34;
    /** The item in the left hand. */
    public static final int ITEML_RX = 35, ITEML_RY = 36, ITEML_RZ = 37, ITEML_Y = 38;
    /** IK channels for the left and right side. */
    public static final int IKL = 39, IKL_G = 40, IKR = 41, IKR_G = 42;

    /** True for every channel that is not a leg, knee or root channel. */
    public static final boolean[] UPPER = new boolean[N];

    /** Channel that is the reflection of {@code i}; {@code i} itself when it has no twin. */
    public static final int[] MIRROR = new int[N];
    /** True where mirroring flips the value's sign: the .ry, .rz and .x channels. */
    public static final boolean[] NEGATE = new boolean[N];

    static {
        for (int i = 0; i < N; i++) {
            String c = ALL[i];
            // Knee names have no "leg" prefix, so "knee" is checked on its own.
            UPPER[i] = !(c.startsWith("leg") || c.startsWith("knee") || c.startsWith("root"));
            int dot = c.indexOf('.');
            String part = dot < 0 ? c : c.substring(0, dot);
            String rest = dot < 0 ? "" : c.substring(dot);
            int m = i;
            if (part.endsWith("R") || part.endsWith("L")) {
                // For example, "armR.ry" pairs with "armL.ry", "elbowR" with "elbowL", and "ikL.g"
                // with "ikR.g".
                String other = part.substring(0, part.length() - 1) + (part.endsWith("R") ? "L" : "R") + rest;
                // This runs once at class load. A name with no twin keeps its own index.
                for (int j = 0; j < N; j++) if (ALL[j].equals(other)) m = j;
            }
            MIRROR[i] = m;
            // root.x and torso.x flip sign, while itemR.y, itemL.y and every .rx channel keep
            // theirs.
            NEGATE[i] = c.endsWith(".ry") || c.endsWith(".rz") || c.endsWith(".x");
        }
    }

    private Channels() {}

    /**
     * Mirrors pose {@code p} left to right in place, swapping twin channels through
     * {@link #MIRROR} and flipping signs per {@link #NEGATE}; {@code tmp} is scratch space of at
     * least {@link #N} floats.
     */
    public static void mirror(float[] p, float[] tmp) {
        // p is overwritten while it is read, so twins are read from the copy. With armR.ry at 0.3,
        // armL.ry becomes -0.3.
        System.arraycopy(p, 0, tmp, 0, N);
        for (int i = 0; i < N; i++) {
            p[i] = NEGATE[i] ? -tmp[MIRROR[i]] : tmp[MIRROR[i]];
        }
    }
}
