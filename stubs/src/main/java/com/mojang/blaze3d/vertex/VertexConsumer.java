// Stand-in for the game's VertexConsumer: only the members the mod calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {

    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setColor(int argb);

    void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight,
                   float normalX, float normalY, float normalZ);
}
