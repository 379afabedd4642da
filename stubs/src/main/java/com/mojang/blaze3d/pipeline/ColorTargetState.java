// Stand-in for the renderer's ColorTargetState: only the members the mod calls.
package com.mojang.blaze3d.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
