// Stand-in for the game's ByteBufCodecs: only the members the mod calls.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public final class ByteBufCodecs {

    private ByteBufCodecs() {}

    private static final int MAX_STRING_LENGTH = 32767;

    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override public Boolean decode(ByteBuf buffer) {
            return buffer.readBoolean();
        }
        @Override public void encode(ByteBuf buffer, Boolean value) {
            buffer.writeBoolean(value);
        }
    };

    public static final StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
        @Override public Float decode(ByteBuf buffer) {
            return buffer.readFloat();
        }
        @Override public void encode(ByteBuf buffer, Float value) {
            buffer.writeFloat(value);
        }
    };

    /** Seven bits a byte, low bits first, the top bit set on every byte but the last; at most 5 bytes. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override public Integer decode(ByteBuf buffer) {
            int value = 0;
            for (int shift = 0; shift < 35; shift += 7) {
                byte b = buffer.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return value;
            }
            throw new IllegalStateException("VarInt too big");
        }
        @Override public void encode(ByteBuf buffer, Integer value) {
            int rest = value;
            while ((rest & ~0x7F) != 0) {
                buffer.writeByte(rest & 0x7F | 0x80);
                rest >>>= 7;
            }
            buffer.writeByte(rest);
        }
    };

    /** A VarInt byte count, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override public String decode(ByteBuf buffer) {
            int length = VAR_INT.decode(buffer);
            if (length < 0 || length > MAX_STRING_LENGTH * 3 || length > buffer.readableBytes()) {
                // Bad input throws IllegalStateException here, where the game's string codec
                // throws Netty's DecoderException.
                throw new IllegalStateException("Bad string length " + length + " with " + buffer.readableBytes() + " bytes left");
            }
            String value = buffer.toString(buffer.readerIndex(), length, StandardCharsets.UTF_8);
            buffer.skipBytes(length);
            if (value.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String longer than " + MAX_STRING_LENGTH);
            return value;
        }
        @Override public void encode(ByteBuf buffer, String value) {
            // An overlong string throws IllegalArgumentException here, where the game's codec
            // throws Netty's EncoderException.
            if (value.length() > MAX_STRING_LENGTH) throw new IllegalArgumentException("String longer than " + MAX_STRING_LENGTH);
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buffer, bytes.length);
            buffer.writeBytes(bytes);
        }
    };
}
