// Stand-in for the game's OverlayTexture: only the members the mod calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {

    private OverlayTexture() {}

    /** Packed overlay coordinates meaning no hurt or flash tint. */
    public static final int NO_OVERLAY = 0;
}
