// Stand-in for the renderer's BlendFunction: only the members the mod calls.
package com.mojang.blaze3d.pipeline;

public enum BlendFunction {
    LIGHTNING,
    TRANSLUCENT
}
