// Stand-in for the loader's FMLEnvironment: the launcher runs the client dist.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    public static Dist dist = Dist.CLIENT;

    public static Dist getDist() { return dist; }
}
