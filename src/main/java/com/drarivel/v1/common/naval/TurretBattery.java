package com.drarivel.v1.common.naval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Where the turrets' guns are in the hull frame, for shots to leave from and for the aim line to run
 * along.
 *
 * <p>A turret's barrels mount on a trunnion raised above and set forward of its pivot; each gun is
 * turned by its bearing about the up axis and raised by its elevation.
 */
public final class TurretBattery {
    private TurretBattery() {}

    /** A vector swung round the up axis by a degree bearing, in the horizontal plane. */
    public static Vec3 train(Vec3 v, double azimuthDegrees) {
        double a = Math.toRadians(azimuthDegrees);
        double c = Math.cos(a);
        double s = Math.sin(a);
        // The same sense as barrelDirection: a bearing of 90 turns +Z towards -X.
        return new Vec3(v.x * c - v.z * s, v.y, v.x * s + v.z * c);
    }

    /** The trunnion — the pivot, raised by the mount, where the barrels meet the turret. */
    public static Vec3 trunnion(VesselLayout.Turret turret, double azimuthDegrees) {
        // The mount height stays on the up axis while the forward offset turns with the turret.
        return turret.pivot().add(0.0, turret.gunAxisHeight(), 0.0)
                .add(train(new Vec3(0.0, 0.0, turret.gunAxisForward()), azimuthDegrees));
    }

    /**
     * Where a barrel's breech sits, in the hull frame. The barrels mount side by side along the turret's
     * beam, each at its own offset from the trunnion.
     */
    public static Vec3 breech(VesselLayout.Turret turret, int barrel, double azimuthDegrees) {
        return trunnion(turret, azimuthDegrees)
                .add(train(new Vec3(turret.barrelX().get(barrel), 0.0, 0.0), azimuthDegrees));
    }

    /**
     * Where the shot leaves, in the hull frame: the end of the gun, which turns and rises with it.
     */
    public static Vec3 muzzle(VesselLayout.Turret turret, int barrel, double azimuthDegrees, double elevationDegrees) {
        return breech(turret, barrel, azimuthDegrees)
                .add(TurretAim.barrelDirection(azimuthDegrees, elevationDegrees).scale(turret.barrelLength()));
    }

    /** A gun and where it sits as it points, in the hull frame. */
    public record Gun(VesselLayout.Turret turret, int turretIndex, int barrel, Vec3 breech, Vec3 muzzle) {}

    /**
     * Every gun on the hull, with every turret at the same bearing and elevation.
     */
    public static List<Gun> guns(List<VesselLayout.Turret> turrets, double azimuthDegrees, double elevationDegrees) {
        // Every turret gets the same angles, so the arrays match the list's size.
        double[] az = new double[turrets.size()];
        double[] el = new double[turrets.size()];
        Arrays.fill(az, azimuthDegrees);
        Arrays.fill(el, elevationDegrees);
        return guns(turrets, az, el);
    }

    /**
     * Every gun on the hull at its own turret's own bearing and elevation, ordered by turret and then
     * by barrel within it. Both the breech and the muzzle are recorded.
     */
    public static List<Gun> guns(List<VesselLayout.Turret> turrets, double[] azimuthDegrees, double[] elevationDegrees) {
        List<Gun> out = new ArrayList<>();
        for (int t = 0; t < turrets.size(); t++) {
            VesselLayout.Turret turret = turrets.get(t);
            for (int i = 0; i < turret.barrelX().size(); i++) {
                // The angle arrays are read by turret index and must be at least as long as the
                // turret list.
                out.add(new Gun(turret, t, i, breech(turret, i, azimuthDegrees[t]),
                        muzzle(turret, i, azimuthDegrees[t], elevationDegrees[t])));
            }
        }
        // The returned list cannot be modified.
        return List.copyOf(out);
    }

    /**
     * The traverse and elevation, in degrees, that would point the turret's gun axis at a point in the
     * hull frame.
     */
    public static double[] lay(VesselLayout.Turret turret, Vec3 aimLocal) {
        // Aims from above the pivot, ignoring the forward trunnion offset and the barrel's beam
        // offset, so a near target is laid slightly off.
        Vec3 to = aimLocal.subtract(turret.pivot().add(0.0, turret.gunAxisHeight(), 0.0));
        // Returns {traverse, elevation}; it is not clamped to the turret's limits, which
        // stepAzimuth and stepElevation apply.
        return new double[] {Math.toDegrees(Math.atan2(-to.x, to.z)),
                Math.toDegrees(Math.atan2(to.y, Math.hypot(to.x, to.z)))};
    }
}
