package com.torrolor.combat.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Forward kinematics over the humanoid rig. Accumulates the renderer-frame
 * matrix chain (root → torso → head/arms, root → legs) and writes the results
 * back as pivot offsets + Euler angles.
 *
 * <p>The joint constants below ({@link #WAIST_Y}, {@link #GRIP_Y},
 * {@link #UPPER}, {@link #FORE}) mirror the vanilla {@code HumanoidModel}
 * layout. Scratch matrices and vectors are shared static state, so this class
 * is not thread-safe.
 */
public final class Skeleton {
    /** Bind-pose waist height (renderer frame): legs hang below it, arms and head above. */
    static final float WAIST_Y = 12.0f;
    /**
     * Hand-grip height down a bind-pose arm. {@link #handFrame} pivots item
     * rotations here, so the item turns at the hand instead of the shoulder.
     */
    static final float GRIP_Y = 9.5f;
    /** Forward offset (−Z) of the grip point. */
    static final float GRIP_Z = -1.0f;
    /** Blade axis in the hand frame: mostly forward (−Z), slightly up the arm (+Y). */
    static final Vector3f BLADE = new Vector3f(0.0f, 0.174f, -0.985f);
    /** Length of each arm segment from shoulder to elbow (upper) and elbow to fist (fore). */
    static final float UPPER = 4.0f;
    static final float FORE = 5.5f;

    /**
     * Shared scratch state, overwritten on every call.
     */
    private static final Matrix4f WORLD = new Matrix4f();
    private static final Matrix4f TORSO = new Matrix4f();
    private static final Matrix4f SCRATCH = new Matrix4f();
    private static final Matrix4f HAND_FRAME = new Matrix4f();
    private static final Vector3f TMP = new Vector3f();
    private static final Vector3f ANGLES = new Vector3f();
    private static final Quaternionf QUAT_A = new Quaternionf();
    private static final Quaternionf QUAT_B = new Quaternionf();
    private static final Matrix3f BASIS_A = new Matrix3f();
    private static final Matrix3f BASIS_B = new Matrix3f();
    private static final Matrix3f BASIS = new Matrix3f();
    private static final Matrix4f BLADE_WORLD = new Matrix4f();
    private static final Matrix4f BLADE_TORSO = new Matrix4f();
    private static final Matrix4f BLADE_ARM = new Matrix4f();

    private Skeleton() {
    }

    /** Writes every limb's pivot offset + Euler angles from the sampled frame. */
    public static void apply(HumanoidModel<?> model, float[] pose, float yaw, float pitch, boolean slim) {
        // Rotations pivot about the waist height, not the model origin: shift up to WAIST_Y,
        // rotate, then shift back. pose[0..2] is the root offset and pose[3..5] its x, y, z
        // rotation, which rotateZYX takes in z, y, x order.
        WORLD.identity()
                .translate(pose[Channels.ROOT_X], WAIST_Y + pose[Channels.ROOT_Y], pose[Channels.ROOT_Z])
                .rotateZYX(pose[Channels.ROOT_RZ], pose[Channels.ROOT_RY], pose[Channels.ROOT_RX])
                .translate(0, -WAIST_Y, 0);
        TORSO.set(WORLD)
                .translate(pose[Channels.TORSO_X], WAIST_Y + pose[Channels.TORSO_Y], pose[Channels.TORSO_Z])
                .rotateZYX(pose[Channels.TORSO_RZ], pose[Channels.TORSO_RY], pose[Channels.TORSO_RX])
                .translate(0, -WAIST_Y, 0);
        set(model.body, TORSO);

        // Head sits at the torso's origin, turned by the root rotation, the
        // look yaw/pitch and its own sampled rotation.
        TORSO.transformPosition(TMP.set(0, 0, 0));
        // Only the head's position follows the torso. Its orientation ignores the torso rotation
        // in pose[9..11].
        SCRATCH.identity()
                .translate(TMP)
                .rotateZYX(pose[Channels.ROOT_RZ], pose[Channels.ROOT_RY], pose[Channels.ROOT_RX])
                .rotateY(yaw)
                .rotateX(pitch)
                .rotateZYX(pose[Channels.HEAD_RZ], pose[Channels.HEAD_RY], pose[Channels.HEAD_RX]);
        set(model.head, SCRATCH);

        // Arms hang from the torso frame and legs from the root frame, so torso rotation never
        // moves the legs. Each limb uses three rotation slots followed by one bend slot.
        arm(model.rightArm, pose, Channels.ARMR_RX, Channels.ELBOWR);
        arm(model.leftArm, pose, Channels.ARML_RX, Channels.ELBOWL);
        leg(model.rightLeg, pose, Channels.LEGR_RX, Channels.KNEER);
        leg(model.leftLeg, pose, Channels.LEGL_RX, Channels.KNEEL);

        // Blend the free arm toward a point on the item held in the other hand.
        if (pose[Channels.IKL] > 0.001f) {
            // This must run after both arms are set, because the target is read from the other
            // arm's current pivot and rotation. Slots 39/40 move the left arm to the item in the
            // right hand (slot 31), and 41/42 do the reverse. The pose array needs at least 43
            // entries.
            reach(model.leftArm, model.rightArm, pose[Channels.IKL],
                    pose[Channels.IKL_G], pose, Channels.ITEMR_RX,
                    slim ? -0.5f : -1.0f, slim ? 0.5f : 1.0f);
        }
        if (pose[Channels.IKR] > 0.001f) {
            reach(model.rightArm, model.leftArm, pose[Channels.IKR],
                    pose[Channels.IKR_G], pose, Channels.ITEML_RX,
                    slim ? 0.5f : 1.0f, slim ? -0.5f : -1.0f);
        }
    }

    private static void arm(ModelPart part, float[] pose, int rx, int elbow) {
        PartPose rest = part.getInitialPose();
        SCRATCH.set(TORSO).translate(rest.x(), rest.y(), rest.z())
                .rotateZYX(pose[rx + 2], pose[rx + 1], pose[rx]);
        set(part, SCRATCH);
        Bend.setAll(part, pose[elbow]);
    }

    private static void leg(ModelPart part, float[] pose, int rx, int knee) {
        PartPose rest = part.getInitialPose();
        SCRATCH.set(WORLD).translate(rest.x(), rest.y(), rest.z())
                .rotateZYX(pose[rx + 2], pose[rx + 1], pose[rx]);
        set(part, SCRATCH);
        Bend.setAll(part, pose[knee]);
    }

    /**
     * The hand's transform in the arm part's parent frame: the part's pivot
     * and rotation, its bend, then the sampled item rotation about the grip
     * point and the item slide.
     */
    static Matrix4f handFrame(ModelPart arm, float[] pose, int item, float handX, Matrix4f out) {
        // translation() overwrites out, so nothing from its previous contents carries over.
        out.translation(arm.x, arm.y, arm.z).rotateZYX(arm.zRot, arm.yRot, arm.xRot);
        float bend = Bend.of(arm);
        if (bend != 0) {
            float mid = Bend.mid(arm);
            float mz = Bend.midZ(arm);
            out.translate(0, mid, mz).rotateX(bend).translate(0, -mid, -mz);
        }
        // The item rotation pivots about the grip point, not the shoulder.
        out.translate(handX, GRIP_Y, GRIP_Z)
                .rotateZYX(pose[item + 2], pose[item + 1], pose[item])
                .translate(-handX, -GRIP_Y, -GRIP_Z);
        // The sampled slide moves the hand along the blade axis.
        float slide = pose[item + 3];
        if (slide != 0) {
            out.translate(BLADE.x * slide, BLADE.y * slide, BLADE.z * slide);
        }
        return out;
    }

    /**
     * The point {@code along} units out the blade axis from the grip point,
     * in the arm's parent frame.
     */
    static Vector3f along(ModelPart arm, float[] pose, int item, float handX, float along, Vector3f out) {
        handFrame(arm, pose, item, handX, HAND_FRAME);
        return HAND_FRAME.transformPosition(out.set(
                handX + BLADE.x * along, GRIP_Y + BLADE.y * along, GRIP_Z + BLADE.z * along));
    }

    /**
     * Two-link IK: solve the shoulder and elbow so the fist lands on a point
     * along the item held by {@code holder}, with the elbow bending toward a
     * pole direction so the forearm kinks like a human arm. The result is
     * slerped in by weight {@code w} over the sampled rotations.
     */
    private static void reach(ModelPart arm, ModelPart holder, float w, float g, float[] pose,
                              int item, float holderHandX, float handX) {
        // Both points come from pivots written by set(), so they are in the same frame.
        Vector3f target = along(holder, pose, item, holderHandX, g, new Vector3f());
        Vector3f s = new Vector3f(arm.x, arm.y, arm.z);
        Vector3f d = new Vector3f(target).sub(s);
        float dist = d.length();
        if (dist < 0.001f) {
            return; // on the shoulder: nothing to aim at
        }
        // Clamp into the arm's workspace: never fully folds, never fully locks.
        float reach = Math.max(Math.abs(UPPER - FORE) + 0.2f, Math.min(dist, UPPER + FORE - 0.05f));
        // Elbow angle from the law of cosines; fore hangs straight down
        // at zero bend, so the renderer bend is the angle past straight
        float cosE = (UPPER * UPPER + FORE * FORE - reach * reach) / (2 * UPPER * FORE);
        // Clamping keeps acos defined under rounding. At reach 9.45, cosE ≈ −0.98 and bend ≈ −12°;
        // at reach 1.7, cosE ≈ 0.985 and bend ≈ −170°.
        float bend = -(float) (Math.PI - Math.acos(Math.max(-1.0f, Math.min(1.0f, cosE))));
        // Hand position in the arm's rest frame at this bend.
        // Pole sign comes from the arm's own rest x, so it's correct for
        // both sides.
        Vector3f h = new Vector3f(handX, UPPER + FORE * (float) Math.cos(bend), FORE * (float) Math.sin(bend));
        Vector3f elbowRest = new Vector3f(0, UPPER, 0);
        // Component of the rest elbow direction perpendicular to the hand
        // direction (degenerate only at full extension).
        Vector3f hn = new Vector3f(h).normalize();
        Vector3f u = new Vector3f(d).normalize();
        Vector3f ep = new Vector3f(elbowRest).sub(new Vector3f(hn).mul(elbowRest.dot(hn)));
        if (ep.lengthSquared() < 1e-6f) {
            ep.set(0, 0, 1);
        }
        ep.normalize();
        // The sign of the rest x picks the pole's side. A rest x of exactly 0 leaves no sideways
        // component.
        Vector3f pole = new Vector3f(Math.signum(arm.getInitialPose().x()), 0.6f, 0.6f);
        pole.sub(new Vector3f(u).mul(pole.dot(u)));
        // If the pole is parallel to the reach direction, fall back to +Y so the basis stays
        // defined.
        if (pole.lengthSquared() < 1e-6f) {
            pole.set(0, 1, 0);
        }
        pole.normalize();
        // Rotation mapping the rest frame onto the solved frame...
        BASIS_A.set(hn, ep, new Vector3f(hn).cross(ep));
        BASIS_B.set(u, pole, new Vector3f(u).cross(pole));
        // Both bases are orthonormal, so BASIS_B · BASIS_Aᵀ maps the rest frame onto the solved
        // one. transpose() changes BASIS_A in place, and it is set again on every call.
        BASIS.set(BASIS_B).mul(BASIS_A.transpose());
        QUAT_A.rotationZYX(arm.zRot, arm.yRot, arm.xRot);
        BASIS.getNormalizedRotation(QUAT_B);
        // ...slerped in by the weight.
        QUAT_A.slerp(QUAT_B, w);
        Matrix3f qm = new Matrix3f().set(QUAT_A);
        // JOML's mCR is column C, row R, so m10 is row 0, column 1. The argument order maps onto
        // euler()'s row-column names.
        Vector3f eul = euler(qm.m00(), qm.m10(), qm.m20(), qm.m01(), qm.m02(), qm.m12(), qm.m22(), new Vector3f());
        arm.xRot = eul.x;
        arm.yRot = eul.y;
        arm.zRot = eul.z;
        // The bend is blended linearly by the same weight: w = 1 takes the solved bend, w = 0
        // keeps the sampled one.
        Bend.setAll(arm, Bend.of(arm) + (bend - Bend.of(arm)) * w);
    }

    /**
     * Model-space point {@code along} units out the blade of the item in the
     * given hand, computed straight from the sampled frame; {@code turn} is
     * added to the root's Y rotation.
     */
    public static Vector3f blade(float[] pose, boolean left, boolean slim, float along, float turn, Vector3f out) {
        // This rebuilds the chain in separate matrices from the pose alone, so it doesn't disturb
        // WORLD or TORSO, and reach() adjustments are not reflected in it.
        BLADE_WORLD.identity()
                .translate(pose[Channels.ROOT_X], WAIST_Y + pose[Channels.ROOT_Y], pose[Channels.ROOT_Z])
                .rotateZYX(pose[Channels.ROOT_RZ], pose[Channels.ROOT_RY] + turn, pose[Channels.ROOT_RX])
                .translate(0, -WAIST_Y, 0);
        BLADE_TORSO.set(BLADE_WORLD)
                .translate(pose[Channels.TORSO_X], WAIST_Y + pose[Channels.TORSO_Y], pose[Channels.TORSO_Z])
                .rotateZYX(pose[Channels.TORSO_RZ], pose[Channels.TORSO_RY], pose[Channels.TORSO_RX])
                .translate(0, -WAIST_Y, 0);

        int rx = left ? Channels.ARML_RX : Channels.ARMR_RX;
        int elbow = left ? Channels.ELBOWL : Channels.ELBOWR;
        int item = left ? Channels.ITEML_RX : Channels.ITEMR_RX;
        // Same PartPose offsets the model declares for each arm's socket.
        float sx = left ? 5f : -5f;
        float sy = slim ? 2.5f : 2f;
        float hx = (left ? 1.0f : -1.0f) * (slim ? 0.5f : 1.0f);

        BLADE_ARM.set(BLADE_TORSO).translate(sx, sy, 0).rotateZYX(pose[rx + 2], pose[rx + 1], pose[rx]);
        float bend = pose[elbow];
        if (bend != 0) {
            // The elbow pivot here is fixed at UPPER, 4 units down the arm.
            BLADE_ARM.translate(0, UPPER, 0).rotateX(bend).translate(0, -UPPER, 0);
        }
        BLADE_ARM.translate(hx, GRIP_Y, GRIP_Z).rotateZYX(pose[item + 2], pose[item + 1], pose[item])
                .translate(-hx, -GRIP_Y, -GRIP_Z);
        // The sampled slide extends the distance along the blade.
        float reachAlong = along + pose[item + 3];
        return BLADE_ARM.transformPosition(out.set(hx + BLADE.x * reachAlong, GRIP_Y + BLADE.y * reachAlong, GRIP_Z + BLADE.z * reachAlong));
    }

    /**
     * Resets the bend on all four limbs.
     */
    public static void clearBends(HumanoidModel<?> model) {
        Bend.clear(model.rightArm);
        Bend.clear(model.leftArm);
        Bend.clear(model.rightLeg);
        Bend.clear(model.leftLeg);
    }

    static void set(ModelPart part, Matrix4f m) {
        m.getTranslation(TMP);
        part.x = TMP.x;
        part.y = TMP.y;
        part.z = TMP.z;
        euler(m.m00(), m.m10(), m.m20(), m.m01(), m.m02(), m.m12(), m.m22(), ANGLES);
        part.xRot = ANGLES.x;
        part.yRot = ANGLES.y;
        part.zRot = ANGLES.z;
    }

    /** Matrix is Rz * Ry * Rx; returns Euler angles in (x, y, z). */
    static Vector3f euler(float r00, float r01, float r02, float r10, float r20, float r21, float r22, Vector3f out) {
        // sy = −r20 is the sine of the Y angle. Within about 0.26° of ±90° the X and Z axes line
        // up, so Z is set to 0 and X takes the whole remaining turn.
        float sy = -r20;
        if (sy > 0.99999f) {
            out.set((float) Math.atan2(r01, r02), (float) (Math.PI / 2), 0);
        } else if (sy < -0.99999f) {
            out.set((float) Math.atan2(-r01, -r02), (float) -(Math.PI / 2), 0);
        } else {
            out.set((float) Math.atan2(r21, r22), (float) Math.asin(sy), (float) Math.atan2(r10, r00));
        }
        return out;
    }
}
