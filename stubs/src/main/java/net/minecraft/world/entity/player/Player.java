// Stand-in for the game's Player: inventory-backed hands, the main hand's attribute modifiers, and the
// player's own melee blow with the loader's sweep event.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.SweepAttackEvent;

import standin.Host;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    public int attackStrengthTicker;
    public float foodExhaustion;
    private final String playerName;
    private PlayerSkin skin;
    /** The main-hand stack whose modifiers are on the attributes now. */
    private ItemStack equipped = ItemStack.EMPTY;

    protected Player(Level level, String name) {
        super(level, 0.6f, 1.8f, 20f);
        this.playerName = name;
    }

    @Override
    public String kind() { return "player"; }

    @Override
    public Component getName() { return Component.literal(playerName); }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }

    @Override
    public ItemStack getMainHandItem() { return inventory.getItem(inventory.getSelectedSlot()); }

    @Override
    public ItemStack getOffhandItem() { return inventory.getItem(Inventory.SLOT_OFFHAND); }

    @Override
    public void setItemInHand(net.minecraft.world.InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == net.minecraft.world.InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    @Override
    public float getEyeHeight() { return isCrouching() ? 1.27f : 1.62f; }

    public double entityInteractionRange() { return getAttribute(Attributes.ENTITY_INTERACTION_RANGE).getValue(); }

    public void causeFoodExhaustion(float amount) { foodExhaustion += amount; }

    public void sendSystemMessage(Component message) { Host.out("chat " + message.getString()); }

    /** Swaps the main-hand modifiers when the held stack changed since the last tick, as equipping does. */
    public void updateEquipment() {
        ItemStack now = getMainHandItem();
        if (now == equipped) return;
        equipped.forEachModifier(EquipmentSlot.MAINHAND, (a, m) -> getAttribute(a).removeModifier(m.id()));
        now.forEachModifier(EquipmentSlot.MAINHAND, (a, m) -> {
            AttributeInstance i = getAttribute(a);
            if (i != null && i.getModifier(m.id()) == null) i.addTransientModifier(m);
        });
        equipped = now;
    }

    /** Ticks between full-strength blows: 4 a second. */
    public float getCurrentItemAttackStrengthDelay() { return 5f; }

    /**
     * Divides by the fixed 5-tick delay, where the game's delay follows the held item's attack
     * speed.
     */
    public float getAttackStrengthScale(float pt) {
        return Mth.clamp((attackStrengthTicker + pt) / getCurrentItemAttackStrengthDelay(), 0f, 1f);
    }

    /** The player's own melee blow: attack damage scaled by the swing's charge, knockback, and a sword's
     *  sweep over the mobs beside the target unless the sweep event turns it off. */
    public void attack(Entity target) {
        if (!target.isAlive() || !(level() instanceof ServerLevel sl)) return;
        float strength = getAttackStrengthScale(0.5f);
        // Same charge curve as the game: a full swing keeps all the damage and one at zero charge
        // a fifth, but no critical or enchantment bonus is added.
        float damage = (float) getAttribute(Attributes.ATTACK_DAMAGE).getValue() * (0.2f + strength * strength * 0.8f);
        // The game also charges food exhaustion for an attack; this blow does not.
        attackStrengthTicker = 0;
        boolean sweep = strength > 0.9f && getMainHandItem().is(ItemTags.SWORDS) && onGround() && !isSprinting();
        if (!target.hurtServer(sl, damageSources().playerAttack(this), damage)) return;
        float r = getYRot() * Mth.DEG_TO_RAD;
        if (target instanceof LivingEntity le) le.knockback(0.4f, Mth.sin(r), -Mth.cos(r));
        if (!sweep) return;
        SweepAttackEvent ev = NeoForge.EVENT_BUS.post(new SweepAttackEvent(this, true));
        if (!ev.isSweeping()) return;
        List<LivingEntity> near = new ArrayList<>(sl.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(1.0, 0.25, 1.0),
                e -> e != this && e != target && e.isAlive() && e.isPickable() && distanceToSqr(e) < 9.0));
        for (LivingEntity e : near) {
            Host.out("sweep " + e.getName().getString());
            e.knockback(0.4f, Mth.sin(r), -Mth.cos(r));
            // Each swept mob takes a flat 1, where the game adds the sweeping damage ratio's share
            // of the blow.
            e.hurtServer(sl, damageSources().playerAttack(this), 1f);
        }
    }

    public PlayerSkin getSkin() { return skin; }
    public void setSkin(PlayerSkin skin) { this.skin = skin; }

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
    }
}
