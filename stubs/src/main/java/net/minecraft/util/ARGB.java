// Stand-in for the game's ARGB: only the members the mod calls.
package net.minecraft.util;

public final class ARGB {

    private ARGB() {}

    public static int color(int alpha, int red, int green, int blue) {
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /** Channels from 0..1 (clamped) to one packed 0xAARRGGBB. */
    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return color(toByte(alpha), toByte(red), toByte(green), toByte(blue));
    }

    private static int toByte(float channel) {
        return Math.round(Mth.clamp(channel, 0.0F, 1.0F) * 255.0F);
    }
}
