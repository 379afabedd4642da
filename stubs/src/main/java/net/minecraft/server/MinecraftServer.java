// Stand-in for the game's MinecraftServer: its players and the tasks queued for its next tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final List<Runnable> tasks = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    public PlayerList getPlayerList() { return playerList; }
    public List<ServerPlayer> players() { return playerList.getPlayers(); }

    /** Runs the task on the server's next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        List<Runnable> now = new ArrayList<>(tasks);
        tasks.clear();
        now.forEach(Runnable::run);
    }
}
