// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> SLOWNESS = Holder.direct(new MobEffect("minecraft:slowness"));
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect("minecraft:weakness"));
}
