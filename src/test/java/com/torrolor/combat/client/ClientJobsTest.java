package com.torrolor.combat.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.torrolor.combat.AosoLink;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import standin.Play;

/** The client jobs, each played through the launcher as a player would; the sibling-mod link is called itself. */
class ClientJobsTest {

    /** The lines printed after the first line that equals {@code marker}. */
    static List<String> after(List<String> out, String marker) {
        int i = out.indexOf(marker);
        assertTrue(i >= 0, "no line " + marker);
        return out.subList(i + 1, out.size());
    }

    static List<String> before(List<String> out, String marker) {
        return out.subList(0, out.size() - after(out, marker).size() - 1);
    }

    /** The first group of {@code regex} in each line that has it. */
    static List<String> grab(List<String> out, String regex) {
        Pattern p = Pattern.compile(regex);
        return out.stream().map(p::matcher).filter(Matcher::find).map(m -> m.group(1)).toList();
    }

    /** One number of a {@code pose} part line: 0..2 pivot, 3..5 rotation, 6 bend. */
    static float part(List<String> out, String name, int k) {
        String line = Play.lines(out, "part " + name + " ").get(0);
        String[] w = line.replaceAll("[a-z_]+ ", "").trim().split(" ");
        return Float.parseFloat(w[k]);
    }

    @Test
    void weaponClassesPickMovesAlongTheirFallbackChain() {
        List<String> out = Play.run("""
                give main minecraft:iron_axe
                spawn zombie 0 0 2 Zed
                key attack tap
                tick 12
                give main mymod:steel_dagger weapon
                give off mymod:steel_dagger weapon
                key attack tap
                tick 12
                give main air
                give off air
                key attack tap
                tick 10
                give main minecraft:iron_sword
                as Player do_move fist_l1
                tick 1
                """);
        // An axe swings the sword's moves with its own damage (8 + 1), two weapon daggers pair up, bare hands punch.
        assertEquals(List.of("sword_l1", "dual_dagger_l1", "fist_l1", "fist_l1"), grab(out, "^c2s DoMove\\[move=(\\w+)"));
        assertTrue(out.contains("damage Zed 9.00 player health 11.00"));
        // A fist move is no sword move: the only refusal.
        assertEquals(List.of("s2c Reject[move=fist_l1]"), Play.lines(out, "s2c Reject"));
    }

    @Test
    void lockOnPicksTheFoeTurnsTheCameraAndDropsInWorkMode() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn cow 0 0 3 Bess
                spawn zombie 1 0 5 Zed
                key lock tap
                tick 6
                state
                key mode tap
                look 0 0
                tick 3
                state
                """);
        // The cow is nearer and dead ahead, but a foe a little off the crosshair wins; the HUD names it.
        assertEquals(List.of("text Zed"), Play.lines(out, "text "));
        List<String> yaw = grab(out, "^state Player .* rot (\\S+) ");
        assertTrue(Float.parseFloat(yaw.get(0)) < -5, "turned toward Zed: " + yaw);
        assertTrue(Play.lines(out, "geometry aoso_combat_glow_through").size() >= 6, "the reticle");
        // Work mode drops the lock: the camera stays where it was put and the reticle is gone.
        assertEquals("0.0", yaw.get(1));
        assertEquals(List.of(), Play.lines(after(out, "overlay Work mode"), "geometry aoso_combat_glow_through"));
    }

    @Test
    void animationPosesTheModelAndBendsItsLimbs() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                tick 8
                pose
                key attack tap
                tick 4
                pose
                """);
        List<String> idle = before(out, "c2s DoMove[move=sword_l1, charge=0.0, yaw=0.0, at=0]");
        List<String> swing = after(out, "c2s DoMove[move=sword_l1, charge=0.0, yaw=0.0, at=0]");
        // The player-model mixin: the sword arm is raised and turned by the swing, well past the idle stance.
        float moved = 0;
        for (int k = 3; k < 6; k++) moved += Math.abs(part(swing, "right_arm", k) - part(idle, "right_arm", k));
        assertTrue(moved > 0.5f, "right arm moved " + moved);
        // The model-part mixin: a bent elbow, drawn as a bent part (more than a cube's 24 vertices a part).
        assertNotEquals(0f, part(swing, "right_arm", 6));
        int parts = Play.lines(swing, "part ").size();
        assertTrue(Integer.parseInt(grab(swing, "^model vertices (\\d+)").get(0)) > 24 * parts);
        // The held item is turned at the hand: the hand's turn is not the elbow bend's alone.
        float turn = Float.parseFloat(grab(swing, "^hand right turn (\\S+)").get(0));
        assertTrue(Math.abs(turn - Math.abs(part(swing, "right_arm", 6))) > 0.05f, "hand turn " + turn);
    }

    @Test
    void theBodyLayerHoversFliesAndGlides() {
        List<String> out = Play.run("""
                fly on
                key jump press
                tick 4
                key jump release
                tick 20
                pose
                chat forward
                key forward press
                tick 20
                pose
                chat glide
                key forward release
                fly off
                fall 12
                glide on
                tick 20
                pose
                """);
        List<String> hover = before(out, "chat <Player> forward"), glide = after(out, "chat <Player> glide");
        List<String> fly = before(after(out, "chat <Player> forward"), "chat <Player> glide");
        // Hovering tucks the legs, flying forward leans the body into the flight, gliding spreads the arms.
        assertTrue(part(hover, "right_leg", 6) > 0.2f && part(hover, "body", 3) < 0.1f);
        assertTrue(part(fly, "body", 3) > 0.15f && part(fly, "right_arm", 5) < 0.5f);
        assertTrue(part(glide, "right_arm", 5) > 1f);
    }

    @Test
    void firstPersonArmsReplaceTheHandsWhileAMovePlays() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                tick 2
                chat go
                key attack tap
                tick 2
                """);
        List<String> idle = before(out, "chat <Player> go"), move = after(out, "chat <Player> go");
        assertEquals(List.of(), Play.lines(idle, "hand "));
        assertEquals(List.of(), Play.lines(idle, "geometry"));
        assertEquals(2, Play.lines(move, "hand main_hand cancelled").size());
        assertEquals(2, Play.lines(move, "hand off_hand cancelled").size());
        // Both arms and sleeves (four cubes of 24 vertices) and the sword's quad, each frame.
        for (String n : grab(move, "^geometry entity_translucent (\\d+)")) assertTrue(Integer.parseInt(n) >= 4 * 24 + 4, n);
        assertEquals(2, grab(move, "^geometry entity_translucent (\\d+)").size());
    }

    @Test
    void trailsFollowTheSwingFadeAndAFrozenMoveKeepsItsArc() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                key attack tap
                tick 14
                chat faded
                tick 2
                chat frozen
                chat /aosocombat freeze sword_l1 0.25
                tick 8
                """);
        List<String> swing = before(out, "chat <Player> faded"), frozen = after(out, "chat <Player> frozen");
        List<String> gone = before(after(out, "chat <Player> faded"), "chat <Player> frozen");
        // Two ribbon passes, veil and glow, for each frame of the swing's trail window.
        assertTrue(Play.lines(swing, "geometry aoso_combat_veil").size() >= 3);
        assertEquals(Play.lines(swing, "geometry aoso_combat_veil").size(), Play.lines(swing, "geometry aoso_combat_glow").size());
        // 0.3 s after the window closed the ribbon has faded away.
        assertEquals(List.of(), Play.lines(gone, "geometry aoso_combat_"));
        // A frozen move replays its arc every frame, long past the fade.
        assertEquals(8, Play.lines(frozen, "geometry aoso_combat_veil").size());
        assertEquals(8, Play.lines(frozen, "geometry aoso_combat_glow").size());
    }

    @Test
    void effectsPlayTheMoveCuesAndTheHitsByKind() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 2 Zed
                key attack press
                tick 10
                spawn zombie 0 0 2 Zeb
                key attack release
                tick 10
                """);
        // The moves' own cues: the light's swing, the charge, the heavy's swing.
        List<String> sounds = grab(out, "^sound aoso_combat:(\\w+)");
        assertTrue(sounds.containsAll(List.of("swing", "charge", "swing_heavy")), sounds.toString());
        // A plain slash: flesh sound, crits and blood; a smash: the heavy sound and a broad crit spray.
        assertEquals("sound aoso_combat:hit_flesh|particles crit x7|particles dust x5", hit(out, 0));
        assertEquals("sound aoso_combat:hit_heavy|particles crit x10", hit(out, 2));
    }

    /** What the client printed right after the Hit packet of that kind, up to the next packet or frame, sound pitch left out. */
    static String hit(List<String> out, int kind) {
        List<String> rest = after(out, out.stream().filter(l -> l.startsWith("s2c Hit[") && l.contains("kind=" + kind + ",")).findFirst().orElse("none"));
        StringBuilder b = new StringBuilder();
        for (String l : rest) {
            if (!l.startsWith("sound ") && !l.startsWith("particles ")) break;
            b.append(b.isEmpty() ? "" : "|").append(l.startsWith("sound ") ? l.substring(0, l.indexOf(' ', 6)) : l);
        }
        return b.toString();
    }

    @Test
    void otherPlayersMovesAndGuardAnimateHere() {
        List<String> out = Play.run("""
                spawn player 2 0 0 Alex
                as Alex give main minecraft:iron_sword
                as Alex guard on
                tick 1
                as Alex do_move sword_l1
                tick 5
                state
                """);
        String alex = grab(out, "^state Alex id (\\d+)").get(0);
        // Starting to track Alex brings Alex's stance; then Alex's guard, the guard the move drops, and the move.
        assertEquals(List.of("s2c Stance[entity=" + alex + ", guard=false, combat=true]", "s2c Stance[entity=" + alex
                + ", guard=true, combat=true]", "s2c Stance[entity=" + alex + ", guard=false, combat=true]"), Play.lines(out, "s2c Stance"));
        assertTrue(out.contains("s2c PlayMove[entity=" + alex + ", move=sword_l1, charge=0.0, yaw=0.0]"));
        // Alex's swing is animated here: its blade leaves a trail, while our own hands stay vanilla.
        assertFalse(Play.lines(out, "geometry aoso_combat_veil").isEmpty());
        assertEquals(List.of(), Play.lines(out, "hand "));
    }

    @Test
    void debugCommandsDoWhatTheySay() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                chat /aosocombat play sword_l1
                tick 4
                chat /aosocombat freeze nope 0.1
                chat /aosocombat freeze sword_l2 0.25
                chat /aosocombat view 30
                tick 2
                chat /aosocombat state
                pose
                chat /aosocombat unfreeze
                tick 1
                chat /aosocombat state
                pose
                chat /aosocombat fov 80
                tick 1
                chat /aosocombat dodgetest
                tick 1
                chat /aosocombat parry
                tick 1
                chat /aosocombat help
                chat /aosocombat bogus
                """);
        // play: the move runs here only (its cue sounds), nothing is asked of the server.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("sound aoso_combat:swing ")));
        assertEquals(List.of(), Play.lines(out, "c2s DoMove"));
        List<String> chat = Play.lines(out, "chat ");
        assertEquals("chat no move nope", chat.get(0));
        assertTrue(chat.get(1).startsWith("chat move=sword_l2 clock=5.0 frozen=true "), chat.get(1));
        assertTrue(chat.get(2).startsWith("chat move=null ") && chat.get(2).contains(" frozen=false "), chat.get(2));
        // view turns the head 30 degrees while frozen; unfreeze sets it back.
        List<String> frozen = after(out, chat.get(1)), free = after(out, chat.get(2));
        assertEquals(0.52f, part(frozen, "head", 4), 0.01f);
        assertEquals(0f, part(free, "head", 4), 0.01f);
        assertTrue(out.contains("fov 80.0"));
        // dodgetest reports from the server; parry finds no lord and says nothing; help prints 12 lines.
        assertEquals("chat no creature near", chat.get(3));
        assertEquals("chat Combat: the controls", chat.get(4));
        assertEquals(4 + 12 + 1, chat.size());
        assertTrue(chat.get(16).startsWith("chat Unknown word 'bogus'"), chat.get(16));
    }

    @Test
    void helpShowsOnceAndOldKeysMoveOnce() throws IOException {
        Path game = Play.folder();
        String old = "key_key.aoso_combat.mode:keyboard.21\nkey_key.aoso_combat.toggle:keyboard.14\n";
        Files.writeString(game.resolve("options.txt"), old);
        List<String> first = Play.run(game, "tick 61");
        List<String> chat = Play.lines(first, "chat ");
        assertEquals("chat Combat keys moved: combat / work mode is now Z, combat on / off is now N.", chat.get(0));
        assertEquals("chat Combat: the controls", chat.get(1));
        assertEquals(1 + 12, chat.size());
        String saved = Files.readString(game.resolve("options.txt"));
        assertTrue(saved.contains("key_key.aoso_combat.mode:keyboard.29") && saved.contains("key_key.aoso_combat.toggle:keyboard.17"));
        // The player binds the old keys again: on the next login they stay, and the help is not shown again.
        Files.writeString(game.resolve("options.txt"), old);
        List<String> second = Play.run(game, "tick 61");
        assertEquals(List.of(), Play.lines(second, "chat "));
        assertTrue(second.contains("key mapping key.aoso_combat.mode R in aoso_combat:aoso_combat"));
    }

    @Test
    void clientConfigSwitchesCombatAndAnInGameSetWinsOverAReload() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 2 Zed
                config enabled false
                tick 1
                key attack tap
                chat on
                chat /aosocombat on
                config enabled false
                tick 1
                key attack tap
                tick 1
                """);
        // Off from the config screen: the server is told, the attack is the game's own.
        List<String> off = before(out, "chat <Player> on"), on = after(out, "chat <Player> on");
        assertTrue(off.contains("c2s Mode[combat=false, off=true]"));
        assertTrue(off.contains("vanilla attack Zed"));
        assertEquals(List.of(), Play.lines(off, "c2s DoMove"));
        // Switched on in game, then a reload right after: the in-game value stands.
        assertEquals(List.of("sword_l1"), grab(on, "^c2s DoMove\\[move=(\\w+)"));
        assertEquals(List.of(), Play.lines(on, "vanilla attack"));
    }

    @Test
    void anEditedAnimFileIsReadAgainAndABrokenOneKeepsTheLastGoodSet() throws IOException {
        Path dir = Files.createTempDirectory("anim"), file = dir.resolve("player.anim");
        String text = Files.readString(Path.of("src/main/resources/assets/aoso_combat/anim/player.anim"));
        Files.writeString(file, text);
        // The idle stance's sword arm swung forward instead of back, and sword_l1 (the first cost 10) made dearer.
        String edited = text.replace("pose ready < stand : armR.rx -35", "pose ready < stand : armR.rx 35").replaceFirst("!cost 10\n", "!cost 33\n");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setProperty("aoso.animdir", dir.toString());
        System.setErr(new PrintStream(log, true));
        List<String> out;
        try {
            // The script runs on this thread: the file is rewritten when the marker line is printed.
            out = Play.run(Play.folder(), """
                    give main minecraft:iron_sword
                    tick 8
                    pose
                    chat edit
                    tick 9
                    pose
                    key attack tap
                    tick 2
                    chat break
                    tick 9
                    key attack tap
                    tick 2
                    """, line -> {
                        if (line.equals("chat <Player> edit")) write(file, edited);
                        if (line.equals("chat <Player> break")) write(file, edited + "\n    !bogus\n");
                    });
        } finally {
            System.setErr(err);
            System.clearProperty("aoso.animdir");
        }
        // Within 400 ms the stance and the move's cost are the edited ones; the broken file keeps them and is logged.
        assertTrue(part(before(out, "chat <Player> edit"), "right_arm", 3) < 0);
        assertTrue(part(after(out, "chat <Player> edit"), "right_arm", 3) > 0);
        assertEquals(List.of("100.0", "67.0", "34.0"), grab(out, "^s2c Stamina\\[value=(\\S+), max=100.0\\]"));
        assertTrue(log.toString().contains("unknown move line 'bogus'"), log.toString());
    }

    static void write(Path file, String text) {
        try {
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void aRespawnedOrReloggedPlayerStartsFresh() {
        List<String> out = Play.run("""
                give main minecraft:iron_sword
                spawn zombie 0 0 3 Zed
                key attack tap
                tick 2
                hurt void 100
                respawn
                tick 2
                key lock tap
                tick 2
                chat relog
                relog
                tick 2
                """);
        // The server forgot the stamina the move spent: the new body's bar is full.
        assertTrue(before(out, "died Player").contains("s2c Stamina[value=90.0, max=100.0]"));
        assertTrue(before(after(out, "died Player"), "chat <Player> relog").contains("s2c Stamina[value=100.0, max=100.0]"));
        // After the relog the client tells its mode again, and the lock-on (its reticle) is gone.
        List<String> relogged = after(out, "chat <Player> relog");
        assertFalse(Play.lines(before(out, "chat <Player> relog"), "geometry aoso_combat_glow_through").isEmpty());
        assertTrue(relogged.contains("c2s Mode[combat=true, off=false]"));
        assertEquals(List.of(), Play.lines(relogged, "geometry aoso_combat_glow_through"));
    }

    @Test
    void theSiblingModLinkGivesDefaultsWhenTheSiblingIsAbsent() {
        ClientLevel level = new ClientLevel();
        LocalPlayer p = new LocalPlayer(level, "Steve");
        Zombie z = new Zombie(level);
        assertEquals(1f, AosoLink.staminaFactor(p));
        assertFalse(AosoLink.shake(1f, Vec3.ZERO));
        assertFalse(AosoLink.isLord(z));
        assertFalse(AosoLink.isBound(p));
        assertEquals(0, AosoLink.skillRank(p, "parry"));
        assertFalse(AosoLink.unblockable(z));
        assertEquals(-1, AosoLink.poiseKind(z));
        assertEquals("?", AosoLink.describe(z));
        assertDoesNotThrow(() -> {
            AosoLink.parried(z, p);
            AosoLink.guarded(z, p);
            AosoLink.slowMo(null, Vec3.ZERO, 0.5f, 100);
        });
    }
}
