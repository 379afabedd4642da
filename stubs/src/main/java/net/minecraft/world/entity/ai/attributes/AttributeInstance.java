// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final double base;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Holder<Attribute> attribute) {
        this.base = attribute.value().defaultValue();
    }

    public AttributeModifier getModifier(Identifier id) { return modifiers.get(id); }
    public void removeModifier(Identifier id) { modifiers.remove(id); }

    public void addTransientModifier(AttributeModifier m) {
        if (modifiers.containsKey(m.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(m.id(), m);
    }

    /**
     * Adds the base and every modifier's amount; the game's attribute also applies multiplying
     * operations.
     */
    public double getValue() {
        double v = base;
        for (AttributeModifier m : modifiers.values()) v += m.amount();
        return v;
    }
}
