/*
 * Classifies held items into weapon categories. of() tries, in order: the mod's per-class item
 * tags, a fixed table of registry names, the mace and trident item types, a cached keyword match
 * on the registry path gated by weapon evidence, and finally the vanilla sword and axe tags.
 * held() applies of() to the main hand and upgrades the result to a dual class when both hands
 * hold a sword or dagger. Each constant also carries a fallback constant and a lowercase key that
 * names its tag.
 */
package com.torrolor.combat;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.TridentItem;

public enum WeaponClass {
    /** 无 */
    NONE(null),
    /** 剑（单手长剑） */
    SWORD(null), DAGGER(SWORD), GREATSWORD(SWORD), AXE(SWORD), HAMMER(GREATSWORD),
    SPEAR(SWORD), STAFF(SPEAR), CHAIN(SWORD),
    FIST(null), UNARMED(FIST),
    /** 双持 */
    DUAL_SWORD(SWORD), DUAL_DAGGER(DAGGER);

    /**
     * These form chains ending in null, e.g. HAMMER → GREATSWORD → SWORD → null and UNARMED → FIST
     * → null.
     */
    public final WeaponClass fallback;
    /** 小写枚举名，也用作 tag 路径 */
    public final String key;
    /** 数据化归类：data/aoso_combat/tags/item/<key>.json */
    public final TagKey<Item> tag;

    WeaponClass(WeaponClass fallback) {
        this.fallback = fallback;
        this.key = name().toLowerCase(Locale.ROOT);
        // Each constant gets its own tag aoso_combat:<key>, so the dual classes have tags too,
        // though of() never checks them.
        this.tag = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(AosoCombat.MODID, key));
    }

    /**
     * 按物品自身特征归类。
     * 优先级：tag > 内建注册名表 > 重锤/三叉戟 > 注册名关键字推断 > 原版剑/斧 tag。
     */
    public static WeaponClass of(ItemStack stack) {
        // An empty hand is UNARMED, not NONE, so NONE is left for a held item that matched
        // nothing.
        if (stack.isEmpty()) return UNARMED;
        for (WeaponClass c : values()) {
            // Tags are tried in declaration order and the first hit wins, so an item in both the
            // sword and dagger tags classifies as SWORD.
            if (c.tag == null || c == NONE || c.dual()) continue;
            if (stack.is(c.tag)) return c;
        }
        Item item = stack.getItem();
        WeaponClass named = AOSO_BY_NAME.get(BuiltInRegistries.ITEM.getKey(item).toString());
        if (named != null) return named;
        if (item instanceof MaceItem) return HAMMER;
        if (item instanceof TridentItem) return SPEAR;
        // 注册名关键字推断；组件未改动的堆叠每种物品只算一次并缓存
        WeaponClass byName = stack.isComponentsPatchEmpty() ? BY_NAME.computeIfAbsent(item, i -> byName(i, stack)) : byName(item, stack);
        if (byName != NONE) return byName;
        if (stack.is(ItemTags.SWORDS)) return SWORD;
        if (stack.is(ItemTags.AXES)) return AXE;
        return NONE;
    }

    /** 注册名关键字推断 + 武器证据门（原版 tag / 工具·武器组件 / 攻击力修饰任一） */
    static WeaponClass byName(Item item, ItemStack stack) {
        // An item counts as a weapon if it has the vanilla sword or axe tag, a weapon or tool
        // component, or an attack-damage modifier above 0.5; without any of these, the name is not
        // consulted.
        boolean weapon = stack.is(ItemTags.SWORDS) || stack.is(ItemTags.AXES)
                || stack.has(net.minecraft.core.component.DataComponents.WEAPON)
                || stack.has(net.minecraft.core.component.DataComponents.TOOL);
        if (!weapon) {
            var attrs = stack.get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
            if (attrs != null) {
                for (var en : attrs.modifiers()) {
                    if (en.attribute().is(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)
                            && en.modifier().amount() > 0.5) { weapon = true; break; }
                }
            }
        }
        if (!weapon) return NONE;
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        // 各组关键字与 as 中的分类一一对应，按顺序先匹配先得
        String[][] kinds = {
                {"greatsword", "claymore", "zweihander", "great_sword", "broadsword",
                        "longblade", "bastard_sword", "flamberge", "greatblade"},
                {"halberd", "spear", "glaive", "lance", "pike", "partisan", "naginata",
                        "javelin", "trident", "polearm", "guandao", "voulge"},
                {"staff", "scepter", "sceptre", "wand", "rod_of", "crozier", "quarterstaff", "scythe"},
                {"warhammer", "war_hammer", "hammer", "maul", "mace", "morning_star", "morningstar",
                        "flail", "club", "cudgel"},
                {"dagger", "knife", "kunai", "sai", "stiletto", "dirk", "tanto", "shiv"},
                {"battleaxe", "battle_axe", "waraxe", "war_axe", "greataxe", "great_axe", "hatchet", "tomahawk"},
                {"katana", "rapier", "saber", "sabre", "cutlass", "scimitar",
                        "longsword", "long_sword", "blade", "falchion", "machete", "estoc", "gladius"}
        };
        // This is index-aligned with kinds, and the greatsword words come first, so
        // diamond_great_sword matches great_sword in the first group and yields GREATSWORD.
        WeaponClass[] as = {GREATSWORD, SPEAR, STAFF, HAMMER, DAGGER, AXE, SWORD};
        // 按下划线词边界匹配
        for (int k = 0; k < kinds.length; k++)
            for (String w : kinds[k])
                if (path.equals(w) || path.endsWith("_" + w) || path.startsWith(w + "_")
                        || path.contains("_" + w + "_"))
                    return as[k];
        return NONE;
    }

    // ── 注册名关键字推断缓存 ──
    private static final java.util.Map<Item, WeaponClass> BY_NAME = new java.util.concurrent.ConcurrentHashMap<>();
    /** AOSO 内建武器的显式归类 */
    private static final java.util.Map<String, WeaponClass> AOSO_BY_NAME = java.util.Map.of(
            "aoso:energy_dagger", DAGGER,
            "aoso:energy_greatsword", GREATSWORD,
            "aoso:falkreth_hammer", HAMMER,
            "aoso:priest_staff", STAFF,
            "aoso:aigorthal_chain", CHAIN,
            "aoso:forge_gauntlet", FIST
    );

    /** 双持=双单手刀 */
    public boolean dual() { return this == DUAL_SWORD || this == DUAL_DAGGER; }

    /** 双手武器 */
    public boolean twoHanded() {
        return this == GREATSWORD || this == HAMMER || this == SPEAR || this == STAFF;
    }

    /**
     * 手持归类：dual 为真且主副手都是剑/匕首时归为双持（两把匕首 → DUAL_DAGGER，否则 DUAL_SWORD）；
     * 其余取主手归类。
     */
    public static WeaponClass held(Player p, boolean dual) {
        WeaponClass main = of(p.getMainHandItem());
        // Without dual permission, or without a blade in the main hand, the main-hand class is
        // returned; an empty off hand classifies as UNARMED and also fails the blade test.
        if (!dual || !blade(main)) return main;
        WeaponClass off = of(p.getOffhandItem());
        if (!blade(off)) return main;
        // Mixed blades, such as a sword with a dagger, give DUAL_SWORD; only two daggers give
        // DUAL_DAGGER.
        return main == DAGGER && off == DAGGER ? DUAL_DAGGER : DUAL_SWORD;
    }

    /** 允许双持的 held */
    public static WeaponClass held(Player p) { return held(p, true); }

    public static boolean blade(WeaponClass c) { return c == SWORD || c == DAGGER; }
}
