// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.phys;

public record Vec2(float x, float y) {
    public static final Vec2 ZERO = new Vec2(0f, 0f);

    public Vec2 scale(float k) { return new Vec2(x * k, y * k); }
}
