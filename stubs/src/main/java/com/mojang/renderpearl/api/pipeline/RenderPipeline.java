// Stand-in for the renderer's RenderPipeline: a description of how geometry is drawn; only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {

    private final Identifier location;
    private final ColorTargetState colorTargetState;
    private final DepthStencilState depthStencilState;
    private final boolean cull;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.colorTargetState = builder.colorTargetState;
        this.depthStencilState = builder.depthStencilState;
        this.cull = builder.cull;
    }

    /** Starts from the snippets' states, later snippets winning; the builder's own calls win over all. */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            if (snippet.colorTargetState() != null) builder.colorTargetState = snippet.colorTargetState();
            if (snippet.depthStencilState() != null) builder.depthStencilState = snippet.depthStencilState();
        }
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    public DepthStencilState getDepthStencilState() {
        return depthStencilState;
    }

    public boolean isCull() {
        return cull;
    }

    @Override
    public String toString() {
        return location.toString();
    }

    /** Shared states that several pipelines start from. */
    public record Snippet(ColorTargetState colorTargetState, DepthStencilState depthStencilState) {
    }

    public static final class Builder {
        private Identifier location;
        private ColorTargetState colorTargetState;
        private DepthStencilState depthStencilState;
        private boolean cull = true;

        private Builder() {}

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public RenderPipeline build() {
            if (location == null) throw new IllegalStateException("A render pipeline needs a location");
            return new RenderPipeline(this);
        }
    }
}
