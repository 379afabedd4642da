// Stand-in for the loader's event of this name: only the members the mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class SweepAttackEvent extends Event {
    private final Player player;
    private boolean sweeping;

    public SweepAttackEvent(Player player, boolean sweeping) {
        this.player = player;
        this.sweeping = sweeping;
    }

    public Player getEntity() { return player; }
    public boolean isSweeping() { return sweeping; }
    public void setSweeping(boolean sweeping) { this.sweeping = sweeping; }
}
