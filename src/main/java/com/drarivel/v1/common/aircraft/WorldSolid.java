package com.drarivel.v1.common.aircraft;

import com.drarivel.v1.common.physics.Solid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/** The physics's view of the world's blocks. */
public record WorldSolid(Level level) implements Solid {

    @Override
    public @Nullable Hit clip(Vec3 from, Vec3 to) {
        // Only block collision shapes are traced; fluids are ignored.
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        // A miss returns null, also for traces ending in empty space.
        if (hit.getType() != HitResult.Type.BLOCK) return null;

        // A normal hit reports the struck face's outward normal.
        if (!hit.isInside()) {
            return new Hit(hit.getLocation(), hit.getDirection().getUnitVec3(), false);
        }
        // Started inside a block: push out through the nearest face of the box containing the point
        BlockPos pos = hit.getBlockPos();
        Vec3 inside = hit.getLocation();
        Hit nearest = null;
        for (AABB local : level.getBlockState(pos).getCollisionShape(level, pos, CollisionContext.empty()).toAabbs()) {
            AABB box = local.move(pos);
            // The 1e-7 inflation keeps points lying exactly on a box face counted as inside.
            if (!box.inflate(1.0e-7).contains(inside)) continue;
            Hit face = Solid.nearestFace(box, inside);
            // Among overlapping boxes, the face point closest to the start wins, giving the
            // shortest push out.
            if (nearest == null || face.point().distanceToSqr(inside) < nearest.point().distanceToSqr(inside)) {
                nearest = face;
            }
        }
        // No box contains the point: fall back to the trace's own point and face
        return nearest != null ? nearest
                : new Hit(inside, hit.getDirection().getUnitVec3(), true);
    }
}
