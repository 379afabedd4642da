/*
 * Mod entry point: the constructor registers the sound registry and the payload handlers on the
 * mod bus, installs server-side logic, and runs client setup only on the client distribution; id()
 * builds identifiers in this mod's namespace.
 */
package com.torrolor.combat;

import com.torrolor.combat.server.CombatServer;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * 战斗系统入口。
 *
 * 注册音效与网络包，启动服务端逻辑；仅在客户端初始化客户端部分。
 */
@Mod(AosoCombat.MODID)
public final class AosoCombat {

    public static final String MODID = "aoso_combat";
    public static final Logger LOG = LogUtils.getLogger();

    public AosoCombat(IEventBus modBus, ModContainer container) {
        CombatSounds.SOUNDS.register(modBus);
        modBus.addListener(CombatNet::register);
        CombatServer.register();
        // Client setup runs only on the physical client, so a dedicated server skips it entirely.
        if (net.neoforged.fml.loading.FMLEnvironment.getDist() == net.neoforged.api.distmarker.Dist.CLIENT) {
            com.torrolor.combat.client.CombatClient.init(modBus, container);
        }
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }
}
