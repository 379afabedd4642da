// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends EntityRenderState {
    /** Head yaw relative to the body and head pitch, in degrees. */
    public float yRot, xRot, bodyRot;
    public boolean isCrouching;
    public float swingAnimation;
    public float walkAnimationPos, walkAnimationSpeed;
}
