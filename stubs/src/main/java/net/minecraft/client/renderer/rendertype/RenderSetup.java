// Stand-in for the game's RenderSetup: only the members the mod calls (texture is set by RenderTypes).
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public record RenderSetup(RenderPipeline pipeline, RenderPipeline oitPipeline, boolean sortOnUpload, Identifier texture) {

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private RenderPipeline oitPipeline;
        private boolean sortOnUpload;
        private Identifier texture;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder setOitPipelines(RenderPipeline oitPipeline) {
            this.oitPipeline = oitPipeline;
            return this;
        }

        public Builder sortOnUpload() {
            this.sortOnUpload = true;
            return this;
        }

        public Builder withTexture(Identifier texture) {
            this.texture = texture;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, oitPipeline, sortOnUpload, texture);
        }
    }
}
