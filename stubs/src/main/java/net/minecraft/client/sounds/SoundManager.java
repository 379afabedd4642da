// Stand-in for the game's SoundManager: plays a sound by printing it.
package net.minecraft.client.sounds;

import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;

import standin.Host;

public class SoundManager {
    public void play(SoundInstance s) {
        Host.out(String.format(Locale.ROOT, "sound %s %.2f %.2f", s.sound().location(), s.volume(), s.pitch()));
    }
}
