// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

public record EntityReference<T extends Entity>(UUID uuid) {
    public UUID getUUID() { return uuid; }
}
