package com.torrolor.combat;

import static com.torrolor.combat.WeaponClass.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;

class WeaponClassTest {

    /** a stack of a fresh item (WeaponClass caches by item) registered under id, with the given tags */
    @SafeVarargs
    static ItemStack stack(Item item, String id, TagKey<Item>... tags) {
        BuiltInRegistries.ITEM.register(Identifier.parse(id), item);
        item.tags.addAll(List.of(tags));
        return new ItemStack(item);
    }

    static ItemStack weapon(Item item, String id) {
        ItemStack s = stack(item, id);
        s.set(DataComponents.WEAPON, true);
        return s;
    }

    static ItemStack attack(String id, double amount) {
        ItemStack s = stack(new Item(), id);
        s.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(new ItemAttributeModifiers.Entry(
                Attributes.ATTACK_DAMAGE, new AttributeModifier(Identifier.parse("t:dmg"), amount), EquipmentSlot.MAINHAND))));
        return s;
    }

    @Test
    void ofRanksTagThenBuiltInNameThenMaceTridentThenKeywordsThenVanillaTags() {
        assertEquals(UNARMED, of(ItemStack.EMPTY));
        // the mod's tag beats a keyword that says otherwise
        ItemStack tagged = weapon(new Item(), "mymod:tagged_greatsword");
        tagged.getItem().tags.add(DAGGER.tag);
        assertEquals(DAGGER, of(tagged));
        // a built-in name beats the mace's own class, and needs no weapon evidence
        assertEquals(DAGGER, of(stack(new MaceItem(), "aoso:energy_dagger")));
        assertEquals(HAMMER, of(stack(new MaceItem(), "mymod:thing")));
        assertEquals(SPEAR, of(weapon(new TridentItem(), "mymod:ice_dagger")));
        // keywords need weapon evidence: a weapon component, an attack modifier above 0.5, a vanilla tag
        assertEquals(DAGGER, of(weapon(new Item(), "mymod:steel_dagger")));
        ItemStack plain = stack(new Item(), "othermod:steel_dagger");
        assertEquals(NONE, of(plain));
        // a plain stack seen first does not class the item's later weapon stacks
        ItemStack armed = new ItemStack(plain.getItem());
        armed.set(DataComponents.WEAPON, true);
        assertEquals(DAGGER, of(armed));
        assertEquals(GREATSWORD, of(attack("mymod:iron_greatsword", 3)));
        assertEquals(NONE, of(attack("othermod:iron_greatsword", 0.5)));
        assertEquals(AXE, of(stack(new Item(), "mymod:war_axe", ItemTags.SWORDS)));
        // a keyword counts only between underscores: "mosaic" holds no "sai"
        assertEquals(NONE, of(weapon(new Item(), "mymod:mosaic")));
        // no keyword: the vanilla swords and axes tags decide
        assertEquals(SWORD, of(stack(new Item(), "mymod:iron_sword", ItemTags.SWORDS)));
        assertEquals(AXE, of(stack(new Item(), "mymod:iron_chopper", ItemTags.AXES)));
    }

    @Test
    void heldPairsTwoBladesWhenDual() {
        Player p = new ServerPlayer(new ServerLevel(new MinecraftServer()), "p");
        ItemStack sword = stack(new Item(), "mymod:held_sword", SWORD.tag);
        ItemStack dagger = stack(new Item(), "mymod:held_dagger", DAGGER.tag);
        ItemStack axe = stack(new Item(), "mymod:held_axe", AXE.tag);
        p.getInventory().setItem(0, sword);
        p.getInventory().setItem(40, dagger);
        assertEquals(DUAL_SWORD, held(p));
        assertEquals(SWORD, held(p, false));
        p.getInventory().setItem(0, dagger);
        assertEquals(DUAL_DAGGER, held(p));
        p.getInventory().setItem(40, axe);
        assertEquals(DAGGER, held(p));
        p.getInventory().setItem(0, ItemStack.EMPTY);
        p.getInventory().setItem(40, dagger);
        assertEquals(UNARMED, held(p));
    }
}
