package com.torrolor.combat.mixin;

import com.torrolor.combat.client.Bend;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A {@link ModelPart} can carry a bend (see {@link Bend}); when it does, the part is drawn by
 *  {@link Bend#render} instead of the vanilla compile. Parts without a bend render as before. */
@Mixin(ModelPart.class)
public abstract class ModelPartMixin implements Bend.Holder {

    /**
     * Zero means no bend, so every part renders the vanilla way until a bend is set.
     */
    @Unique private float aoso$bend;

    @Override
    public float aoso$bend() {
        return aoso$bend;
    }

    @Override
    public void aoso$setBend(float radians) {
        aoso$bend = radians;
    }

    /** Replaces {@code compile} for bent parts. */
    @Inject(method = "compile", at = @At("HEAD"), cancellable = true)
    private void aoso$compileBent(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay,
                                  int color, CallbackInfo ci) {
        // The compare is exact: any nonzero bend, however small, takes the bent path.
        if (aoso$bend == 0f) return;   // the common case costs a single compare
        Bend.render((ModelPart) (Object) this, pose, buffer, light, overlay, color);
        // Cancelling after Bend.render keeps the vanilla compile from drawing the same part a
        // second time.
        ci.cancel();
    }
}
