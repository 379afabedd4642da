// Part of the stand-in host: one run of the launcher. Does the mod loader's part (finds the @Mod class named by
// neoforge.mods.toml, constructs it with a mod bus and a ModContainer, posts the registration events), makes a
// singleplayer game (integrated server + client) and plays the script, one command a line.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Session {
    private Session() {}

    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    public static IEventBus modBus;
    public static ModContainer container;
    public static Minecraft mc;
    public static IntegratedServer server;
    public static ServerLevel serverLevel;
    public static ClientLevel clientLevel;
    /** The local player's server copy and client copy: one id, one UUID. */
    public static ServerPlayer player;
    public static LocalPlayer localPlayer;
    /** The GUI layers in draw order: the game's crosshair, then what the mod registered. */
    public static final List<RegisterGuiLayersEvent.Entry> LAYERS = new ArrayList<>();
    public static final List<RenderPipeline> PIPELINES = new ArrayList<>();
    public static final CommandDispatcher<CommandSourceStack> CLIENT_COMMANDS = new CommandDispatcher<>();

    public static void run(String script, PrintStream out) {
        Host.out = out;
        load();
        for (String raw : script.split("\\R")) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Script.run(line);
        }
    }

    /** The loader's part, then the world and the login. */
    static void load() {
        Path root = FMLPaths.CONFIGDIR.get().getParent();
        modBus = BusBuilder.builder().build();
        String modId = null;
        Class<?> entry = null;
        try {
            for (URL toml : java.util.Collections.list(Session.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                String text;
                try (InputStream in = toml.openStream()) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                Matcher m = MOD_ID.matcher(text);
                if (!m.find()) continue;
                modId = m.group(1);
                entry = findMod(toml, modId);
                // The search stops at the first toml whose @Mod class is found, so this host sets
                // up a single mod, while the real loader loads every mod it finds.
                if (entry != null) break;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Only a constructor that takes exactly an IEventBus and a ModContainer is tried here,
        // while NeoForge also accepts a mod constructor with other parameter lists, such as one
        // with a Dist or one with no parameters at all.
        if (entry == null) throw new IllegalStateException("no @Mod class for " + modId);
        container = new ModContainer(modId, modBus);
        mc = new Minecraft(root);
        try {
            entry.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't construct " + entry.getName(), e);
        }
        Host.out("loaded " + modId + " (" + entry.getName() + ")");

        // Only the sound-event registry gets a RegisterEvent here, while NeoForge posts one for
        // each registry.
        RegisterEvent sounds = modBus.post(new RegisterEvent(Registries.SOUND_EVENT));
        sounds.registered.forEach((id, s) -> BuiltInRegistries.SOUND_EVENT.register(id, (SoundEvent) s));
        Host.out("registered " + sounds.registered.size() + " sounds");
        modBus.post(new RegisterPayloadHandlersEvent());
        Host.out("registered " + Net.ENTRIES.size() + " payload types");
        int vanillaKeys = mc.options.keyMappings.size();
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        mc.options.load();
        mc.options.keyMappings.stream().skip(vanillaKeys).forEach(k -> Host.out("key mapping " + k.getName() + " "
                + k.getKey().name() + " in " + k.getCategory().id()));
        LAYERS.add(new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.CROSSHAIR, (GuiLayer) Frame::crosshair));
        modBus.post(new RegisterGuiLayersEvent(LAYERS));
        LAYERS.forEach(l -> Host.out("gui layer " + l.id()));
        modBus.post(new RegisterRenderPipelinesEvent(PIPELINES));
        PIPELINES.forEach(p -> Host.out("render pipeline " + p.getLocation()));
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(CLIENT_COMMANDS));
        CLIENT_COMMANDS.getRoots().forEach(c -> Host.out("client command /" + c.getUsageText()));
        // Every config the mod registered is loaded here at startup, while in the game server
        // configs are only loaded when a world starts.
        for (ModConfig c : container.configs) {
            c.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(c.getFileName()));
            modBus.post(new ModConfigEvent.Loading(c));
            Host.out("config " + c.getFileName() + " loaded");
        }
        Object screens = container.getExtensionPoint(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class);
        Host.out("config screen " + (screens != null));

        server = new IntegratedServer();
        serverLevel = new ServerLevel(server);
        mc.setSingleplayerServer(server);
        clientLevel = new ClientLevel();
        mc.level = clientLevel;
        player = new ServerPlayer(serverLevel, "Player");
        localPlayer = new LocalPlayer(clientLevel, "Player");
        localPlayer.copyIdentity(player);
        World.join(player, localPlayer);
        Net.local = player;
        mc.player = localPlayer;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** The player logs out, as the server and the client each see it, and in again. */
    static void relog() {
        // The same ServerPlayer and LocalPlayer objects stay in use across the relog, while a real
        // logout and login builds new player objects on both sides.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        World.track(player);
    }

    /** The class under the toml's root that carries {@code @Mod(modId)}. */
    private static Class<?> findMod(URL toml, String modId) throws IOException {
        String url = toml.toString();
        URI root = URI.create(url.substring(0, url.length() - "META-INF/neoforge.mods.toml".length()));
        FileSystem jar = root.getScheme().equals("jar") ? FileSystems.newFileSystem(URI.create(url.substring(0, url.indexOf("!/"))), Map.of()) : null;
        Path base = jar != null ? jar.getPath("/") : Path.of(root);
        try (Stream<Path> files = Files.walk(base)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = base.relativize(p).toString().replace('\\', '/');
                if (!name.endsWith(".class") || name.contains("/mixin/")) continue;
                if (!new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) continue;
                Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Session.class.getClassLoader());
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) return c;
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            if (jar != null) jar.close();
        }
        return null;
    }

    /** One game tick, in the game's order, then one frame. */
    static void tick() {
        long start = System.nanoTime();
        // The client tick, the server tick and both packet queues run one after the other on this
        // thread, while in the game the integrated server has its own thread, so their order
        // within a tick is not fixed.
        Client.tick();
        Net.flushServerbound();
        World.serverTick();
        Net.flushClientbound();
        World.sync();
        Host.flushParticles();
        Frame.render();
        long left = 50_000_000L - (System.nanoTime() - start);
        if (left > 0) {
            try { Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }
}
