// Part of the stand-in host: the class loader of one run, which weaves the mixins into what it loads.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child first: loads the game's, the loader's, the mod's and the host's classes itself, from
 * the parent's class path through the mixin transformer, so each run starts with fresh statics.
 * Everything else (the JDK and the libraries) and every resource comes from the parent.
 */
public class WeavingClassLoader extends ClassLoader {

    private static final String[] OWN_PACKAGES = {"net.minecraft.", "net.neoforged.neoforge.", "net.neoforged.fml.",
            "net.neoforged.api.", "com.mojang.", "com.torrolor.", "standin."};

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    public WeavingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("standin-run", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!loadsItself(name)) return getParent().loadClass(name);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) loaded = findClass(name);
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            byte[] bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    private static boolean loadsItself(String name) {
        if (name.equals("standin.Launcher") || name.startsWith("standin.boot.")) return false;
        for (String prefix : OWN_PACKAGES) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }
}
