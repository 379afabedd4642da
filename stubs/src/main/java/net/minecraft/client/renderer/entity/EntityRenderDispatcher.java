// Stand-in for the game's EntityRenderDispatcher: a renderer per entity kind, and an entity's render state
// taken between two ticks.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelType;

public class EntityRenderDispatcher {
    private final AvatarRenderer<AbstractClientPlayer> wide = new AvatarRenderer<>(false), slim = new AvatarRenderer<>(true);
    private final EntityRenderer plain = new EntityRenderer();

    public EntityRenderer getRenderer(Entity e) {
        // Every entity that is not a player gets the same plain renderer here, unlike the game,
        // which keeps a renderer for each entity type.
        if (e instanceof AbstractClientPlayer p) return p.getSkin().model() == PlayerModelType.SLIM ? slim : wide;
        return plain;
    }

    /**
     * Only the fields set below are filled, and they are filled here, unlike the game, which has
     * the entity's own renderer create and fill its state.
     */
    public EntityRenderState extractEntity(Entity e, float pt) {
        EntityRenderState s;
        if (e instanceof AbstractClientPlayer p) {
            AvatarRenderState a = new AvatarRenderState();
            a.id = p.getId();
            float body = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
            a.bodyRot = body;
            a.yRot = Mth.wrapDegrees(Mth.rotLerp(pt, p.yHeadRotO, p.yHeadRot) - body);
            a.xRot = Mth.lerp(pt, p.xRotO, p.getXRot());
            a.isCrouching = p.isCrouching();
            a.swingAnimation = p.getAttackAnim(pt);
            a.walkAnimationPos = p.walkAnimation.position(pt);
            a.walkAnimationSpeed = p.walkAnimation.speed(pt);
            a.skin = p.getSkin();
            boolean right = p.getMainArm() == HumanoidArm.RIGHT;
            a.rightHandItemState.stack = right ? p.getMainHandItem() : p.getOffhandItem();
            a.leftHandItemState.stack = right ? p.getOffhandItem() : p.getMainHandItem();
            s = a;
        } else {
            s = new EntityRenderState();
        }
        s.x = Mth.lerp(pt, e.xo, e.getX());
        s.y = Mth.lerp(pt, e.yo, e.getY());
        s.z = Mth.lerp(pt, e.zo, e.getZ());
        s.ageInTicks = e.tickCount + pt;
        s.isPassenger = e.isPassenger();
        return s;
    }
}
