package com.torrolor.combat.anim;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntFunction;

/**
 * A moveset: every clip in one rig's animation script (a {@code .anim} file under {@code assets/aoso_combat/anim}).
 * Per-channel keys ({@code .x .y .z / .rx .ry .rz} and the like) are written by name in one readable script,
 * built from named poses, per-channel key lines, lags and mirrored clips.
 *
 * <p>A set can be re-read from a loose file while the game runs; see {@link #fresh()}.</p>
 */
public final class AnimSet {

    /** Where reload and read messages go; stderr by default. */
    public static Consumer<String> LOG = System.err::println;

    /**
     * An unset or empty aoso.animdir leaves DIR null. Then load reads only the jarred copy and
     * fresh always returns this.
     */
    private static final Path DIR = System.getProperty("aoso.animdir") == null
            || System.getProperty("aoso.animdir").isEmpty()
            ? null : Path.of(System.getProperty("aoso.animdir"));

    public final String name;
    private final String[] channels;
    private final Map<String, Integer> index = new HashMap<>();
    private final Map<String, Clip> clips;

    /** the loose file's last check time and modification stamp */
    private long checked;
    private long stamp;

    private AnimSet(String name, String[] channels, Map<String, Clip> clips, long stamp) {
        this.name = name;
        this.channels = channels;
        for (int i = 0; i < channels.length; i++) index.put(channels[i], i);
        this.clips = clips;
        this.stamp = stamp;
    }

    public int size() { return channels.length; }

    public int ch(String c) {
        Integer i = index.get(c);
        if (i == null) throw new IllegalArgumentException(name + ": no channel " + c);
        return i;
    }

    public Clip clip(String c) { return clips.get(c); }
    public boolean has(String c) { return clips.containsKey(c); }

    // =====================================================================
    //  Playback
    // =====================================================================

    /**
     * State-driven playback: add each weighted clip onto {@code out}.
     * A state switch blends the incoming clip in over its own {@code fade}, fading the previous state's clip out,
     * so changing state blends rather than snaps. A state with no clip of its own adds nothing for the new state.
     * Returns the blend weight of the current clip.
     */
    public float play(float[] out, StateClock clock, float pt, IntFunction<String> clipFor) {
        Clip cur = clips.get(clipFor.apply(clock.state()));
        // A prevState of Integer.MIN_VALUE means there is no previous state to fade out.
        Clip prev = clock.prevState() == Integer.MIN_VALUE ? null : clips.get(clipFor.apply(clock.prevState()));
        // The fade length comes from the incoming clip. When the new state has no clip, the
        // outgoing one still fades over 0.25.
        float fade = cur != null ? cur.fadeIn : 0.25f;
        // smoothstep over the fade; no fade means full weight at once
        float w = fade <= 0 ? 1f : smooth(clock.since(pt) / fade);
        // The previous clip plays on its own clock and is dropped once the weight reaches 1.
        if (prev != null && w < 1f) prev.addTo(out, clock.prevTime(pt), 1f - w);
        // With no previous clip there is nothing to cross-fade from, so the current clip comes in
        // at full weight.
        if (cur != null) cur.addTo(out, clock.time(pt), prev == null ? 1f : w);
        return w;
    }

    /**
     * Blend one clip's pose toward {@code out} at weight {@code w}: {@code tmp} is zeroed, the clip added, then
     * {@code out} lerped toward it.
     */
    public void mix(float[] out, String clip, float t, float w, float[] tmp) {
        Clip c = clips.get(clip);
        // An unknown clip or a weight of zero or less leaves out untouched.
        if (c == null || w <= 0) return;
        // Zeroing makes the target absolute: channels the clip has no track for pull toward zero,
        // not toward their current value.
        Arrays.fill(tmp, 0f);
        c.addTo(tmp, t, 1f);
        // A weight of 1 replaces out outright.
        for (int i = 0; i < out.length; i++) out[i] += (tmp[i] - out[i]) * w;
    }

    /** smoothstep, clamped to [0,1] */
    public static float smooth(float k) {
        k = Math.max(0f, Math.min(1f, k));
        return k * k * (3 - 2 * k);
    }

    // =====================================================================
    //  authoring reload
    // =====================================================================

    /**
     * The set re-read from disk when its {@code .anim} file changed, else this. Only active when a loose
     * directory is configured, throttled so the disk is checked at most every 400 ms, and a bad save keeps the
     * last good set.
     */
    public AnimSet fresh() {
        if (DIR == null) return this;
        long now = System.currentTimeMillis();
        // This allows at most one disk check per 400 ms for each set.
        if (now - checked < 400) return this;
        // The time is stamped before the disk is touched, so a failing check is throttled too.
        checked = now;
        Path p = DIR.resolve(name + ".anim");
        try {
            // If the loose file is deleted, the current set stays.
            if (!Files.exists(p)) return this;
            long m = Files.getLastModifiedTime(p).toMillis();
            if (m == stamp) return this;
            // The stamp advances before parsing. A save that fails to parse is reported once and
            // not retried until the file changes again.
            stamp = m;
            // The reloaded set keeps this set's channel list.
            AnimSet next = parse(name, channels, Files.readString(p), m);
            LOG.accept("[anim] reloaded " + p + " (" + next.clips.size() + " clips)");
            // The new set carries over the check time, so the next fresh call waits the full
            // interval.
            next.checked = now;
            return next;
        } catch (Exception e) {
            LOG.accept("[anim] " + p + ": " + e.getMessage());
            return this;
        }
    }

    // =====================================================================
    //  loading the source
    // =====================================================================

    /** loaded from the loose dev file when one exists, else the jarred copy */
    public static AnimSet load(String name, String[] channels) {
        String text = null;
        // A jarred copy gets stamp 0, so a loose file that appears later has a different stamp and
        // is picked up by fresh.
        long stamp = 0;
        if (DIR != null) {
            Path p = DIR.resolve(name + ".anim");
            try {
                if (Files.exists(p)) {
                    text = Files.readString(p);
                    stamp = Files.getLastModifiedTime(p).toMillis();
                }
            } catch (IOException e) {
                LOG.accept("[anim] " + p + ": " + e.getMessage());
            }
        }
        if (text == null) {
            try (InputStream in = AnimSet.class.getResourceAsStream("/assets/aoso_combat/anim/" + name + ".anim")) {
                // Unlike a missing loose file, a missing jarred copy is fatal.
                if (in == null) throw new IllegalStateException("missing animation file " + name + ".anim");
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("can't read " + name + ".anim", e);
            }
        }
        return parse(name, channels, text, stamp);
    }

    private static final class ClipDraft {
        String name;
        float length;
        /**
         * A clip without a fade option fades in over 0.25.
         */
        float fade = 0.25f;
        boolean loop;
        /** pose keys as [time, channel -> value, ease], in source order */
        final List<Object[]> keys = new ArrayList<>();
        /**
         * Keys by channel from @ lines, which replace that channel's pose keys. The add map holds
         * + lines, which sum onto them.
         */
        final Map<Integer, List<float[]>> own = new HashMap<>();
        final Map<Integer, List<float[]>> add = new HashMap<>();
        /**
         * Lags by channel-name prefix, kept in source order.
         */
        final Map<String, Float> lag = new LinkedHashMap<>();
    }

    public static AnimSet parse(String name, String[] channels, String text, long stamp) {
        Map<String, Integer> idx = new HashMap<>();
        for (int i = 0; i < channels.length; i++) idx.put(channels[i], i);

        Map<String, Map<Integer, Float>> poses = new HashMap<>();
        // rest is predefined with no entries, and any channel a pose doesn't name reads as zero.
        poses.put("rest", new HashMap<>());
        Map<String, Float> globalLag = new LinkedHashMap<>();
        List<ClipDraft> drafts = new ArrayList<>();
        /** mirror blocks, as [new, src, where] - resolved after every clip exists */
        List<String[]> mirrors = new ArrayList<>();
        Map<Integer, Float> pose = null;
        ClipDraft clip = null;

        String[] lines = text.split("\n");
        for (int ln = 0; ln < lines.length; ln++) {
            String raw = lines[ln];
            int hash = raw.indexOf('#');
            // A # starts a comment anywhere on the line, and tabs count as spaces for indentation.
            String line = (hash >= 0 ? raw.substring(0, hash) : raw).replace('\t', ' ');
            if (line.isBlank()) continue;
            // Indentation alone ties a line to the pose or clip opened above it.
            boolean indented = line.startsWith(" ");
            String s = line.trim();
            String where = name + ".anim:" + (ln + 1) + ": ";
            try {
                if (!indented) {
                    // Any top-level line closes the open pose or clip block.
                    pose = null;
                    clip = null;
                    String[] w = s.split("\\s+");
                    switch (w[0]) {
                        case "pose" -> {
                            String head = s.substring(4).trim();
                            String body = "";
                            int colon = head.indexOf(':');
                            if (colon >= 0) {
                                body = head.substring(colon + 1);
                                head = head.substring(0, colon).trim();
                            }
                            // The form is name < base base ... : channel value .... Bases are
                            // copied in order, so a later base overrides an earlier one and the
                            // body overrides them all. A base must be defined further up.
                            String[] hb = head.split("<");
                            String pn = hb[0].trim();
                            pose = new HashMap<>();
                            if (hb.length > 1) for (String base : hb[1].trim().split("[\\s,]+")) {
                                if (base.isEmpty()) continue;
                                Map<Integer, Float> b = poses.get(base);
                                if (b == null) throw new IllegalArgumentException("unknown pose '" + base + "'");
                                pose.putAll(b);
                            }
                            // The pose is registered before its body is read, so indented lines
                            // keep filling the same map. Redefining a name replaces the pose for
                            // every line below.
                            poses.put(pn, pose);
                            pairs(body, idx, pose, false);
                        }
                        case "clip" -> {
                            clip = new ClipDraft();
                            clip.name = w[1];
                            // The length must be the third word.
                            clip.length = Float.parseFloat(w[2]);
                            // Options follow the length in any order, and fade consumes the next
                            // word as its value.
                            for (int i = 3; i < w.length; i++) {
                                if (w[i].equals("loop")) clip.loop = true;
                                else if (w[i].equals("fade")) clip.fade = Float.parseFloat(w[++i]);
                                else throw new IllegalArgumentException("unknown clip option '" + w[i] + "'");
                            }
                            drafts.add(clip);
                        }
                        // A top-level lag applies to every clip, but a clip's own lag with the
                        // same prefix wins.
                        case "lag" -> globalLag.put(w[1], Float.parseFloat(w[2]));
                        // Mirrors are only recorded here and resolved after all clips are built,
                        // so the source may be defined further down.
                        case "mirror" -> mirrors.add(new String[] {w[1], w[2], where});
                        // moveset lines are accepted and ignored.
                        case "moveset" -> { }
                        default -> throw new IllegalArgumentException("expected pose, clip or lag, not '" + w[0] + "'");
                    }
                } else if (pose != null) {
                    pairs(s, idx, pose, false);
                } else if (clip == null) {
                    throw new IllegalArgumentException("indented line outside a pose or clip");
                } else if (s.startsWith("!")) {
                    // lines starting with ! are skipped
                } else if (s.startsWith("@") || s.startsWith("+")) {
                    // A second @ or + line for the same channel replaces the first of its kind.
                    boolean replace = s.startsWith("@");
                    String rest = s.substring(1).trim();
                    int sp = rest.indexOf(' ');
                    String cn = rest.substring(0, sp);
                    Integer c = idx.get(cn);
                    if (c == null) throw new IllegalArgumentException("no channel '" + cn + "'");
                    // Angular channels are written in degrees: 90 becomes about 1.5708.
                    float scale = rotation(cn) ? (float) Math.PI / 180f : 1f;
                    List<float[]> keys = new ArrayList<>();
                    for (String k : rest.substring(sp + 1).split(",")) {
                        String[] kv = k.trim().split("\\s+");
                        if (kv.length < 2) throw new IllegalArgumentException("a key needs a time and a value");
                        Ease e = kv.length > 2 ? Ease.of(kv[2]) : Ease.SMOOTH;
                        // The ease is stored as its ordinal so that a key fits in one float array.
                        keys.add(new float[] {Float.parseFloat(kv[0]), Float.parseFloat(kv[1]) * scale, e.ordinal()});
                    }
                    (replace ? clip.own : clip.add).put(c, keys);
                } else if (s.startsWith("lag ")) {
                    String[] w = s.split("\\s+");
                    clip.lag.put(w[1], Float.parseFloat(w[2]));
                } else {
                    String extra = null;
                    // Text after ; is extra channel-value pairs, summed onto this key's blended
                    // pose only.
                    int semi = s.indexOf(';');
                    if (semi >= 0) {
                        extra = s.substring(semi + 1);
                        s = s.substring(0, semi).trim();
                    }
                    String[] w = s.split("\\s+");
                    float t = Float.parseFloat(w[0]);
                    Map<Integer, Float> p = new HashMap<>();
                    // Terms are pose or pose*k joined by +, summed per channel: p*0.5+q gives half
                    // of p plus q.
                    for (String term : w[1].split("\\+")) {
                        String[] pk = term.split("\\*");
                        Map<Integer, Float> b = poses.get(pk[0]);
                        if (b == null) throw new IllegalArgumentException("unknown pose '" + pk[0] + "'");
                        float k = pk.length > 1 ? Float.parseFloat(pk[1]) : 1f;
                        for (Map.Entry<Integer, Float> en : b.entrySet()) p.merge(en.getKey(), en.getValue() * k, Float::sum);
                    }
                    if (extra != null) pairs(extra, idx, p, true);
                    Ease e = w.length > 2 ? Ease.of(w[2]) : Ease.SMOOTH;
                    clip.keys.add(new Object[] {t, p, e});
                }
            } catch (RuntimeException ex) {
                // Every error is rethrown prefixed with the file and line.
                throw new IllegalArgumentException(where + ex.getMessage(), ex);
            }
        }

        Map<String, Clip> clips = new HashMap<>();
        // If a clip name is used twice, the later clip is kept.
        for (ClipDraft d : drafts) clips.put(d.name, build(d, channels, globalLag));
        // Mirrors run in source order, so a mirror can take an earlier mirror as its source. A
        // mirror named like an existing clip replaces it.
        for (String[] m : mirrors) {
            Clip src = clips.get(m[1]);
            if (src == null) throw new IllegalArgumentException(m[2] + "no clip '" + m[1] + "' to mirror");
            clips.put(m[0], mirror(src, m[0], channels, idx));
        }
        return new AnimSet(name, channels, clips, stamp);
    }

    /**
     * A mirror block: every channel whose part name ends in {@code L} or {@code R} takes the source clip's channel
     * of the opposite side. {@code .ry}, {@code .rz} and {@code .x} channels negate. Ease is on the source's keys,
     * and the lag travels with its channel.
     */
    private static Clip mirror(Clip src, String name, String[] channels, Map<String, Integer> idx) {
        int n = channels.length;
        Clip.Track[] tracks = new Clip.Track[n];
        float[] lag = new float[n];
        for (int c = 0; c < n; c++) {
            String ch = channels[c];
            int dot = ch.indexOf('.');
            String part = dot < 0 ? ch : ch.substring(0, dot);
            String rest = dot < 0 ? "" : ch.substring(dot);
            // A channel with no side letter, or whose opposite channel doesn't exist, copies its
            // own track.
            int from = c;
            if (part.endsWith("R") || part.endsWith("L")) {
                String other = part.substring(0, part.length() - 1)
                        + (part.endsWith("R") ? "L" : "R") + rest;
                Integer o = idx.get(other);
                if (o != null) from = o;
            }
            // Example: xL.ry takes xR.ry negated, while xL.rx takes xR.rx as it is.
            boolean neg = ch.endsWith(".ry") || ch.endsWith(".rz") || ch.endsWith(".x");
            Clip.Track t = src.tracks[from];
            // Tracks that aren't negated are shared with the source clip.
            tracks[c] = t == null ? null : neg ? t.negated() : t;
            lag[c] = src.lag[from];
        }
        return new Clip(name, src.length, src.loop, src.fadeIn, tracks, lag);
    }

    /** angular channels are authored in degrees and kept in radians */
    private static boolean rotation(String ch) {
        // Channels starting with elbow or knee count as angular whatever their suffix.
        return ch.endsWith(".rx") || ch.endsWith(".ry") || ch.endsWith(".rz")
                || ch.startsWith("elbow") || ch.startsWith("knee");
    }

    /** {@code channel value channel value ...}, rotation channels' values converted to radians */
    private static void pairs(String s, Map<String, Integer> idx, Map<Integer, Float> into, boolean add) {
        String[] w = s.trim().split("\\s+");
        // An empty body adds nothing.
        if (w.length == 1 && w[0].isEmpty()) return;
        if (w.length % 2 != 0) throw new IllegalArgumentException("channel without a value in '" + s.trim() + "'");
        for (int i = 0; i < w.length; i += 2) {
            Integer c = idx.get(w[i]);
            if (c == null) throw new IllegalArgumentException("no channel '" + w[i] + "'");
            float v = Float.parseFloat(w[i + 1]) * (rotation(w[i]) ? (float) Math.PI / 180f : 1f);
            // Summing lets a key's extra pairs offset its blended pose, while pose bodies
            // overwrite.
            if (add) into.merge(c, v, Float::sum);
            else into.put(c, v);
        }
    }

    private static Clip build(ClipDraft d, String[] channels, Map<String, Float> globalLag) {
        int n = channels.length;
        Clip.Track[] tracks = new Clip.Track[n];
        float[] lag = new float[n];

        // Globals go in first, then the clip's own lags. A prefix that is given again keeps its
        // first position in the order.
        Map<String, Float> lags = new LinkedHashMap<>(globalLag);
        lags.putAll(d.lag);                             // a per-clip lag overrides a global one with the same prefix

        for (int c = 0; c < n; c++) {
            // Every matching prefix is applied, so the last match in map order wins. A shorter
            // prefix listed after a longer one overrides it.
            for (Map.Entry<String, Float> en : lags.entrySet())
                if (channels[c].startsWith(en.getKey())) lag[c] = en.getValue();

            Clip.Keys keys = new Clip.Keys();
            if (d.own.containsKey(c)) {
                // An @ track ignores the clip's pose keys completely.
                for (float[] k : d.own.get(c)) keys.add(k[0], k[1], Ease.values()[(int) k[2]]);
            } else {
                for (Object[] k : d.keys) {
                    @SuppressWarnings("unchecked")
                    Map<Integer, Float> p = (Map<Integer, Float>) k[1];
                    // Every pose key sets a key on every channel, and a channel its blend doesn't
                    // name is keyed at zero.
                    keys.add((float) k[0], p.getOrDefault(c, 0f), (Ease) k[2]);
                }
            }
            List<float[]> add = d.add.get(c);
            if (add != null) {
                // a + channel sums onto the animation: onto this channel's base track where it has keys, onto
                // rest where it doesn't
                Clip.Track base = keys.tv.isEmpty() ? null : keys.build();
                Clip.Keys sum = new Clip.Keys();
                for (int i = 0; i < keys.tv.size(); i++) {
                    float t = keys.tv.get(i)[0];
                    // Existing keys gain the + line's linear value at their own time, or zero
                    // outside its span.
                    sum.add(t, keys.tv.get(i)[1] + sampleAdd(add, t), keys.ease.get(i));
                }
                for (float[] k : add)
                    sum.add(k[0], (base == null ? 0f : base.eval(k[0])) + k[1], Ease.values()[(int) k[2]]);
                keys = sum;
            }
            // a track that never leaves zero is not a track
            if (!keys.tv.isEmpty() && keys.moves()) tracks[c] = keys.build();
        }
        return new Clip(d.name, d.length, d.loop, d.fade, tracks, lag);
    }

    /** a + channel's raw keys, linear between keys and zero outside them */
    private static float sampleAdd(List<float[]> add, float t) {
        // This assumes + keys are written in ascending time, since they are not sorted. At or
        // outside the end keys the offset is zero.
        if (add.isEmpty() || t <= add.get(0)[0] || t >= add.get(add.size() - 1)[0]) return 0f;
        for (int i = 1; i < add.size(); i++) {
            float[] a = add.get(i - 1);
            float[] b = add.get(i);
            // The 1e-6 floor keeps two keys at the same time from dividing by zero.
            if (t <= b[0]) return a[1] + (b[1] - a[1]) * (t - a[0]) / Math.max(1e-6f, b[0] - a[0]);
        }
        return 0f;
    }
}
