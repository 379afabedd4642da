// Stand-in for the renderer's DepthStencilState: only the members the mod calls.
package com.mojang.blaze3d.pipeline;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
