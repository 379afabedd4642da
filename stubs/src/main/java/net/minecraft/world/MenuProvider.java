// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.world;

/** Something that opens a menu when used. */
public interface MenuProvider {
    String menuName();
}
