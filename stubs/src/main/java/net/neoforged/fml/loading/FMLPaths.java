// Stand-in for the loader's FMLPaths: the config folder is under the working directory, or the folder
// named by -Daoso.configdir.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        Path p = Path.of(System.getProperty("aoso.configdir", "run/config"));
        try {
            return Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
