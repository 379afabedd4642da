// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    private static TagKey<Block> of(String path) { return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path)); }

    public static final TagKey<Block> DOORS = of("doors");
    public static final TagKey<Block> TRAPDOORS = of("trapdoors");
    public static final TagKey<Block> FENCE_GATES = of("fence_gates");
    public static final TagKey<Block> BUTTONS = of("buttons");
    public static final TagKey<Block> BEDS = of("beds");
}
