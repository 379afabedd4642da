// Stand-in for the renderer's BlendFunction: only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
    LIGHTNING,
    TRANSLUCENT
}
