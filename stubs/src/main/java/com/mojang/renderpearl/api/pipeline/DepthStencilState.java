// Stand-in for the renderer's DepthStencilState: only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
