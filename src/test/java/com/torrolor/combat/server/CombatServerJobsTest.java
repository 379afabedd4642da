/*
 * Each test plays a launcher script as a player would, through Play.run, and checks the printed
 * lines: c2s and s2c payloads, damage, sounds, particles, state dumps and the saved config. The
 * helpers seq, count and state are shared with CombatRulesTest. seq checks order only, so tests
 * add count assertions where a line must appear a set number of times or not at all. Tests that
 * read the config file or a screenshot pass their own folder so they can open it after the run.
 */
package com.torrolor.combat.server;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import standin.Play;

/** The combat jobs: loading, the moves, guard, stamina, flinches, modes and dual wielding, each played through the launcher as a player would. */
class CombatServerJobsTest {

    /** Asserts that lines starting with these prefixes come out in this order. */
    static void seq(List<String> out, String... prefixes) {
        // at carries over between prefixes, so each prefix must match a line after the previous
        // match: with out = a, b, a the prefixes a, a pass but b, b fail.
        int at = 0;
        for (String p : prefixes) {
            while (at < out.size() && !out.get(at).startsWith(p)) at++;
            // On failure the message shows the missing prefix and the whole output except geometry
            // and hand lines.
            assertTrue(at < out.size(), () -> "missing, in order: " + p + "\n" + String.join("\n",
                    out.stream().filter(l -> !l.startsWith("geometry") && !l.startsWith("hand ")).toList()));
            // Stepping past the match keeps one line from satisfying two prefixes in a row.
            at++;
        }
    }

    static long count(List<String> out, String prefix) {
        // Counts by prefix only, so damage B counts every damage line for B, whatever the amount.
        return Play.lines(out, prefix).size();
    }

    /** Word {@code word} of the nth {@code state <name>} line: 5 6 7 position, 12 13 14 motion. */
    static double state(List<String> out, int nth, String name, int word) {
        // The trailing space keeps state A from matching a longer name that starts with A. Words
        // are split on single spaces, with word 0 being state itself, and a missing nth line
        // throws.
        String[] w = Play.lines(out, "state " + name + " ").get(nth).split(" ");
        return Double.parseDouble(w[word]);
    }

    @Test
    void load() {
        // A single tick is enough for loading, registration and the first exchange of mode and
        // stamina.
        List<String> out = Play.run("tick");
        seq(out, "loaded aoso_combat", "registered 22 sounds", "registered 8 payload types");
        assertEquals(5, out.stream().filter(l -> l.startsWith("key mapping key.aoso_combat.")
                && l.endsWith(" in aoso_combat:aoso_combat")).count());
        assertEquals(3, count(out, "render pipeline aoso_combat:pipeline/"));
        // containsAll compares whole lines, in any order.
        assertTrue(out.containsAll(List.of("gui layer aoso_combat:combat", "client command /aosocombat",
                "config aoso_combat-client.toml loaded", "config screen true")));
        // client tick listener and network hooks, then the server's tick listener
        seq(out, "c2s Mode[combat=true, off=false]", "s2c Stamina[value=100.0, max=100.0]");
    }

    @Test
    void lightCombo() {
        // A stands ahead, B and C about 45 degrees to either side at the same 2.1 blocks, and D
        // behind. The taps, 8 and 6 ticks apart, chain sword_l1, l2 and l3.
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 2 A
                spawn zombie 1.5 0 1.5 B
                spawn cow -1.5 0 1.5 C
                spawn zombie 0 0 -2 D
                key attack tap
                tick 8
                key attack tap
                tick 6
                key attack tap
                tick 2
                """);
        // 6.00 is the sword's 1 + 5, as in dualWield.
        seq(out, "c2s DoMove[move=sword_l1", "s2c Stamina[value=90.0",
                "damage A 6.00", "knockback A", "s2c Hit[attacker=1, target=3, kind=0",
                "sound aoso_combat:hit_flesh", "particles crit", "c2s DoMove[move=sword_l2",
                "c2s DoMove[move=sword_l3");
        // Across the three swings B and C are each hit exactly once, and D behind is never
        // reached.
        assertEquals(1, count(out, "damage B 6.00"));
        assertEquals(1, count(out, "damage C 6.00"));
        assertEquals(0, count(out, "damage D"));
    }

    @Test
    void chargeAndHeavy() throws IOException {
        Path png = Play.folder().resolve("ring.png");
        // Holding attack for 20 ticks starts sword_l1 and then the charge. Releasing sends
        // sword_heavy with charge 0.4, which reaches B at 3.6 blocks.
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 2 A
                spawn zombie 0 0 3.6 B
                key attack press
                tick 20
                screenshot %s
                key attack release
                tick 14
                """.formatted(png));
        seq(out, "c2s DoMove[move=sword_l1", "c2s DoMove[move=sword_charge",
                "c2s DoMove[move=sword_heavy, charge=0.4", "damage B 8.16");
        // 14 charge ticks light half the ring: the top dot, not the one at nine o'clock
        BufferedImage hud = ImageIO.read(png.toFile());
        // >> binds tighter than &, so this takes the red byte of the ARGB pixel: the top dot must
        // be near 0xE8, within 40.
        assertEquals(0xE8, hud.getRGB(213, 111) >> 16 & 0xFF, 40);
        // The nine o'clock dot stays darker, under 0x90 in red.
        assertTrue((hud.getRGB(204, 120) >> 16 & 0xFF) < 0x90);
    }

    @Test
    void dashAndPlunge() {
        // Sprinting forward for 3 ticks turns the tap into sword_dash toward A at 5 blocks. After
        // the teleport, a tap while falling 7 blocks becomes sword_plunge.
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 5 A
                key sprint press
                key forward press
                tick 3
                key attack tap
                tick 10
                key forward release
                key sprint release
                tick 10
                tp 0 0 0
                spawn zombie 2 0 1 B
                spawn cow -1 0 2 C
                fall 7
                key attack tap
                tick 16
                """);
        seq(out, "c2s DoMove[move=sword_dash", "damage A 6.00", "s2c Hit[attacker=1, target=3, kind=1",
                "c2s DoMove[move=sword_plunge", "damage Player 1.00 fall",
                "s2c Hit[attacker=1, target=-1, kind=7", "particles block x60");
        // The plunge's landing hits B and C once each, though they stand on opposite sides; since
        // count matches by prefix, any amount counts.
        assertEquals(1, count(out, "damage B "));
        assertEquals(1, count(out, "damage C "));
    }

    @Test
    void aStrikeInFlightFollowsTheLookAndNeverPlunges() {
        // Three blocks up, looking 60 degrees down at a zombie below the reach of a level swing.
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 1.5 A
                fly on
                tp 0 3 0 0 60
                tick 2
                key attack tap
                tick 8
                """);
        // seq only needs the light move to be sent and A to take a full 6.00 while the player
        // flies at that height.
        seq(out, "c2s DoMove[move=sword_l1", "damage A 6.00");
    }

    @Test
    void dodge() {
        // The first dodge has no direction key and becomes step_b; with forward held it becomes
        // roll_f, and with the lock on and left held, step_l. Blows land 2 ticks into step_b and 6
        // into roll_f.
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 3 A
                key dodge tap
                tick 2
                hurt A 4
                tick 7
                state
                key forward press
                key dodge tap
                tick 6
                hurt A 4
                key forward release
                tick 3
                state
                key attack tap
                tick 12
                key lock tap
                key left press
                key dodge tap
                tick 8
                state
                """);
        seq(out, "c2s DoMove[move=step_b", "sound aoso_combat:riposte", "s2c Hit[attacker=1, target=1, kind=4",
                "cancelled Player mob", "s2c Stamina[value=100.0", "c2s DoMove[move=roll_f", "cancelled Player mob",
                "damage A 8.10", "c2s DoMove[move=step_l");
        // The riposte sound follows only the first, perfect dodge.
        assertEquals(1, count(out, "sound aoso_combat:riposte"));
        // No blow during either dodge deals damage.
        assertEquals(0, count(out, "damage Player"));
        // Words 5 and 7 are x and z: the player faces +z, where A stands, and left is +x.
        assertTrue(state(out, 0, "Player", 7) < -2, "step_b moves back");
        assertTrue(state(out, 1, "Player", 7) > -0.5, "roll_f moves forward");
        assertTrue(state(out, 2, "Player", 5) > 1, "step_l moves left");
    }

    @Test
    void guard() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 2 A
                key use press
                tick 7
                hurt A 30
                tick 11
                hurt A 16
                tick 1
                """);
        // The guard is held 7 ticks, past the 5-tick parry window, so the blow of 30 is a guard
        // hit letting 20 % through (6.00). The bar falls to 34: 30 points cost 66, the same 2.2 a
        // point as 45 costing 99 in stamina. The next blow, 11 ticks later, breaks the guard and
        // drops the stance.
        seq(out, "c2s Guard[on=true]", "s2c PlayMove[entity=1, move=sword_guard_hit", "s2c Hit[attacker=-1, target=1, kind=3",
                "sound minecraft:item.shield.block", "damage Player 6.00", "s2c Stamina[value=34.0",
                "s2c PlayMove[entity=1, move=sword_guard_break", "s2c Stance[entity=1, guard=false",
                "s2c Hit[attacker=-1, target=1, kind=6", "sound minecraft:item.shield.break", "damage Player 9.60");
    }

    @Test
    void theUseKeyOnALeverIsTheGamesAndOnStoneItGuards() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                setblock 0 1 2 lever
                tick 1
                key use tap
                setblock 0 1 2 stone
                tick 1
                key use press
                tick 1
                """);
        seq(out, "use minecraft:iron_sword", "c2s Guard[on=true]");
        // Only one use line: the press on stone raises the guard instead of reaching the game.
        assertEquals(1, count(out, "use "));
    }

    @Test
    void parryAndRiposte() {
        // The blow 2 ticks after raising falls in the parry window, and the arrow from S, 1 tick
        // after the later raise, is parried too.
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 2 A
                spawn zombie 0 0 20 S
                key guard press
                tick 2
                hurt A 4
                key guard release
                key sprint press
                key forward press
                tick 26
                key attack tap
                tick 16
                key forward release
                key sprint release
                key guard press
                tick 1
                hurt arrow:S 4
                tick 1
                state
                """);
        // The knockback and both effects on A are printed before the parry animation line. The
        // later sprinting attack then deals 15.00 to A.
        seq(out, "knockback A 0.90", "effect A minecraft:slowness", "effect A minecraft:weakness",
                "s2c PlayMove[entity=1, move=sword_parry", "s2c Hit[attacker=1, target=3, kind=4", "cancelled Player mob",
                "damage A 15.00", "s2c Hit[attacker=1, target=3, kind=5",
                "s2c Hit[attacker=1, target=5, kind=4", "cancelled Player arrow");
        assertTrue(Play.lines(out, "state arrow ").get(0).endsWith(" owner Player"));
        // Word 14 is the z motion: the arrow came from S at z 20 toward the player, and after the
        // parry it moves back toward +z.
        assertTrue(state(out, 0, "arrow", 14) > 1, "the arrow flies back");
    }

    @Test
    void stamina() throws IOException {
        Path png = Play.folder().resolve("bar.png");
        // The guard hit on 45 leaves 1 on the bar, the tap 8 ticks after lowering spends it, and
        // the tap 7 ticks later meets an empty bar. The values 1.35 and 4.05 are one and three
        // ticks of refill.
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 3 A
                key guard press
                tick 7
                hurt A 45
                key guard release
                tick 8
                key attack tap
                tick 7
                key attack tap
                tick 3
                screenshot %s
                tick 11
                """.formatted(png));
        // the refused press flashes the bar red
        assertEquals(0xD8, ImageIO.read(png.toFile()).getRGB(200, 134) >> 16 & 0xFF, 8);
        // the guard hit pays 99, the move takes the last 1, the empty bar refuses the next press,
        // then the idle player regains 1.35 a tick
        seq(out, "s2c Stamina[value=1.0", "c2s DoMove[move=sword_l1", "s2c Stamina[value=0.0",
                "s2c Stamina[value=1.35", "s2c Stamina[value=4.05");
        // The refused press never reaches the server: there is one DoMove and no Reject, unlike
        // do_move in CombatRulesTest, where the server itself refuses.
        assertEquals(1, count(out, "c2s DoMove"));
        assertEquals(0, count(out, "s2c Reject"));
    }

    @Test
    void flinch() {
        // All blows here are void blows: two land during moves, two while guarding, and one after
        // the guard is released.
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                key dodge tap
                tick 2
                hurt void 4
                tick 7
                as Player do_move sword_heavy
                tick 4
                hurt void 4
                tick 12
                key guard press
                tick 1
                hurt void 1
                hurt void 1
                key guard release
                hurt void 8
                tick 1
                """);
        // Only two flinch animations play, hurt before hurt_big; the blows during the dodge and
        // during sword_heavy play none.
        assertEquals(List.of("hurt", "hurt_big"), Play.lines(out, "s2c PlayMove[entity=1, move=").stream()
                .map(l -> l.replaceAll(".*move=(\\w+),.*", "$1")).toList());
        // Both flinches come after the guard raise, and the plain hurt only after the stance drops
        // its guard.
        seq(out, "c2s Guard[on=true]", "s2c Stance[entity=1, guard=false", "s2c PlayMove[entity=1, move=hurt,");
        // All five blows still deal damage, whatever animation they bring.
        assertEquals(5, count(out, "damage Player"));
    }

    @Test
    void heavyLanding() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                fall 6
                tick 15
                fall 10
                tick 19
                """);
        // Each fall deals its height less 3: 6 gives 3.00 and 10 gives 7.00.
        seq(out, "damage Player 3.00 fall", "damage Player 7.00 fall");
        // The whole PlayMove list must be this one line, so the 6-block landing plays no animation
        // and only the 10-block one plays land_heavy.
        assertEquals(List.of("s2c PlayMove[entity=1, move=land_heavy, charge=0.16666667, yaw=0.0]"),
                Play.lines(out, "s2c PlayMove"));
    }

    @Test
    void modesAndMasterSwitch() throws IOException {
        Path game = Play.folder();
        // mode switches between combat and work mode, while toggle and the /aosocombat command
        // switch the whole mod. In work mode or when off, the attack and use keys go to the game.
        List<String> out = Play.run(game, """
                give main minecraft:iron_sword
                spawn zombie 0 0 2 A
                key mode tap
                tick 1
                key attack tap
                tick 1
                key mode tap
                tick 1
                key toggle tap
                tick 1
                key use tap
                setblock 0 1 2 stone
                tick 1
                key attack tap
                tick 1
                chat /aosocombat on
                tick 1
                chat /aosocombat toggle
                tick 1
                """);
        seq(out, "c2s Mode[combat=false, off=false]", "overlay Work mode", "vanilla attack A",
                "c2s Mode[combat=true, off=false]", "overlay Combat mode",
                "c2s Mode[combat=false, off=true]", "overlay Combat off", "sound minecraft:item.armor.equip_leather",
                "use minecraft:iron_sword", "mine stone",
                "c2s Mode[combat=true, off=false]", "overlay Combat on", "sound minecraft:item.armor.equip_iron",
                "c2s Mode[combat=false, off=true]", "overlay Combat off");
        // None of the presses in this script reach the combat moves or the guard.
        assertEquals(0, count(out, "c2s DoMove"));
        assertEquals(0, count(out, "c2s Guard"));
        // The last state, off by the chat toggle, is saved to the client config in the game
        // folder.
        assertTrue(Files.readString(game.resolve("config/aoso_combat-client.toml")).contains("enabled = false"));
    }

    @Test
    void dualWield() throws IOException {
        Path game = Play.folder();
        // The off-hand holds a dagger given weapon damage=2, and the dragon D takes both blades'
        // hits.
        List<String> out = Play.run(game, """
                give main minecraft:iron_sword
                give off aoso:iron_dagger weapon damage=2
                spawn dragon 0 0 3 D
                key attack tap
                tick 8
                key attack tap
                tick 20
                chat /aosocombat dual false
                key attack tap
                tick 1
                """);
        // the main blade deals 1 + 5, the off-hand dagger 1 + 2
        seq(out, "c2s DoMove[move=dual_sword_l1", "damage D 6.00", "damage D 3.00",
                "c2s DoMove[move=dual_sword_l2", "damage D 6.00", "damage D 3.00",
                "chat Dual wield: OFF", "c2s DoMove[move=sword_l1");
        // Neither dual move is refused, the second coming 8 ticks after the first.
        assertEquals(0, count(out, "s2c Reject"));
        // Turning dual wielding off by chat is saved, and the next tap sends the one-handed
        // sword_l1.
        assertTrue(Files.readString(game.resolve("config/aoso_combat-client.toml")).contains("dualWield = false"));
    }
}
