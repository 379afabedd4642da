// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying, mayfly;
}
