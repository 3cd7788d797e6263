/*
 * Builds the afterburner plume list that the shock diamond renderer draws each frame. It scans the
 * client level's render entities for Aegis-X aircraft whose entity-held controls have the
 * afterburner on, and adds one plume per engine. Each plume's exit point and direction are worked
 * out in body space, then turned by the interpolated attitude and placed at the interpolated
 * position. A fresh list is returned on each call, and no state is shared between calls.
 */
package com.drarivel.v1.client.aircraft;

import com.drarivel.v1.common.aircraft.AircraftControls;
import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.aircraft.AircraftType;
import com.drarivel.v1.common.aircraft.AircraftTypes;
import com.drarivel.v1.common.physics.Quat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Collects afterburner plumes for {@link ShockDiamondRenderer}: one vectored plume per
 * engine of each Aegis-X with its afterburner lit.
 */
public final class AircraftPlumes {
    private AircraftPlumes() {}

    /** Burner plume shape and colour. */
    static final float LENGTH = 4F;
    static final float HALF_WIDTH = 0.45F;
    static final int COLOUR = 0xFFFF9A3C;
    /** Burner plume exit: pushed down -Z past the nozzle (body metres). */
    static final double EXIT_BEHIND = 0.4;

    private static final Vec3 AXIS_X = new Vec3(1D, 0D, 0D);
    private static final Vec3 AXIS_Y = new Vec3(0D, 1D, 0D);
    private static final Vec3 FORWARD = new Vec3(0D, 0D, 1D);

    /** Snapshot the {@link ShockDiamondRenderer} supplier pulls once per submit. */
    public static List<ShockDiamondRenderer.Plume> collect() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            // With no level loaded, the empty list makes the renderer skip its submit.
            return List.of();
        }
        // One partial tick feeds both attitude and position, so the plumes stay fixed to the
        // interpolated airframe.
        final float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        final List<ShockDiamondRenderer.Plume> out = new ArrayList<>();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof AircraftEntity aircraft
                    && aircraft.type() == AircraftTypes.AEGIS_X) {
                // The controls stored on the entity drive both the burner check and the nozzle
                // vectoring.
                final AircraftControls shown = aircraft.syncedControls();
                if (shown.afterburner()) {
                    add(out, aircraft, shown, partialTick);
                }
            }
        }
        return out;
    }

    private static void add(
            List<ShockDiamondRenderer.Plume> out, AircraftEntity aircraft, AircraftControls shown, float partialTick) {
        final Quat attitude = aircraft.renderAttitude(partialTick);
        final Vec3 origin = aircraft.getPosition(partialTick);
        for (AircraftType.Engine engine : aircraft.type().engines()) {
            // Each deflection angle is the engine gain times the control input, so a gain of 0.2
            // at full yaw of 1.0 gives 0.2.
            final Quat vectoring = Quat.fromAxisAngle(AXIS_Y, engine.vectorYawGain() * shown.yaw())
                    .mul(Quat.fromAxisAngle(AXIS_X, engine.vectorPitchGain() * shown.pitch()));
            // The mount rotation then carries the vectored forward axis into the body-frame thrust
            // direction.
            final Vec3 thrustBody = engine.thruster().mount().rotate(vectoring.rotate(FORWARD));
            // The plume starts behind the nozzle and points against the thrust.
            final Vec3 exitBody = engine.thruster().position().add(0D, 0D, -EXIT_BEHIND);
            // The negated thrust makes the plume trail opposite the push, and both exit and
            // direction are turned into world space.
            out.add(new ShockDiamondRenderer.Plume(
                    origin.add(attitude.rotate(exitBody)),
                    attitude.rotate(thrustBody.scale(-1D)),
                    LENGTH,
                    HALF_WIDTH,
                    COLOUR));
        }
    }
}
