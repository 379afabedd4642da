// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

/** An addition to an attribute's base value. */
public record AttributeModifier(Identifier id, double amount) {}
