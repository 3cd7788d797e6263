package com.drarivel.v1.common.aircraft;

import com.drarivel.v1.common.physics.Ground;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/** The world's blocks as ground for wheels: static terrain, so every hit stands still. */
public record WorldGround(Level level) implements Ground {

    @Override
    public @Nullable Hit cast(Vec3 from, Vec3 direction, double maxDistance) {
        // The end point is maxDistance along direction only when direction is a unit vector.
        Vec3 to = from.add(direction.scale(maxDistance));
        // Only block collision shapes are traced; fluids are ignored, as in WorldSolid.
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        // A miss within range means no ground below.
        if (hit.getType() != HitResult.Type.BLOCK) return null;
        // A ray that starts inside a block meets the ground at once.
        double distance = hit.isInside() ? 0.0 : from.distanceTo(hit.getLocation());
        // Terrain never moves, so the hit carries a zero velocity.
        return new Hit(distance, hit.getDirection().getUnitVec3(), Vec3.ZERO);
    }
}
