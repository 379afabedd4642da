package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Runs a script through the launcher, in a fresh game folder unless one is given, and returns the printed lines. */
public final class Play {
    private Play() {}

    public static Path folder() {
        try {
            return Files.createTempDirectory("play");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<String> run(String script) {
        return run(folder(), script);
    }

    /** The game folder holds options.txt; the config folder is its config/. */
    public static List<String> run(Path game, String script) {
        return run(game, script, line -> {});
    }

    /** As above, handing each line to {@code seen} as it is printed, so a test can act in the middle of a run. */
    public static List<String> run(Path game, String script, java.util.function.Consumer<String> seen) {
        System.setProperty("aoso.configdir", game.resolve("config").toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            Launcher.run(script, new PrintStream(bytes, true, StandardCharsets.UTF_8) {
                @Override
                public void println(String line) {
                    super.println(line);
                    seen.accept(line);
                }
            });
        } finally {
            System.clearProperty("aoso.configdir");
        }
        return bytes.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /** The lines that start with the prefix. */
    public static List<String> lines(List<String> out, String prefix) {
        return out.stream().filter(l -> l.startsWith(prefix)).toList();
    }
}
