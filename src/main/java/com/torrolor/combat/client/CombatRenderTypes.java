/*
 * Builds three render pipelines through one helper and wraps them in three render types for the
 * combat effects. Each pipeline differs only in its blend function and depth comparison. The
 * render types pair a pipeline with order-independent-transparency pipelines from the game.
 * register passes the three pipelines to the pipeline registration event.
 */
package com.torrolor.combat.client;

import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/**
 * Render pipelines and render types for the combat effects, all built on the lightning snippet
 * with culling and depth writes off.
 */
public final class CombatRenderTypes {

    private CombatRenderTypes() {}

    /**
     * Every pipeline starts from the lightning snippet, is named under the aoso_combat namespace
     * as pipeline/<name>, and turns off face culling so quads show from both sides. The false in
     * DepthStencilState turns off depth writes, so these effects never block what is drawn after
     * them.
     */
    private static RenderPipeline pipe(String name, com.mojang.blaze3d.pipeline.BlendFunction blend, com.mojang.blaze3d.pipeline.CompareOp depth) {
        return RenderPipeline.builder(RenderPipelines.LIGHTNING_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("aoso_combat", "pipeline/" + name))
            .withColorTargetState(new ColorTargetState(blend))
            .withDepthStencilState(new DepthStencilState(depth, false))
            .withCull(false)
            .build();
    }

    // Lightning blend, depth-tested.
    public static final RenderPipeline GLOW_PIPE = pipe("glow",
        com.mojang.blaze3d.pipeline.BlendFunction.LIGHTNING,
        com.mojang.blaze3d.pipeline.CompareOp.GREATER_THAN_OR_EQUAL);

    // Translucent blend, depth-tested.
    public static final RenderPipeline VEIL_PIPE = pipe("veil",
        com.mojang.blaze3d.pipeline.BlendFunction.TRANSLUCENT,
        com.mojang.blaze3d.pipeline.CompareOp.GREATER_THAN_OR_EQUAL);

    /** Translucent blend with the depth test always passing, so it draws through everything. */
    public static final RenderPipeline THROUGH_PIPE = pipe("glow_through",
        com.mojang.blaze3d.pipeline.BlendFunction.TRANSLUCENT,
        com.mojang.blaze3d.pipeline.CompareOp.ALWAYS_PASS);

    /**
     * GLOW and VEIL sort their geometry on upload, which matters for blended quads that overlap.
     * GLOW_THROUGH skips sorting.
     */
    public static final RenderType GLOW = RenderType.create("aoso_combat_glow",
        RenderSetup.builder(GLOW_PIPE)
            .setOitPipelines(RenderPipelines.OIT_LIGHTNING)
            .sortOnUpload()
            .createRenderSetup());

    public static final RenderType GLOW_THROUGH = RenderType.create("aoso_combat_glow_through",
        RenderSetup.builder(THROUGH_PIPE)
            .setOitPipelines(RenderPipelines.OIT_LIGHTNING)
            .createRenderSetup());

    /**
     * VEIL takes the debug-quads OIT pipelines instead of the lightning ones used by the two glow
     * types.
     */
    public static final RenderType VEIL = RenderType.create("aoso_combat_veil",
        RenderSetup.builder(VEIL_PIPE)
            .setOitPipelines(RenderPipelines.OIT_DEBUG_QUADS)
            .sortOnUpload()
            .createRenderSetup());

    /**
     * Only the pipelines are handed over here, and the render types above are built on exactly
     * these three.
     */
    public static void register(RegisterRenderPipelinesEvent e) {
        e.registerPipeline(GLOW_PIPE);
        e.registerPipeline(VEIL_PIPE);
        e.registerPipeline(THROUGH_PIPE);
    }
}
