/*
 * Feeds small move scripts to Moves.parse and checks the map it returns: a clip's hit options,
 * motion, two trail windows and cost; a mirror line that builds a second move from the first; and
 * the error raised for an unknown option.
 */
package com.torrolor.combat.move;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MovesParseTest {

    @Test
    void readsOptionsAndMirrorsAndNamesTheBadLine() {
        Map<String, Move> m = Moves.parse("""
                clip a_l1 0.5
                    !hit 0.1 0.3 reach 3.5 at 20 hand off kind stab
                    !move 0 0.2 4 side 2
                    !trail 0.1 0.3
                    !trail off 0.2 0.4
                    !cost 12
                mirror a_l2 a_l1
                """);
        Move l1 = m.get("a_l1"), l2 = m.get("a_l2");
        assertEquals(3.5f, l1.hits.get(0).reach());
        assertEquals(Move.Kind.STAB, l1.hits.get(0).kind());
        assertTrue(l1.hits.get(0).off());
        assertEquals(12f, l1.cost);
        // the mirror flips the hit's angle and hand, the sideways motion, and swaps the two trails
        assertEquals(-20f, l2.hits.get(0).at());
        assertFalse(l2.hits.get(0).off());
        assertEquals(-2f, l2.motions.get(0).side());
        assertEquals(0.2f, l2.trailFrom);
        assertEquals(0.1f, l2.trailOffFrom);
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> Moves.parse("clip x 1\n    !hit 0.1 0.2\n    !bogus 1\n"));
        // The message must name the failing line: in that script !bogus 1 is the third line, so it
        // begins player.anim:3, and the message doubles as the failure text.
        assertTrue(e.getMessage().startsWith("player.anim:3: "), e.getMessage());
    }
}
