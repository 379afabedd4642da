// Stand-in for the game's ItemStack: an item, a count and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class ItemStack {
    /** The empty stack holds air, as in the game, so its item always has a registry key. */
    public static final ItemStack EMPTY = new ItemStack(BuiltInRegistries.ITEM.register(net.minecraft.resources.Identifier.withDefaultNamespace("air"), new Item()), 0);

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Item item) { this(item, 1); }

    public boolean isEmpty() { return item == null || count <= 0; }
    public Item getItem() { return item; }
    public boolean is(TagKey<Item> tag) { return !isEmpty() && item.tags.contains(tag); }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    /** The host's items have no components of their own, so every component is the stack's change. */
    public boolean isComponentsPatchEmpty() { return components.isEmpty(); }

    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }

    /** Each of the stack's attribute modifiers that applies in the slot. */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        ItemAttributeModifiers mods = get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (mods == null || isEmpty()) return;
        for (ItemAttributeModifiers.Entry e : mods.modifiers()) if (e.slot() == slot) action.accept(e.attribute(), e.modifier());
    }

    @Override
    public String toString() { return isEmpty() ? "air" : BuiltInRegistries.ITEM.getKey(item).toString(); }
}
