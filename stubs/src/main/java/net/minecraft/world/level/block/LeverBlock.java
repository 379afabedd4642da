// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.level.block;

public class LeverBlock extends Block {
    public LeverBlock() { super("lever", false); }
}
