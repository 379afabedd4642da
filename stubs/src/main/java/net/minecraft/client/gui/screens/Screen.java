// Stand-in for the game's Screen: something open over the game that takes the input.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Screen {
    protected Screen(Component title) {}

    public void onClose() {
        if (Minecraft.getInstance().gui.screen() == this) Minecraft.getInstance().gui.setScreen(null);
    }
}
