/*
 * Fireball-style projectile with a looping spin animation. An entity hit deals DAMAGE as mob
 * projectile damage, sets the victim on fire and removes the meteor; a block hit only removes it,
 * on the server. A living owner is named as the cause of the damage.
 */
package com.drarivel.v1.common.entity.fauna;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Meteoren: treffer den en skapning, gir den skade og setter den i brann; treffer den en
 * blokk, forsvinner den.
 */
public class MoltenMeteorEntity extends AbstractHurtingProjectile implements GeoEntity {
    public static final float DAMAGE = 8.0F;

    /**
     * 100 ticks, five seconds at the normal 20 ticks per second.
     */
    public static final int BURN_TICKS = 100;

    public static final RawAnimation SPIN = RawAnimation.begin().thenLoop("animation.molten_meteor.spin");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MoltenMeteorEntity(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // The client gets only the superclass handling.
        if (!(level() instanceof ServerLevel level)) return;

        Entity hit = result.getEntity();
        Entity owner = getOwner();
        // A missing or non-living owner is passed as null.
        hit.hurtServer(level, damageSources().mobProjectile(this,
                owner instanceof LivingEntity living ? living : null), DAMAGE);
        // Fire is set even if hurtServer refused the damage.
        hit.igniteForTicks(BURN_TICKS);
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        // Removal happens on the server only.
        if (!level().isClientSide()) discard();
    }

    @Override
    protected boolean shouldBurn() {
        // Meteoren skal ikke selv stå i brann.
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Plays SPIN continuously with no blend time.
        controllers.add(new AnimationController<>("spin", 0, test -> test.setAndContinue(SPIN)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
