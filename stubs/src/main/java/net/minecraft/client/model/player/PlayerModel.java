// Stand-in for the game's PlayerModel: the humanoid model with sleeves over the arms.
package net.minecraft.client.model.player;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart leftSleeve, rightSleeve;

    public PlayerModel(boolean slim) {
        super(mesh(slim));
        rightSleeve = rightArm.getChild("right_sleeve");
        leftSleeve = leftArm.getChild("left_sleeve");
    }

    private static ModelPart mesh(boolean slim) {
        Map<String, ModelPart> m = createMesh(slim);
        float w = slim ? 3 : 4;
        m.get("right_arm").children.put("right_sleeve", ModelPart.box(PartPose.offset(0, 0, 0), -w + 1, -2, -2, w, 12, 4, 0.25f));
        m.get("left_arm").children.put("left_sleeve", ModelPart.box(PartPose.offset(0, 0, 0), -1, -2, -2, w, 12, 4, 0.25f));
        return new ModelPart(new java.util.ArrayList<>(), m);
    }

    @Override
    public void setupAnim(AvatarRenderState s) {
        super.setupAnim(s);
        leftSleeve.visible = s.showLeftSleeve;
        rightSleeve.visible = s.showRightSleeve;
    }

    /**
     * This stub only defers to the humanoid arm transform, while the game's player model also
     * shifts a slim arm's pivot by half a pixel while translating to the hand.
     */
    @Override
    public void translateToHand(AvatarRenderState s, HumanoidArm arm, PoseStack ps) {
        super.translateToHand(s, arm, ps);
    }
}
