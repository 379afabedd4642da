// Stand-in for the game's RenderTypes: only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {

    private RenderTypes() {}

    private static final Map<Identifier, RenderType> ENTITY_TRANSLUCENT = new HashMap<>();

    public static synchronized RenderType entityTranslucent(Identifier texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, t -> RenderType.create("entity_translucent",
                RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT).withTexture(t).sortOnUpload().createRenderSetup()));
    }
}
