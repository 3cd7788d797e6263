package com.drarivel.v1.common.entity.boss;

import com.drarivel.v1.CherryMod;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Arena-wide gravity around Lunaris that flips at random between super and
 * zero gravity. The effect is per-player: a {@code GRAVITY} modifier plus a
 * jump modifier, applied to players within range of the boss.
 *
 * <p>Modifiers are transient and removed by id when a player leaves the range
 * or the effect stops.
 */
public final class ArenaGravity {

  /** Ticks between gravity flips (60 s). */
  static final int FLIP_TICKS = 1200;

  /** Gravity multiplier in super mode. */
  public static final double SUPER_MULTIPLIER = 6.0;

  static final Identifier GRAVITY_ID
      = CherryMod.id("lunaris_arena_gravity");
  static final Identifier JUMP_ID
      = CherryMod.id("lunaris_arena_jump");

  public enum Mode { SUPER, ZERO }

  private Mode mode = Mode.SUPER;
  private int clock;
  private boolean running;
  private final Set<UUID> affected = new HashSet<>();

  void start() {
    running = true;
    // Zero forces a flip on the first tick, so a mode is picked and applied at once.
    clock = 0;
  }

  /** Applies the current mode to players within range of the boss, picking a new mode every flip. */
  void tick(ServerLevel level, LunarisPrimeEntity boss, double arenaRadius) {
    if (!running) return;
    boolean flipped = false;
    // Counts down from FLIP_TICKS; each flip re-rolls the mode, so the same mode can come up twice
    // in a row.
    if (--clock <= 0) {
      clock = FLIP_TICKS;
      mode = boss.getRandom().nextBoolean() ? Mode.SUPER : Mode.ZERO;
      flipped = true;
    }
    Set<UUID> inside = new HashSet<>();
    for (ServerPlayer player : level.players()) {
      if (!player.isAlive() || player.isSpectator()) continue;
      // Squared distances compare without a square root; a radius of 30 gives a limit of 900.
      if (player.distanceToSqr(boss) > arenaRadius * arenaRadius) continue;
      inside.add(player.getUUID());
      // Modifiers are reapplied only on a flip or when a player first enters range, so players
      // already inside are not messaged every tick.
      if (flipped || !affected.contains(player.getUUID())) {
        apply(player, mode);
        player.sendOverlayMessage(Component.translatable(mode == Mode.SUPER
            ? "message.cherry.lunaris.gravity_super"
            : "message.cherry.lunaris.gravity_zero"));
      }
    }
    // Players who left the range, died or turned spectator lose their modifiers; those already
    // offline are skipped, since their modifiers are transient.
    for (UUID id : affected) {
      if (!inside.contains(id)) {
        ServerPlayer player = level.getServer().getPlayerList()
            .getPlayer(id);
        if (player != null) clear(player);
      }
    }
    // After this tick, the affected set holds exactly the players inside the range.
    affected.clear();
    affected.addAll(inside);
  }

  /** Stops the effect and clears it from every affected player still online. */
  void stop(ServerLevel level) {
    running = false;
    // Only players that tick already applied the effect to are cleared; a stop with no prior tick
    // clears nothing.
    for (UUID id : affected) {
      ServerPlayer player = level.getServer().getPlayerList()
          .getPlayer(id);
      if (player != null) clear(player);
    }
    affected.clear();
  }

  public static void apply(LivingEntity player, Mode mode) {
    var gravity = player.getAttribute(Attributes.GRAVITY);
    var jump = player.getAttribute(Attributes.JUMP_STRENGTH);
    if (gravity != null) {
      // Removing by id before adding keeps exactly one modifier per player, because adding the
      // same id twice is not allowed.
      gravity.removeModifier(GRAVITY_ID);
      // ADD_MULTIPLIED_TOTAL multiplies by (1 + value): super gives 1 + 5 = 6 times gravity, and
      // zero gives 1 - 1 = 0.
      gravity.addTransientModifier(new AttributeModifier(GRAVITY_ID,
          mode == Mode.SUPER ? SUPER_MULTIPLIER - 1 : -1,
          AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }
    if (jump != null) {
      // Super gravity pins players down: jumping is cancelled entirely.
      jump.removeModifier(JUMP_ID);
      if (mode == Mode.SUPER) {
        // A value of -1 with ADD_MULTIPLIED_TOTAL brings jump strength to zero; zero mode leaves
        // jumping unchanged.
        jump.addTransientModifier(new AttributeModifier(JUMP_ID,
            -1,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
      }
    }
  }

  /**
   * Safe to call when no modifiers are present, since removal by an unknown id changes nothing.
   */
  public static void clear(LivingEntity player) {
    var gravity = player.getAttribute(Attributes.GRAVITY);
    var jump = player.getAttribute(Attributes.JUMP_STRENGTH);
    if (gravity != null) gravity.removeModifier(GRAVITY_ID);
    if (jump != null) jump.removeModifier(JUMP_ID);
  }
}
