package com.drarivel.v1.common.world;

import com.drarivel.v1.common.block.LunarBlocks;
import com.drarivel.v1.common.registry.CherryDamageTypes;
import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.common.registry.CherryTags;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A meteor's landing: carves an ellipsoidal bowl, lines its lower rim with {@link LunarBlocks#SCORCHED_REGOLITH},
 * places a {@link LunarBlocks#VOID_QUARTZ_CLUSTER} on the bowl's floor, and damages and pushes nearby living
 * entities.
 */
public final class MeteorImpact {
    private MeteorImpact() {}

    /** Damage at the centre of the blast; falls off linearly to zero at {@link #BLAST_RADIUS}. */
    public static final float MAX_DAMAGE = 10F;
    /** Outer bound of the blast from the impact point. */
    public static final double BLAST_RADIUS = 6.0;
    
    public static final int CRATER_RADIUS = 4;
    public static final double CRATER_DEPTH = 2.5;
    public static final double LINING_SCALE = 1.35;

    /** What a strike left behind, for callers and tests. */
    public record Result(int carved, int lined, @Nullable BlockPos cluster) {}

    /** Air, or a meteor-replaceable block that has no block entity. */
    public static boolean replaceable(BlockState state) {
        // Blocks with block entities are never replaced, even if they carry the tag.
        return state.isAir() || (state.is(CherryTags.METEOR_REPLACEABLE) && !state.hasBlockEntity());
    }

    public static Result impact(ServerLevel level, BlockPos surface, RandomSource random) {
        BlockPos centre = surface.above();

        // `q` reaches 1 on the bowl's ellipsoid; the shell out to LINING_SCALE below the centre is the lining.
        final int reach = (int) Math.ceil(CRATER_RADIUS * LINING_SCALE);
        int carved = 0;
        int lined = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    // q = (dx²+dz²)/16 + dy²/6.25; q ≤ 1 is the bowl, 4 wide and 2.5 deep.
                    double q = (dx * dx + dz * dz) / (double) (CRATER_RADIUS * CRATER_RADIUS)
                            + (dy * dy) / (CRATER_DEPTH_SQ);
                    cursor.setWithOffset(centre, dx, dy, dz);
                    BlockState state = level.getBlockState(cursor);
                    // Air is skipped before the test, so carved counts only blocks actually
                    // removed.
                    if (state.isAir()) continue;
                    if (!replaceable(state)) continue;

                    if (q <= 1.0) {
                        level.setBlock(cursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        carved++;
                    } else if (dy <= 0 && q <= LINING_SCALE * LINING_SCALE
                            && !state.is(LunarBlocks.SCORCHED_REGOLITH)) {
                        level.setBlock(cursor, LunarBlocks.SCORCHED_REGOLITH.defaultBlockState(), Block.UPDATE_ALL);
                        lined++;
                    }
                }
            }
        }

        // The first air block with something solid below it, going down from the centre, gets a quartz cluster
        // if the cluster can stand there.
        BlockPos cluster = null;
        // The search goes from the centre down to dy = -4, one below ceil(2.5) + 1.
        for (int dy = 0; dy >= -((int) Math.ceil(CRATER_DEPTH) + 1); dy--) {
            BlockPos pos = centre.offset(0, dy, 0);
            if (!level.getBlockState(pos).isAir() || level.getBlockState(pos.below()).isAir()) continue;
            BlockState quartz = LunarBlocks.VOID_QUARTZ_CLUSTER.defaultBlockState();
            if (quartz.canSurvive(level, pos)) {
                level.setBlock(pos, quartz, Block.UPDATE_ALL);
                cluster = pos;
            }
            // The search stops at the first fitting spot even if the cluster can't survive there;
            // no deeper spot is tried.
            break;
        }

        // The blast: damage and an outward push, both falling off linearly with distance.
        Vec3 blast = Vec3.atCenterOf(centre);
        DamageSource source = CherryDamageTypes.source(level, CherryDamageTypes.METEOR_IMPACT);
        // The box is a cube; the distance check below trims it to a sphere.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, new AABB(blast, blast).inflate(BLAST_RADIUS))) {
            double dist = victim.position().distanceTo(blast);
            if (dist > BLAST_RADIUS) continue;
            float damage = (float) (MAX_DAMAGE * (1.0 - dist / BLAST_RADIUS));
            // Hits under half a point are dropped, which happens beyond 5.7 blocks, though the
            // push still applies.
            if (damage >= 0.5F) victim.hurtServer(level, source, damage);
            Vec3 away = victim.position().subtract(blast);
            // An entity exactly at the centre gets no horizontal push, which avoids normalising a
            // zero vector.
            Vec3 knock = (away.lengthSqr() < 1.0E-6) ? Vec3.ZERO : away.normalize().scale(0.8 * (1.0 - dist / BLAST_RADIUS));
            victim.push(knock.x, 0.35 * (1.0 - dist / BLAST_RADIUS), knock.z);
            // Tells the server to send the new velocity to the client, so players feel the push.
            victim.hurtMarked = true;
        }

        level.playSound(null, blast.x, blast.y, blast.z, CherrySounds.METEOR_IMPACT.value(),
                SoundSource.AMBIENT, 4.0F, 0.9F + random.nextFloat() * 0.2F);
        // A shockwave ring just above the surface, then dust and trail bursts at the blast centre.
        level.sendParticles(CherryParticles.SHOCKWAVE_RING, blast.x, surface.getY() + 1.1, blast.z,
                1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(CherryParticles.REGOLITH_DUST,
                blast.x, blast.y, blast.z, 120, 2.5, 1.0, 2.5, 0.12);
        level.sendParticles(CherryParticles.METEOR_TRAIL,
                blast.x, blast.y, blast.z, 40, 1.2, 0.8, 1.2, 0.2);
        return new Result(carved, lined, cluster);
    }

    /**
     * Declared after use; it is a static constant, so its value is set before impact() can run.
     */
    private static final double CRATER_DEPTH_SQ = CRATER_DEPTH * CRATER_DEPTH;
}
