// Part of the stand-in host: the network between the integrated server and the client. Every payload is
// encoded with its registered codec into a netty buffer and decoded on the other side before its handler runs.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Net {
    private Net() {}

    public record Entry(CustomPacketPayload.Type<?> type, StreamCodec<? super ByteBuf, ?> codec,
                        IPayloadHandler<?> handler, boolean toServer) {}

    public static final Map<Identifier, Entry> ENTRIES = new LinkedHashMap<>();
    /** The server copy of the player whose client this host runs. */
    public static ServerPlayer local;
    private static final List<Runnable> SERVERBOUND = new ArrayList<>();
    private static final List<Runnable> CLIENTBOUND = new ArrayList<>();

    public static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super ByteBuf, ?> codec,
                                IPayloadHandler<?> handler, boolean toServer) {
        ENTRIES.put(type.id(), new Entry(type, codec, handler, toServer));
    }

    /** The payload as the other side reads it: encoded with its codec, then decoded. */
    @SuppressWarnings("unchecked")
    static CustomPacketPayload wire(CustomPacketPayload payload, boolean toServer) {
        Entry e = ENTRIES.get(payload.type().id());
        if (e == null || e.toServer != toServer) throw new IllegalStateException("unregistered payload " + payload.type().id());
        ByteBuf buf = Unpooled.buffer();
        ((StreamCodec<ByteBuf, CustomPacketPayload>) e.codec).encode(buf, payload);
        return read(e, buf);
    }

    static CustomPacketPayload read(Entry e, ByteBuf buf) {
        CustomPacketPayload out = (CustomPacketPayload) e.codec.decode(buf);
        if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left after " + e.type.id());
        return out;
    }

    /** A client sends: the player's server copy receives it after the client tick. */
    public static void toServer(ServerPlayer from, CustomPacketPayload payload) {
        CustomPacketPayload got = wire(payload, true);
        Host.out("c2s " + got);
        SERVERBOUND.add(() -> handle(got, from));
    }

    /** Raw bytes a client wrote for a payload id, read with the registered codec. */
    public static void toServer(ServerPlayer from, String id, ByteBuf bytes) {
        Entry e = ENTRIES.get(Identifier.parse(id));
        if (e == null) throw new IllegalArgumentException("no payload " + id);
        toServer(from, read(e, bytes));
    }

    /** The stamina the client was last told, as {@code value/max}, for {@code state}. */
    static String stamina;

    /** Only the local player has a client here; sends to other players end at their connection. */
    public static void toClient(ServerPlayer to, CustomPacketPayload payload) {
        CustomPacketPayload got = wire(payload, false);
        if (to != local) return;
        Host.out("s2c " + got);
        if (got.type().id().getPath().equals("stamina")) stamina = component(got, "value") + "/" + component(got, "max");
        CLIENTBOUND.add(() -> handle(got, Minecraft.getInstance().player));
    }

    /** A record payload's field, read by name. */
    private static Object component(CustomPacketPayload payload, String name) {
        try {
            for (var c : payload.getClass().getRecordComponents()) if (c.getName().equals(name)) return c.getAccessor().invoke(payload);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void handle(CustomPacketPayload payload, Player player) {
        IPayloadHandler<CustomPacketPayload> h = (IPayloadHandler<CustomPacketPayload>) ENTRIES.get(payload.type().id()).handler;
        h.handle(payload, () -> player);
    }

    public static void flushServerbound() { flush(SERVERBOUND); }

    public static void flushClientbound() { flush(CLIENTBOUND); }

    private static void flush(List<Runnable> queue) {
        List<Runnable> now = new ArrayList<>(queue);
        queue.clear();
        now.forEach(Runnable::run);
    }
}
