// Stand-in for the game's ChatFormatting: only the members the mod calls.
package net.minecraft;

public enum ChatFormatting {
    GOLD,
    GRAY
}
