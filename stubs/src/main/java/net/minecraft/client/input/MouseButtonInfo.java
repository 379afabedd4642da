// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {}
