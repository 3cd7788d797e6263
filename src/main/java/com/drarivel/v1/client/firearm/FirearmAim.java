package com.drarivel.v1.client.firearm;

import com.drarivel.v1.common.firearm.CherryFirearmItem;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Client-scoped Aim Down Sight state: per-tick aim and sprint-carry blend weights for the
 * firearm held in the main hand.
 */
public final class FirearmAim {
    /**
     * The previous/current pairs are kept so render frames can lerp between ticks by partial tick.
     */
    private static float previous;
    private static float current;
    private static float sprintPrevious;
    private static float sprintCurrent;
    private static @Nullable String type;

    /** Ticks for the sprint carry to fully blend in or out. */
    static final int SPRINT_TICKS = 4;

    private FirearmAim() {
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(FirearmAim::tick);
    }

    static void tick(Minecraft minecraft) {
        previous = current;
        LocalPlayer player = minecraft.player;
        ItemStack held = player == null ? ItemStack.EMPTY : player.getMainHandItem();
        FirearmAdsPoses.Pose pose = held.getItem() instanceof CherryFirearmItem gun
                ? FirearmAdsPoses.BY_TYPE.get(gun.type().id()) : null;
        // Sprint history is shifted before any early return so both pairs stay in step.
        sprintPrevious = sprintCurrent;
        // With no aimable firearm held, all weights drop to zero at once instead of easing out.
        if (pose == null) {
            previous = 0.0F;
            current = 0.0F;
            sprintPrevious = 0.0F;
            sprintCurrent = 0.0F;
            type = null;
            return;
        }
        String heldType = ((CherryFirearmItem) held.getItem()).type().id();
        // Switching firearm type restarts aim from zero so one gun's pose never blends into
        // another's; sprint carry keeps its weight.
        if (!heldType.equals(type)) {
            previous = 0.0F;
            current = 0.0F;
            type = heldType;
        }
        boolean aiming = player.isUsingItem() && player.getUsedItemHand() == InteractionHand.MAIN_HAND;
        // Linear step per tick over the firearm's transition length.
        float step = 1.0F / Math.max(1, pose.ticks());
        current = aiming ? Math.min(1.0F, current + step) : Math.max(0.0F, current - step);
        // The sprint carry only blends in while not aiming.
        boolean sprinting = player.isSprinting() && !aiming;
        float sprintStep = 1.0F / SPRINT_TICKS;
        sprintCurrent = sprinting
                ? Math.min(1.0F, sprintCurrent + sprintStep)
                : Math.max(0.0F, sprintCurrent - sprintStep);
    }

    /** The interpolated, smoothed sprint-carry weight in {@code [0, 1]}. */
    public static float sprint(float partialTick) {
        float t = Mth.clamp(Mth.lerp(partialTick, sprintPrevious, sprintCurrent), 0.0F, 1.0F);
        // Smoothstep eases the linear weight at both ends; at t = 0.5 it stays 0.5.
        return t * t * (3.0F - 2.0F * t);
    }

    /** The interpolated ADS pose weight in {@code [0, 1]}. */
    public static float progress(float partialTick) {
        float t = Mth.clamp(Mth.lerp(partialTick, previous, current), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /** The type whose held pose drives the state, or {@code null} once nothing aimable is held. */
    public static @Nullable String type() {
        return type;
    }
}
