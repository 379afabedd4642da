// Stand-in for the game's Minecraft client: the one client of the host, its player, level, options, GUI,
// crosshair target, sounds and the integrated server.
package net.minecraft.client;

import java.nio.file.Path;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options;
    public final Gui gui = new Gui();
    public HitResult hitResult;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private IntegratedServer server;

    public Minecraft(Path gameDir) {
        options = new Options(gameDir);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public SoundManager getSoundManager() { return soundManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public IntegratedServer getSingleplayerServer() { return server; }
    public void setSingleplayerServer(IntegratedServer server) { this.server = server; }
    /** A singleplayer game here never pauses: no menu opens over it. */
    public boolean isPaused() { return false; }
}
