package com.drarivel.v1.common;

import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.block.ResonanceCrucibleBlockEntity;
import com.drarivel.v1.common.defense.AutomaticTurretBlockEntity;
import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.weapon.GuidedMissileEntity;

import java.util.function.Consumer;

/**
 * Client-tick hooks the common entity code calls without naming {@code net.minecraft.client}.
 * The client side installs the real effect; the default is inert, so server ticks pay a
 * volatile read and nothing else.
 */
public final class CherryClientHooks {
	/**
	 * Fields are volatile so a handler installed by client setup is seen by whichever thread ticks
	 * next; each default does nothing.
	 */
	public static volatile Consumer<RocketEntity> rocketClientTick = rocket -> {};
	public static volatile Consumer<ResonanceCrucibleBlockEntity> crucibleFusingTick = crucible -> {};
	public static volatile Consumer<AircraftEntity> aircraftClientTick = aircraft -> {};
	public static volatile Consumer<GuidedMissileEntity> missileClientTick = missile -> {};
	public static volatile Consumer<AutomaticTurretBlockEntity> turretClientTick = turret -> {};

	private CherryClientHooks() {}
}
