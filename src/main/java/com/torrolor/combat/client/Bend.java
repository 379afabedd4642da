package com.torrolor.combat.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Bends a model part about the X axis through the middle of its cubes, so the lower half turns
 * against the upper half.
 */
public final class Bend {

    private Bend() {}

    /** Carries the bend of a {@link ModelPart}; every part is cast to it. */
    public interface Holder {
        float aoso$bend();
        void aoso$setBend(float bend);
    }

    /**
     * Scratch vectors shared by every call, so bent rendering must run on one thread at a time.
     */
    private static final Vector3f P = new Vector3f();
    private static final Vector3f N = new Vector3f();

    /** Sets the same bend on {@code p} and everything parented under it. */
    public static void setAll(net.minecraft.client.model.geom.ModelPart p, float bend) {
        for (net.minecraft.client.model.geom.ModelPart q : p.getAllParts()) set(q, bend);
    }

    /** Clears every bend under {@code p}: all at once if {@code p} itself is bent, otherwise
     *  only on the parts that have one.
     */
    public static void clear(net.minecraft.client.model.geom.ModelPart p) {
        // A bent root is cleared with its whole subtree in one pass; otherwise only parts that
        // carry a bend are written.
        if (of(p) != 0.0F) {
            setAll(p, 0.0F);
            return;
        }
        for (net.minecraft.client.model.geom.ModelPart q : p.getAllParts()) {
            if (of(q) != 0.0F) set(q, 0.0F);
        }
    }

    /** How far {@code p} is currently bent, in radians. */
    public static float of(net.minecraft.client.model.geom.ModelPart p) {
        return ((Holder) p).aoso$bend();
    }

    /** Sets how much {@code p} bends about its vertical middle, in radians. */
    public static void set(net.minecraft.client.model.geom.ModelPart p, float bend) {
        ((Holder) p).aoso$setBend(bend);
    }

    /** The vertical middle of the part's first cube, in model units; 0 without cubes. */
    public static float mid(net.minecraft.client.model.geom.ModelPart p) {
        if (p.cubes.isEmpty()) return 0.0F;
        net.minecraft.client.model.geom.ModelPart.Cube c = p.cubes.get(0);
        // For a cube from y 0 to 12 this gives 6.
        return (c.minY + c.maxY) * 0.5F;
    }

    /** The depthwise middle of the part's first cube, in model units; 0 without cubes. */
    public static float midZ(net.minecraft.client.model.geom.ModelPart p) {
        if (p.cubes.isEmpty()) return 0.0F;
        net.minecraft.client.model.geom.ModelPart.Cube c = p.cubes.get(0);
        return (c.minZ + c.maxZ) * 0.5F;
    }

    /** Pre-bends {@code ps} so that a subsequent {@code part.render} lands in the bent place. */
    public static void apply(com.mojang.blaze3d.vertex.PoseStack ps, net.minecraft.client.model.geom.ModelPart p) {
        float b = of(p);
        // An unbent part leaves the pose stack untouched.
        if (b == 0.0F) return;
        float m = mid(p);
        float z = midZ(p);
        // Move to the cube's middle, turn, then move back; in any other order the turn would pivot
        // elsewhere. Model units are sixteenths of a block, so a middle of 6 becomes 0.375.
        ps.translate(0.0F, m / 16.0F, z / 16.0F);
        ps.rotate(Axis.XP.rotation(b));
        ps.translate(0.0F, -m / 16.0F, -z / 16.0F);
    }

    /**
     * Emits {@code part}'s own cubes to {@code buf} with the part's bend applied, splitting every
     * face that crosses the middle of its cube.
     */
    public static void render(net.minecraft.client.model.geom.ModelPart part, com.mojang.blaze3d.vertex.PoseStack.Pose pose,
                              VertexConsumer buf, int light, int overlay, int color) {
        float bend = of(part);
        for (net.minecraft.client.model.geom.ModelPart.Cube c : part.cubes) {
            float mid = (c.minY + c.maxY) * 0.5F;
            float mz = (c.minZ + c.maxZ) * 0.5F;
            for (net.minecraft.client.model.geom.ModelPart.Polygon poly : c.polygons) {
                net.minecraft.client.model.geom.ModelPart.Vertex[] v = poly.vertices();
                // Count the vertices above the bend line: 4 or 0 when the face lies whole on
                // one side, otherwise it straddles the middle.
                int top = 0;
                // A vertex lying exactly on the middle counts as below.
                for (net.minecraft.client.model.geom.ModelPart.Vertex x : v) if (x.y() < mid) top++;
                if (top == 4) {
                    // A wholly upper face: no vertex turns and the normal keeps its direction.
                    quad(pose, buf, light, overlay, color, poly.normal(), 0.0F, mid, mz, v[0],0, v[1],0, v[2],0, v[3],0, bend);
                } else if (top == 0) {
                    // A wholly lower face: every vertex and the normal take the full bend.
                    quad(pose, buf, light, overlay, color, poly.normal(), 1.0F, mid, mz, v[0],1, v[1],1, v[2],1, v[3],1, bend);
                } else {
                    // Cut the face at the bend line into two halves: the upper one turns its
                    // lower edge by half the bend, the lower one its upper edge by half and its
                    // bottom by the whole bend.
                    int i = 0;
                    // Find the edge whose two ends are both above. "k + 1 & 3" parses as (k + 1) &
                    // 3, so index 3 wraps to 0, and the other two vertices follow in the same
                    // winding order.
                    for (int k = 0; k < 4; k++) if (v[k].y() < mid && v[k + 1 & 3].y() < mid) { i = k; break; }
                    ModelPart.Vertex t0 = v[i], t1 = v[i + 1 & 3], b1 = v[i + 2 & 3], b0 = v[i + 3 & 3];
                    // Where each through-going edge crosses the fold joins the halves.
                    ModelPart.Vertex m0 = lerp(t0, b0, mid), m1 = lerp(t1, b1, mid);
                    // Each half's normal share is the mean of its edges: (0 + 0.5) / 2 = 0.25
                    // above and (0.5 + 1) / 2 = 0.75 below. Kind 2 on m0 and m1 gives both halves
                    // the same half-turned seam, so they meet without a gap.
                    quad(pose, buf, light, overlay, color, poly.normal(), 0.25F, mid, mz, t0,0, t1,0, m1,2, m0,2, bend);
                    quad(pose, buf, light, overlay, color, poly.normal(), 0.75F, mid, mz, m0,2, m1,2, b1,1, b0,1, bend);
                }
            }
        }
    }

    private static net.minecraft.client.model.geom.ModelPart.Vertex lerp(net.minecraft.client.model.geom.ModelPart.Vertex a,
                                                                  net.minecraft.client.model.geom.ModelPart.Vertex b, float y) {
        // A flat edge would divide by zero, so its midpoint is taken instead. Otherwise, with a.y
        // 0, b.y 12 and y 6, t is 0.5.
        float t = Math.abs(b.y() - a.y()) < 1.0e-5F ? 0.5F : (y - a.y()) / (b.y() - a.y());
        // Texture coordinates use the same t, so the texture carries on across the cut.
        return new ModelPart.Vertex(a.x() + (b.x() - a.x()) * t, y, a.z() + (b.z() - a.z()) * t,
                a.u() + (b.u() - a.u()) * t, a.v() + (b.v() - a.v()) * t);
    }

    /** Emits one quad with the bend rotation applied about (mid, mz). */
    private static void quad(com.mojang.blaze3d.vertex.PoseStack.Pose pose, VertexConsumer buf, int light, int overlay, int color,
                             org.joml.Vector3fc normal, float nk, float mid, float mz,
                             net.minecraft.client.model.geom.ModelPart.Vertex a, int ka, net.minecraft.client.model.geom.ModelPart.Vertex b, int kb,
                             net.minecraft.client.model.geom.ModelPart.Vertex c, int kc, net.minecraft.client.model.geom.ModelPart.Vertex d, int kd, float bend) {
        // The normal turns by the share nk of the bend.
        float na = bend * nk;
        float cs = (float) Math.cos(na), sn = (float) Math.sin(na);
        // This is the same turn about X that the vertices get, so the lighting follows the turned
        // surface.
        N.set(normal.x(), normal.y() * cs - normal.z() * sn, normal.y() * sn + normal.z() * cs);
        // N is turned in model space before the pose's normal matrix applies.
        Vector3f n = pose.transformNormal(N, new Vector3f());
        // Vertices go out in the given order, which keeps the face's winding.
        vertex(pose.pose(), buf, light, overlay, color, n, a, ka, mid, mz, bend);
        vertex(pose.pose(), buf, light, overlay, color, n, b, kb, mid, mz, bend);
        vertex(pose.pose(), buf, light, overlay, color, n, c, kc, mid, mz, bend);
        vertex(pose.pose(), buf, light, overlay, color, n, d, kd, mid, mz, bend);
    }

    /**
     * @param k how the vertex turns about the fold: 0 stays put, 1 takes the whole bend, and
     *          any other value takes half.
     */
    private static void vertex(Matrix4f m, VertexConsumer buf, int light, int overlay, int color,
                               Vector3f n, net.minecraft.client.model.geom.ModelPart.Vertex v, int k, float mid, float mz, float bend) {
        float x = v.x(), y = v.y(), z = v.z();
        if (k != 0) {
            float a = k == 1 ? bend : bend * 0.5F;
            float cs = (float) Math.cos(a), sn = (float) Math.sin(a);
            // The turn is about the fold line at (mid, mz) in the Y-Z plane; x never changes.
            float dy = y - mid, dz = z - mz;
            y = mid + dy * cs - dz * sn;
            z = mz + dy * sn + dz * cs;
        }
        // The division by 16 comes only after turning, because mid and mz are in model units.
        m.transformPosition(x / 16.0F, y / 16.0F, z / 16.0F, P);
        buf.addVertex(P.x(), P.y(), P.z(), color, v.u(), v.v(), overlay, light, n.x(), n.y(), n.z());
    }
}
