// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causing;
    private final Entity direct;
    private final Vec3 position;

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing, Vec3 position) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
        this.position = position;
    }

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) {
        this(type, direct, causing, null);
    }

    public Entity getEntity() { return causing; }
    public Entity getDirectEntity() { return direct; }

    /** Where the blow came from: a set position, else the direct entity's; none for sourceless damage. */
    public Vec3 getSourcePosition() {
        return position != null ? position : direct != null ? direct.position() : null;
    }

    public boolean is(TagKey<DamageType> tag) { return type.value().tags().contains(tag); }

    public String getMsgId() { return type.value().msgId(); }
}
