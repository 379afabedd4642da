package com.torrolor.combat.move;

import com.torrolor.combat.AosoCombat;
import com.torrolor.combat.WeaponClass;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The moves in {@code assets/aoso_combat/anim/player.anim}.
 *
 *  A flush-left {@code clip name length [loop]} line starts a move; the move's lines are indented
 *  under it and start with {@code !}:
 *  <pre>
 *  clip l1  0.75
 *      !hit 0.18 0.34 reach 3.6
 *      !hit 0.30 0.40 kind slash hand off
 *      !combo 0.10 0.42
 *      !sound 0.20 swordswing
 *  mirror l2 l1
 *  </pre>
 *  {@code mirror a b} makes {@code a} the mirrored twin of {@code b}. If the system property
 *  {@code aoso.animdir} is set, the file is read from that directory and re-read when it changes. */
public final class Moves {

    public static final String FILE = "player";
    /**
     * Read once, when the class loads. An empty value counts as unset, and changing the property
     * later has no effect.
     */
    private static final Path DIR = System.getProperty("aoso.animdir") != null
        && !System.getProperty("aoso.animdir").isEmpty()
        ? Path.of(System.getProperty("aoso.animdir")) : null;

    /** name -> move */
    private static Map<String, Move> moves = new HashMap<>();
    private static String text = "";
    /**
     * Stays 0 for loads from the jar.
     */
    private static long stamp;
    private static long checked;

    /** Bumped every time the moves are reloaded. */
    public static int generation;

    private Moves() {}

    /** The raw text the moves were read from. */
    public static String text() { fresh(); return text; }

    /** @return the named move, or {@code null}. */
    public static Move get(String name) { fresh(); return name == null ? null : moves.get(name); }

    /** @return whether the animation names this move at all. */
    public static boolean has(String name) { fresh(); return moves.containsKey(name); }

    // --- conventions read out of the move set ---

    /** The move named {@code key} for the class, else inherited from its fallback classes;
     *  {@code null} when nothing in the whole chain answers to that name. */
    public static String find(WeaponClass c, String key) {
        fresh();
        for (var k = c; k != null; k = k.fallback) {
            // The name is the class key, an underscore and the key: class key k with key "l1"
            // looks up "k_l1".
            var name = k.key + "_" + key;
            if (moves.containsKey(name)) return name;
        }
        return null;
    }

    /** How many moves the basic combo chains: {@code 2} means {@code l1 l2}, {@code 3} adds l3. */
    public static int combo(WeaponClass c) {
        fresh();
        for (var k = c; k != null; k = k.fallback) {
            int n = 0;
            while (moves.containsKey(k.key + "_l" + (n + 1))) n++;
            if (n > 0) return n;
        }
        return 0;
    }

    // --- loading ---

    /** Loads the moves, and with a directory set re-reads the file at most every 400 ms when it
     *  has changed. */
    public static synchronized void fresh() {
        long now = System.currentTimeMillis();
        // Without a directory, moves load once and are never re-read. With one, the file is
        // checked at most every 400 ms.
        if (!moves.isEmpty() && (DIR == null || now - checked < 400)) return;
        checked = now;
        try {
            String t = null;
            long m = 0;
            if (DIR != null) {
                Path p = DIR.resolve(FILE + ".anim");
                if (Files.exists(p)) {
                    m = Files.getLastModifiedTime(p).toMillis();
                    // An unchanged modification time means nothing needs re-parsing.
                    if (m == stamp && !moves.isEmpty()) return;
                    t = Files.readString(p);
                }
            }
            if (t == null) {
                // Fall back to the jar, but never replace moves that are already loaded.
                if (!moves.isEmpty()) return;
                try (var in = Moves.class.getResourceAsStream("/assets/aoso_combat/anim/" + FILE + ".anim")) {
                    if (in == null) throw new IllegalStateException("missing " + FILE + ".anim");
                    t = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            // Parsing comes before any assignment, so a bad file leaves the previous moves, text
            // and stamp in place. Because the stamp is not updated, the broken file is re-read and
            // logged at every check until it changes.
            var next = parse(t);
            moves = next;
            text = t;
            stamp = m;
            // Callers can compare generation to notice a reload.
            generation++;
        } catch (Exception e) {
            AosoCombat.LOG.error("[aoso_combat] can't read the moves: {}", e.getMessage());
            // The placeholder makes the map non-empty, so a failed jar load is not retried on
            // every call.
            if (moves.isEmpty()) moves = new HashMap<>(Map.of("_", new Move("_", 1f)));
        }
    }

    // --- parsing ---

    static Map<String, Move> parse(String text) {
        var out = new HashMap<String, Move>();
        Move cur = null;
        var lines = text.split("\n");
        var mirrors = new ArrayList<String[]>();
        for (int ln = 0; ln < lines.length; ln++) try {
            var raw = lines[ln];
            var c = raw.indexOf('#');
            // '#' starts a comment anywhere on the line. Tabs become spaces so that tab-indented
            // lines count as indented.
            var line = (c >= 0 ? raw.substring(0, c) : raw).replace('\t', ' ');
            if (line.isBlank()) continue;
            // Indented lines belong to the clip above; flush-left lines start a clip or a mirror.
            boolean indented = line.startsWith(" ");
            var s = line.trim();
            var w = s.split("\\s+");
            if (!indented) {
                // Any flush-left line ends the current clip, including a mirror or an unknown
                // word. Indented lines after it are then dropped.
                cur = null;
                switch (w[0]) {
                    case "clip" -> {
                        // A later clip with the same name replaces the earlier one.
                        cur = new Move(w[1], Float.parseFloat(w[2]));
                        for (int i = 3; i < w.length; i++) if (w[i].equals("loop")) cur.loop = true;
                        out.put(cur.name, cur);
                    }
                    case "mirror" -> mirrors.add(w);
                    default -> {}
                }
                continue;
            }
            if (cur == null) continue;
            if (s.startsWith("!")) w = s.substring(1).trim().split("\\s+");
            else continue; // only lines marked with ! are move lines
            switch (w[0]) {
                case "hit" -> {
                    // Options start after the positional values; a trailing key without a value is
                    // ignored.
                    var o = new Opts(w, 3);
                    cur.hits.add(new Move.Hit(f(w[1]), f(w[2]), o.f("reach", 3f), o.f("arc", 120f),
                        o.f("at", 0f), o.f("dmg", 1f), o.f("kb", 0.4f), (int) o.f("stop", 2f),
                        o.f("shake", 0f), Move.Kind.valueOf(o.s("kind", "slash").toUpperCase(Locale.ROOT)),
                        o.s("hand", "main").equals("off")));
                }
                case "impact" -> {
                    var o = new Opts(w, 2);
                    cur.impacts.add(new Move.Impact(f(w[1]), o.f("r", 3f), o.f("fwd", 1.5f),
                        o.f("dmg", 1f), o.f("kb", 1f), o.f("shake", 1f)));
                }
                case "move" -> {
                    var o = new Opts(w, 4);
                    cur.motions.add(new Move.Motion(f(w[1]), f(w[2]), f(w[3]), o.f("up", 0f), o.f("side", 0f)));
                }
                case "sound" -> {
                    var o = new Opts(w, 3);
                    cur.sounds.add(new Move.Cue(f(w[1]), w[2], o.f("pitch", 1f), o.f("vol", 1f)));
                }
                case "shake" -> cur.shakes.add(new float[]{f(w[1]), f(w[2])});
                case "combo" -> { cur.comboFrom = f(w[1]); cur.comboTo = f(w[2]); }
                case "cancel" -> cur.cancel = f(w[1]);
                case "hold" -> { cur.holdAt = f(w[1]); cur.landAt = f(w[2]); }
                case "iframes" -> { cur.iframeFrom = f(w[1]); cur.iframeTo = f(w[2]); }
                case "armor" -> { cur.armorFrom = f(w[1]); cur.armorTo = f(w[2]); }
                case "trail" -> {
                    if (w[1].equals("off")) { cur.trailOffFrom = f(w[2]); cur.trailOffTo = f(w[3]); }
                    else { cur.trailFrom = f(w[1]); cur.trailTo = f(w[2]); }
                }
                case "cost" -> cur.cost = f(w[1]);
                case "next" -> cur.next = w[1];
                default -> throw new IllegalArgumentException("unknown move line '" + w[0] + "'");
            }
        } catch (RuntimeException e) {
            // Any error aborts the whole parse and is reported with its 1-based line number.
            throw new IllegalArgumentException(FILE + ".anim:" + (ln + 1) + ": " + e.getMessage(), e);
        }
        // Mirrors are resolved after all clips, so a mirror may name a clip defined later. A
        // missing source is skipped, and a mirror replaces any clip of the same name.
        for (var m : mirrors) {
            var src = out.get(m[2]);
            if (src != null) out.put(m[1], src.mirrored(m[1]));
        }
        return out;
    }

    private static float f(String s) { return Float.parseFloat(s); }

    /** The trailing {@code key value} pairs of a move line. */
    private static final class Opts {
        final Map<String, String> m = new HashMap<>();
        Opts(String[] w, int from) {
            // A key given twice keeps its last value.
            for (int i = from; i + 1 < w.length; i += 2) m.put(w[i], w[i + 1]);
        }
        float f(String k, float d) { var v = m.get(k); return v == null ? d : Float.parseFloat(v); }
        String s(String k, String d) { return m.getOrDefault(k, d); }
    }
}
