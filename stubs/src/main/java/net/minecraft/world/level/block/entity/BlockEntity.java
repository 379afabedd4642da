// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public record BlockEntity(BlockPos pos) {}
