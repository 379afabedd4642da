// Stand-in for the loader's PacketDistributor: server to client sends through the host's network.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import standin.Net;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Net.toClient(player, payload);
    }

    /** Every other player in the entity's level. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        for (ServerPlayer p : entity.level().getServer().players()) if (p != entity && p.level() == entity.level()) Net.toClient(p, payload);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        if (entity instanceof ServerPlayer self) Net.toClient(self, payload);
        sendToPlayersTrackingEntity(entity, payload);
    }
}
