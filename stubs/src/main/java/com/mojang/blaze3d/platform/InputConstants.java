// Stand-in for the game's InputConstants: keys are HID usage codes (a = 4 .. z = 29, left alt = 226),
// mouse buttons 0 left, 1 right, 2 middle.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public static final int RELEASE = 0, PRESS = 1;

    public enum Type {
        KEYBOARD, MOUSE;

        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {
        public int getValue() { return value; }

        /** The key's name as a player reads it. */
        public String name() {
            if (type == Type.MOUSE) return switch (value) { case 0 -> "Left Button"; case 1 -> "Right Button"; case 2 -> "Middle Button"; default -> "Button " + (value + 1); };
            if (value >= 4 && value <= 29) return String.valueOf((char) ('A' + value - 4));
            return switch (value) { case 44 -> "Space"; case 225 -> "Left Shift"; case 224 -> "Left Control"; case 226 -> "Left Alt"; default -> "Key " + value; };
        }
    }
}
