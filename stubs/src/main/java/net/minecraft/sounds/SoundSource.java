// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.sounds;

public enum SoundSource { MASTER, PLAYERS, HOSTILE, NEUTRAL, BLOCKS }
