// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client.renderer.entity;

/** Draws one kind of entity; the host draws only players, so other kinds have this plain one. */
public class EntityRenderer {}
