// Part of the stand-in host: one frame: the player models, the mod's geometry, the hands and the GUI.
package standin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class Frame {
    private Frame() {}

    /** The frame comes right after its tick and shows what that tick made: every interpolation takes its end. */
    static final float PARTIAL_TICK = 1.0F;
    static final int FULL_BRIGHT = 0xF000F0;
    static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    /** The GUI is drawn over a plain grey world, so both dark and light fills show. */
    static final int BACKGROUND = 0xFF808080;

    private static final BufferedImage IMAGE = new BufferedImage(GUI_WIDTH, GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private static double lastFov = 70;
    private static List<String> lastTexts = List.of();
    /** The local player's model after its last setupAnim: one line a part, and the vertices it drew. */
    private static final List<String> POSE = new ArrayList<>();
    private static int modelVertices;
    /** The bend the model-part mixin weaves into ModelPart; null when nothing wove it. */
    private static final Method BEND = bendMethod();

    static void render() {
        Minecraft mc = Session.mc;
        LocalPlayer me = mc.player;
        if (me == null || mc.level == null) return;
        DeltaTracker delta = mc.getDeltaTracker();
        delta.partialTick = PARTIAL_TICK;
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(delta));
        double fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(70)).getFOV();
        if (fov != lastFov) Host.out(String.format(Locale.ROOT, "fov %.1f", fov));
        lastFov = fov;

        Vec3 eye = me.getEyePosition(PARTIAL_TICK);
        models(mc, me, eye);

        Map<String, Integer> counts = new LinkedHashMap<>();
        SubmitNodeCollector collector = (poseStack, type, renderer) -> renderer.render(poseStack.last().copy(), new Counter(counts, type.toString()));
        LevelRenderState level = new LevelRenderState();
        level.cameraRenderState.pos = eye;
        // The camera looks down its -Z: turned by the yaw (0 looks at +Z) and the pitch (positive looks down).
        float yaw = Mth.lerp(PARTIAL_TICK, me.yRotO, me.getYRot()), pitch = Mth.lerp(PARTIAL_TICK, me.xRotO, me.getXRot());
        level.cameraRenderState.orientation = new Quaternionf().rotationYXZ(Mth.PI - yaw * Mth.DEG_TO_RAD, -pitch * Mth.DEG_TO_RAD, 0);
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(level, new PoseStack(), collector));
        // The host is always in first person; a hand pass left alone draws nothing here.
        for (InteractionHand hand : InteractionHand.values()) {
            if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), collector, FULL_BRIGHT, PARTIAL_TICK)).isCanceled())
                Host.out("hand " + hand.name().toLowerCase(Locale.ROOT) + " cancelled");
        }
        counts.forEach((type, n) -> Host.out("geometry " + type + " " + n));
        gui(delta);
    }

    /** Every player extracted, its model set up and drawn where it stands, relative to the camera. */
    private static void models(Minecraft mc, LocalPlayer me, Vec3 camera) {
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        for (AbstractClientPlayer p : mc.level.players()) {
            if (!(dispatcher.getRenderer(p) instanceof AvatarRenderer<?> renderer)
                    || !(dispatcher.extractEntity(p, PARTIAL_TICK) instanceof AvatarRenderState state)) continue;
            PlayerModel model = renderer.getModel();
            model.setupAnim(state);
            PoseStack poseStack = new PoseStack();
            poseStack.translate(state.x - camera.x, state.y - camera.y, state.z - camera.z);
            poseStack.rotateDegrees(Axis.YP, 180 - state.bodyRot);
            // Model space has y down and is 1/16 block a unit; the model stands 1.5 blocks above its feet.
            poseStack.scale(-1, -1, 1);
            poseStack.scale(0.9375F, 0.9375F, 0.9375F);
            poseStack.translate(0, -1.501F, 0);
            Map<String, Integer> counts = new LinkedHashMap<>();
            String type = RenderTypes.entityTranslucent(state.skin.body().texturePath()).toString();
            model.root.render(poseStack, new Counter(counts, type), FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            if (p == me) {
                POSE.clear();
                model.root.children.forEach(Frame::snapshot);
                modelVertices = counts.getOrDefault(type, 0);
            }
            for (HumanoidArm arm : HumanoidArm.values()) held(model, state, arm, poseStack, counts, p == me);
        }
    }

    /** The held item, placed at the hand as the game's item layer does; for the local player, how far the hand's
     *  frame is turned past the arm's own (the elbow bend and the item's turn at the hand). */
    private static void held(PlayerModel model, AvatarRenderState state, HumanoidArm arm, PoseStack ps, Map<String, Integer> counts, boolean record) {
        var item = arm == HumanoidArm.LEFT ? state.leftHandItemState : state.rightHandItemState;
        if (item.isEmpty()) return;
        ps.pushPose();
        PoseStack plain = new PoseStack();
        plain.last().set(ps.last());
        (arm == HumanoidArm.LEFT ? model.leftArm : model.rightArm).translateAndRotate(plain);
        model.translateToHand(state, arm, ps);
        if (record) {
            float turn = plain.last().pose().invert(new Matrix4f()).mul(ps.last().pose()).getNormalizedRotation(new Quaternionf()).angle();
            POSE.add(String.format(Locale.ROOT, "hand %s turn %.2f", arm.name().toLowerCase(Locale.ROOT), turn));
        }
        item.submit(ps, (pose, type, renderer) -> renderer.render(pose.last(), new Counter(counts, type.toString())), FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
        ps.popPose();
    }

    private static void snapshot(String name, ModelPart part) {
        POSE.add(String.format(Locale.ROOT, "part %s pivot %.2f %.2f %.2f rot %.2f %.2f %.2f bend %.2f",
                name, part.x, part.y, part.z, part.xRot, part.yRot, part.zRot, bend(part)));
        part.children.forEach(Frame::snapshot);
    }

    private static float bend(ModelPart part) {
        try {
            return BEND == null ? 0 : (float) BEND.invoke(part);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method bendMethod() {
        try {
            return ModelPart.class.getMethod("aoso$bend");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The GUI layers in order over a cleared image; text is printed when it differs from the last frame's. */
    private static void gui(DeltaTracker delta) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(IMAGE);
        graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, BACKGROUND);
        for (RegisterGuiLayersEvent.Entry layer : Session.LAYERS) layer.layer().render(graphics, delta);
        if (!graphics.texts.equals(lastTexts)) graphics.texts.forEach(text -> Host.out("text " + text));
        lastTexts = graphics.texts;
    }

    /** The game's own crosshair layer. */
    static void crosshair(GuiGraphicsExtractor g, DeltaTracker dt) {
        int cx = g.guiWidth() / 2, cy = g.guiHeight() / 2;
        g.fill(cx - 4, cy, cx + 5, cy + 1, 0xFFFFFFFF);
        g.fill(cx, cy - 4, cx + 1, cy + 5, 0xFFFFFFFF);
    }

    static void pose() {
        POSE.forEach(Host::out);
        Host.out("model vertices " + modelVertices);
    }

    static void screenshot(String file) {
        try {
            ImageIO.write(IMAGE, "png", new File(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Counts the vertices written for one render type. */
    private record Counter(Map<String, Integer> counts, String type) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            counts.merge(type, 1, Integer::sum);
            return this;
        }

        @Override
        public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
            counts.merge(type, 1, Integer::sum);
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }

        @Override
        public VertexConsumer setColor(int argb) { return this; }
    }
}
