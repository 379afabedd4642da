// Stand-in for the loader's PartEntity: one part of a multipart body.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    protected PartEntity(T parent, float width, float height) {
        super(parent.level(), width, height);
        this.parent = parent;
    }

    public T getParent() { return parent; }
}
