// Stand-in for Minecraft's Player: only the members Cherry calls, doing plain work.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity {
	private final GameProfile gameProfile;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	private final ItemCooldowns cooldowns = new ItemCooldowns();
	/** The menu the player has open, or null. */
	public @Nullable AbstractContainerMenu containerMenu;
	private int containerCounter;
	private HumanoidArm mainArm = HumanoidArm.RIGHT;

	protected Player(Level level, GameProfile gameProfile) {
		super(EntityType.PLAYER, level);
		this.gameProfile = gameProfile;
		setUUID(gameProfile.id());
	}

	public static AttributeSupplier.Builder createAttributes() {
		return LivingEntity.createLivingAttributes()
				.add(Attributes.ATTACK_DAMAGE, 1.0)
				.add(Attributes.MOVEMENT_SPEED, 0.1)
				.add(Attributes.ATTACK_SPEED)
				.add(Attributes.BLOCK_INTERACTION_RANGE);
	}

	public GameProfile getGameProfile() {
		return gameProfile;
	}

	@Override
	public Component getName() {
		return Component.literal(gameProfile.name());
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Abilities getAbilities() {
		return abilities;
	}

	public ItemCooldowns getCooldowns() {
		return cooldowns;
	}

	public HumanoidArm getMainArm() {
		return mainArm;
	}

	/** A player's own client moves it. */
	@Override
	protected boolean isClientAuthoritative() {
		return true;
	}

	/** What the player may do; a player not on a server may do nothing special. */
	public PermissionSet permissions() {
		return new PermissionSet(0);
	}

	@Override
	public float getEyeHeight() {
		// Fixed at the standing height; Minecraft's is lower when the player crouches or swims.
		return 1.62F;
	}

	// --- Game mode

	public boolean isCreative() {
		return abilities.instabuild;
	}

	public boolean hasInfiniteMaterials() {
		return abilities.instabuild;
	}

	public boolean preventsBlockDrops() {
		return abilities.instabuild;
	}

	public boolean mayBuild() {
		return abilities.mayBuild;
	}

	public boolean hasCorrectToolForDrops(BlockState state) {
		return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
	}

	public double blockInteractionRange() {
		return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
	}

	/** Sneaking: the use that a sneaking player's click means. */
	public boolean isSecondaryUseActive() {
		return isShiftKeyDown();
	}

	/** The player's movement as the server knows it. */
	public Vec3 getKnownMovement() {
		return getDeltaMovement();
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			return false;
		}
		// Minecraft also scales damage from mobs by difficulty; this stub does not.
		return super.hurtServer(level, source, amount);
	}

	/** A player's tick also counts down its item cooldowns and touches the entities its box meets, as when it walks over items. */
	@Override
	public void tick() {
		super.tick();
		cooldowns.tick();
		if (isAlive() && !isSpectator()) {
			for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
				entity.playerTouch(this);
			}
		}
	}

	// --- Hands and menus

	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
	}

	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND) {
			inventory.setItem(inventory.getSelectedSlot(), stack);
		} else {
			super.setItemSlot(slot, stack);
		}
	}

	/** Opens the provider's menu; empty when it builds none. */
	public OptionalInt openMenu(@Nullable MenuProvider provider) {
		if (provider == null) {
			return OptionalInt.empty();
		}
		// Unlike Minecraft, an open menu is replaced without being closed first.
		containerCounter = containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
		if (menu == null) {
			return OptionalInt.empty();
		}
		containerMenu = menu;
		return OptionalInt.of(containerCounter);
	}

	/** Throws the stack from the player's eyes into the world; null for an empty stack. */
	public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
		if (stack.isEmpty()) {
			return null;
		}
		ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
		Vec3 look = throwRandomly
				? new Vec3(random.nextDouble() - 0.5, 0.4, random.nextDouble() - 0.5).scale(0.5)
				: getLookAngle().scale(0.3).add(0.0, 0.1, 0.0);
		item.setDeltaMovement(look);
		// Unlike Minecraft, the thrower is not recorded and a straight throw has no random
		// scatter.
		item.setPickUpDelay(40);
		level().addFreshEntity(item);
		return item;
	}

	/** A message over the hotbar; only a player on a server is sent one. */
	public void sendOverlayMessage(Component message) {
	}
}
