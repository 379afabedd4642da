// Stand-in for the game's class of this name: only the members the mod calls.
package net.minecraft.client.gui;

/** Text is printed by the host rather than drawn, so a font has nothing in it. */
public class Font {}
