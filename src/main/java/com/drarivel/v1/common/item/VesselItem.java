package com.drarivel.v1.common.item;

import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.NavalVesselComponent;
import com.drarivel.v1.common.naval.LargeVesselEntity;
import com.drarivel.v1.common.naval.VesselHeading;
import com.drarivel.v1.common.naval.VesselType;
import com.drarivel.v1.common.physics.BodyState;
import com.drarivel.v1.common.physics.Quat;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Places a {@link com.drarivel.v1.common.naval.LargeVesselEntity} on the surface of water. Clicking
 * water, or the top face of a block, launches the vessel ahead of that point. Placement fails unless
 * the whole hull has level water deep enough to float in.
 */
public class VesselItem extends CherryItem {
    /** Keel samples laid along the hull when checking it has somewhere to float. */
    static final int SAMPLES = 5;

    /**
     * Room left behind the stern when placing; nothing in this class reads it.
     */
    static final double STERN_CLEARANCE = 1.0;

    private final Supplier<EntityType<LargeVesselEntity>> entityType;
    private final VesselType type;

    public VesselItem(Item.Properties properties, Supplier<EntityType<LargeVesselEntity>> entityType, VesselType type) {
        super(properties, 3);
        this.entityType = entityType;
        this.type = type;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only the top face of a block places a vessel.
        if (context.getClickedFace() != Direction.UP) return InteractionResult.PASS;
        return place(context.getLevel(), context.getPlayer(), context.getItemInHand(), context.getClickLocation());
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.ANY);
        if (hit.getType() != HitResult.Type.BLOCK || !level.getFluidState(hit.getBlockPos()).is(FluidTags.WATER)) {
            return InteractionResult.PASS;
        }
        return place(level, player, player.getItemInHand(hand), hit.getLocation());
    }

    private InteractionResult place(Level level, @Nullable Player player, ItemStack stack, Vec3 aimed) {
        // The client only reports success so the hand swings; the vessel is spawned and the stack
        // spent on the server alone.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        // With no player (placement by a non-player user), the heading falls back to yaw 0.
        float yaw = player != null ? player.getYRot() : 0.0f;
        Vec3 bow = VesselHeading.bowDirection(yaw);
        // The surface is taken at the keel centre, not at the clicked point, so a click at a
        // shoreline can still launch into open water ahead.
        Vec3 at = centreFor(aimed, bow, type.length());

        double surface = surfaceAt(server, at.x, at.z);
        if (Double.isNaN(surface) || !roomFor(server, at, surface, VesselHeading.footprintDirection(yaw))) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.cherry.vessel.no_water"));
            }
            return InteractionResult.FAIL;
        }

        // The body centre is set so the keel sits draft below the surface: for depth 4 and draft
        // 1.5 on a surface at 63.0, the centre is 63.0 - 1.5 + 2.0 = 63.5.
        double centre = surface - type.draft() + type.depth() / 2.0;
        BodyState state = new BodyState(
                new Vec3(at.x, centre, at.z),
                Quat.fromMinecraftAngles(VesselHeading.placementYaw(yaw), 0.0, 0.0),
                Vec3.ZERO, Vec3.ZERO);
        LargeVesselEntity vessel = LargeVesselEntity.spawn(entityType.get(), server, state);
        // The stack is only consumed once a vessel exists, so a failed spawn keeps the item.
        if (vessel == null) return InteractionResult.FAIL;
        // A stack without recorded stats launches a fresh vessel of this type.
        vessel.loadStats(stack.getOrDefault(CherryDataComponents.NAVAL_STATS,
                NavalVesselComponent.full(type)));

        stack.consume(1, player);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Where the keel centre sits for a clicked point: one block plus half the hull's length ahead of
     * it along the bow.
     */
    static Vec3 centreFor(Vec3 aimed, Vec3 bow, double length) {
        // For a hull of length 20 the centre lands 11 blocks ahead, so the stern clears the
        // clicked point by one block.
        double reach = 1.0 + length / 2.0;
        return new Vec3(aimed.x + bow.x * reach, aimed.y, aimed.z + bow.z * reach);
    }

    /**
     * The water surface at a column: the topmost water block's Y plus its fluid height, or NaN if the
     * column holds no water.
     */
    static double surfaceAt(ServerLevel level, double x, double z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(Mth.floor(x), 0, Mth.floor(z));
        // Scans downward from the top, so water under an overhang or a floating pocket above the
        // sea is found first.
        for (int y = level.getMaxY(); y >= level.getMinY(); y--) {
            cursor.setY(y);
            FluidState fluid = level.getFluidState(cursor);
            // Adds the fluid height so a part-full top block gives a fractional surface.
            if (fluid.is(FluidTags.WATER)) return y + fluid.getHeight(level, cursor);
        }
        return Double.NaN;
    }

    /**
     * True if the keel has water to stand on for its whole length at the same level, and that water
     * is deep enough to float in. A sample over land fails the first test; a shallow bank fails the
     * second.
     */
    boolean roomFor(ServerLevel level, Vec3 at, double surface, Vec3 bow) {
        for (int i = 0; i < SAMPLES; i++) {
            // t runs -0.5, -0.25, 0, 0.25, 0.5, so the samples span stern to bow inclusive, with
            // the middle one at the centre.
            double t = i / (double) (SAMPLES - 1) - 0.5;
            double x = at.x + bow.x * t * type.length();
            double z = at.z + bow.z * t * type.length();

            double columnSurface = surfaceAt(level, x, z);
            // Every sample must share the centre's surface to within a millionth, so a flowing
            // slope or a pool at another level is refused.
            if (Double.isNaN(columnSurface) || Math.abs(columnSurface - surface) > 1.0e-6) return false;

            double depth = depthAt(level, x, z, columnSurface);
            if (depth < type.draft()) return false;
        }
        return true;
    }

    /** How deep the water is below its surface in a column. */
    static double depthAt(ServerLevel level, double x, double z, double surface) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(Mth.floor(x), 0, Mth.floor(z));
        // Starts at the surface block and walks down until it meets the first non-water block.
        for (int y = Mth.floor(surface); y >= level.getMinY(); y--) {
            cursor.setY(y);
            // The depth is measured to the top of the first non-water block: a surface of 63.0
            // with water in 62 and 61 and stone in 60 gives 63.0 - 61 = 2.0.
            if (!level.getFluidState(cursor).is(FluidTags.WATER)) return surface - (y + 1);
        }
        // Water running to the world floor counts as deep down to the minimum Y.
        return surface - level.getMinY();
    }
}
