package com.torrolor.combat.client;

import com.torrolor.combat.AosoCombat;
import com.torrolor.combat.WeaponClass;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Combat HUD: a stamina bar under the crosshair, a charge ring around it, the mode indicator beside the hotbar, and the
 * locked target's health bar.
 */
public final class Hud {
    private static float alpha;

    /** Ticks of heightened focus after a parry — drives the pulsing border around the stamina bar. */
    public static int focus;

    private Hud() {}

    public static void register(RegisterGuiLayersEvent e) {
        e.registerAbove(VanillaGuiLayers.CROSSHAIR, AosoCombat.id("combat"), Hud::render);
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.gui.hud.isHidden() || p.isSpectator() || !CombatConfig.enabled()) return;
        int w = g.guiWidth(), h = g.guiHeight(), cx = w / 2, cy = h / 2;
        boolean weapon = WeaponClass.of(p.getMainHandItem()) != WeaponClass.NONE;
        boolean active = CombatClient.active();

        // Stamina bar: fades in while stamina is short or after a stamina/focus event.
        float frac = Mth.clamp(CombatClient.staminaShown / CombatClient.maxStamina, 0f, 1f);
        // Above 0.995 the bar counts as full, so rounding noise does not keep it visible.
        boolean show = active && (frac < 0.995f || CombatClient.staminaFlash > 0 || focus > 0);
        // Steps once per render call. It fades in at 0.15 (about 7 calls to full) and out at 0.04
        // (25 calls).
        alpha = Mth.clamp(alpha + (show ? 0.15f : -0.04f), 0f, 1f);
        if (alpha > 0.01f) {
            int bw = 50, bx = cx - bw / 2, by = cy + 13;
            int a = (int) (alpha * 255);
            // The backdrop uses 3/5 of the bar alpha: 255 becomes 153.
            g.fill(bx - 1, by - 1, bx + bw + 1, by + 3, (a * 3 / 5) << 24);
            // A flash lights the whole bar: the flash comes only with an empty bar, which has no fill of its own.
            int fill = CombatClient.staminaFlash > 0 ? bw : (int) (bw * frac);
            // Red while flashing or empty, orange when low, gold otherwise.
            boolean flash = CombatClient.staminaFlash > 0 && (CombatClient.staminaFlash / 2) % 2 == 0;
            int col = flash || frac < 0.02f
                    ? 0xD83020
                    : (frac < 0.25f ? 0xE07A2A : 0xE8C547);
            g.fill(bx, by, bx + fill, by + 2, (a << 24) | col);
            g.fill(bx, by, bx + fill, by + 1, (a * 2 / 3) << 24 | 0xFFF3C8);
            // Focus: a pulsing gold border around the bar.
            if (focus > 0) {
                // The pulse spans 0.10..0.80 of the bar alpha.
                int pa = (int) (a * (0.45f + 0.35f * Mth.sin((p.tickCount + dt.getGameTimeDeltaPartialTick(false)) * 0.6f)));
                g.fill(bx - 2, by - 2, bx + bw + 2, by - 1, (pa << 24) | 0xFFD45A);
                g.fill(bx - 2, by + 3, bx + bw + 2, by + 4, (pa << 24) | 0xFFD45A);
            }
        }

        // Charge ring: 28 dots around the crosshair that fill as the charge builds and pulse once full.
        if (CombatClient.charging) {
            // The first 4 ticks show no dots, and the ring is full at 24. For example, 14 ticks
            // gives 0.5, which lights 14 of the 28 dots.
            float c = Mth.clamp((CombatClient.chargeTicks - 4) / 20f, 0f, 1f);
            int n = 28, lit = (int) (n * c);
            boolean full = c >= 1f;
            // Once full, lit dots pulse between alpha 105 and 255.
            int pulse = full ? (int) (180 + 75 * Math.sin((p.tickCount + dt.getGameTimeDeltaPartialTick(false)) * 0.9)) : 200;
            for (int i = 0; i < n; i++) {
                // Dot 0 sits straight above the crosshair. Screen y grows downward, so the dots
                // fill clockwise, on a radius of 9 pixels.
                double ang = -Math.PI / 2 + i * Math.PI * 2 / n;
                int x = cx + (int) Math.round(Math.cos(ang) * 9), y = cy + (int) Math.round(Math.sin(ang) * 9);
                int col = i < lit ? (full ? 0xFFF1B0 : 0xE8C547) : 0x404040;
                g.fill(x, y, x + 1, y + 1, ((i < lit ? pulse : 120) << 24) | col);
            }
        }

        // Mode indicator: two crossed blades, gilded when engaged.
        if (weapon) {
            // 91 is half the 182-pixel vanilla hotbar, so the icon sits 22 pixels left of the
            // hotbar's edge.
            int x = cx - 91 - 22, y = h - 19;
            int col = CombatClient.combatMode ? 0xFFE8C547 : 0x70A0A0A0;
            blades(g, x, y, col);
        }

        // Target bar: the locked target's name and health.
        LivingEntity t = LockOn.target();
        if (t != null) {
            int bw = 120, bx = cx - bw / 2, by = h - 66;
            // The divisor is at least 1, so a max health of zero cannot divide by zero.
            float hp = Mth.clamp(t.getHealth() / Math.max(1, t.getMaxHealth()), 0f, 1f);
            g.centeredText(mc.font, t.getDisplayName(), cx, by - 10, 0xFFF2E6C8);
            g.fill(bx - 1, by - 1, bx + bw + 1, by + 4, 0xA0000000);
            g.fill(bx, by, bx + (int) (bw * hp), by + 3, 0xFFB01E1E);
            g.fill(bx, by, bx + (int) (bw * hp), by + 1, 0xFFE85A4A);
        }
    }

    /** Two crossed blades: thin diagonals + mirrored hilts. */
    private static void blades(GuiGraphicsExtractor g, int x, int y, int col) {
        for (int i = 0; i < 11; i++) {
            g.fill(x + 2 + i, y + 2 + i, x + 4 + i, y + 3 + i, col); // \
            g.fill(x + 13 - i, y + 2 + i, x + 15 - i, y + 3 + i, col); // /
        }
        // The hilt keeps the blades' alpha, so it dims along with them when the mode is off.
        int hilt = (col & 0xFF000000) | 0x7A4A22;
        g.fill(x + 10, y + 11, x + 14, y + 12, hilt);
        g.fill(x + 3, y + 11, x + 7, y + 12, hilt);
        g.fill(x + 12, y + 13, x + 15, y + 15, hilt);
        g.fill(x + 2, y + 13, x + 5, y + 15, hilt);
    }
}
