// Stand-in for the game's ItemStackRenderState: a held item, drawn as one flat quad at the pose.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    public ItemStack stack = ItemStack.EMPTY;

    public boolean isEmpty() { return stack.isEmpty(); }

    public void submit(PoseStack ps, SubmitNodeCollector out, int light, int overlay, int outline) {
        if (isEmpty()) return;
        // Draws one flat white quad whose texture name comes from the stack's text, unlike the
        // game, which draws the item's model.
        RenderType type = RenderTypes.entityTranslucent(Identifier.withDefaultNamespace("item/" + stack.toString().replace(':', '_')));
        out.submitCustomGeometry(ps, type, (pose, vc) -> {
            float[][] q = {{-0.5f, 0f}, {0.5f, 0f}, {0.5f, 1f}, {-0.5f, 1f}};
            for (float[] v : q) vc.addVertex(pose, v[0], v[1], 0f).setColor(-1);
        });
    }
}
