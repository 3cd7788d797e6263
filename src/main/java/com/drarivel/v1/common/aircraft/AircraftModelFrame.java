package com.drarivel.v1.common.aircraft;

import com.drarivel.v1.common.physics.Quat;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * The rotation that places a GeckoLib vehicle model in the world. The models are built facing
 * -Z, the body frame faces +Z.
 */
public final class AircraftModelFrame {
    /** A half turn about +Y: turns the model's -Z nose onto body +Z (and its right side onto -X). */
    private static final Quat MODEL_TO_BODY = Quat.fromAxisAngle(new Vec3(0, 1, 0), Math.PI);

    private AircraftModelFrame() {}

    /** The rotation for the whole model: model to body first, then the attitude. */
    public static Quat renderRotation(Quat attitude) {
        // MODEL_TO_BODY on the right applies first; swapping the operands would turn the model the
        // wrong way once the attitude is not level.
        return attitude.mul(MODEL_TO_BODY);
    }

    /** The same rotation as a JOML quaternion, which takes x, y, z before w. */
    public static Quaternionf joml(Quat q) {
        // Narrowed to float for rendering, with the components reordered to JOML's x, y, z, w.
        return new Quaternionf((float) q.x(), (float) q.y(), (float) q.z(), (float) q.w());
    }
}
