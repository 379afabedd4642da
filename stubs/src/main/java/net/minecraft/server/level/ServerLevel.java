// Stand-in for the game's ServerLevel: the server's world, with particles sent to the clients.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import standin.Host;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server) { super(server); }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        // Returns count here; the game returns how many players it sent the particles to.
        Host.particles(type.name(), count);
        return count;
    }
}
