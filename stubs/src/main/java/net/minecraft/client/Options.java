// Stand-in for the game's Options: the key mappings, loaded from and saved to options.txt in the game folder.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class Options {
    public static final KeyMapping.Category MOVEMENT = new KeyMapping.Category(Identifier.withDefaultNamespace("movement"));
    public static final KeyMapping.Category GAMEPLAY = new KeyMapping.Category(Identifier.withDefaultNamespace("gameplay"));

    public final List<KeyMapping.Category> categories = new ArrayList<>(List.of(MOVEMENT, GAMEPLAY));
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final KeyMapping keyUp = add(new KeyMapping("key.forward", 26, MOVEMENT));
    public final KeyMapping keyLeft = add(new KeyMapping("key.left", 4, MOVEMENT));
    public final KeyMapping keyDown = add(new KeyMapping("key.back", 22, MOVEMENT));
    public final KeyMapping keyRight = add(new KeyMapping("key.right", 7, MOVEMENT));
    public final KeyMapping keyJump = add(new KeyMapping("key.jump", 44, MOVEMENT));
    public final KeyMapping keyShift = add(new KeyMapping("key.sneak", 225, MOVEMENT));
    public final KeyMapping keySprint = add(new KeyMapping("key.sprint", 224, MOVEMENT));
    public final KeyMapping keyAttack = add(new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY));
    public final KeyMapping keyUse = add(new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY));
    private final Path file;

    public Options(Path gameDir) { this.file = gameDir.resolve("options.txt"); }

    public KeyMapping add(KeyMapping key) {
        keyMappings.add(key);
        return key;
    }

    /** Applies saved bindings, lines like {@code key_key.aoso_combat.mode:keyboard.21}. */
    public void load() {
        try {
            if (!Files.exists(file)) return;
            for (String line : Files.readAllLines(file)) {
                int c = line.lastIndexOf(':');
                if (!line.startsWith("key_") || c < 0) continue;
                String[] v = line.substring(c + 1).split("\\.");
                for (KeyMapping k : keyMappings)
                    if (k.getName().equals(line.substring(4, c)))
                        k.setKey(InputConstants.Type.valueOf(v[0].toUpperCase()).getOrCreate(Integer.parseInt(v[1])));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Each binding is saved as its type in lower case and its code, as in keyboard.21, which is
     * the form load reads back; the game's options.txt writes a key name such as key.keyboard.w
     * instead.
     */
    public void save() {
        StringBuilder b = new StringBuilder();
        for (KeyMapping k : keyMappings)
            b.append("key_").append(k.getName()).append(':').append(k.getKey().type().name().toLowerCase()).append('.').append(k.getKey().value()).append('\n');
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, b.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
