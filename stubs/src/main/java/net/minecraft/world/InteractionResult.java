// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world;

public enum InteractionResult { PASS, SUCCESS, CONSUME, FAIL }
