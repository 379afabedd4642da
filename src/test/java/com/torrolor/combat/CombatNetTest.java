/*
 * Round-trips the combat packets through their stream codecs. Each value is encoded into a fresh
 * buffer, decoded back and compared with the original, and the buffer must have no bytes left
 * over.
 */
package com.torrolor.combat;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

import net.minecraft.network.codec.StreamCodec;

class CombatNetTest {

    static <T> T trip(StreamCodec<ByteBuf, T> codec, T value) {
        ByteBuf b = Unpooled.buffer();
        codec.encode(b, value);
        T back = codec.decode(b);
        // Leftover bytes mean the codec wrote more than it read back.
        assertEquals(0, b.readableBytes());
        return back;
    }

    @Test
    void hitSendsKindAndStopAsOneSignedByteAndDoMoveRoundTrips() {
        CombatNet.Hit h = new CombatNet.Hit(300, 7, -128, 127, 0.5f, 1.5f, -2f, 3f);
        assertEquals(h, trip(CombatNet.Hit.CODEC, h));
        // 200 does not fit a signed byte, so kind and stop both come back as 200 - 256 = -56.
        CombatNet.Hit big = trip(CombatNet.Hit.CODEC, new CombatNet.Hit(1, 2, 200, 200, 0, 0, 0, 0));
        assertEquals(-56, big.kind());
        assertEquals(-56, big.stop());
        CombatNet.DoMove m = new CombatNet.DoMove("sword_l1", 0.75f, -30f, 1234);
        assertEquals(m, trip(CombatNet.DoMove.CODEC, m));
    }
}
