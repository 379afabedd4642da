// Stand-in for the game's CommandSourceStack: the client command dispatcher's source type; the mod calls nothing on it.
package net.minecraft.commands;

public class CommandSourceStack {
}
