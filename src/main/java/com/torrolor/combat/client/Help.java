package com.torrolor.combat.client;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Controls cheatsheet for first-time players. Each line gets a real key binding interpolated into the translated text,
 * so a rebind is reflected in it.
 */
public final class Help {

    /** Number of help lines. */
    static final int LINES = 12;
    /** Bumped when the controls change, so the seen marker reshows the help after an update. */
    private static final String VERSION = "v4";

    private Help() {}

    /**
     * The cheatsheet: {@code aoso_combat.help.1} .. {@code .LINES}. Line 7 gets the mode key, the others the toggle
     * key; line 1 is the heading.
     */
    public static void show(Player p) {
        for (int i = 1; i <= LINES; i++) {
            // The heading line also receives the toggle key as its argument.
            Component k = i == 7 ? CombatClient.MODE.getTranslatedKeyMessage() : CombatClient.TOGGLE.getTranslatedKeyMessage();
            p.sendSystemMessage(Component.translatable("aoso_combat.help." + i, k)
                    .withStyle(i == 1 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        }
    }

    private static Path marker() {
        return FMLPaths.CONFIGDIR.get().resolve("aoso_combat_seen.txt");
    }

    /**
     * True once THIS version's controls have been shown. A marker without the current version reads as not seen. A
     * marker that cannot be read is treated as seen.
     */
    static boolean seen() {
        try {
            // The marker only has to contain the version text. Any other content is ignored.
            return Files.exists(marker()) && Files.readString(marker()).contains(VERSION);
        } catch (Exception e) {
            return true;
        }
    }

    static void markSeen() {
        try {
            // This overwrites the whole marker. A failed write is ignored, so seen() answers as it
            // did before.
            Files.writeString(marker(), "the controls of AOSO: Epic Combat were shown " + VERSION + "\n");
        } catch (Exception ignored) {
        }
    }
}
