/*
 * Horizontal wave launched from the boss that flies straight for a fixed time and damages each
 * living entity it crosses once. launch turns the wanted direction into a yaw and spawns the wave
 * ahead of and above the boss. tick turns that yaw back into a direction every tick, so the yaw is
 * the only stored heading. Movement runs on both sides, particles only on the client and hits only
 * on the server, where a coarse box is narrowed by LunarisRules.crosses and the hit set.
 */
package com.drarivel.v1.common.entity.boss;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Slagbølgen fra Lunaris Prime.
 *
 * <p>Flytter 0,8 blokker per tick og lever 30 tick, altså 24 blokker. Treffer hver skapning
 * den krysser én gang; treffsjekken ligger i {@code LunarisRules.crosses}.</p>
 */
public class SlashWaveEntity extends Entity {
    public static final double SPEED = 0.8;
    public static final int LIFETIME = 30;

    /** Halve treffbredden til hver side av kursen. */
    public static final double ARM = 5.0;

    /** Halvtykkelsen langs kursen. */
    public static final double BAR = 0.8;

    public static final float DAMAGE = 12.0F;

    private UUID owner;

    /** Hvem denne har truffet allerede, så ingen treffes to ganger. */
    private final Set<UUID> hit = new HashSet<>();

    private int age;

    public SlashWaveEntity(EntityType<? extends SlashWaveEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static SlashWaveEntity launch(ServerLevel level, LunarisPrimeEntity boss, Vec3 towards) {
        SlashWaveEntity wave = new SlashWaveEntity(BossEntities.SLASH_WAVE, level);
        Vec3 flat = LunarisPrimeEntity.flat(towards);
        // When the horizontal part of towards is shorter than 0.001 (for example, a target
        // straight above), the boss's own flattened look direction is used instead.
        Vec3 direction = (flat.lengthSqr() < 1.0E-6)
                ? LunarisPrimeEntity.flat(boss.getLookAngle()).normalize()
                : flat.normalize();

        wave.owner = boss.getUUID();
        wave.setYRot(LunarisRules.yaw(direction));
        // Starts 2 blocks ahead of the boss horizontally and 3 blocks above its feet.
        wave.setPos(boss.getX() + direction.x * 2.0, boss.getY() + 3.0, boss.getZ() + direction.z * 2.0);
        level.addFreshEntity(wave);
        return wave;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        if (++this.age > LIFETIME) {
            discard();
            return;
        }

        Vec3 direction = LunarisRules.direction(getYRot());
        // The position advances before the client return, so both sides move the wave.
        setPos(position().add(direction.scale(SPEED)));

        if (level().isClientSide()) {
            level().addParticle(ParticleTypes.ELECTRIC_SPARK, getX(), getY(), getZ(), 0, 0, 0);
            return;
        }
        ServerLevel level = (ServerLevel) level();
        Entity boss = (owner == null) ? null : level.getEntity(owner);

        // Inflating by ARM * 0.5 adds 2.5 blocks on each side; crosses does the exact test.
        AABB around = getBoundingBox().inflate(ARM * 0.5);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, around)) {
            if (victim == boss) continue;
            if (!LunarisRules.crosses(position(), direction, victim.getBoundingBox())) continue;
            // Set.add returns false for a UUID already present, and it runs only after crosses
            // succeeds; the entity stays recorded whatever hurtServer returns, so it is never
            // tried again.
            if (!hit.add(victim.getUUID())) continue;

            // Falls back to plain magic damage when the owner is not loaded or is not living.
            DamageSource source = boss instanceof LivingEntity living
                    ? level.damageSources().mobAttack(living)
                    : level.damageSources().magic();
            victim.hurtServer(level, source, DAMAGE);
        }
    }

    /** Bølgen kan ikke skades. */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
}
