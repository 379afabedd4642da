// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The singleplayer game's own server, in the client's process. */
public class IntegratedServer extends MinecraftServer {}
