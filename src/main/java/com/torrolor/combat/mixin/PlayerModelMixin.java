package com.torrolor.combat.mixin;

import com.torrolor.combat.client.Animator;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The pose override — applied after vanilla's setupAnim has set its pose. */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin<T extends LivingEntity> {

    /**
     * At TAIL the animator overrides vanilla's pose instead of being overwritten by it. The full
     * descriptor pins the LivingEntity overload.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void aoso$pose(T entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Other entities drawn with PlayerModel keep vanilla's pose.
        if (entity instanceof AbstractClientPlayer p) {
            Animator.pose((PlayerModel) (Object) this, p, ageInTicks, netHeadYaw, headPitch);
        }
    }

    /** Lets the animator adjust the hand transform after vanilla's. */
    @Inject(method = "translateToHand", at = @At("TAIL"))
    private void aoso$hand(HumanoidArm side, PoseStack poseStack, CallbackInfo ci) {
        // Runs after vanilla's arm transform, so adjustments stack on top of it.
        Animator.hand((PlayerModel) (Object) this, side, poseStack);
    }
}
