/*
 * Keeps, for each server level, a map of security terminals keyed by block position, saved through
 * a codec as a list and rebuilt into the map on load. Callers get the level's instance with get,
 * then read by position, store or remove terminals; only writes that actually change the map mark
 * the data dirty. nearest scans every terminal for the closest accepted one within range.
 */
package com.drarivel.v1.common.entity.robot;

import com.drarivel.v1.CherryMod;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

/**
 * Saved per-level registry of security terminals, each with an optional administrator and a list of
 * trusted members.
 */
public final class SecurityRegistry extends SavedData {
	/** A trusted player, kept by uuid with the name for display. */
	public record Member(UUID id, String name) {
		public static final Codec<Member> CODEC = RecordCodecBuilder.create(instance -> instance
				.group(
						UUIDUtil.CODEC.fieldOf("id").forGetter(Member::id),
						Codec.STRING.fieldOf("name").forGetter(Member::name))
				.apply(instance, Member::new));
	}

	/** One placed terminal: its position, its administrator, and its trusted members. */
	public record Terminal(BlockPos pos, Optional<UUID> administrator, List<Member> members) {
		public static final Codec<Terminal> CODEC = RecordCodecBuilder.create(instance -> instance
				.group(
						BlockPos.CODEC.fieldOf("pos").forGetter(Terminal::pos),
						UUIDUtil.CODEC.optionalFieldOf("administrator").forGetter(Terminal::administrator),
						Member.CODEC.listOf().fieldOf("members").forGetter(Terminal::members))
				.apply(instance, Terminal::new));

		/**
		 * The position is made immutable so that a mutable position passed in cannot later shift
		 * the map key, and the member list is copied into an unmodifiable list.
		 */
		public Terminal {
			pos = pos.immutable();
			members = List.copyOf(members);
		}

		public List<UUID> memberIds() {
			return this.members.stream().map(Member::id).toList();
		}
	}

	public static final Codec<SecurityRegistry> CODEC = RecordCodecBuilder.create(instance -> instance
			.group(Terminal.CODEC.listOf().fieldOf("terminals").forGetter(SecurityRegistry::savedTerminals))
			.apply(instance, SecurityRegistry::new));

	public static final SavedDataType<SecurityRegistry> TYPE = new SavedDataType<>(
			CherryMod.id("security_terminals"), SecurityRegistry::new, CODEC, null);

	/**
	 * BlockPos ordering makes iteration order fixed, so saved lists and tie-breaks in nearest do
	 * not depend on insertion order.
	 */
	private final TreeMap<BlockPos, Terminal> terminals = new TreeMap<>();

	public SecurityRegistry() {
	}

	/**
	 * If two saved terminals share a position, the later one in the list replaces the earlier.
	 */
	SecurityRegistry(final List<Terminal> terminals) {
		for (final var terminal : terminals) {
			this.terminals.put(terminal.pos(), terminal);
		}
	}

	public static SecurityRegistry get(final ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(TYPE);
	}

	public Optional<Terminal> at(final BlockPos pos) {
		return Optional.ofNullable(this.terminals.get(pos));
	}

	public void put(final Terminal terminal) {
		// Record equality compares position, administrator and members; a missing entry gives
		// null, which never equals, so new terminals are always stored.
		if (!terminal.equals(this.terminals.get(terminal.pos()))) {
			this.terminals.put(terminal.pos(), terminal);
			this.setDirty();
		}
	}

	public void remove(final BlockPos pos) {
		// Removing a position with no terminal leaves the data clean.
		if (this.terminals.remove(pos) != null) {
			this.setDirty();
		}
	}

	/** The nearest accepted terminal within the given distance of a position. */
	public Optional<Terminal> nearest(final BlockPos from, final double range, final Predicate<Terminal> accepts) {
		final Vec3 centre = Vec3.atCenterOf(from);
		Terminal nearest = null;
		double nearestDist = Double.POSITIVE_INFINITY;
		for (final var terminal : this.terminals.values()) {
			// Distances run between block centres, so from (0,0,0) to (3,4,0) gives 5.0, accepted
			// when range is at least 5. The strict comparison keeps the first terminal in key
			// order on a tie, and the predicate runs only for closer candidates.
			final double dist = centre.distanceTo(Vec3.atCenterOf(terminal.pos()));
			if (dist <= range && dist < nearestDist && accepts.test(terminal)) {
				nearest = terminal;
				nearestDist = dist;
			}
		}
		return Optional.ofNullable(nearest);
	}

	public Collection<Terminal> terminals() {
		// A snapshot copy, so callers cannot change the map through it.
		return List.copyOf(this.terminals.values());
	}

	List<Terminal> savedTerminals() {
		return List.copyOf(this.terminals.values());
	}
}
