// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
