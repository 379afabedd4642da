// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.entity;

public enum Pose { STANDING, CROUCHING, SWIMMING, FALL_FLYING, SLEEPING }
