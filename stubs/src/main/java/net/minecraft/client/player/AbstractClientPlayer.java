// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
        setSkin(new PlayerSkin(new PlayerSkin.Texture(Identifier.withDefaultNamespace("entity/player/wide/steve")), PlayerModelType.WIDE));
    }
}
