// Stand-in for the renderer's ColorTargetState: only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
