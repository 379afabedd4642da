// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public boolean isPassenger;
}
