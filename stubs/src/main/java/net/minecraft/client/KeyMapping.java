// Stand-in for the game's KeyMapping: a named binding with its held state and its count of clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    public record Category(Identifier id) {}

    private final String name;
    private InputConstants.Key key;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.key = type.getOrCreate(code);
        this.category = category;
    }

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYBOARD, keyCode, category);
    }

    public String getName() { return name; }
    public Category getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }

    /** Rebuilds the key lookup after setKey; the host looks keys up by mapping, so nothing is cached. */
    public static void resetMapping() {}

    public boolean isDown() { return down; }

    /** A press counts one click; a release only lets go. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matchesMouse(MouseButtonEvent e) {
        return key.type() == InputConstants.Type.MOUSE && key.value() == e.button();
    }

    public Component getTranslatedKeyMessage() { return Component.literal(key.name()); }
}
