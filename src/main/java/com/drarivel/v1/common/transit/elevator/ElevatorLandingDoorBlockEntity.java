/*
 * Stores, for one elevator landing door, the position of the elevator controller it belongs to and
 * its landing index, and uses them to work out how far the door should look open. Both values are
 * saved with the block entity and sent to clients in the update tag and packet, so client-side
 * rendering can read them. visualProgress finds the cabin for the stored controller and passes on
 * its door progress only while that cabin is stopped at this landing. A single GeckoLib controller
 * loops an idle animation.
 */
package com.drarivel.v1.common.transit.elevator;

import com.drarivel.v1.common.transit.TransitBlockEntities;
import com.drarivel.v1.common.transit.TransitClientGate;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class ElevatorLandingDoorBlockEntity extends BlockEntity implements GeoBlockEntity {

    static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.elevator_landing_door.idle");

    private static final String TAG_CONTROLLER = "controller";
    private static final String TAG_LANDING = "landing";

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    private @Nullable BlockPos controller;

    private int landing;

    public ElevatorLandingDoorBlockEntity(BlockPos pos, BlockState state) {
        super(TransitBlockEntities.ELEVATOR_LANDING_DOOR, pos, state);
    }

    public @Nullable BlockPos controller() {
        return controller;
    }

    public int landing() {
        return landing;
    }

    /**
     * Copies the controller position as immutable and returns early when nothing changed, so no
     * save mark or client update is sent. Otherwise it marks the entity changed and, when it is in
     * a level, sends a client-only block update so the new values reach clients.
     */
    public void link(@Nullable BlockPos controller, int landing) {
        BlockPos stored = controller == null ? null : controller.immutable();
        if (Objects.equals(stored, this.controller) && landing == this.landing) return;
        this.controller = stored;
        this.landing = landing;
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Returns 0 when the door is unlinked, no cabin is found, the cabin is at another floor, or it
     * is moving. landing must use the same numbering as cabin.floor() for the door to open at all.
     */
    public float visualProgress() {
        if (level == null || controller == null) return 0.0f;
        ElevatorCabinEntity cabin = TransitClientGate.cabinOf(level, controller);
        if (cabin == null || cabin.floor() != landing || cabin.moving()) return 0.0f;
        return cabin.doorProgress();
    }


    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("idle", 0, test -> test.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }


    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The controller is left out when null, and loadAdditional reads a missing tag back as
        // null, so an unlinked door stays unlinked after a reload. A missing landing reads back as
        // 0.
        if (controller != null) output.store(TAG_CONTROLLER, BlockPos.CODEC, controller);
        output.putInt(TAG_LANDING, landing);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        controller = input.read(TAG_CONTROLLER, BlockPos.CODEC).orElse(null);
        landing = input.getIntOr(TAG_LANDING, 0);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The tag is built through saveCustomOnly, so it carries the controller and landing that
        // saveAdditional writes.
        return saveCustomOnly(registries);
    }
}
