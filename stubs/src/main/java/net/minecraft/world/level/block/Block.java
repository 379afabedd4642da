// Stand-in for the game's Block: an id, its tags, whether it is solid and whether it opens a menu.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public final String id;
    public final boolean solid;
    public final Set<TagKey<Block>> tags = new HashSet<>();
    private final BlockState state = new BlockState(this);

    public Block(String id, boolean solid) {
        this.id = id;
        this.solid = solid;
    }

    public BlockState defaultBlockState() { return state; }

    /** A block with a menu opens it on use; most have none. */
    public boolean hasMenu() { return false; }

    /** A block that keeps a block entity (a chest). */
    public boolean hasBlockEntity() { return false; }
}
