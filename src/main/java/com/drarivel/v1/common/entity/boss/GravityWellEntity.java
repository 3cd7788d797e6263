package com.drarivel.v1.common.entity.boss;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A ground pad that launches players standing on it upward. Lunaris places
 * these in a ring around itself; each expires after {@value #LIFETIME} ticks.
 *
 * <p>{@code noPhysics}: they rest where the ring put them and cannot be
 * pushed.
 */
public class GravityWellEntity extends Entity {

  /** Upward velocity given to a launched player. */
  public static final double LAUNCH = 0.721;

  /** Horizontal radius within which standing players are launched. */
  public static final double RADIUS = 1.2;

  /**
   * Stays null for wells not placed by ring(), and those are never matched by clearAround.
   */
  private UUID owner;
  private int age;

  /** One minute. */
  public static final int LIFETIME = 1200;

  /** Ticks before this well can launch the same player again. */
  public static final int RELAUNCH_COOLDOWN = 10;

  /**
   * Keyed by player UUID and never pruned; entries last for the well's lifetime.
   */
  private final Map<UUID, Integer> launchedAt = new HashMap<>();

  public GravityWellEntity(EntityType<? extends GravityWellEntity> type,
      Level level) {
    super(type, level);
    this.noPhysics = true;
    setNoGravity(true);
  }

  @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

  @Override public void tick() {
    super.tick();
    if (level().isClientSide()) {
      if (random.nextInt(2) == 0) {
        double a = random.nextDouble() * Math.PI * 2;
        double r = random.nextDouble() * 1.2;
        level().addParticle(ParticleTypes.END_ROD,
            getX() + Math.cos(a) * r, getY() + 0.1, getZ() + Math.sin(a) * r,
            0, 0.12, 0);
      }
      return;
    }
    // 1200 ticks is 60 seconds of server ticks.
    if (++age > LIFETIME) {
      discard();
      return;
    }
    ServerLevel level = (ServerLevel) level();
    // The box only preselects players; launch() applies the exact circular and vertical checks.
    launchWithCooldown(level,
        level.getEntitiesOfClass(Player.class,
            new AABB(position(), position()).inflate(RADIUS, 1.0, RADIUS)));
  }

  /** Launches the players not on this well's cooldown and starts theirs.
   *  Returns how many were launched. */
  public int launchWithCooldown(ServerLevel level,
      List<? extends Player> players) {
    int n = 0;
    for (Player player : players) {
      Integer last = launchedAt.get(player.getUUID());
      // With a cooldown of 10, a player launched at age 5 can be launched again from age 15.
      if (last != null && age - last < RELAUNCH_COOLDOWN) continue;
      // Launching one player at a time means the cooldown starts only for players actually
      // launched.
      if (launch(level, List.of(player), position()) > 0) {
        launchedAt.put(player.getUUID(), age);
        n++;
      }
    }
    return n;
  }

  /** Sets the upward velocity of grounded, non-spectating players within
   *  range of the point, keeping their horizontal momentum. Returns how many
   *  were launched. */
  public static int launch(ServerLevel level, List<? extends Player> players,
      Vec3 at) {
    int n = 0;
    for (Player player : players) {
      double dx = player.getX() - at.x, dz = player.getZ() - at.z;
      // Requiring onGround stops players from being re-launched in mid-air, and the vertical limit
      // of 1 block matches the search box.
      if (player.isSpectator() || !player.onGround()
          || dx * dx + dz * dz > RADIUS * RADIUS
          || Math.abs(player.getY() - at.y) > 1.0) {
        continue;
      }
      Vec3 v = player.getDeltaMovement();
      // Overwrites vertical velocity rather than adding to it, so every launch has the same
      // height.
      player.setDeltaMovement(v.x, LAUNCH, v.z);
      player.hurtMarked = true;
      level.playSound(null, player.getX(), player.getY(), player.getZ(),
          SoundEvents.BREEZE_JUMP, SoundSource.HOSTILE, 1, 0.7F);
      n++;
    }
    return n;
  }

  /** Clears the boss's older wells, then places {@code count} wells evenly
   *  spaced around the boss at the given distance, starting at a random
   *  angle. */
  public static void ring(ServerLevel level, LunarisPrimeEntity boss,
      int count, double distance) {
    // The fixed 48-block radius only clears the boss's own wells within that range.
    clearAround(level, boss, LunarisPrimeEntity.ARENA_RADIUS);
    double start = boss.getRandom().nextDouble() * Math.PI * 2;
    for (int i = 0; i < count; i++) {
      // Even spacing: with a count of 4, the wells sit at start + 0, 90, 180 and 270 degrees.
      double a = start + i * Math.PI * 2 / count;
      int x = (int) Math.floor(boss.getX() + Math.cos(a) * distance);
      int z = (int) Math.floor(boss.getZ() + Math.sin(a) * distance);
      // Seat the pad on the column's top surface.
      BlockPos top = level.getHeightmapPos(
          Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
      GravityWellEntity well = new GravityWellEntity(
          BossEntities.GRAVITY_WELL, level);
      well.owner = boss.getUUID();
      // Centred on the block at 0.5 so the pad sits in the middle of the column.
      well.setPos(x + 0.5, top.getY(), z + 0.5);
      level.addFreshEntity(well);
    }
  }

  /** Discards the wells owned by this boss within {@code distance} of it. */
  public static void clearAround(ServerLevel level, LunarisPrimeEntity boss,
      double distance) {
    for (GravityWellEntity well : level.getEntitiesOfClass(
        GravityWellEntity.class, boss.getBoundingBox().inflate(distance),
        w -> boss.getUUID().equals(w.owner))) {
      well.discard();
    }
  }

  @Override public boolean hurtServer(ServerLevel level, DamageSource source,
      float damage) {
    return false;
  }

  @Override public boolean isPickable() {
    return false;
  }

  @Override protected void readAdditionalSaveData(ValueInput input) {}

  @Override protected void addAdditionalSaveData(ValueOutput output) {}
}
