package com.drarivel.v1.common.block;

import com.drarivel.v1.common.entity.robot.SecurityRegistry;
import com.drarivel.v1.common.entity.robot.SecurityRobotEntity;
import com.drarivel.v1.common.entity.robot.SecurityRules;
import com.drarivel.v1.common.power.PowerBuffer;
import com.drarivel.v1.common.power.PowerPort;
import com.drarivel.v1.common.power.PowerRatings;
import com.drarivel.v1.common.registry.CherrySounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A security terminal: holds an administrator and a roster of members,
 * banks power to charge its linked {@link SecurityRobotEntity robots}, and
 * publishes its state to the {@link SecurityRegistry}. An unauthorised use
 * sounds the alarm and alerts nearby linked robots.
 */
public class SecurityTerminalBlockEntity extends BlockEntity {

    /** What a use of the terminal accomplishes, for the overlay line. */
    public enum Outcome {
        /**
         * ENROLLED, NOBODY_TO_ENROL, REVOKED and NOTHING_TO_REVOKE each pair with a branch of
         * interact.
         */
        ENROLLED, NOBODY_TO_ENROL, REVOKED, NOTHING_TO_REVOKE,
        REVOKE_REFUSED, CLAIMED, DENIED
    }

    /** Minimum ticks between alarm sounds. */
    public static final int ALARM_REPEAT_TICKS = 40;

    /**
     * Empty means the terminal is unclaimed; interact passes that to SecurityRules to choose
     * CLAIM.
     */
    private Optional<UUID> administrator = Optional.empty();
    /**
     * List order is enrolment order, which memberToRevoke relies on as its fallback.
     */
    private final List<SecurityRegistry.Member> members = new ArrayList<>();

    /** Game time of the last alarm sound, or {@code Long.MIN_VALUE} for never. */
    private long lastAlarm = Long.MIN_VALUE;

    /** The bank this terminal draws its robots' charge from. */
    private final PowerPort power = new PowerPort(PowerBuffer.forDraw(PowerRatings.TERMINAL_DRAW), () -> worldPosition, this::isRemoved, true);

    /** The most charge handed to a robot in one call. */
    private static final long MAX_CHARGE_PER_CALL = PowerRatings.ROBOT_CHARGE;

    private static final String TAG_ADMINISTRATOR = "Administrator";
    private static final String TAG_MEMBERS = "Members";
    private static final String TAG_POWER = "Power";

    public SecurityTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(CherryBlockEntities.SECURITY_TERMINAL, pos, state);
    }

    /** The terminal's power port, banking charge for its robots. */
    public PowerPort power() {
        return power;
    }

    /** Per-tick: ticks the power port. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SecurityTerminalBlockEntity terminal) {
        if (level instanceof ServerLevel server) {
            terminal.power.tick(server);
        }
    }

    /**
     * Hand charge across to a robot: at most {@link #MAX_CHARGE_PER_CALL}, and
     * no more than the bank holds. Returns what actually moved.
     */
    public long chargeRobot(long wanted) {
        // The amount is capped three ways; for example wanted 1,500 with 600 stored gives 600. A
        // zero or negative request moves nothing.
        long give = Math.min(Math.min(wanted, MAX_CHARGE_PER_CALL), power.buffer().stored());
        if (give <= 0) {
            return 0;
        }
        power.buffer().draw(give);
        return give;
    }

    /** Status for the interaction overlay: roster size and the bank. */
    public Component statusLine() {
        // Despite the key name, the arguments supply the roster size and the bank summary.
        return Component.translatable("message.cherry.security_terminal.nobody",
                String.valueOf(members.size()), power.describe(MAX_CHARGE_PER_CALL));
    }

    // ---- the roster -------------------------------------------------

    public Optional<UUID> administrator() {
        return administrator;
    }

    public List<SecurityRegistry.Member> members() {
        // A copy is returned, so callers cannot change the roster without going through enrol,
        // revoke and the registry update.
        return List.copyOf(members);
    }

    public boolean isMember(UUID id) {
        return members.stream().anyMatch(m -> m.id().equals(id));
    }

    private List<UUID> memberIds() {
        return members.stream().map(SecurityRegistry.Member::id).toList();
    }

    /** Record a player as administrator, enrolling them as a member. */
    public void setAdministrator(UUID id, String name) {
        administrator = Optional.of(id);
        // Claiming also makes the claimant a member, so role checks treat them as one.
        if (!isMember(id)) {
            members.add(new SecurityRegistry.Member(id, name));
        }
        changed();
    }

    /** Add a member. No one is enrolled twice. */
    public void enrol(UUID id, String name) {
        if (!isMember(id)) {
            members.add(new SecurityRegistry.Member(id, name));
            changed();
        }
    }

    /**
     * Remove a member. The administrator cannot be revoked; a revocation
     * aimed at them is simply ignored.
     */
    public void revoke(UUID id) {
        // Checked before removal, so the administrator always stays on the roster.
        if (administrator.map(id::equals).orElse(false)) {
            return;
        }
        if (members.removeIf(m -> m.id().equals(id))) {
            changed();
        }
    }

    private void changed() {
        setChanged();
        if (level instanceof ServerLevel server) {
            // Every roster change is published to the global registry, so robots and other readers
            // see the current roster.
            SecurityRegistry.get(server).put(snapshot());
        }
    }

    // ---- interaction ------------------------------------------------

    /** Whether a player may break this terminal. */
    public boolean mayBreak(Player player) {
        return SecurityRules.mayBreak(player.getUUID(), administrator);
    }

    /**
     * Act on a use of the terminal by {@code player}.
     *
     * <p>{@link SecurityRules} decides the action from the player's role:
     * enrol the nearest stranger beside the terminal, revoke a member, refuse
     * a revocation, claim the terminal, or deny the player and raise the
     * alarm.</p>
     *
     * @param sneaking whether the player was sneaking
     */
    public Outcome interact(ServerPlayer player, boolean sneaking) {
        ServerLevel level = player.level();
        SecurityRules.Role role = SecurityRules.role(player.getUUID(), administrator, memberIds());
        SecurityRules.Action action = SecurityRules.action(role, sneaking, administrator.isPresent());

        if (action == SecurityRules.Action.ENROL) {
            // Only a nearby, visible stranger in line of sight can be enrolled; if none qualifies,
            // the clicker sees the status line instead.
            ServerPlayer stranger = strangerBeside(level, player);
            if (stranger == null) {
                player.sendOverlayMessage(statusLine());
                return Outcome.NOBODY_TO_ENROL;
            }
            String name = stranger.getGameProfile().name();
            enrol(stranger.getUUID(), name);
            player.sendOverlayMessage(Component.translatable("message.cherry.security_terminal.enrolled",
                    Component.literal(name)));
            return Outcome.ENROLLED;
        }

        if (action == SecurityRules.Action.REVOKE) {
            SecurityRegistry.Member target = memberToRevoke(level);
            if (target == null) {
                player.sendOverlayMessage(Component.translatable("message.cherry.security_terminal.nothing_to_revoke"));
                return Outcome.NOTHING_TO_REVOKE;
            }
            revoke(target.id());
            player.sendOverlayMessage(Component.translatable("message.cherry.security_terminal.revoked",
                    Component.literal(target.name())));
            return Outcome.REVOKED;
        }

        if (action == SecurityRules.Action.REFUSE_REVOKE) {
            // Only the administrator may revoke; say why.
            player.sendOverlayMessage(Component.translatable("message.cherry.security_terminal.admin_only_revoke"));
            return Outcome.REVOKE_REFUSED;
        }

        if (action == SecurityRules.Action.CLAIM) {
            setAdministrator(player.getUUID(), player.getGameProfile().name());
            player.sendOverlayMessage(Component.translatable("message.cherry.security_terminal.claimed"));
            return Outcome.CLAIMED;
        }

        // Anything else is denied and trips the alarm.
        raiseIntrusion(level, player);
        player.sendOverlayMessage(Component.translatable("message.cherry.security_terminal.denied"));
        return Outcome.DENIED;
    }

    /**
     * The stranger to enrol: the nearest living, non-spectator player other
     * than the clicker who is not already a member, may be enrolled, and is
     * within enrol reach of the terminal. {@code null} if there is none.
     */
    private @Nullable ServerPlayer strangerBeside(ServerLevel level, ServerPlayer clicker) {
        Vec3 centre = Vec3.atCenterOf(worldPosition);
        ServerPlayer nearest = null;
        double best = Double.POSITIVE_INFINITY;
        for (ServerPlayer candidate : level.players()) {
            // The clicker, spectators, dead players and existing members are skipped.
            if (candidate == clicker || candidate.isSpectator() || !candidate.isAlive()) {
                continue;
            }
            if (isMember(candidate.getUUID()) || !mayEnrol(clicker, candidate)) {
                continue;
            }
            double distance = centre.distanceTo(candidate.position());
            // The distance is measured from the block centre, and the nearest qualifying player
            // wins.
            if (SecurityRules.withinEnrol(distance) && distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Whether the clicker may enrol this stranger: the stranger is not
     * invisible and the clicker has line of sight to them.
     */
    public static boolean mayEnrol(ServerPlayer clicker, ServerPlayer stranger) {
        return !stranger.isInvisible() && clicker.hasLineOfSight(stranger);
    }

    /**
     * Who to revoke on this use. Preference order:
     * <ol>
     *   <li>the nearest revocable member within enrol reach of the
     *       terminal; else</li>
     *   <li>the most recently enrolled revocable member.</li>
     * </ol>
     * The administrator is never a target; {@code null} means nothing may
     * be revoked.
     */
    private SecurityRegistry.@Nullable Member memberToRevoke(ServerLevel level) {
        Vec3 centre = Vec3.atCenterOf(worldPosition);
        SecurityRegistry.Member nearest = null;
        double best = Double.POSITIVE_INFINITY;
        for (ServerPlayer candidate : level.players()) {
            // Players who are not members, or who are the administrator, are never candidates.
            SecurityRegistry.Member record = revocable(candidate.getUUID());
            if (record == null) {
                continue;
            }
            double distance = centre.distanceTo(candidate.position());
            if (SecurityRules.withinEnrol(distance) && distance < best) {
                best = distance;
                nearest = record;
            }
        }
        if (nearest != null) {
            return nearest;
        }
        // With no revocable member nearby, the newest enrolment is revoked first.
        for (int i = members.size() - 1; i >= 0; i--) {
            SecurityRegistry.Member record = members.get(i);
            if (revocable(record.id()) != null) {
                return record;
            }
        }
        return null;
    }

    /** The roster record for {@code id} if they may be revoked, else {@code null}. */
    private SecurityRegistry.@Nullable Member revocable(UUID id) {
        // The administrator is never revocable, which matches the guard in revoke.
        if (administrator.map(id::equals).orElse(false)) {
            return null;
        }
        for (SecurityRegistry.Member record : members) {
            if (record.id().equals(id)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Ring the alarm and alert every robot linked to this terminal within
     * range to the intruder. The sound rate-limits itself.
     */
    void raiseIntrusion(ServerLevel level, ServerPlayer intruder) {
        soundAlarm(level);
        // Robots near the terminal, filtered to those linked to it.
        List<SecurityRobotEntity> fleet = level.getEntitiesOfClass(SecurityRobotEntity.class,
                new AABB(worldPosition).inflate(44.0),
                robot -> robot.linkedTerminal().filter(worldPosition::equals).isPresent());
        for (SecurityRobotEntity robot : fleet) {
            robot.alertTo(intruder);
        }
    }

    /** Play the alarm unless it has already sounded recently. */
    void soundAlarm(ServerLevel level) {
        long now = level.getGameTime();
        // Long.MIN_VALUE is checked first, because now minus MIN_VALUE would overflow and the
        // first alarm must always sound.
        if (lastAlarm != Long.MIN_VALUE && now - lastAlarm < ALARM_REPEAT_TICKS) {
            return;
        }
        // The stamp is set only when the sound plays, so repeated denials cannot keep pushing the
        // next alarm back.
        lastAlarm = now;
        level.playSound(null, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5,
                CherrySounds.ROBOT_SCAN, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /** A snapshot of this terminal's identity, for the global registry. */
    public SecurityRegistry.Terminal snapshot() {
        // The live members list is passed straight in, not a copy.
        return new SecurityRegistry.Terminal(worldPosition, administrator, members);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Remove this terminal from the registry.
        if (level instanceof ServerLevel server) {
            // The registry entry is dropped when the block goes, so robots stop finding a terminal
            // that no longer exists.
            SecurityRegistry.get(server).remove(pos);
        }
    }

    // ---- NBT --------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (administrator.isPresent()) {
            output.store(TAG_ADMINISTRATOR, UUIDUtil.CODEC, administrator.get());
        }
        output.store(TAG_MEMBERS, SecurityRegistry.Member.CODEC.listOf(), List.copyOf(members));
        power.save(output, TAG_POWER);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing tag reads as empty, which leaves the terminal unclaimed.
        administrator = input.read(TAG_ADMINISTRATOR, UUIDUtil.CODEC);
        members.clear();
        members.addAll(input.read(TAG_MEMBERS, SecurityRegistry.Member.CODEC.listOf()).orElse(List.of()));
        // The bank starts at zero when no saved power is present.
        power.load(input, TAG_POWER, 0L);
        // The level may not be set while the data loads, and then the registry is not updated
        // here.
        if (level instanceof ServerLevel server) {
            SecurityRegistry.get(server).put(snapshot());
        }
    }
}
