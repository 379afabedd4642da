// Stand-in for the game's HumanoidModel: head, body, arms and legs at their usual pivots, posed from walking
// and the look.
package net.minecraft.client.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<T extends HumanoidRenderState> {
    public final ModelPart root, head, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        this.root = root;
        head = root.getChild("head");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public static Map<String, ModelPart> createMesh(boolean slim) {
        Map<String, ModelPart> m = new LinkedHashMap<>();
        m.put("head", ModelPart.box(PartPose.offset(0, 0, 0), -4, -8, -4, 8, 8, 8, 0));
        m.put("body", ModelPart.box(PartPose.offset(0, 0, 0), -4, 0, -2, 8, 12, 4, 0));
        float w = slim ? 3 : 4, y = slim ? 2.5f : 2f;
        m.put("right_arm", ModelPart.box(PartPose.offset(-5, y, 0), -w + 1, -2, -2, w, 12, 4, 0));
        m.put("left_arm", ModelPart.box(PartPose.offset(5, y, 0), -1, -2, -2, w, 12, 4, 0));
        m.put("right_leg", ModelPart.box(PartPose.offset(-1.9f, 12, 0), -2, 0, -2, 4, 12, 4, 0));
        m.put("left_leg", ModelPart.box(PartPose.offset(1.9f, 12, 0), -2, 0, -2, 4, 12, 4, 0));
        return m;
    }

    public List<ModelPart> allParts() { return root.getAllParts(); }

    public void setupAnim(T s) {
        for (ModelPart p : allParts()) p.resetPose();
        head.yRot = s.yRot * Mth.DEG_TO_RAD;
        head.xRot = s.xRot * Mth.DEG_TO_RAD;
        float pos = s.walkAnimationPos, speed = s.walkAnimationSpeed;
        rightArm.xRot = Mth.cos(pos * 0.6662f + Mth.PI) * speed;
        leftArm.xRot = Mth.cos(pos * 0.6662f) * speed;
        rightLeg.xRot = Mth.cos(pos * 0.6662f) * 1.4f * speed;
        leftLeg.xRot = Mth.cos(pos * 0.6662f + Mth.PI) * 1.4f * speed;
        // Swinging here only tips the right arm back, by up to 1.2 radians at mid-swing
        // (swingAnimation 0.5 gives sin(0.5π) = 1). The game's attack animation also twists the
        // body and moves whichever arm attacks, which may be the left.
        if (s.swingAnimation > 0) rightArm.xRot -= Mth.sin(s.swingAnimation * Mth.PI) * 1.2f;
        if (s.isCrouching) {
            body.xRot = 0.5f;
            rightArm.xRot += 0.4f;
            leftArm.xRot += 0.4f;
            rightLeg.z = leftLeg.z = 4f;
            rightLeg.y = leftLeg.y = 12.2f;
            head.y = body.y = 4.2f;
        }
    }

    public void translateToHand(T s, HumanoidArm arm, PoseStack ps) {
        (arm == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(ps);
    }
}
