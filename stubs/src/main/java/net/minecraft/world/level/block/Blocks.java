// Stand-in for the game's Blocks: the few blocks the host's world has.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.tags.BlockTags;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block("air", false);
    public static final Block STONE = new Block("stone", true);
    public static final Block CHEST = new ChestBlock();
    public static final Block CRAFTING_TABLE = new CraftingTableBlock();
    public static final Block OAK_DOOR = new Block("oak_door", true);
    public static final Block LEVER = new LeverBlock();

    static { OAK_DOOR.tags.add(BlockTags.DOORS); }

    /**
     * The game's Blocks has no name map; lookup goes through its registry.
     */
    public static final Map<String, Block> BY_NAME = Map.of("air", AIR, "stone", STONE, "chest", CHEST,
            "crafting_table", CRAFTING_TABLE, "oak_door", OAK_DOOR, "lever", LEVER);
}
