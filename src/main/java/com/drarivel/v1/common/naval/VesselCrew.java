package com.drarivel.v1.common.naval;

import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.weapon.AircraftWeapons;
import com.drarivel.v1.common.weapon.GuidedMissileEntity;
import com.drarivel.v1.common.weapon.RadarLock;
import com.drarivel.v1.network.VesselChartPayload;
import com.drarivel.v1.network.VesselGunneryPayload;
import com.drarivel.v1.network.VesselSonarPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One hull's crew stations and their instruments.
 *
 * <p>Tracks who holds the gunnery seat, who runs the guns from the helm, who
 * works the sonar and who has the chart open; runs the gunnery radar for
 * whoever directs the guns and sends each operator their instrument
 * payloads.</p>
 */
public final class VesselCrew {
    /** The gunnery radar. */
    public static final RadarLock.Spec NAVAL_RADAR = new RadarLock.Spec(
            Math.toRadians(12.0), 768.0, 20, 10);
    /** Ticks between refreshes of the radar's contact list. */
    public static final int SCAN_INTERVAL_TICKS = 4;

    /** Sonar's horizontal reach, in blocks. */
    public static final double SONAR_RANGE = 256;
    /** How far below the waterline a contact still shows. */
    public static final double SONAR_DEPTH = 96;
    /** Ticks between sonar pings. */
    public static final int SONAR_PERIOD = 20;

    /** The gunnery operator, or null while unmanned. */
    private @Nullable UUID gunner;
    /**
     * The helmsman running the guns from the helm while the gunnery seat is
     * empty; warships only.
     */
    private @Nullable UUID helmGunner;
    /** The sonar operator, or null while nobody works the sonar. */
    private @Nullable UUID sonarOperator;
    /** Everyone with the navigation chart open. */
    private final Set<UUID> chartViewers = new HashSet<>();
    /**
     * Lock state shared by whichever seat directs the guns; reset to SEARCH whenever the director
     * changes so a lock never carries over between operators.
     */
    private RadarLock.State radar = RadarLock.State.SEARCH;
    /**
     * Last radar scan result, replaced wholesale every SCAN_INTERVAL_TICKS; cleared with the radar
     * so a new director never sees the old list.
     */
    private List<RadarLock.Contact> candidates = List.of();
    /**
     * Counts pings sent to the sonar operator; it only grows, so the client can tell a fresh
     * picture from a repeat.
     */
    private int pings;
    /**
     * The last chart sent, so the tick can tell when the track or the
     * autopilot changed.
     */
    private @Nullable VesselChartPayload lastChart;

    public @Nullable UUID gunner() {
        return gunner;
    }

    public @Nullable UUID helmGunner() {
        return helmGunner;
    }

    /** Whoever is training the guns, in whichever seat. */
    public @Nullable UUID director() {
        return gunner != null ? gunner : helmGunner;
    }

    public @Nullable UUID sonarOperator() {
        return sonarOperator;
    }

    public boolean viewingChart(UUID who) {
        return chartViewers.contains(who);
    }

    public RadarLock.State radar() {
        return radar;
    }

    public @Nullable VesselChartPayload lastChart() {
        return lastChart;
    }

    /** Takes the gunnery seat, displacing whoever held it. */
    boolean takeGunnery(LargeVesselEntity vessel, ServerPlayer player) {
        if (!VesselStations.atGunnery(vessel, player)) {
            return false;
        }
        // Only one gunner at a time: the previous holder is told they left before the seat changes
        // hands. Retaking by the same player skips this.
        if (gunner != null && !gunner.equals(player.getUUID())) {
            releaseGunnery(vessel, gunner); // one ordnance console
        }
        // The gunnery seat outranks whoever was running the guns from the helm.
        stopHelmGunnery(vessel);
        gunner = player.getUUID();
        // Even a player retaking their own seat starts from a fresh search.
        radar = RadarLock.State.SEARCH;
        candidates = List.of();
        return true;
    }

    void releaseGunnery(LargeVesselEntity vessel, UUID who) {
        // A stale release for someone no longer in the seat does nothing, so the caller need not
        // check first.
        if (who.equals(gunner)) {
            tell(vessel, who, VesselGunneryPayload.left());
            gunner = null;
            radar = RadarLock.State.SEARCH;
            candidates = List.of();
        }
    }

    /** Takes the sonar seat, displacing whoever held it. */
    boolean takeSonar(LargeVesselEntity vessel, ServerPlayer player) {
        if (!VesselStations.atSonar(vessel, player)) {
            return false;
        }
        // The displaced operator gets a left payload; the same player retaking the seat is left as
        // is.
        if (sonarOperator != null && !sonarOperator.equals(player.getUUID())) {
            releaseSonar(vessel, sonarOperator);
        }
        sonarOperator = player.getUUID();
        return true;
    }

    void releaseSonar(LargeVesselEntity vessel, UUID who) {
        if (who.equals(sonarOperator)) {
            tell(vessel, who, VesselSonarPayload.left());
            sonarOperator = null;
        }
    }

    /**
     * Opens the chart for a player at the chart table. Several players may
     * view it at once.
     */
    boolean openChart(LargeVesselEntity vessel, ServerPlayer player) {
        if (!VesselStations.atChart(vessel, player)) {
            return false;
        }
        // A set, so reopening by a viewer who already has it open adds no duplicate but still
        // resends the chart.
        chartViewers.add(player.getUUID());
        VesselChartPayload chart = chart(vessel, VesselChartPayload.NONE);
        lastChart = chart;
        tell(vessel, player.getUUID(), chart);
        return true;
    }

    void closeChart(LargeVesselEntity vessel, UUID who) {
        // The left payload only goes out if the player actually had the chart open, so repeated
        // closes send nothing.
        if (chartViewers.remove(who)) {
            tell(vessel, who, VesselChartPayload.left());
        }
    }

    /**
     * Resends the track to everyone viewing the chart, with the result of the
     * last chart action.
     */
    void chartChanged(LargeVesselEntity vessel, byte result) {
        VesselChartPayload chart = chart(vessel, result);
        lastChart = chart;
        // Every viewer gets the same payload, including the action result, not just whoever made
        // the change.
        for (UUID viewer : chartViewers) {
            tell(vessel, viewer, chart);
        }
    }

    /** The most waypoints a chart payload carries. */
    private static final int CHART_CAP = VesselChartPayload.MAX_WAYPOINTS;

    private VesselChartPayload chart(LargeVesselEntity vessel, byte result) {
        VesselTrack track = vessel.track();
        return new VesselChartPayload(vessel.getId(),
                track.points().stream().limit(CHART_CAP).toList(),
                track.next(), vessel.autopilotEngaged(), result);
    }

    /** Relieves every seat and closes every open chart. */
    void releaseAll(LargeVesselEntity vessel) {
        if (gunner != null) {
            releaseGunnery(vessel, gunner);
        }
        stopHelmGunnery(vessel);
        if (sonarOperator != null) {
            releaseSonar(vessel, sonarOperator);
        }
        // Iterates a copy because closeChart removes from chartViewers.
        for (UUID viewer : List.copyOf(chartViewers)) {
            closeChart(vessel, viewer);
        }
    }

    /** Drops the helm gunner, if any. */
    void stopHelmGunnery(LargeVesselEntity vessel) {
        if (helmGunner != null) {
            tell(vessel, helmGunner, VesselGunneryPayload.left());
            helmGunner = null;
            // A manned gunnery seat keeps its own radar state.
            if (gunner == null) {
                radar = RadarLock.State.SEARCH;
                candidates = List.of();
            }
        }
    }

    /** Releases every station one player holds and closes their chart. */
    void releaseAll(LargeVesselEntity vessel, UUID who) {
        // Helm gunnery is dropped first; releaseGunnery would otherwise leave a stale helm gunner
        // running the radar.
        if (who.equals(helmGunner)) {
            stopHelmGunnery(vessel);
        }
        releaseGunnery(vessel, who);
        releaseSonar(vessel, who);
        closeChart(vessel, who);
    }

    /**
     * Runs the stations for one tick: relieves any operator who has left their
     * station or the hull, and sends the instruments to those still on them.
     */
    void tick(LargeVesselEntity vessel, ServerLevel level) {
        if (gunner != null) {
            ServerPlayer player = onStation(vessel, level, gunner, VesselStations::atGunnery);
            if (player == null) {
                releaseGunnery(vessel, gunner);
            } else {
                tickRadar(vessel, level, player);
                tell(vessel, gunner, gunneryInstruments(vessel, level, player));
            }
        }
        // On a warship the helmsman runs the guns while the gunnery seat is empty.
        UUID helm = gunner == null && vessel.type().role() == VesselType.Role.WARSHIP
                ? vessel.helmsman() : null;
        ServerPlayer helmPlayer = helm == null
                ? null : onStation(vessel, level, helm, VesselStations::atHelm);
        // Also reached when the gunner was just released above, which hands the guns to the helm
        // in the same tick.
        if (helmPlayer == null) {
            stopHelmGunnery(vessel);
        } else {
            // Helm gunnery follows whoever is helmsman; a change of helmsman tells the old one
            // they left and resets the radar.
            if (!helm.equals(helmGunner)) {
                // A new helmsman starts from a fresh search.
                stopHelmGunnery(vessel);
                helmGunner = helm;
                radar = RadarLock.State.SEARCH;
                candidates = List.of();
            }
            tickRadar(vessel, level, helmPlayer);
            tell(vessel, helm, gunneryInstruments(vessel, level, helmPlayer));
        }
        if (sonarOperator != null) {
            ServerPlayer player = onStation(vessel, level, sonarOperator, VesselStations::atSonar);
            if (player == null) {
                releaseSonar(vessel, sonarOperator);
            } else if (Math.floorMod(level.getGameTime() + vessel.getId(), SONAR_PERIOD) == 0) {
                pings++;
                tell(vessel, sonarOperator, new VesselSonarPayload(vessel.getId(),
                        pings, (float) SONAR_RANGE, sonarContacts(vessel, level)));
            }
        }
        // Copy, since closeChart removes from the set during the loop.
        for (UUID viewer : List.copyOf(chartViewers)) {
            if (onStation(vessel, level, viewer, VesselStations::atChart) == null) {
                closeChart(vessel, viewer);
            }
        }
        // The track also changes without a chart action, e.g. when a waypoint
        // is reached: compare against what was sent and resend when it differs.
        if (!chartViewers.isEmpty()) {
            VesselChartPayload now = chart(vessel, VesselChartPayload.NONE);
            // Compares the parts the tick can change on its own; the action result is ignored so a
            // resend with result 0 does not loop.
            if (lastChart == null || !now.waypoints().equals(lastChart.waypoints())
                    || now.next() != lastChart.next()
                    || now.engaged() != lastChart.engaged()) {
                chartChanged(vessel, VesselChartPayload.NONE);
            }
        }
    }

    private static @Nullable ServerPlayer onStation(LargeVesselEntity vessel,
            ServerLevel level, UUID who, StationTest station) {
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(who);
        // The player must be online, in this same level, aboard this hull and within the station's
        // radius; any failure relieves them.
        return player != null && !player.isRemoved() && player.level() == level
                && vessel.aboard(player) && station.at(vessel, player) ? player : null;
    }

    /** Whether an entity stands at a given station of the vessel. */
    private interface StationTest {
        boolean at(LargeVesselEntity vessel, Entity who);
    }

    /** Refreshes the radar's contacts and advances its lock. */
    private void tickRadar(LargeVesselEntity vessel, ServerLevel level, ServerPlayer gunner) {
        Vec3 origin = gunner.getEyePosition();
        Vec3 forward = vessel.lookDirection();
        boolean pvp = level.isPvpAllowed();

        // The contact refresh is an AABB broadphase plus one sight check per
        // candidate, so it only runs every few ticks.
        if (Math.floorMod(level.getGameTime() + vessel.getId(), SCAN_INTERVAL_TICKS) == 0) {
            List<RadarLock.Contact> found = new ArrayList<>();
            for (Entity entity : level.getEntities(vessel,
                    new AABB(origin, origin).inflate(NAVAL_RADAR.range()),
                    candidate -> eligible(vessel, gunner, candidate, pvp))) {
                double angle = AircraftWeapons.sight(level, NAVAL_RADAR, origin, forward, entity);
                if (!Double.isNaN(angle)) {
                    found.add(new RadarLock.Contact(entity.getId(), angle));
                }
            }
            // Copied so later lock ticks and the instrument payload read a fixed list.
            candidates = List.copyOf(found);
        }

        boolean visible = false;
        // A lock or track is kept only while its target stays eligible and inside the radar's
        // sight cone; a despawned target counts as lost.
        if (radar.phase() != RadarLock.Phase.SEARCH) {
            Entity target = level.getEntity(radar.target());
            visible = target != null && eligible(vessel, gunner, target, pvp)
                    && !Double.isNaN(AircraftWeapons.sight(level, NAVAL_RADAR, origin, forward, target));
        }
        radar = RadarLock.tick(NAVAL_RADAR, radar, visible, candidates);
    }

    /** The locked contact, resolved against the live world. */
    @Nullable Entity lockedTarget(ServerLevel level) {
        return radar.locked() ? level.getEntity(radar.target()) : null;
    }

    /**
     * Whether {@code entity} may be designated: never the vessel, anything
     * riding it or anything on its deck. Vessels and aircraft are judged by
     * their crew; players need PvP on and must not be allied to the gunner;
     * otherwise only living hostile mobs.
     */
    public static boolean eligible(LargeVesselEntity vessel, @Nullable Entity gunner,
            Entity entity, boolean pvp) {
        // getRootVehicle catches passengers of passengers, not only direct riders.
        if (entity == vessel || entity.isRemoved() || entity.getRootVehicle() == vessel) {
            return false;
        }
        // Anything standing on this vessel's deck is never a target.
        DeckContact contact = DeckRegistry.contact(entity);
        if (contact != null && contact.vehicle() == vessel) {
            return false;
        }
        return switch (entity) {
            // Another vessel is judged by the players aboard.
            case LargeVesselEntity other -> crewedEligible(
                    DeckRegistry.occupants(other), gunner, pvp);
            // So is an aircraft, by its passengers.
            case AircraftEntity aircraft -> crewedEligible(
                    Set.copyOf(aircraft.getPassengers()), gunner, pvp);
            // Allies are only filtered when a gunner is known; a null gunner lets any
            // non-spectator, non-creative player be targeted with PvP on.
            case Player player -> pvp && !player.isSpectator() && !player.isCreative()
                    && (gunner == null || !player.isAlliedTo(gunner));
            default -> entity instanceof LivingEntity living && entity instanceof Enemy && living.isAlive();
        };
    }

    /**
     * An uncrewed hull is always eligible; a crewed one only with PvP on and
     * no player aboard allied to the gunner.
     */
    private static boolean crewedEligible(Set<Entity> aboard, @Nullable Entity gunner, boolean pvp) {
        boolean crewed = false;
        boolean allied = false;
        for (Entity rider : aboard) {
            if (rider instanceof Player) {
                crewed = true;
                allied |= gunner != null && rider.isAlliedTo(gunner);
            }
        }
        // Precedence is !crewed || (pvp && !allied): an empty hull or aircraft is fair game even
        // with PvP off.
        return !crewed || pvp && !allied;
    }

    /** Everything the gunnery screen needs, bearings in the <em>hull's</em> frame. */
    private VesselGunneryPayload gunneryInstruments(LargeVesselEntity vessel,
            ServerLevel level, ServerPlayer gunner) {
        Vec3 origin = gunner.getEyePosition();
        List<VesselGunneryPayload.Contact> contacts = new ArrayList<>();
        for (RadarLock.Contact contact : candidates) {
            Entity entity = level.getEntity(contact.id());
            if (entity == null) {
                continue;
            }
            // Rotated into the hull frame so bearings read relative to the bow; atan2(-x, z) gives
            // 0 dead ahead, matching headingBetween.
            Vec3 local = vessel.attitude().inverseRotate(
                    GuidedMissileEntity.aimPoint(entity).subtract(origin));
            double horizontal = Math.hypot(local.x(), local.z());
            contacts.add(new VesselGunneryPayload.Contact(entity.getId(),
                    (float) Math.toDegrees(Math.atan2(-local.x(), local.z())),
                    (float) Math.toDegrees(Math.atan2(local.y(), horizontal)),
                    (float) local.length()));
        }
        contacts.sort(Comparator.comparingDouble(VesselGunneryPayload.Contact::range));

        // Tracking caps at 99 so 100 only ever means a real lock; for example 10 of 20 dwell ticks
        // shows 50.
        int lockPercent = switch (radar.phase()) {
            case SEARCH -> 0;
            case TRACK -> Math.min(99,
                    100 * radar.trackedTicks() / NAVAL_RADAR.dwellTicks());
            case LOCKED -> 100;
        };
        int turrets = vessel.turretCount();
        byte flags = (byte) ((vessel.laid() ? VesselGunneryPayload.LAID : 0) | (vessel.aimOutOfArc() ? VesselGunneryPayload.OUT_OF_ARC : 0));
        // A hull with fewer than two turrets sends zero for the missing mounts.
        return new VesselGunneryPayload(vessel.getId(),
                turrets > 0 ? (float) vessel.azimuth(0) : 0,
                turrets > 0 ? (float) vessel.elevation(0) : 0,
                turrets > 1 ? (float) vessel.azimuth(1) : 0,
                turrets > 1 ? (float) vessel.elevation(1) : 0,
                flags, vessel.reload(), vessel.vlsReload(), (float) vessel.hatch(),
                (byte) radar.phase().ordinal(), radar.target(), (byte) lockPercent,
                contacts.subList(0, Math.min(contacts.size(), VesselGunneryPayload.MAX_CONTACTS)));
    }

    /**
     * The sonar picture: vessels, submerged creatures and surface contacts
     * within {@link #SONAR_RANGE} of the hull, nearest first, at most 24.
     */
    public static List<VesselSonarPayload.Contact> sonarContacts(LargeVesselEntity vessel,
            ServerLevel level) {
        Vec3 centre = vessel.position();
        // Waterline: hull centre minus half its depth plus draft; the search box spans SONAR_DEPTH
        // below it and 16 blocks above.
        double surface = vessel.getY() - vessel.type().depth() / 2.0 + vessel.type().draft();
        AABB area = new AABB(centre.x - SONAR_RANGE, surface - SONAR_DEPTH,
                centre.z - SONAR_RANGE, centre.x + SONAR_RANGE, surface + 16,
                centre.z + SONAR_RANGE);
        List<VesselSonarPayload.Contact> found = new ArrayList<>();
        for (Entity entity : level.getEntities(vessel, area, e -> !e.isRemoved())) {
            byte kind;
            if (entity instanceof LargeVesselEntity) {
                kind = VesselSonarPayload.VESSEL; // another vessel
            } else if (entity instanceof LivingEntity living && living.isAlive()
                    && !(entity instanceof Player p && p.isSpectator()) && living.isUnderWater()) {
                kind = VesselSonarPayload.SUBMERGED; // submerged creature
            } else if (entity instanceof AbstractBoat
                    || entity instanceof LivingEntity alive && alive.isAlive()
                    && entity.isInWater() && !(entity instanceof Player q && q.isSpectator())) {
                kind = VesselSonarPayload.SURFACE; // surface contact
            } else {
                continue;
            }
            // Anything on our own deck is not a contact.
            DeckContact contact = DeckRegistry.contact(entity);
            if (contact != null && contact.vehicle() == vessel) {
                continue;
            }
            Vec3 local = vessel.attitude()
                    .inverseRotate(entity.position().subtract(centre));
            double range = Math.hypot(local.x(), local.z());
            if (range > SONAR_RANGE) {
                continue; // the search box is a square; the scope is not
            }
            found.add(new VesselSonarPayload.Contact(entity.getId(), kind,
                    (float) Math.toDegrees(Math.atan2(-local.x(), local.z())),
                    (float) range,
                    (float) Math.max(0, surface - entity.getY())));
        }
        found.sort(Comparator.comparingDouble(VesselSonarPayload.Contact::range));
        // Copied out so the payload does not hold a view into the mutable working list.
        return List.copyOf(found.subList(0, Math.min(found.size(), VesselSonarPayload.MAX_CONTACTS)));
    }

    /**
     * Sends a payload to one player, if they are online and their client can
     * receive it.
     */
    private static void tell(LargeVesselEntity vessel, UUID who, CustomPacketPayload payload) {
        // Client-side instances of the vessel send nothing.
        if (!(vessel.level() instanceof ServerLevel level)) {
            return;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(who);
        // Players whose client has not registered the payload type are skipped rather than sent an
        // unknown packet.
        if (player != null && ServerPlayNetworking.canSend(player, payload.type())) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
