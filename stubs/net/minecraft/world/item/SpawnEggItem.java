// Stand-in for Minecraft's SpawnEggItem: used on a block, it spawns its entity type on the spot and is used up.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
	private final EntityType<?> type;

	public SpawnEggItem(Item.Properties properties) {
		super(properties);
		this.type = Objects.requireNonNull(properties.spawnEgg, "Spawn egg without an entity type");
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		if (!(context.getLevel() instanceof ServerLevel level)) {
			return InteractionResult.SUCCESS;
		}
		// This always spawns beside the clicked face. Minecraft's spawn egg instead sets the
		// entity type of a clicked spawner.
		BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
		Entity entity = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
		if (entity == null) {
			return InteractionResult.FAIL;
		}
		float yaw = context.getPlayer() != null ? context.getPlayer().getYRot() + 180.0F : 0.0F;
		entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
		if (entity instanceof Mob mob) {
			mob.finalizeSpawn(level, new DifficultyInstance(), EntitySpawnReason.SPAWN_ITEM_USE, null);
		}
		level.addFreshEntity(entity);
		context.getItemInHand().consume(1, context.getPlayer());
		return InteractionResult.SUCCESS_SERVER;
	}
}
