// Stand-in for the loader's ModConfigSpec: boolean values kept in a plain `key = value` file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModConfigSpec {
    private final List<BooleanValue> values;
    private Map<String, Boolean> data;
    private Path file;

    private ModConfigSpec(List<BooleanValue> values) { this.values = values; }

    public List<BooleanValue> values() { return values; }

    /** Reads the file, writing the defaults first when it is missing. */
    public void load(Path file) {
        this.file = file;
        Map<String, Boolean> read = new LinkedHashMap<>();
        for (BooleanValue v : values) read.put(v.path, v.defaultValue);
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    String s = line.strip();
                    int eq = s.indexOf('=');
                    if (s.startsWith("#") || eq < 0) continue;
                    String key = s.substring(0, eq).strip();
                    // A value other than true reads as false here; NeoForge resets an invalid
                    // entry to its default and corrects the file.
                    if (read.containsKey(key)) read.put(key, Boolean.parseBoolean(s.substring(eq + 1).strip()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data = read;
        if (!Files.exists(file)) save();
    }

    public void save() {
        if (data == null) throw new IllegalStateException("config not loaded");
        StringBuilder b = new StringBuilder();
        for (BooleanValue v : values) {
            for (String c : v.comments) b.append("# ").append(c).append('\n');
            b.append(v.path).append(" = ").append(data.get(v.path)).append("\n\n");
        }
        try {
            Files.writeString(file, b.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static final class BooleanValue {
        private final ModConfigSpec[] spec = new ModConfigSpec[1];
        public final String path;
        public final boolean defaultValue;
        public final String[] comments;

        BooleanValue(String path, boolean defaultValue, String[] comments) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comments = comments;
        }

        public Boolean get() {
            ModConfigSpec s = spec[0];
            if (s == null || s.data == null) throw new IllegalStateException("Cannot get config value before config is loaded");
            return s.data.get(path);
        }

        public void set(Boolean value) {
            ModConfigSpec s = spec[0];
            if (s == null || s.data == null) throw new IllegalStateException("Cannot set config value before config is loaded");
            s.data.put(path, value);
        }
    }

    public static final class Builder {
        private final List<BooleanValue> values = new ArrayList<>();
        private String[] comments = new String[0];

        public Builder comment(String... lines) {
            comments = lines;
            return this;
        }

        /**
         * The key is ignored in this stub; NeoForge keeps it to label the value on its config
         * screen.
         */
        public Builder translation(String key) {
            return this;
        }

        /**
         * A dotted path stays one flat key here, where NeoForge splits it into nested sections.
         */
        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue v = new BooleanValue(path, defaultValue, comments);
            values.add(v);
            comments = new String[0];
            return v;
        }

        public ModConfigSpec build() {
            ModConfigSpec s = new ModConfigSpec(List.copyOf(values));
            for (BooleanValue v : values) v.spec[0] = s;
            return s;
        }
    }
}
