// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
    public ChestBlock() { super("chest", true); }

    @Override
    public boolean hasBlockEntity() { return true; }
}
