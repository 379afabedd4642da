// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRenderer;

public class AvatarRenderer<T> extends EntityRenderer {
    private final PlayerModel model;

    public AvatarRenderer(boolean slim) { model = new PlayerModel(slim); }

    public PlayerModel getModel() { return model; }
}
