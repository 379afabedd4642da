// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

/** The walk cycle: its position advances with the distance walked each tick. */
public class WalkAnimationState {
    private float speed, speedOld, position;

    public void update(float movedDistance) {
        speedOld = speed;
        speed += (Math.min(movedDistance * 4f, 1f) - speed) * 0.4f;
        position += speed;
    }

    public float position(float pt) { return position - speed * (1f - pt); }
    public float speed(float pt) { return Mth.lerp(pt, speedOld, speed); }
}
