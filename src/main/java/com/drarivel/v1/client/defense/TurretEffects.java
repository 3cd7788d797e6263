package com.drarivel.v1.client.defense;

import com.drarivel.v1.client.firearm.FirearmFlash;
import com.drarivel.v1.common.defense.AutoTurretAim;
import com.drarivel.v1.common.defense.AutoTurretBlock;
import com.drarivel.v1.common.defense.AutomaticTurretBlockEntity;
import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.common.firearm.FirearmType;
import com.drarivel.v1.common.registry.CherryParticles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Client-side shot effects of the automatic turret: detects each turret's new shots from the
 * gun's shared client state ({@link CherryFirearmItem#state}), plays the gun's fire clip, and
 * ejects a casing — deferred by a few ticks for manual actions. The last seen shot is tracked
 * per turret position, and shots far from the current game time are not shown.
 */
public final class TurretEffects {
    /** Counters of flashes shown and casings ejected. */
    private static int flashes;
    private static int casings;

    /**
     * Volatile, so writes from another thread are seen.
     */
    public static volatile boolean holdShown;

    private TurretEffects() {}

    public static final int MAX_PENDING = 64;
    static final float THROW_MIN = 0.1F;
    static final float THROW_SPREAD = 0.06F;
    static final double EJECT_SIDE = 0.25;
    static final double EJECT_UP = 0.1;

    /** One deferred eject. */
    private record Pending(BlockPos pos, long dueTick, boolean shell) {}

    /**
     * Keyed by BlockPos.asLong, one last seen shot per turret position.
     */
    private static final Map<Long, Long> LAST_SHOT = new HashMap<>();
    private static final List<Pending> PENDING = new ArrayList<>();
    private static @Nullable ClientLevel lastLevel;

    /**
     * Per-tick observation: detects a new shot of this turret from the gun's state, plays the
     * fire clip and queues a casing, then releases every due deferred eject for this turret.
     */
    public static void observe(AutomaticTurretBlockEntity turret) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            LAST_SHOT.clear();
            PENDING.clear();
            lastLevel = null;
            return;
        }
        // A new level clears all tracking, so positions from the old level are not matched.
        if (level != lastLevel) {
            LAST_SHOT.clear();
            PENDING.clear();
            lastLevel = level;
        }
        long now = level.getGameTime();
        BlockPos pos = turret.getBlockPos();
        long key = pos.asLong();
        ItemStack gun = turret.gun();
        FirearmType type = CherryFirearmItem.typeOf(gun);
        if (type == null) {
            // Without a gun, the last seen shot is dropped, so the next gun's first state is taken
            // as a baseline only.
            LAST_SHOT.remove(key);
        } else {
            long shot = CherryFirearmItem.state(gun).lastShot();
            Long seen = LAST_SHOT.put(key, shot);
            // A shot far from the current time is old state that arrived with the chunk; don't show it.
            if (seen != null && shot > seen && Math.abs(now - shot) <= FirearmFlash.RECENT_TICKS) {
                // Manual actions eject 4 ticks later; others eject on this tick.
                queueCasing(turret, gun, now + (type.action().manual() ? 4 : 0));
                if (gun.getItem() instanceof CherryFirearmItem item
                        && minecraft.player != null) {
                    item.playClipHere(minecraft.player, gun, "fire");
                }
            }
        }
        // Due deferred ejects for this turret (insertion order = release order).
        Iterator<Pending> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            Pending pending = iterator.next();
            // Only this turret's due entries are released; others wait for their own turret's
            // observe.
            if (pending.pos().equals(pos) && pending.dueTick() <= now) {
                iterator.remove();
                eject(level, turret, pending.shell());
            }
        }
    }

    private static void queueCasing(AutomaticTurretBlockEntity turret, ItemStack gun,
                                    long dueTick) {
        FirearmType type = CherryFirearmItem.typeOf(gun);
        // When the queue is full the casing is dropped.
        if (type != null && PENDING.size() < MAX_PENDING) {
            // Multi-pellet guns eject a shell casing instead of the plain casing.
            PENDING.add(new Pending(turret.getBlockPos(), dueTick, type.pellets() > 1));
        }
    }

    private static void eject(ClientLevel level, AutomaticTurretBlockEntity turret,
                              boolean shell) {
        BlockPos pos = turret.getBlockPos();
        Direction facing = turret.getBlockState().getOptionalValue(
                AutoTurretBlock.FACING).orElse(Direction.UP);
        AutoTurretAim.MountFrame frame = AutoTurretAim.frame(facing);
        // The mount's side axis, turned by the current yaw.
        double yaw = Math.toRadians(turret.displayYaw(1.0f));
        // Side axis rotated by yaw in the side/forward plane; at yaw 0 it is the mount's side, at
        // 90° it is minus forward.
        Vec3 side = frame.side().scale(Math.cos(yaw)).subtract(frame.forward().scale(Math.sin(yaw)));
        Vec3 up = frame.up();
        Vec3 at = AutoTurretAim.pivot(pos, facing)
                .add(side.scale(EJECT_SIDE))
                .add(up.scale(EJECT_UP));
        // Thrown sideways and up with a little random spread.
        RandomSource random = level.getRandom();
        // Each component's speed lies between 0.1 and 0.16.
        Vec3 throwing = side.scale(THROW_MIN + random.nextFloat() * THROW_SPREAD)
                .add(up.scale(THROW_MIN + random.nextFloat() * THROW_SPREAD));
        level.addParticle(shell ? CherryParticles.SHELL_CASING : CherryParticles.CASING,
                at.x, at.y, at.z, throwing.x, throwing.y, throwing.z);
        casings++;
    }

    public static void noteFlash() {
        flashes++;
    }

    public static int flashesShown() {
        return flashes;
    }

    public static int casingsEjected() {
        return casings;
    }

    /**
     * Clears counters and all tracking state.
     */
    public static void reset() {
        flashes = 0;
        casings = 0;
        LAST_SHOT.clear();
        PENDING.clear();
        lastLevel = null;
    }
}
