package com.drarivel.v1.common.entity.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Lunaris Prime summoned beside the player, fought from a pillar at its crown. */
class LunarisPrimeJobTest {
    @Test
    void crownStrikesInAJumpBreakTheShieldAndHalfHealthUnchainsIt() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        ServerLevel level = player.level();
        BlockPos feet = player.blockPosition();
        // As /summon does: the boss stands 3 blocks west of a 4-block pillar the player climbs.
        LunarisPrimeEntity boss = BossEntities.LUNARIS_PRIME.create(level, EntitySpawnReason.COMMAND);
        boss.snapTo(feet.getX() - 2.5, feet.getY(), feet.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(boss);
        // Stone fills y to y+3 at the player's feet, and the player is then set on top at y+4.
        for (int y = 0; y < 4; y++) {
            level.setBlock(feet.above(y), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        player.snapTo(feet.getX() + 0.5, feet.getY() + 4, feet.getZ() + 0.5, 0.0F, 0.0F);
        // Two ticks let the boss raise its WELLS gravity wells, all within ARENA_RADIUS of it.
        host.run("tick 2");
        assertEquals(LunarisPrimeEntity.WELLS, level.getEntitiesOfClass(GravityWellEntity.class,
                boss.getBoundingBox().inflate(LunarisPrimeEntity.ARENA_RADIUS)).size());

        // A hit from the pillar's top glances off; three in a jump strip the six bits.
        DamageSource hit = player.damageSources().mobAttack(player);
        // Struck from the pillar's top without a jump, the shield stays at its full BITS.
        boss.hurtServer(level, hit, 10.0F);
        assertEquals(LunarisPrimeEntity.BITS, boss.shield());
        // The jump and one tick put the player in the air, and all three strikes below land before
        // the next tick.
        player.jumpFromGround();
        host.run("tick 1");
        for (int strike = 0; strike < 3; strike++) {
            boss.hurtServer(level, hit, 10.0F);
        }
        assertEquals(0, boss.shield());

        // Exposed, it takes the blow that halves it, and on its next step it is UNCHAINED, twice as fast.
        double walking = boss.getAttribute(Attributes.MOVEMENT_SPEED).getValue();
        // 0.6 of MAX_HEALTH takes it past half even from full health.
        boss.hurtServer(level, hit, (float) LunarisPrimeEntity.MAX_HEALTH * 0.6F);
        // The phase changes on the boss's next tick, not inside hurtServer.
        host.run("tick 1");
        assertEquals(LunarisPrimeEntity.Phase.UNCHAINED, boss.phase());
        // Compared with the speed read before the blow, times UNCHAINED_SPEED; 1e-9 allows for
        // double rounding.
        assertEquals(walking * LunarisPrimeEntity.UNCHAINED_SPEED, boss.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(BossEvent.BossBarColor.RED, boss.barColor());
        // Once it is unchained, no gravity well remains in the arena.
        assertEquals(0, level.getEntitiesOfClass(GravityWellEntity.class,
                boss.getBoundingBox().inflate(LunarisPrimeEntity.ARENA_RADIUS)).size());
    }
}
