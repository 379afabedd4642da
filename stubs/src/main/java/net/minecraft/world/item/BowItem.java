// Stand-in for the game's BowItem: drawn on right-click.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BowItem extends Item {
    /**
     * Always CONSUME; the game's bow can fail.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.CONSUME; }
}
