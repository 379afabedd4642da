/*
 * Plays short launcher scripts through Play.run and checks the server's answers to moves, guard
 * raises and blows. The printed lines are read with seq, which needs its prefixes in order, and
 * with count; both are taken from CombatServerJobsTest. A refused do_move here shows as an s2c
 * Reject line, whereas in CombatServerJobsTest.stamina a press on an empty bar sends no DoMove at
 * all. The timings in scripts and comments fit 20 ticks a second: 0.15 s is tick 3 and 0.35 s is 7
 * ticks.
 */
package com.torrolor.combat.server;

import static com.torrolor.combat.server.CombatServerJobsTest.count;
import static com.torrolor.combat.server.CombatServerJobsTest.seq;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Play;

/** CombatServer's rules (timing, stamina, guard arc, parry window, dodge), through the launcher. */
class CombatRulesTest {

    @Test
    void aMoveIsRefusedWhileCommittedAndAcceptedInItsComboWindow() {
        // sword_l1 opens its combo at 0.3 s, and a request counts from 0.15 s (tick 3)
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                as Player do_move sword_l1
                tick 2
                as Player do_move sword_l2
                tick 1
                as Player do_move sword_l2
                tick 1
                """);
        // Each accepted sword move takes 10 from the 100 bar (100 to 90 to 80), and the refused
        // request between them costs nothing.
        seq(out, "s2c Stamina[value=90.0", "s2c Reject[move=sword_l2]", "s2c Stamina[value=80.0");
        // Only the request at tick 2 is refused; one tick later the same move is accepted.
        assertEquals(1, count(out, "s2c Reject"));
    }

    /**
     * Pulls each bar value from the Stamina lines: the regex keeps the text between value= and the
     * next comma, so s2c Stamina[value=90.0, max=100.0] gives 90.0.
     */
    static List<Float> stamina(List<String> lines) {
        return Play.lines(lines, "s2c Stamina[value=").stream()
                .map(l -> Float.parseFloat(l.replaceAll(".*value=([^,]+),.*", "$1"))).toList();
    }

    @Test
    void theServerRefusesAMoveOnAnEmptyBarAndTheBarRefillsSlowerWhileGuarding() {
        // The guard is held 7 ticks before the blow, so the blow lands past the 5-tick parry
        // window and is paid from the bar.
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 8 A
                as Player guard on
                tick 7
                hurt A 45
                as Player do_move step_b
                tick 3
                as Player do_move step_b
                tick 22
                as Player guard on
                tick 6
                """);
        // the guard hit leaves 1, which still pays for a step costing 15; the server turns the next one away
        seq(out, "s2c Stamina[value=0.0", "c2s DoMove[move=step_b", "s2c Reject[move=step_b]");
        // sent every second tick: 0.45 a tick guarding
        List<Float> guarding = stamina(out.subList(out.lastIndexOf("c2s Guard[on=true]"), out.size()));
        // The sublist starts at the exact line of the second raise, so only bars sent while
        // guarding are read. At 0.45 a tick this refill is a third of the 1.35 an idle player
        // gains in CombatServerJobsTest.stamina.
        assertEquals(0.9f, guarding.get(1) - guarding.get(0), 0.01f);
    }

    @Test
    void theGuardBlocksA160DegreeFrontArc() {
        // The player faces +z with +x to the left. F at x 2, z 0.73 stands about 70 degrees off
        // (tan 70 is about 2.75), and S at x 2, z -0.35 about 100, on either side of the 80-degree
        // half arc.
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 2 0 0.73 F
                spawn zombie 2 0 -0.35 S
                as Player guard on
                tick 7
                hurt F 5
                tick 11
                hurt S 5
                tick 1
                """);
        // F stands 70 degrees to the left (blocked, a sword lets 20 % through), S 100 degrees (not blocked)
        seq(out, "s2c PlayMove[entity=1, move=sword_guard_hit", "damage Player 1.00", "damage Player 5.00");
        // Only F's blow produces this guard-hit event; S's blow lands as an ordinary hit for its
        // full 5.
        assertEquals(1, count(out, "s2c Hit[attacker=-1, target=1, kind=3"));
    }

    @Test
    void aBlowParriesUpTo5TicksAfterRaisingOncePer12Ticks() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 3 A
                as Player guard on
                tick 5
                hurt A 3
                as Player guard off
                tick 11
                as Player guard on
                tick 1
                hurt A 3
                as Player guard off
                tick 12
                as Player guard on
                tick 7
                hurt A 3
                tick 1
                """);
        // tick 5: parry; re-raised 11 ticks after lowering: guard hit; 7 ticks after a fresh raise: guard hit
        seq(out, "s2c PlayMove[entity=1, move=sword_parry", "cancelled Player mob",
                "s2c PlayMove[entity=1, move=sword_guard_hit", "damage Player 0.60",
                "s2c PlayMove[entity=1, move=sword_guard_hit", "damage Player 0.60");
        // The parried blow is cancelled outright, while each guard hit still lets 3 × 0.2 = 0.60
        // through. A single parry line therefore means the re-raise after 11 lowered ticks did not
        // reopen the window.
        assertEquals(1, count(out, "s2c PlayMove[entity=1, move=sword_parry"));
    }

    @Test
    void iFramesCancelBlowsAndOnlyTheFirst5TicksOfADodgeArePerfect() {
        // The first blow lands 5 ticks into the first roll and the second 6 ticks into the second
        // roll. The third lands 8 ticks in, past the 7 ticks of i-frames.
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 3 A
                as Player do_move roll_f
                tick 5
                hurt A 3
                tick 1
                as Player do_move roll_f
                tick 6
                hurt A 3
                tick 2
                hurt A 3
                tick 1
                """);
        // roll_f's i-frames last 0.35 s (7 ticks)
        seq(out, "s2c Hit[attacker=1, target=1, kind=4", "cancelled Player mob", "c2s DoMove[move=roll_f",
                "cancelled Player mob", "damage Player 3.00");
        // The blow at tick 6 is still cancelled but brings no second perfect-dodge event.
        assertEquals(1, count(out, "s2c Hit[attacker=1, target=1, kind=4"));
        // The second roll, requested 6 ticks after the first, is accepted.
        assertEquals(0, count(out, "s2c Reject"));
    }
}
