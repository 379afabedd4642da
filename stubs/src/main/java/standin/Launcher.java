// Part of the stand-in host: the launcher, which loads the mod the way the mod loader does, mixins woven.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import standin.boot.HostMixinService;
import standin.boot.WeavingClassLoader;

/**
 * Runs a script (one command a line, see HOST.md). Mixin starts once per JVM; each run gets a
 * fresh class loader, so the game's and the mod's statics start clean and the mixins are woven again.
 */
public final class Launcher {

    private static final Pattern MIXIN_CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"");
    private static IMixinTransformer transformer;

    private Launcher() {}

    public static void main(String[] args) throws IOException {
        byte[] script = args.length > 0 && !args[0].isEmpty() ? Files.readAllBytes(Path.of(args[0])) : System.in.readAllBytes();
        run(new String(script, StandardCharsets.UTF_8), System.out);
    }

    public static void run(String script, PrintStream out) {
        ClassLoader loader = new WeavingClassLoader(Launcher.class.getClassLoader(), transformer());
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class.forName("standin.Session", true, loader).getMethod("run", String.class, PrintStream.class)
                    .invoke(null, script, out);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException cause) throw cause;
            if (e.getCause() instanceof Error cause) throw cause;
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            thread.setContextClassLoader(before);
        }
    }

    /** Starts Mixin with the configs every {@code neoforge.mods.toml} names under {@code [[mixins]]}. */
    private static synchronized IMixinTransformer transformer() {
        if (transformer != null) return transformer;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT); // the client dist
        try {
            Enumeration<URL> tomls = Launcher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (InputStream in = tomls.nextElement().openStream()) {
                    boolean inMixins = false;
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                        line = line.strip();
                        if (line.startsWith("[")) inMixins = line.equals("[[mixins]]");
                        Matcher config = MIXIN_CONFIG.matcher(line);
                        if (inMixins && config.lookingAt()) Mixins.addConfiguration(config.group(1));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        transformer = HostMixinService.enterDefaultPhase();
        return transformer;
    }
}
