/*
 * Declares the transit-system blocks (elevator, cargo lift and escalator parts) as static fields,
 * each built and registered through BlockRegistration.blockWithItem when the class is first
 * initialized. It also wires those systems into two shared services through init(). The first is a
 * fallback placer for TransitHold, which maps an anchor position to a standing point by asking
 * whichever transit controller block entity sits there. The second is a disconnect hook that
 * clears a player's entry in TransitRequests. Calling init() initializes the class first, so every
 * block field is registered before the placer is installed.
 */
package com.drarivel.v1.common.block;

import com.drarivel.v1.common.deck.TransitHold;
import com.drarivel.v1.common.transit.TransitRequests;
import com.drarivel.v1.common.transit.cargo.CargoCallButtonBlock;
import com.drarivel.v1.common.transit.cargo.CargoLandingBarrierBlock;
import com.drarivel.v1.common.transit.cargo.CargoLiftAssembly;
import com.drarivel.v1.common.transit.cargo.CargoLiftControllerBlock;
import com.drarivel.v1.common.transit.cargo.CargoLiftControllerBlockEntity;
import com.drarivel.v1.common.transit.cargo.CargoLiftFrameBlock;
import com.drarivel.v1.common.transit.elevator.ElevatorCallButtonBlock;
import com.drarivel.v1.common.transit.elevator.ElevatorControllerBlock;
import com.drarivel.v1.common.transit.elevator.ElevatorControllerBlockEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorLandingDoorBlock;
import com.drarivel.v1.common.transit.elevator.ElevatorShaft;
import com.drarivel.v1.common.transit.elevator.MaglevRailBlock;
import com.drarivel.v1.common.transit.escalator.EscalatorAssembly;
import com.drarivel.v1.common.transit.escalator.EscalatorControllerBlock;
import com.drarivel.v1.common.transit.escalator.EscalatorControllerBlockEntity;
import com.drarivel.v1.common.transit.escalator.EscalatorModuleBlock;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * The transit-system blocks: elevators, cargo lifts and escalators.
 */
public final class TransitBlocks {

    /** The maglev rail. */
    public static final MaglevRailBlock MAGLEV_RAIL = BlockRegistration.blockWithItem(
            "maglev_rail",
            MaglevRailBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0F, 1200.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops(),
            1,
            new Item.Properties());

    /** The elevator's controller. */
    public static final ElevatorControllerBlock ELEVATOR_CONTROLLER =
            BlockRegistration.blockWithItem(
                    "elevator_controller",
                    ElevatorControllerBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0F, 1200.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .pushReaction(PushReaction.BLOCK),
                    3,
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    /** The elevator's landing door panels. */
    public static final ElevatorLandingDoorBlock ELEVATOR_LANDING_DOOR =
            BlockRegistration.blockWithItem(
                    "elevator_landing_door",
                    ElevatorLandingDoorBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0F, 1200.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
                            .dynamicShape()
                            .forceSolidOn()
                            .pushReaction(PushReaction.BLOCK),
                    1,
                    new Item.Properties());

    /** The elevator's hall call button. */
    public static final ElevatorCallButtonBlock ELEVATOR_CALL_BUTTON =
            BlockRegistration.blockWithItem(
                    "elevator_call_button",
                    ElevatorCallButtonBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(1.0F, 6.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noCollision()
                            .noOcclusion()
                            .pushReaction(PushReaction.DESTROY),
                    1,
                    new Item.Properties());

    /** The cargo lift's controller. */
    public static final CargoLiftControllerBlock CARGO_LIFT_CONTROLLER =
            BlockRegistration.blockWithItem(
                    "cargo_lift_controller",
                    CargoLiftControllerBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_YELLOW)
                            .strength(5.0F, 1200.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .pushReaction(PushReaction.BLOCK),
                    3,
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    /** The cargo lift's frame. */
    public static final CargoLiftFrameBlock CARGO_LIFT_FRAME =
            BlockRegistration.blockWithItem(
                    "cargo_lift_frame",
                    CargoLiftFrameBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_YELLOW)
                            .strength(5.0F, 1200.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops(),
                    1,
                    new Item.Properties());

    /** The cargo lift's landing barrier panel. */
    public static final CargoLandingBarrierBlock CARGO_LANDING_BARRIER =
            BlockRegistration.blockWithItem(
                    "cargo_landing_barrier",
                    CargoLandingBarrierBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_YELLOW)
                            .strength(5.0F, 1200.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
                            .dynamicShape()
                            .forceSolidOn()
                            .pushReaction(PushReaction.BLOCK),
                    1,
                    new Item.Properties());

    /** The cargo lift's call button. */
    public static final CargoCallButtonBlock CARGO_LIFT_CALL_BUTTON =
            BlockRegistration.blockWithItem(
                    "cargo_lift_call_button",
                    CargoCallButtonBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_YELLOW)
                            .strength(1.0F, 6.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noCollision()
                            .noOcclusion()
                            .pushReaction(PushReaction.DESTROY),
                    1,
                    new Item.Properties());

    /** The escalator's controller. */
    public static final EscalatorControllerBlock ESCALATOR_CONTROLLER =
            BlockRegistration.blockWithItem(
                    "escalator_controller",
                    EscalatorControllerBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0F, 1200.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .pushReaction(PushReaction.BLOCK),
                    3,
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * The escalator's module blocks, one per kind; this one is the
     * landing.
     */
    public static final EscalatorModuleBlock ESCALATOR_LANDING =
            BlockRegistration.blockWithItem(
                    "escalator_landing",
                    properties ->
                            new EscalatorModuleBlock(
                                    EscalatorModuleBlock.Kind.LANDING, properties),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0F, 1200.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .pushReaction(PushReaction.BLOCK),
                    1,
                    new Item.Properties());

    /** The 30-degree escalator incline; see {@link #ESCALATOR_LANDING}. */
    public static final EscalatorModuleBlock ESCALATOR_INCLINE_30 =
            BlockRegistration.blockWithItem(
                    "escalator_incline_30",
                    properties ->
                            new EscalatorModuleBlock(
                                    EscalatorModuleBlock.Kind.INCLINE_30,
                                    properties),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0F, 1200.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .pushReaction(PushReaction.BLOCK),
                    1,
                    new Item.Properties());

    /** The 45-degree escalator incline; see {@link #ESCALATOR_LANDING}. */
    public static final EscalatorModuleBlock ESCALATOR_INCLINE_45 =
            BlockRegistration.blockWithItem(
                    "escalator_incline_45",
                    properties ->
                            new EscalatorModuleBlock(
                                    EscalatorModuleBlock.Kind.INCLINE_45,
                                    properties),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0F, 1200.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .pushReaction(PushReaction.BLOCK),
                    1,
                    new Item.Properties());

    /** The flat escalator run; see {@link #ESCALATOR_LANDING}. */
    public static final EscalatorModuleBlock ESCALATOR_FLAT =
            BlockRegistration.blockWithItem(
                    "escalator_flat",
                    properties ->
                            new EscalatorModuleBlock(
                                    EscalatorModuleBlock.Kind.FLAT, properties),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0F, 1200.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .pushReaction(PushReaction.BLOCK),
                    1,
                    new Item.Properties());

    /**
     * Holder class for the block constants; it is never instantiated, and the fields come into
     * being when the class is initialized.
     */
    private TransitBlocks() {}

    /**
     * Install the hold's fallback placer: a hold without an explicit
     * place order lands at the standing point of the transit system
     * whose controller sits at the anchor.
     */
    public static void init() {
        // The placer receives a level and an anchor position and returns a standing point, or null
        // when it has none; TransitHold uses it only for holds without an explicit place order.
        TransitHold.setFallbackPlacer((level, anchor) -> {
            // Checked before any block entity lookup, so the placer never looks into a position
            // whose chunk is not loaded; an unloaded anchor simply yields no placement.
            if (!level.isLoaded(anchor)) {
                // Null tells the hold that this placer found no standing point.
                return null;
            }
            // The three controller kinds are tried in a fixed order: elevator, then cargo lift,
            // then escalator; the first controller with a built structure decides the result.
            if (level.getBlockEntity(anchor) instanceof ElevatorControllerBlockEntity controller) {
                // The shaft can be null, for example while the controller has no formed shaft; in
                // that case the check falls through to the next controller kind.
                ElevatorShaft shaft = controller.shaft();
                // Without this guard a controller with no shaft would throw instead of letting the
                // placer return null.
                if (shaft != null) {
                    // The elevator's standing point is taken from the shaft with the argument 1.
                    return shaft.standingPoint(1);
                }
            }
            // Reached when the anchor holds no elevator controller or one without a shaft.
            if (level.getBlockEntity(anchor) instanceof CargoLiftControllerBlockEntity controller) {
                // Same rule as the elevator: a null assembly falls through rather than failing.
                CargoLiftAssembly assembly = controller.assembly();
                if (assembly != null) {
                    // Uses the same argument 1 as the elevator branch.
                    return assembly.standingPoint(1);
                }
            }
            // Last controller kind tried; escalators have their own standing-point method and take
            // no argument.
            if (level.getBlockEntity(anchor) instanceof EscalatorControllerBlockEntity controller) {
                // The escalator controller's structure is read here; null means no run is
                // assembled yet.
                EscalatorAssembly run = controller.assembly();
                // A missing run falls through to the final null.
                if (run != null) {
                    // The escalator places at the lower landing.
                    return run.lowerStandingPoint();
                }
            }
            // No loaded controller with a built structure at the anchor, so the hold gets no
            // fallback placement.
            return null;
        });
        // A departing player's last request time is dropped with them.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> TransitRequests.forget(handler.player.getUUID()));
    }
}
