// Stand-in for the game's LocalPlayer: the player this client drives.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

import standin.Host;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    /** Turns the view by mouse movement, at the game's 0.15 degrees a unit. */
    public void turn(double dx, double dy) {
        setYRot(getYRot() + (float) dx * 0.15f);
        setXRot(getXRot() + (float) dy * 0.15f);
        yHeadRot = getYRot();
    }

    public void sendOverlayMessage(Component message) { Host.out("overlay " + message.getString()); }
}
