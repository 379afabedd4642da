// Stand-in for the renderer's RenderPipeline: a description of how geometry is drawn; only the members the mod calls.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {

    private final Identifier location;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
    }

    /** The host draws no pixels of the world: of a pipeline only its location is kept. */
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    public Identifier getLocation() {
        return location;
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

        private Builder() {}

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public RenderPipeline build() {
            if (location == null) throw new IllegalStateException("A render pipeline needs a location");
            return new RenderPipeline(this);
        }
    }
}
