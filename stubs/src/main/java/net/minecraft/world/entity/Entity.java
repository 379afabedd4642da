// Stand-in for the game's Entity: position, motion, box and the queries the mod makes.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;

    protected Level level;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected boolean onGround;
    public double fallDistance;
    public int tickCount;
    private boolean removed;
    public final float width, height;
    /** Set when the server changed this entity's motion, so the change reaches the client. */
    public boolean needsSync, syncVelocity;
    public int invulnerableTime;
    private String customName;
    private Entity vehicle;
    private boolean sprinting, shiftKeyDown;
    private final RandomSource random = RandomSource.create();

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    /** A client copy of a server entity: same id and UUID, in another level. */
    public void copyIdentity(Entity from) {
        id = from.id;
        uuid = from.uuid;
        customName = from.customName;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public RandomSource getRandom() { return random; }

    public abstract String kind();

    public void setCustomName(String name) { customName = name; }
    public Component getName() { return Component.literal(customName != null ? customName : kind()); }
    public Component getDisplayName() { return getName(); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setOldPos() { xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot; }
    public void moveTo(double x, double y, double z) { setPos(x, y, z); setOldPos(); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot, -90f, 90f); }

    public float getEyeHeight() { return height * 0.85f; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float pt) {
        return new Vec3(Mth.lerp(pt, xo, x), Mth.lerp(pt, yo, y) + getEyeHeight(), Mth.lerp(pt, zo, z));
    }
    public Vec3 getPosition(float pt) { return new Vec3(Mth.lerp(pt, xo, x), Mth.lerp(pt, yo, y), Mth.lerp(pt, zo, z)); }
    /**
     * Ignores pt and uses the current rotation; the game interpolates between old and new
     * rotations by it.
     */
    public Vec3 getViewVector(float pt) { return Vec3.directionFromRotation(getXRot(), getYRot()); }
    public Vec3 getLookAngle() { return getViewVector(1f); }

    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }
    public AABB getBoundingBox() {
        double w = width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }

    public double distanceToSqr(Entity e) { return position().distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    /**
     * Only sets the flag; the game also takes the entity out of its level.
     */
    public void discard() { removed = true; }
    /** The host's respawn: a dead player's entity comes back. */
    public void revive() { removed = false; }
    /**
     * True for any entity not removed; the game's base Entity returns false and living entities
     * override it.
     */
    public boolean isPickable() { return !removed; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return false; }
    /**
     * Always false here; the game compares scoreboard teams.
     */
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isPassengerOfSameVehicle(Entity other) { return vehicle != null && vehicle == other.vehicle; }
    /**
     * Water and lava are always false here; the game tracks the entity's contact with each.
     */
    public boolean isInWater() { return false; }
    public boolean isInLava() { return false; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /**
     * Reads the shift key directly; the game checks whether the pose is crouching.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public Pose getPose() { return shiftKeyDown ? Pose.CROUCHING : Pose.STANDING; }
    public boolean isVisuallySwimming() { return false; }
    public void setInvulnerableTime(int ticks) { invulnerableTime = ticks; }

    public DamageSources damageSources() { return level.damageSources(); }

    /** Only living entities take damage here; the rest ignore it. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    /** The parts of a multipart body; none for most entities. */
    public java.util.List<? extends Entity> parts() { return java.util.List.of(); }

    public void tick() { tickCount++; }
}
