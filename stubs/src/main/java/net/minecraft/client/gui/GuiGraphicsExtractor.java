// Stand-in for the game's GUI drawing: fills paint into an image of the GUI size, text is kept for the host to print.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public final BufferedImage image;
    /** The text drawn, in order. */
    public final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(BufferedImage image) { this.image = image; }

    public int guiWidth() { return image.getWidth(); }
    public int guiHeight() { return image.getHeight(); }

    /** Blends the ARGB colour over the rectangle by its alpha. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        int a = color >>> 24;
        if (a == 0) return;
        for (int y = Math.max(0, Math.min(y1, y2)); y < Math.min(guiHeight(), Math.max(y1, y2)); y++) {
            for (int x = Math.max(0, Math.min(x1, x2)); x < Math.min(guiWidth(), Math.max(x1, x2)); x++) {
                int d = image.getRGB(x, y), out = 0xFF000000;
                for (int s = 0; s < 24; s += 8) {
                    int c = (color >> s) & 0xFF, b = (d >> s) & 0xFF;
                    out |= ((c * a + b * (255 - a)) / 255) << s;
                }
                image.setRGB(x, y, out);
            }
        }
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }
}
