/*
 * Runs a nine-slot fusion vessel: insert fills the slots, and when FusionRecipes.find matches the
 * contents it starts a fusion by recording the game time in fusionStart. serverTick waits
 * FUSION_TICKS from that time, checks the recipe again, then swaps every ingredient for the
 * recipe's result and stamps completedAt. fusionStart, completedAt, contents and result are saved
 * to block data, and sync sends that same data to clients. On the client, clientTick and the
 * animation controller read those fields to draw the orbiting motes and to choose the fusion,
 * completion or idle animation.
 */
package com.drarivel.v1.common.block;

import com.drarivel.v1.common.CherryClientHooks;
import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A nine-slot crucible that starts fusing by itself as soon as its contents
 * match a fusion recipe. After {@link #FUSION_TICKS} the contents are
 * replaced by the recipe's result.
 */
public class ResonanceCrucibleBlockEntity extends BlockEntity implements GeoBlockEntity {

    public static final int SLOTS = 9;
    public static final int FUSION_TICKS = 200;
    public static final int COMPLETE_TICKS = 20;

    public static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.resonance_crucible.idle");
    public static final RawAnimation FUSION =
            RawAnimation.begin().thenLoop("animation.resonance_crucible.fusion");
    public static final RawAnimation COMPLETE =
            RawAnimation.begin().thenPlay("animation.resonance_crucible.complete")
                    .thenLoop("animation.resonance_crucible.idle");

    /**
     * Sentinel for fusionStart meaning no fusion is running; isFusing compares against it, and
     * loading falls back to it when the tag is absent.
     */
    private static final long NOT_FUSING = -1L;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final NonNullList<ItemStack> contents = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
    private ItemStack result = ItemStack.EMPTY;
    /**
     * Game time at which the running fusion began, or NOT_FUSING; it is saved and synced, so
     * progress carries over a reload and clients see the same value.
     */
    private long fusionStart = NOT_FUSING;
    /**
     * Sentinel stored in completedAt: it keeps "game time minus completedAt" at COMPLETE_TICKS or
     * more for any game time, so a crucible that never fused never plays the completion animation.
     */
    private static final long NEVER_COMPLETED = -COMPLETE_TICKS;

    /**
     * Game time of the last completed fusion; the animation controller plays COMPLETE for
     * COMPLETE_TICKS after it.
     */
    private long completedAt = NEVER_COMPLETED;

    public ResonanceCrucibleBlockEntity(BlockPos pos, BlockState state) {
        super(CherryBlockEntities.RESONANCE_CRUCIBLE, pos, state);
    }

    // ---- reading ----------------------------------------------------

    public List<ItemStack> contents() {
        return contents;
    }

    public ItemStack result() {
        return result;
    }

    public boolean hasResult() {
        return !result.isEmpty();
    }

    public boolean isFusing() {
        return fusionStart != NOT_FUSING;
    }

    /** 0→1 across the fusion, {@code partialTick} for client smoothness. */
    public float fusionProgress(float partialTick) {
        if (!isFusing() || level == null) {
            return 0.0F;
        }
        // The long tick difference plus the float partialTick gives a float; for example,
        // fusionStart 1000, game time 1100 and partialTick 0.5 give 100.5 / 200 = 0.5025. The
        // clamp holds 1 for ticks past the end until the server finishes the fusion.
        return Math.clamp((level.getGameTime() - fusionStart + partialTick) / FUSION_TICKS, 0.0F, 1.0F);
    }

    // ---- inserting and taking ---------------------------------------

    /**
     * Pour as much of {@code held} into the crucible as
     * {@link FusionRecipes#acceptableCount} allows, topping up matching slots
     * first and then filling empty ones. Returns how many items were
     * inserted; 0 means nothing was accepted.
     */
    public int insert(ItemStack held, Player player) {
        // A finished result must be taken and any fusion must end before more items are accepted.
        if (hasResult() || isFusing()) {
            return 0;
        }
        // wanted is only an upper bound: items that find no room stay in remaining, and only what
        // was placed is counted as inserted.
        int wanted = FusionRecipes.acceptableCount(contents, held);
        int remaining = wanted;
        for (int i = 0; i < SLOTS && remaining > 0; i++) {
            ItemStack slot = contents.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, held)) {
                // Tops up a matching slot only to its stack limit; for example, a slot at 60 of 64
                // with 10 remaining takes 4 and leaves 6.
                int moved = Math.min(slot.getMaxStackSize() - slot.getCount(), remaining);
                if (moved > 0) {
                    slot.grow(moved);
                    remaining -= moved;
                }
            }
        }
        for (int i = 0; i < SLOTS && remaining > 0; i++) {
            if (contents.get(i).isEmpty()) {
                // Each empty slot receives at most one full stack; for example, 70 remaining with
                // a limit of 64 puts 64 in one empty slot and 6 in the next.
                int moved = Math.min(held.getMaxStackSize(), remaining);
                contents.set(i, held.copyWithCount(moved));
                remaining -= moved;
            }
        }
        int inserted = wanted - remaining;
        if (inserted > 0) {
            if (!player.hasInfiniteMaterials()) {
                // Players with infinite materials keep their stack, but the items are still added
                // to the crucible.
                held.shrink(inserted);
            }
            if (level != null) {
                // Pitch rises by 0.05 per filled slot, counted after this insert; for example,
                // three filled slots give 0.9 + 0.15 = 1.05.
                level.playSound(null, worldPosition, CherrySounds.CRUCIBLE_INSERT.value(),
                        SoundSource.BLOCKS, 0.9F, 0.9F + 0.05F * filledSlots());
            }
            // A fusion is started before sync so that the same update carries the new fusionStart
            // to clients.
            tryStartFusion();
            sync();
        }
        return inserted;
    }

    /** Hand back the stack in the last filled slot. */
    public ItemStack takeBack() {
        // Scans from the highest slot down; because insert fills empty slots from the lowest index
        // up, this returns the last stack placed in a fresh slot.
        for (int i = SLOTS - 1; i >= 0; i--) {
            if (!contents.get(i).isEmpty()) {
                ItemStack taken = contents.get(i);
                contents.set(i, ItemStack.EMPTY);
                sync();
                return taken;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Remove and return the finished compound. */
    public ItemStack takeResult() {
        // With no result this hands back an empty stack and still syncs.
        ItemStack taken = result;
        result = ItemStack.EMPTY;
        sync();
        return taken;
    }

    private int filledSlots() {
        int filled = 0;
        for (ItemStack stack : contents) {
            if (!stack.isEmpty()) {
                filled++;
            }
        }
        return filled;
    }

    private void tryStartFusion() {
        if (level == null || isFusing() || hasResult()) {
            return;
        }
        // Fusion begins as soon as the contents match, timed from the current game time; with no
        // match the crucible simply holds the items.
        if (FusionRecipes.find(contents).isPresent()) {
            fusionStart = level.getGameTime();
        }
    }

    // ---- ticking ----------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, ResonanceCrucibleBlockEntity crucible) {
        if (!crucible.isFusing()) {
            return;
        }
        // elapsed counts ticks since the start; nothing happens until it reaches FUSION_TICKS.
        long elapsed = level.getGameTime() - crucible.fusionStart;
        if (elapsed < FUSION_TICKS) {
            return;
        }
        // The recipe is checked again at the end because the slots can change during a fusion, for
        // example through takeBack.
        Optional<FusionRecipes.Match> match = FusionRecipes.find(crucible.contents);
        // fusionStart is cleared before branching, so both a failed match and a success end the
        // fusion.
        crucible.fusionStart = NOT_FUSING;
        if (match.isEmpty()) {
            // The contents no longer match a recipe; the vessel idles.
            crucible.sync();
            return;
        }
        // Every slot is emptied; the result replaces the ingredients.
        for (int i = 0; i < SLOTS; i++) {
            crucible.contents.set(i, ItemStack.EMPTY);
        }
        // Only the result survives; the ingredients were cleared in the loop above, whatever their
        // counts.
        crucible.result = match.get().result();
        // Stamping the completion time opens the COMPLETE animation window on clients once this is
        // synced.
        crucible.completedAt = level.getGameTime();
        level.playSound(null, pos, CherrySounds.CRUCIBLE_COMPLETE.value(), SoundSource.BLOCKS, 1.3F, 1.0F);
        if (level instanceof ServerLevel serverLevel) {
            // sendParticles takes a count, spread on each axis, then speed: one ring with no
            // spread, then 40 stardust scattered slightly higher.
            serverLevel.sendParticles(CherryParticles.SHOCKWAVE_RING,
                    pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
            serverLevel.sendParticles(CherryParticles.STARDUST,
                    pos.getX() + 0.5, pos.getY() + 1.4, pos.getZ() + 0.5, 40, 0.6, 0.4, 0.6, 0.05);
        }
        // Pushes the cleared slots, the new result and the reset fusionStart to clients, which
        // stops their clientTick effects.
        crucible.sync();
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, ResonanceCrucibleBlockEntity crucible) {
        // On the client, isFusing reflects the fusionStart most recently received through sync.
        if (!crucible.isFusing()) {
            return;
        }
        // Client-side effects hook for a fusing crucible.
        CherryClientHooks.crucibleFusingTick.accept(crucible);
        RandomSource random = level.getRandom();
        // partialTick is 0 because this runs once per whole tick.
        float progress = crucible.fusionProgress(0.0F);
        // Three motes orbit above the vessel, spinning faster and closing
        // inward as the fusion progresses.
        double angle = (level.getGameTime() * (0.15 + progress * 0.5)) % (Math.PI * 2);
        // With progress p, the angle advances 0.15 + 0.5p radians per tick and the radius shrinks
        // from 0.9 at p = 0 to 0.4 at p = 1.
        double radius = 0.9 - progress * 0.5;
        for (int i = 0; i < 3; i++) {
            // Spaces the three motes 120 degrees apart around the same angle.
            double a = angle + i * (Math.PI * 2 / 3);
            // Each mote picks one of the two particle types at random and bobs up and down by up
            // to 0.1 blocks at twice its orbit frequency.
            level.addParticle(random.nextBoolean() ? CherryParticles.STARDUST : CherryParticles.SAKURA_AFTERIMAGE,
                    pos.getX() + 0.5 + Math.cos(a) * radius,
                    pos.getY() + 1.25 + Math.sin(a * 2.0) * 0.1,
                    pos.getZ() + 0.5 + Math.sin(a) * radius,
                    0.0, 0.01, 0.0);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level != null) {
            // Both the loose ingredients and any finished result drop into the world when the
            // block is removed; the result field is emptied after it drops.
            Containers.dropContents(level, pos, contents);
            if (!result.isEmpty()) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, result);
                result = ItemStack.EMPTY;
            }
        }
    }

    /**
     * setChanged marks the data for saving, and sendBlockUpdated with UPDATE_CLIENTS makes the
     * server send getUpdatePacket to clients watching this block.
     */
    private void sync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ---- geckolib ---------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 8 is the transition length in ticks. Fusion wins over completion, which wins over
        // idle; for example, with completedAt 5000, game time 5019 still plays COMPLETE and 5020
        // falls back to IDLE.
        controllers.add(new AnimationController<>("crucible", 8, test -> {
            if (isFusing()) {
                return test.setAndContinue(FUSION);
            }
            if (level != null && level.getGameTime() - completedAt < COMPLETE_TICKS) {
                return test.setAndContinue(COMPLETE);
            }
            return test.setAndContinue(IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ---- NBT --------------------------------------------------------

    private static final String TAG_RESULT = "result";
    private static final String TAG_FUSION_START = "fusion_start";
    private static final String TAG_COMPLETED_AT = "completed_at";

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, contents);
        output.store(TAG_RESULT, ItemStack.OPTIONAL_CODEC, result);
        output.putLong(TAG_FUSION_START, fusionStart);
        output.putLong(TAG_COMPLETED_AT, completedAt);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Slots are emptied first so that any slot the saved list does not name ends up empty
        // instead of keeping an old stack.
        for (int i = 0; i < SLOTS; i++) {
            contents.set(i, ItemStack.EMPTY);
        }
        ContainerHelper.loadAllItems(input, contents);
        result = input.read(TAG_RESULT, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // Missing tags fall back to the sentinels, so older or partial data loads as idle and
        // never completed.
        fusionStart = input.getLongOr(TAG_FUSION_START, NOT_FUSING);
        completedAt = input.getLongOr(TAG_COMPLETED_AT, NEVER_COMPLETED);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's data, so clients receive the same fields that
        // saveAdditional writes.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }
}
