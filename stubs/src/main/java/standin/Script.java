// Part of the stand-in host: one script command (see HOST.md), handed to the part of the host that does it.
package standin;

import java.util.Arrays;

public final class Script {
    private Script() {}

    public static void run(String line) {
        String[] w = line.split("\\s+");
        String[] a = Arrays.copyOfRange(w, 1, w.length);
        try {
            switch (w[0]) {
                case "tick" -> {
                    int n = a.length > 0 ? Integer.parseInt(a[0]) : 1;
                    for (int i = 0; i < n; i++) Session.tick();
                }
                case "give", "spawn", "setblock", "tp", "look", "hurt", "fall", "fly", "glide", "respawn", "as", "state" -> World.command(w[0], a);
                case "relog" -> Session.relog();
                case "key" -> Client.key(a[0], a[1]);
                case "chat" -> Client.chat(line.substring(line.indexOf(' ') + 1));
                case "config" -> Client.config(a[0], a[1]);
                case "pose" -> Frame.pose();
                case "screenshot" -> Frame.screenshot(a[0]);
                default -> Host.out("error unknown command " + w[0]);
            }
        } catch (RuntimeException e) {
            if (e.getClass().getName().startsWith("standin")) throw e;
            Host.out("error " + line + ": " + e);
            throw e;
        }
    }
}
