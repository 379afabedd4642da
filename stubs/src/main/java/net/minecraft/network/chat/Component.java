// Stand-in for the game's Component: only the members the mod calls; translations come from every assets/*/lang/en_us.json.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

public final class Component {

    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> language;

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public Component append(String text) {
        return append(literal(text));
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component withStyle(ChatFormatting style) {
        // The style is dropped and this component comes back unchanged, unlike the game, whose
        // components keep the formatting.
        return this;
    }

    /** The plain text: the literal or the translation with its arguments filled in, then the appended parts. */
    public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : translate());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String translate() {
        String pattern = language().get(key);
        if (pattern == null) return key;
        Matcher m = PLACEHOLDER.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement = m.group();
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index >= 0 && index < args.length) {
                    replacement = args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return m.appendTail(out).toString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) language = loadLanguage();
        return language;
    }

    private static Map<String, String> loadLanguage() {
        Map<String, String> table = new HashMap<>();
        try {
            for (URL root : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                URLConnection connection = root.openConnection();
                if (connection instanceof JarURLConnection jarConnection) {
                    jarConnection.setUseCaches(false);
                    try (JarFile jar = jarConnection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (!LANG_FILE.matcher(entry.getName()).matches()) continue;
                            try (InputStream in = jar.getInputStream(entry)) {
                                readFlatJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), table);
                            }
                        }
                    }
                } else if (root.getProtocol().equals("file")) {
                    try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(root.toURI()))) {
                        for (Path namespace : namespaces) {
                            Path file = namespace.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) readFlatJson(Files.readString(file), table);
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return table;
    }

    /** Reads a JSON object whose values are all strings. */
    private static void readFlatJson(String json, Map<String, String> into) {
        int[] at = {0};
        expect(json, at, '{');
        if (peek(json, at) == '}') return;
        while (true) {
            String name = readString(json, at);
            expect(json, at, ':');
            into.put(name, readString(json, at));
            if (peek(json, at) != ',') break;
            at[0]++;
        }
        expect(json, at, '}');
    }

    private static char peek(String json, int[] at) {
        while (at[0] < json.length() && Character.isWhitespace(json.charAt(at[0]))) at[0]++;
        if (at[0] >= json.length()) throw new IllegalArgumentException("Language file ends too early");
        return json.charAt(at[0]);
    }

    private static void expect(String json, int[] at, char c) {
        if (peek(json, at) != c) throw new IllegalArgumentException("Expected '" + c + "' at " + at[0] + " of a language file");
        at[0]++;
    }

    private static String readString(String json, int[] at) {
        expect(json, at, '"');
        StringBuilder out = new StringBuilder();
        for (char c = json.charAt(at[0]++); c != '"'; c = json.charAt(at[0]++)) {
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = json.charAt(at[0]++);
            switch (e) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'u' -> {
                    out.append((char) Integer.parseInt(json.substring(at[0], at[0] + 4), 16));
                    at[0] += 4;
                }
                default -> out.append(e);
            }
        }
        return out.toString();
    }
}
