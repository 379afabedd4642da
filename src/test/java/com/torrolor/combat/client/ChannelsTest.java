/*
 * Checks the pose mirror. Every channel is seeded with a distinct value (index + 1), mirrored
 * once, and its twins and unpaired channels are compared against the saved copy; a second mirror
 * must then give the original pose back.
 */
package com.torrolor.combat.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ChannelsTest {

    @Test
    void mirrorSwapsTwinsAndNegatesRyRzAndX() {
        float[] p = new float[Channels.N], was = new float[Channels.N], tmp = new float[Channels.N];
        for (int i = 0; i < Channels.N; i++) p[i] = was[i] = i + 1;
        Channels.mirror(p, tmp);
        assertEquals(was[Channels.ARMR_RX], p[Channels.ARML_RX]);
        assertEquals(-was[Channels.ARMR_RY], p[Channels.ARML_RY]);
        // Negation holds in both directions: here the left arm's rz lands negated on the right.
        assertEquals(-was[Channels.ARML_RZ], p[Channels.ARMR_RZ]);
        assertEquals(was[Channels.ELBOWR], p[Channels.ELBOWL]);
        assertEquals(was[Channels.KNEEL], p[Channels.KNEER]);
        assertEquals(was[Channels.ITEMR_Y], p[Channels.ITEML_Y]);
        assertEquals(was[Channels.IKL_G], p[Channels.IKR_G]);
        // no twin: kept in place, negated where it is .ry .rz or .x
        assertEquals(-was[Channels.ROOT_X], p[Channels.ROOT_X]);
        assertEquals(was[Channels.ROOT_Y], p[Channels.ROOT_Y]);
        assertEquals(-was[Channels.HEAD_RY], p[Channels.HEAD_RY]);
        assertEquals(was[Channels.TORSO_RX], p[Channels.TORSO_RX]);
        // every sided channel has a twin, and mirroring twice gives the pose back
        for (int i = 0; i < Channels.N; i++) {
            // A channel is sided when the part before its first dot ends in L or R, as armR in
            // armR.rx, and exactly those channels must map to another index.
            String part = Channels.ALL[i].split("\\.")[0];
            assertEquals(part.endsWith("L") || part.endsWith("R"), Channels.MIRROR[i] != i, Channels.ALL[i]);
        }
        Channels.mirror(p, tmp);
        assertArrayEquals(was, p);
    }
}
