// Stand-in for the game's ModelPart: a pivot with a rotation, boxes made of four-vertex faces, and children.
// compile writes each face into the vertex consumer.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    public final List<Cube> cubes;
    public final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.offset(0, 0, 0);

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) { return children.get(name); }

    public PartPose getInitialPose() { return initialPose; }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
        resetPose();
    }

    public void resetPose() {
        x = initialPose.x(); y = initialPose.y(); z = initialPose.z();
        xRot = initialPose.xRot(); yRot = initialPose.yRot(); zRot = initialPose.zRot();
    }

    /** This part and every part under it. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> out = new ArrayList<>();
        out.add(this);
        for (ModelPart c : children.values()) out.addAll(c.getAllParts());
        return out;
    }

    public void translateAndRotate(PoseStack ps) {
        ps.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0 || yRot != 0 || zRot != 0) ps.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    public void render(PoseStack ps, VertexConsumer buffer, int light, int overlay) {
        render(ps, buffer, light, overlay, -1);
    }

    public void render(PoseStack ps, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible) return;
        ps.pushPose();
        translateAndRotate(ps);
        compile(ps.last(), buffer, light, overlay, color);
        for (ModelPart c : children.values()) c.render(ps, buffer, light, overlay, color);
        ps.popPose();
    }

    private void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
        Vector3f p = new Vector3f(), n = new Vector3f();
        for (Cube c : cubes) {
            for (Polygon poly : c.polygons) {
                pose.transformNormal(poly.normal(), n);
                for (Vertex v : poly.vertices()) {
                    pose.pose().transformPosition(v.x() / 16f, v.y() / 16f, v.z() / 16f, p);
                    buffer.addVertex(p.x, p.y, p.z, color, v.u(), v.v(), overlay, light, n.x, n.y, n.z);
                }
            }
        }
    }

    public record Vertex(float x, float y, float z, float u, float v) {}

    public record Polygon(Vertex[] vertices, Vector3f normal) {}

    /** A box from (minX, minY, minZ) grown by (dx, dy, dz), in model pixels. */
    public static final class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;
        public final Polygon[] polygons;

        public Cube(float minX, float minY, float minZ, float dx, float dy, float dz, float grow) {
            this.minX = minX - grow; this.minY = minY - grow; this.minZ = minZ - grow;
            this.maxX = minX + dx + grow; this.maxY = minY + dy + grow; this.maxZ = minZ + dz + grow;
            float a = this.minX, b = this.minY, c = this.minZ, d = maxX, e = maxY, f = maxZ;
            polygons = new Polygon[] {
                face(0, 1, 0, d, e, f, a, e, f, a, e, c, d, e, c),
                face(0, -1, 0, d, b, c, a, b, c, a, b, f, d, b, f),
                face(-1, 0, 0, a, b, c, a, b, f, a, e, f, a, e, c),
                face(0, 0, -1, d, b, c, a, b, c, a, e, c, d, e, c),
                face(1, 0, 0, d, b, f, d, b, c, d, e, c, d, e, f),
                face(0, 0, 1, a, b, f, d, b, f, d, e, f, a, e, f)};
        }

        private static Polygon face(float nx, float ny, float nz, float... xyz) {
            Vertex[] v = new Vertex[4];
            // Each face here spans the whole texture, 0 to 1 in u and v, whereas the game's cubes
            // take their UVs from the part's texture offset and the texture size.
            for (int i = 0; i < 4; i++) v[i] = new Vertex(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2], i == 1 || i == 2 ? 1f : 0f, i >= 2 ? 1f : 0f);
            return new Polygon(v, new Vector3f(nx, ny, nz));
        }
    }

    /** A part with one box and the given children, at a pivot. */
    public static ModelPart box(PartPose pose, float minX, float minY, float minZ, float dx, float dy, float dz, float grow) {
        ModelPart p = new ModelPart(new ArrayList<>(List.of(new Cube(minX, minY, minZ, dx, dy, dz, grow))), new LinkedHashMap<>());
        p.setInitialPose(pose);
        return p;
    }
}
