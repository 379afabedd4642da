// Part of the stand-in host: the client's input, its tick and its chat and config screen.
package standin;

public final class Client {
    private Client() {}

    static void tick() {}

    static void key(String name, String action) {}

    static void chat(String text) {}

    static void config(String key, String value) {}
}
