package com.torrolor.combat.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * First-person arms. While a combat animation is playing, {@link RenderHandEvent} is cancelled and the actual player
 * model is drawn instead: both arms and the held items, posed as in third person and attached to the camera.
 *
 * <p>Nothing here steps the animation. Plain vanilla holding, swinging and eating are left to vanilla.
 */
public final class FirstPerson {

    // Forward (toward the crosshair) and down, in pixels, from the eye.
    static float FWD = 3.5F;
    static float DOWN = 1.0F;

    private FirstPerson() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(FirstPerson::onHand);
    }

    /** True while our animation owns the first-person view: calm profile, there is an animation to show, and combat
     * is enabled. Everything else falls back to vanilla's own hand rendering. */
    public static boolean showing(LocalPlayer p) {
        // Null when the player has no animator state; nothing is shown then.
        Animator.State s = Animator.peek(p);
        if (s == null || !Animator.calm(p) || !CombatConfig.enabled()) return false;
        // Any one of these is enough: a running move, a guard weight above 0.05, or a tail whose
        // age is still under 4.5.
        return s.move != null || s.guardW > 0.05F || (s.tail != null && s.tailAge < 4.5F);
    }

    private static void onHand(RenderHandEvent e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || !showing(p)) return;
        // Our model replaces the vanilla pass for BOTH hands, so cancel every time; draw ours once, on the main-hand
        // pass.
        e.setCanceled(true);
        // Only the main-hand pass draws. The off-hand pass is cancelled without drawing, so the
        // model is submitted once per frame.
        if (e.getHand() == InteractionHand.MAIN_HAND)
            render(e.getPoseStack(), e.getSubmitNodeCollector(), e.getPackedLight(), e.getPartialTick(), p);
    }

    /** Pose the player model as the third-person renderer would and submit only the arms (with sleeves) and the held
     * items, in camera space. */
    static void render(PoseStack ps, SubmitNodeCollector out, int light, float pt, AbstractClientPlayer p) {
        Minecraft mc = Minecraft.getInstance();
        // If either cast fails, this returns without drawing. The hand event is already cancelled
        // by then, so that frame shows no arms at all.
        if (!((Object) mc.getEntityRenderDispatcher().getRenderer(p)
                instanceof AvatarRenderer<?> r)
                || !((Object) mc.getEntityRenderDispatcher().extractEntity(p, pt)
                        instanceof AvatarRenderState st))
            return;
        st.swingAnimation = 0; // no vanilla swing rake on top of our pose
        st.isPassenger = false; // no riding pose
        PlayerModel model = r.getModel();

        float yaw = Mth.lerp(pt, p.yRotO, p.getYRot());
        float pitch = Mth.lerp(pt, p.xRotO, p.getXRot());
        // Body yaw uses rotLerp so it takes the short way across the ±180° wrap. Yaw and pitch are
        // lerped directly.
        float body = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);

        ps.pushPose();
        // Head pose: the camera's own rotation.
        ps.rotateDegrees(Axis.XP, pitch);
        // Together with the 180 - body turn below, the net Y turn is yaw - body (mod 360). For
        // example, yaw 30 and body 10 leave the model turned 20°.
        ps.rotateDegrees(Axis.YP, yaw + 180F);
        // Eye level → feet, then turn to the body yaw.
        ps.translate(0F, -p.getEyeHeight(), 0F);
        ps.rotateDegrees(Axis.YP, 180F - body);
        ps.scale(-1F, -1F, 1F); // model space is flipped relative to world space
        // The player model scale.
        ps.scale(0.9375F, 0.9375F, 0.9375F);
        // Applied after the flip and the 0.9375 scale, so it is measured in model units, not in
        // blocks.
        ps.translate(0F, -1.501F, 0F);

        // Offset along the view direction rather than the body direction: sin/cos of the view yaw relative to the body.
        float rel = Mth.wrapDegrees(yaw - body) * Mth.DEG_TO_RAD;
        ps.translate(
                Mth.sin(rel) * FWD / 16F, DOWN / 16F, -Mth.cos(rel) * FWD / 16F);
        Identifier skin = st.skin.body().texturePath();
        boolean sleeves = st.showLeftSleeve || st.showRightSleeve;
        // The callback poses the shared model from st itself, so the arms are drawn from this
        // frame's state whenever the geometry runs.
        out.submitCustomGeometry(ps, RenderTypes.entityTranslucent(skin), (pose, vc) -> {
            model.setupAnim(st);
            // One flag drives both sleeves: if either sleeve is shown, both are drawn.
            model.leftSleeve.visible = sleeves;
            model.rightSleeve.visible = sleeves;
            PoseStack at = new PoseStack();
            at.last().set(pose); // keep skin and sleeve on one matrix
            model.rightArm.render(at, vc, light, OverlayTexture.NO_OVERLAY);
            model.leftArm.render(at, vc, light, OverlayTexture.NO_OVERLAY);
        });
        // Pose the model now as well, for the hand anchors of the held items.
        model.setupAnim(st);
        item(model, st, st.rightHandItemState, HumanoidArm.RIGHT, ps, out, light);
        item(model, st, st.leftHandItemState, HumanoidArm.LEFT, ps, out, light);
        // Pairs with the pushPose above, so the event's pose stack is left as it was received.
        ps.popPose();
    }

    /** Held item at the hand, as the third-person item layer places it: anchor, fold into hand space (-90° about X),
     * the 180° grip turn, and a mirrored 1px nudge. */
    private static void item(
            PlayerModel model,
            AvatarRenderState st,
            ItemStackRenderState item,
            HumanoidArm arm,
            PoseStack ps,
            SubmitNodeCollector out,
            int light) {
        // An empty hand submits nothing and pushes nothing.
        if (item.isEmpty()) return;
        boolean left = arm == HumanoidArm.LEFT;
        ps.pushPose();
        model.translateToHand(st, arm, ps);
        ps.rotateDegrees(Axis.XP, -90F);
        ps.rotateDegrees(Axis.YP, 180F);
        // The nudge mirrors by side: +1/16 for the right hand, -1/16 for the left. The other two
        // offsets are the same for both hands.
        ps.translate((left ? -1F : 1F) / 16F, 0.125F, -0.625F);
        item.submit(ps, out, light, OverlayTexture.NO_OVERLAY, 0);
        ps.popPose();
    }
}
