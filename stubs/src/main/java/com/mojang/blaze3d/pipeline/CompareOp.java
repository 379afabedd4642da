// Stand-in for the renderer's CompareOp: only the members the mod calls.
package com.mojang.blaze3d.pipeline;

public enum CompareOp {
    GREATER_THAN_OR_EQUAL,
    ALWAYS_PASS
}
