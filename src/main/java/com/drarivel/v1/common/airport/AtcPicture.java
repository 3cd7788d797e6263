package com.drarivel.v1.common.airport;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.phys.Vec3;

/**
 * The ATC picture: the sighting record plus pure filtering helpers used by the radar dome and
 * the consoles.
 */
public final class AtcPicture {
    /** Radar range, in blocks. */
    public static final double RANGE = 2048.0;
    /** Blocks of real distance per unit of hologram offset. */
    public static final double HOLOGRAM_SCALE = 1024.0;
    /** Most sightings a console shows. */
    public static final int DISPLAY_LIMIT = 256;

    /**
     * One sighting in the picture. Entries with {@code stale} set carry the last-known position of
     * a vehicle that is no longer loaded.
     */
    public record Sighting(UUID id, String kind, Vec3 position, long tick, boolean stale) {
        public static final Codec<Sighting> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        UUIDUtil.CODEC.fieldOf("id").forGetter(Sighting::id),
                        Codec.STRING.fieldOf("kind").forGetter(Sighting::kind),
                        Vec3.CODEC.fieldOf("position").forGetter(Sighting::position),
                        Codec.LONG.fieldOf("tick").forGetter(Sighting::tick),
                        Codec.BOOL.fieldOf("stale").forGetter(Sighting::stale)
                ).apply(instance, Sighting::new));
    }

    private AtcPicture() {
    }

    /**
     * Filters and orders a picture: sightings within the range (inclusive) survive, nearest first
     * with id tie-breaking, so the result is deterministic regardless of collection order.
     */
    public static List<Sighting> within(Collection<Sighting> sightings, Vec3 centre, double range) {
        // Compares squared distances to avoid a square root. For example, a range of 2048 gives a
        // limit of 4194304.
        double limit = range * range;
        return sightings.stream()
                .filter(sighting -> sighting.position().distanceToSqr(centre) <= limit)
                .sorted(Comparator.comparingDouble((Sighting sighting) -> sighting.position().distanceToSqr(centre))
                        .thenComparing(Sighting::id))
                .toList();
    }

    /** The display subset: the first {@code limit} sightings of an already ordered picture. */
    public static List<Sighting> shown(List<Sighting> picture, int limit) {
        // Returns the same list when it already fits. Otherwise it copies, so the result does not
        // view the source list.
        return picture.size() <= limit ? picture : List.copyOf(picture.subList(0, limit));
    }

    /**
     * Whether two pictures draw the screen identically: compares what is rendered (id, kind,
     * position, staleness) and deliberately not the {@code tick}, so a console skips its block
     * update while no sighting actually changed.
     */
    public static boolean sameScreen(List<Sighting> a, List<Sighting> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            Sighting x = a.get(i);
            Sighting y = b.get(i);
            // Position uses exact Vec3 equality, so any movement at all counts as a change.
            if (!x.id().equals(y.id()) || !x.kind().equals(y.kind())
                    || !x.position().equals(y.position()) || x.stale() != y.stale()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A sighting's hologram position: real position relative to the dome centre, scaled by
     * {@code 1 / HOLOGRAM_SCALE}.
     */
    public static Vec3 hologramOffset(Vec3 position, Vec3 domeCentre) {
        // For example, a vehicle 2048 blocks east of the dome appears 2 units east in the
        // hologram.
        return position.subtract(domeCentre).scale(1.0D / HOLOGRAM_SCALE);
    }
}
