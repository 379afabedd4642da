// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static PartPose offset(float x, float y, float z) { return new PartPose(x, y, z, 0f, 0f, 0f); }
}
