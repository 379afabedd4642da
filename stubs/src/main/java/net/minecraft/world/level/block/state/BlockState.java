// Stand-in for the game's BlockState: the block's default state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    /**
     * Only "air" counts; the game also treats cave and void air as air.
     */
    public boolean isAir() { return block.id.equals("air"); }
    public boolean is(TagKey<Block> tag) { return block.tags.contains(tag); }

    public MenuProvider getMenuProvider(Level level, BlockPos pos) {
        return block.hasMenu() ? () -> block.id : null;
    }

    @Override
    public String toString() { return block.id; }
}
