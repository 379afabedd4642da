// Stand-in for the loader's ClientPacketDistributor: client to server sends through the host's network.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import standin.Net;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        Net.toServer(Net.local, payload);
    }
}
