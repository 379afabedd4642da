// Stand-in for the game's RenderPipelines: only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.CompareOp;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {

    private RenderPipelines() {}

    public static final RenderPipeline.Snippet LIGHTNING_SNIPPET = new RenderPipeline.Snippet(
            new ColorTargetState(BlendFunction.LIGHTNING), new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true));

    public static final RenderPipeline OIT_LIGHTNING = RenderPipeline.builder(LIGHTNING_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/oit_lightning"))
            .build();

    public static final RenderPipeline OIT_DEBUG_QUADS = RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/oit_debug_quads"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .build();

    /**
     * Built with no shaders and no vertex format, unlike the game's entity translucent pipeline,
     * which names both.
     */
    public static final RenderPipeline ENTITY_TRANSLUCENT = RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_translucent"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true))
            .withCull(false)
            .build();
}
