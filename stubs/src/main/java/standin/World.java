// Part of the stand-in host: the server side of the world (entities, movement, damage) and the client copies.
package standin;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public final class World {
    private World() {}

    /** Puts the local player into both levels. */
    static void join(ServerPlayer server, LocalPlayer client) {
        Session.serverLevel.addEntity(server);
        Session.server.getPlayerList().getPlayers().add(server);
        Session.clientLevel.addEntity(client);
    }

    static void serverTick() {}

    /** Brings the client copies in line with the server. */
    static void sync() {}

    static void command(String name, String[] args) {
        Host.out("error " + name + " is not done yet");
    }
}
