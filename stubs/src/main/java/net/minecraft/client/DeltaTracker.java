// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client;

/** How far the frame is between two game ticks. */
public class DeltaTracker {
    public float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}
