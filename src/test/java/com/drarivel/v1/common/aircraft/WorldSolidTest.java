package com.drarivel.v1.common.aircraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.physics.Solid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The world's blocks as the solid an aircraft's probes are swept against. */
class WorldSolidTest {
    /** A 3 x 3 floor whose top face is at y 64, with one wall block standing on it at x 2. */
    private static WorldSolid scene() {
        ServerLevel level = new ServerLevel();
        var stone = new Block(BlockBehaviour.Properties.of()).defaultBlockState();
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                // Floor blocks at y 63, so their top faces are at y 64.
                level.setBlock(new BlockPos(x, 63, z), stone, Block.UPDATE_ALL);
            }
        }
        level.setBlock(new BlockPos(2, 64, 0), stone, Block.UPDATE_ALL);
        return new WorldSolid(level);
    }

    @Test
    void aSweepStopsAtTheFirstFaceItMeets() {
        WorldSolid solid = scene();

        // From 65 down to 63.5 the sweep meets the top face at 64, facing up.
        Solid.Hit floor = solid.clip(new Vec3(0.5, 65.0, 0.5), new Vec3(0.5, 63.5, 0.5));
        assertEquals(new Vec3(0.5, 64.0, 0.5), floor.point());
        assertEquals(new Vec3(0.0, 1.0, 0.0), floor.normal());
        // The sweep started in the air, so this is not a push-out.
        assertFalse(floor.inside());

        // Level over the floor, the sweep meets the wall's west face first.
        Solid.Hit wall = solid.clip(new Vec3(0.5, 64.5, 0.5), new Vec3(2.5, 64.5, 0.5));
        assertEquals(new Vec3(2.0, 64.5, 0.5), wall.point());
        assertEquals(new Vec3(-1.0, 0.0, 0.0), wall.normal());

        // Beside the floor there is nothing to strike.
        assertNull(solid.clip(new Vec3(5.5, 70.0, 5.5), new Vec3(5.5, 60.0, 5.5)));
    }

    @Test
    void aProbeStartingInsideABlockIsPushedOutThroughTheNearestFace() {
        // The probe starts 0.1 below the top of block (1, 63, 1); the z = 1 face is 0.2 away and
        // the rest farther, so the top face is nearest.
        Solid.Hit hit = scene().clip(new Vec3(1.5, 63.9, 1.2), new Vec3(1.5, 63.5, 1.2));

        assertTrue(hit.inside());
        // Only y moves; x and z stay where the probe was.
        assertEquals(1.5, hit.point().x, 1.0e-9);
        assertEquals(64.0, hit.point().y, 1.0e-9);
        assertEquals(new Vec3(0.0, 1.0, 0.0), hit.normal());
    }
}
