// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

/** A mob's walk toward a target; the host's mobs walk nowhere, so stopping it only says so. */
public class PathNavigation {
    private final Mob mob;
    private boolean stopped;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public void stop() {
        if (!stopped) standin.Host.out("navigation " + mob.getName().getString() + " stopped");
        stopped = true;
    }
}
