package com.drarivel.v1.common.firearm;

import com.drarivel.v1.common.CherryRenderHooks;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.FirearmState;
import com.drarivel.v1.common.item.CherryItem;
import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.UseEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Base item for the player firearms.
 *
 * <p>Every gun holds two GeckoLib controllers: a base controller looping the
 * idle clip, and the triggerable {@value #ACTION_CONTROLLER} controller for
 * the action clips (fire, reloads, draw, inspect).
 *
 * <p>{@link CherryRenderHooks#provideItemRenderer} supplies the renderer,
 * reached from the common {@link #createGeoRenderer} route.
 */
public class CherryFirearmItem extends CherryItem implements GeoItem {
	/**
	 * Controller name shared by registration and every triggerAnim call; the two must match.
	 */
	public static final String ACTION_CONTROLLER = "action";

	/** Speed factor passed to the use effects while aiming. */
	public static final float AIM_SPEED = 0.5f;

	/** Ticks an aim use lasts; long enough that it never runs out on its own. */
	static final int USE_DURATION = 72000;

	public static final int INSPECT_TICKS = 50;

	private final FirearmType type;
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public CherryFirearmItem(Properties properties, FirearmType type, int hintLines) {
		// Guns never stack, so each stack carries its own firearm state and animation id; a new
		// stack starts with a full magazine.
		super(properties.stacksTo(1)
						.component(CherryDataComponents.FIREARM_STATE, com.drarivel.v1.common.component.FirearmState.full(type))
						.component(DataComponents.USE_EFFECTS, new UseEffects(false, true, AIM_SPEED)),
				hintLines);
		this.type = type;
		// Lets animations triggered on the server sync to clients
		GeoItem.registerSyncedAnimatable(this);
	}

	/** Full clip name: {@code animation.<id>.<short>}. */
	public String clip(String name) {
		return "animation." + type.id() + "." + name;
	}

	@Override
	public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
		RawAnimation idle = RawAnimation.begin().thenLoop(clip("idle"));
		// The base controller keeps the idle loop running underneath the triggered clips.
		controllers.add(new AnimationController<>("base", 0,
				test -> test.setAndContinue(idle)));
		// Triggerable layer: fire / reloads / draw / inspect
		AnimationController<CherryFirearmItem> action = new AnimationController<>(ACTION_CONTROLLER, 2,
				test -> test.setAndContinue(idle));
		// Names must match the short clip names the files define and those passed to playClip; an
		// unknown name plays nothing.
		for (String name : new String[]{"fire", "reload_tactical", "reload_empty", "draw", "inspect"}) {
			action.triggerableAnim(name, RawAnimation.begin().thenPlay(clip(name)));
		}
		controllers.add(action);
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	@Override
	public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
		CherryRenderHooks.provideItemRenderer(this, consumer);
	}

	/** Assigns the stable per-item id the animation sync keys on, as soon as the stack sits in an inventory. */
	@Override
	public void inventoryTick(ItemStack stack, ServerLevel level, net.minecraft.world.entity.Entity entity,
							  net.minecraft.world.entity.EquipmentSlot slot) {
		super.inventoryTick(stack, level, entity, slot);
		// Assigning here means the stack already has an id before it is first fired or reloaded.
		GeoItem.getOrAssignId(stack, level);
	}

	/**
	 * Triggers an action clip from the server, synced to the clients tracking
	 * the holder. No-op on the client.
	 */
	public void playClip(Entity holder, ItemStack stack, String clip) {
		if (holder.level() instanceof ServerLevel level) {
			this.triggerAnim(holder, GeoItem.getOrAssignId(stack, level), ACTION_CONTROLLER, clip);
		}
	}

	/** Plays an action clip on the client-side instance only (no-op on the server). */
	public void playClipHere(net.minecraft.world.entity.Entity holder, ItemStack stack, String clip) {
		if (holder.level().isClientSide()) {
			// Reads the existing id without assigning; the client cannot assign one, so the clip
			// keys on whatever id the stack already carries.
			this.triggerAnim(holder, GeoItem.getId(stack), ACTION_CONTROLLER, clip);
		}
	}

	public FirearmType type() {
		return type;
	}

	@Nullable
	public static FirearmType typeOf(ItemStack stack) {
		return stack.getItem() instanceof CherryFirearmItem gun ? gun.type : null;
	}

	public static FirearmState state(ItemStack stack) {
		FirearmState state = stack.get(CherryDataComponents.FIREARM_STATE);
		// Stacks without the component, such as ones built by command, read as empty rather than
		// null.
		return state != null ? state : FirearmState.EMPTY;
	}

	// Use-to-aim, main hand only.

	@Override
	public net.minecraft.world.InteractionResult use(Level level, Player player, InteractionHand hand) {
		// Off-hand use passes so the off-hand item keeps its own use action.
		if (hand != InteractionHand.MAIN_HAND) {
			return net.minecraft.world.InteractionResult.PASS;
		}
		player.startUsingItem(hand);
		// CONSUME keeps the use going for aiming; releasing ends it, since the duration never runs
		// out.
		return net.minecraft.world.InteractionResult.CONSUME;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return USE_DURATION;
	}

	@Override
	public net.minecraft.world.item.ItemUseAnimation getUseAnimation(ItemStack stack) {
		// NONE keeps vanilla use poses off; aiming is drawn by the gun's own animations.
		return net.minecraft.world.item.ItemUseAnimation.NONE;
	}

	@Override
	public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity entity) {
		return false;   // a gun never breaks blocks
	}

}
