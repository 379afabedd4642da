// Stand-in for the game's SoundManager: plays a sound by printing it.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

import standin.Host;

public class SoundManager {
    public void play(SoundInstance s) {
        Host.sound(s.sound(), s.volume(), s.pitch());
    }
}
