// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

/** This tick's movement keys, and the walk they ask for (x sideways, y forward). */
public class ClientInput {
    public Input keyPresses = Input.EMPTY;
    public Vec2 moveVector = Vec2.ZERO;
}
