// Stand-in for the game's LivingEntity: health, damage with the loader's damage events, knockback,
// effects, attributes and held items.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import standin.Host;

public abstract class LivingEntity extends Entity {
    private float health;
    private final float maxHealth;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    protected ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;
    /** The arm swing of the game's own attack: swingTime counts its 6 ticks, attackAnim is how far it is (0..1). */
    public boolean swinging;
    private int swingTime;
    private float attackAnim, attackAnimO;
    public boolean fallFlying;
    private boolean usingItem;

    protected LivingEntity(Level level, float width, float height, float maxHealth) {
        super(level, width, height);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
        attributes.put(Attributes.ATTACK_DAMAGE, new AttributeInstance(Attributes.ATTACK_DAMAGE));
        attributes.put(Attributes.ENTITY_INTERACTION_RANGE, new AttributeInstance(Attributes.ENTITY_INTERACTION_RANGE));
    }

    public float getHealth() { return health; }
    public float getMaxHealth() { return maxHealth; }
    public void setHealth(float health) { this.health = Math.max(0f, Math.min(maxHealth, health)); }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offHand; }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public boolean isUsingItem() { return usingItem; }
    public void setUsingItem(boolean using) { usingItem = using; }
    public boolean isSwinging() { return swinging; }
    public boolean isFallFlying() { return fallFlying; }
    public boolean isSleeping() { return false; }
    public boolean isAutoSpinAttack() { return false; }
    public boolean onClimbable() { return false; }
    public float getScale() { return 1f; }

    /** Nothing solid between the two eyes. */
    public boolean hasLineOfSight(Entity other) {
        // No same-level or 128-block range check here; the game returns false for either before
        // clipping.
        return level().clip(new net.minecraft.world.level.ClipContext(getEyePosition(), other.getEyePosition(),
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this))
                .getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    public void swing() {
        swingTime = -1;
        swinging = true;
    }

    public float getAttackAnim(float pt) {
        float d = attackAnim - attackAnimO;
        return attackAnimO + (d < 0 ? d + 1 : d) * pt;
    }

    public void addEffect(MobEffectInstance effect) {
        // Appends duplicates; the game keeps one instance per effect and may refuse or merge it.
        effects.add(effect);
        Host.out("effect " + getName().getString() + " " + effect.effect().value().id());
    }

    /** Pushes away from the direction (dx, dz): a blow from there drives this entity off. */
    public void knockback(double strength, double dx, double dz, DamageSource source, float extra) {
        // No knockback resistance or NeoForge knockback event, unlike the game.
        if (strength <= 0) return;
        Vec3 old = getDeltaMovement();
        Vec3 d = new Vec3(dx, 0, dz).normalize().scale(strength);
        setDeltaMovement(old.x / 2 - d.x, onGround() ? Math.min(0.4, old.y / 2 + strength) : old.y, old.z / 2 - d.z);
        needsSync = true;
        Host.out(String.format(Locale.ROOT, "knockback %s %.2f", getName().getString(), strength));
    }

    public void knockback(double strength, double dx, double dz) {
        knockback(strength, dx, dz, null, 0f);
    }

    /** The loader's incoming-damage event may cancel or change the blow; invulnerability ticks after a
     *  blow absorb the next ones unless the source bypasses them. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive()) return false;
        boolean bypass = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        // Drops every hit in this window; the game applies a bigger hit's excess over the last one
        // and tests the bypasses_cooldown tag.
        if (invulnerableTime > 10 && !bypass) {
            Host.out("cancelled " + getName().getString() + " " + source.getMsgId() + " (invulnerable)");
            return false;
        }
        LivingIncomingDamageEvent in = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (in.isCanceled()) {
            Host.out("cancelled " + getName().getString() + " " + source.getMsgId());
            return false;
        }
        float dealt = Math.max(0f, in.getAmount());
        invulnerableTime = 20;
        // No armor, absorption, shield or automatic knockback, unlike the game.
        setHealth(getHealth() - dealt);
        Host.out(String.format(Locale.ROOT, "damage %s %.2f %s health %.2f", getName().getString(), dealt, source.getMsgId(), getHealth()));
        // The game also posts LivingDamageEvent.Pre before this, letting handlers change the
        // amount.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, dealt));
        if (getHealth() <= 0) {
            Host.out("died " + getName().getString());
            // Removed at once; the game calls die and removes the body after the death animation.
            discard();
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        attackAnimO = attackAnim;
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        attackAnim = swingTime / 6f;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }
}
