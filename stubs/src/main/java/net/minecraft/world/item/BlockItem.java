// Stand-in for the game's BlockItem: an item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    public final Block block;

    public BlockItem(Block block) { this.block = block; }

    @Override
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.SUCCESS; }
}
