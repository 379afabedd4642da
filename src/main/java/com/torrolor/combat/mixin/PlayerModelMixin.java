package com.torrolor.combat.mixin;

import com.torrolor.combat.client.Animator;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The pose override — applied after vanilla's setupAnim has set its pose. */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

    /**
     * At TAIL the animator overrides vanilla's pose instead of being overwritten by it. The full
     * descriptor pins the AvatarRenderState overload, not its generic bridge.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void aoso$pose(AvatarRenderState state, CallbackInfo ci) {
        // Other entities drawn with PlayerModel keep vanilla's pose: Animator.pose finds no player for them.
        Animator.pose((PlayerModel) (Object) this, state);
    }

    /** Lets the animator adjust the hand transform after vanilla's. */
    @Inject(method = "translateToHand(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lnet/minecraft/world/entity/HumanoidArm;Lcom/mojang/blaze3d/vertex/PoseStack;)V", at = @At("TAIL"))
    private void aoso$hand(AvatarRenderState state, HumanoidArm side, PoseStack poseStack, CallbackInfo ci) {
        // Runs after vanilla's arm transform, so adjustments stack on top of it.
        Animator.hand((PlayerModel) (Object) this, state, side, poseStack);
    }
}
