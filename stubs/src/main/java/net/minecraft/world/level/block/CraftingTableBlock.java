// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.level.block;

public class CraftingTableBlock extends Block {
    public CraftingTableBlock() { super("crafting_table", true); }

    @Override
    public boolean hasMenu() { return true; }
}
