package com.drarivel.v1.common.item;

import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.aircraft.AircraftType;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.FlightDynamicsComponent;
import com.drarivel.v1.common.physics.BodyState;
import com.drarivel.v1.common.physics.Quat;
import com.drarivel.v1.common.physics.Wheel;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Places an aircraft: right-clicking the top of a block with it is the whole act.
 *
 * <p>The body is placed with its gear extended, standing on its lowest wheel
 * a small clearance above the clicked point.
 */
public class AircraftItem extends CherryItem {
    /** Gap left between the lowest wheel and the clicked point. */
    static final double WHEEL_CLEARANCE = 0.1;

    private final Supplier<EntityType<AircraftEntity>> entityType;
    private final AircraftType type;

    public AircraftItem(Item.Properties properties, Supplier<EntityType<AircraftEntity>> entityType,
                        AircraftType type) {
        super(properties, 3);
        this.entityType = entityType;
        this.type = type;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only the top face places; a click on any other face passes on to other handlers.
        if (context.getClickedFace() != Direction.UP) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        // The client only reports success, so the placement check, the spawn and the item use
        // happen on the server alone.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        // With no player, for example a dispenser-style use, the aircraft faces yaw 0.
        BodyState state = placement(type, context.getClickLocation(),
                player != null ? player.getYRot() : 0f);
        // A blocked spot costs nothing: the item is kept and only the player sees the message.
        if (!clear(level, type, state)) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.cherry.aircraft.no_room"));
            }
            return InteractionResult.FAIL;
        }
        AircraftEntity aircraft = AircraftEntity.spawn(entityType.get(), serverLevel, state);
        // A failed spawn also returns before the stack is consumed.
        if (aircraft == null) {
            return InteractionResult.FAIL;
        }
        // The loadout carries across; an item without one comes fully stocked
        ItemStack stack = context.getItemInHand();
        aircraft.loadStores(stack.getOrDefault(CherryDataComponents.FLIGHT_DYNAMICS,
                FlightDynamicsComponent.full(type)));
        // The stack is consumed only after the spawn succeeds and the loadout has been copied
        // across.
        stack.consume(1, player);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Level, facing the player's yaw, raised so the lowest extended wheel sits
     * {@link #WHEEL_CLEARANCE} above the clicked point.
     */
    static BodyState placement(AircraftType type, Vec3 on, float yaw) {
        // With no gear, lowest stays at positive infinity and the body would be placed at an
        // infinite height, so every type is expected to declare at least one wheel.
        double lowest = Double.POSITIVE_INFINITY;
        for (AircraftType.Gear leg : type.gear()) {
            lowest = Math.min(lowest, extendedContact(leg.wheel()).y);
        }
        // Example: lowest contact at y = -1.4 with 0.1 clearance places the origin 1.5 above the
        // clicked point. Pitch and roll are zero and the body starts at rest.
        return new BodyState(on.add(0, -lowest + WHEEL_CLEARANCE, 0),
                Quat.fromMinecraftAngles(yaw, 0, 0), Vec3.ZERO, Vec3.ZERO);
    }

    /** The wheel's contact point with the gear fully extended, in hull space. */
    private static Vec3 extendedContact(Wheel wheel) {
        // Full extension is the mount moved along the axis by the wheel's length.
        return wheel.mount().add(wheel.axis().scale(wheel.length()));
    }

    /**
     * Every probe and every wheel end must be outside block collision shapes.
     * Entities are not checked.
     */
    static boolean clear(Level level, AircraftType type, BodyState state) {
        // Each point is tested on its own, so a thin block between two probes goes unnoticed.
        for (Vec3 probe : type.airframe().probes()) {
            if (!free(level, state.toWorld(probe))) {
                return false;
            }
        }
        for (AircraftType.Gear leg : type.gear()) {
            if (!free(level, state.toWorld(extendedContact(leg.wheel())))) {
                return false;
            }
        }
        return true;
    }

    private static boolean free(Level level, Vec3 point) {
        BlockPos pos = BlockPos.containing(point);
        // Collision boxes are local to the block, so each one is moved by pos before the
        // containment test.
        for (AABB box : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) {
            if (box.move(pos).contains(point)) {
                return false;
            }
        }
        return true;
    }
}
