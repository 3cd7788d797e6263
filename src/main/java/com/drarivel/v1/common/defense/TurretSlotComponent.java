package com.drarivel.v1.common.defense;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStackTemplate;

/**
 * The auto turret's slot record as one component: the mounted gun, the remaining ammo and
 * the mount's aim. Every value is clamped on construction, so decoded data is bounded.
 *
 * @param targetYaw  horizontal mount rotation, degrees, wrapped to (-180, 180]
 * @param targetPitch vertical mount rotation, degrees, clamped to the elevation envelope
 */
public record TurretSlotComponent(
		Optional<ItemStackTemplate> mountedGun,
		int ammoRemaining,
		float targetYaw,
		float targetPitch) {
	/** Upper bound on the stored ammo. */
	public static final int MAX_AMMO = 16 * 64;

	public static final TurretSlotComponent EMPTY = new TurretSlotComponent(Optional.empty(), 0, 0.0F, 0.0F);

	public TurretSlotComponent {
		// Clamping here bounds ammo from both codecs and direct construction alike, so a negative
		// or huge decoded value never survives.
		ammoRemaining = Math.max(0, Math.min(ammoRemaining, MAX_AMMO));
		// Non-finite yaw or pitch, such as NaN from bad data, resets to 0 instead of propagating.
		targetYaw = Float.isFinite(targetYaw) ? (float) AutoTurretAim.wrap(targetYaw) : 0.0F;
		targetPitch = Float.isFinite(targetPitch)
				? (float) Math.max(AutoTurretAim.MIN_ELEVATION, Math.min(AutoTurretAim.MAX_ELEVATION, targetPitch))
				: 0.0F;
	}

	public static final Codec<TurretSlotComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			ItemStackTemplate.CODEC.optionalFieldOf("mounted_gun").forGetter(TurretSlotComponent::mountedGun),
			Codec.INT.optionalFieldOf("ammo_remaining", 0).forGetter(TurretSlotComponent::ammoRemaining),
			Codec.FLOAT.optionalFieldOf("target_yaw", 0.0F).forGetter(TurretSlotComponent::targetYaw),
			Codec.FLOAT.optionalFieldOf("target_pitch", 0.0F).forGetter(TurretSlotComponent::targetPitch))
			.apply(instance, TurretSlotComponent::new));

	public static final StreamCodec<RegistryFriendlyByteBuf, TurretSlotComponent> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.optional(ItemStackTemplate.STREAM_CODEC), TurretSlotComponent::mountedGun,
			ByteBufCodecs.VAR_INT, TurretSlotComponent::ammoRemaining,
			ByteBufCodecs.FLOAT, TurretSlotComponent::targetYaw,
			ByteBufCodecs.FLOAT, TurretSlotComponent::targetPitch,
			TurretSlotComponent::new);
}
