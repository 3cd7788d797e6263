/*
 * Turns a quick double press of jump, with the second press held, into a lift request for the
 * local player, and shows the effects for every player who is lifting. A tick handler finds the
 * rising edges of the jump key and arms the lift when two presses are close together. While the
 * key is held and AstralLift.canLift allows it, the handler marks the player as lifting locally
 * and sends a request to the server. State payloads from the server mark any player lifting or
 * not; an inactive one for the local player clears the request. Each lifting player gets stardust
 * and afterimage particles and one looping sound, tracked by entity id in LOOPS. A disconnect
 * clears all of this.
 */
package com.drarivel.v1.client;

import com.drarivel.v1.common.item.AstralLift;
import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.network.AstralLiftPayload;
import com.drarivel.v1.network.AstralLiftStatePayload;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Double-tap and hold jump to lift off; releasing jump ends the lift.
 */
public final class AstralLiftInput {
    /**
     * The window between presses is this value plus 2. With presses at ticks 100 and 106 the gap
     * is 6, which is at most 7, so the lift arms; a second press at 108 gives 8 and does not arm
     * it.
     */
    static final int ACCEPT_TICKS = 5;

    private static final Int2ObjectOpenHashMap<LiftLoop> LOOPS = new Int2ObjectOpenHashMap<>();
    private static long clientTicks;
    /**
     * Starting at half of Long.MIN_VALUE keeps clientTicks minus this value from overflowing while
     * still making the gap huge, so the first press after a reset can never arm the lift.
     */
    private static long lastJumpPress = Long.MIN_VALUE / 2;
    private static boolean jumpWasDown;
    private static boolean armed;
    private static boolean requested;
    /**
     * The LocalPlayer instance that the flags belong to. When a different instance appears, the
     * flags are reset.
     */
    private static @Nullable LocalPlayer owner;

    private AstralLiftInput() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(AstralLiftInput::tick);
        ClientPlayNetworking.registerGlobalReceiver(AstralLiftStatePayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> accept(ctx.client(), payload)));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            reset();
            owner = null;
            LOOPS.clear();
        });
    }

    /**
     * Applies the server's lift state to whichever player has that entity id. An inactive state
     * for the local player clears requested and armed, so the tick does not send a second stop,
     * and the player must double-tap again to lift.
     */
    static void accept(Minecraft client, AstralLiftStatePayload payload) {
        if (client.level != null) {
            if (client.level.getEntity(payload.entityId()) instanceof Player player) {
                AstralLift.markLifting(player, payload.active());
                if (player == client.player && !payload.active()) {
                    requested = false;
                    armed = false;
                }
            }
        }
    }

    private static void reset() {
        jumpWasDown = false;
        armed = false;
        requested = false;
        lastJumpPress = Long.MIN_VALUE / 2;
    }

    private static void send(boolean active) {
        // Sends only when the server can receive this payload; otherwise the request stays local.
        if (ClientPlayNetworking.canSend(AstralLiftPayload.TYPE)) {
            ClientPlayNetworking.send(new AstralLiftPayload(active));
        }
    }

    private static void tick(Minecraft client) {
        // Counts every tick, even with no player, so press gaps stay measured in real client
        // ticks.
        clientTicks++;
        LocalPlayer player = client.player;
        if (player == null || client.level == null) {
            reset();
            return;
        }
        // A new player instance while a lift is requested first tells the server to stop it, so a
        // lift does not carry over to the new instance.
        if (player != owner) {
            if (requested) send(false);
            reset();
            owner = player;
        }

        boolean jump = player.input.keyPresses.jump();
        // Acts only on a rising edge. Holding jump does not re-arm the lift, and each new press
        // replaces armed with the result of the gap test.
        if (jump && !jumpWasDown) {
            // a second press shortly after the previous one arms the lift
            armed = clientTicks - lastJumpPress <= ACCEPT_TICKS + 2L;
            lastJumpPress = clientTicks;
        }
        jumpWasDown = jump;
        // Marks the player as lifting before the server replies. If canLift is false, armed stays
        // set, so the lift starts as soon as canLift turns true while jump is still held.
        if (!requested && armed && jump && AstralLift.canLift(player)) {
            requested = true;
            AstralLift.markLifting(player, true);
            send(true);
        } else if (requested && (!jump || !AstralLift.canLift(player))) {
            requested = false;
            armed = false;
            AstralLift.markLifting(player, false);
            send(false);
        }

        effects(client, client.level);
    }

    private static void effects(Minecraft client, ClientLevel level) {
        var sounds = client.getSoundManager();
        long now = level.getGameTime();
        // Drops stopped loops. A loop that is still inactive after more than 5 game ticks is also
        // dropped, while a newer one is kept to give the sound manager time to start it. This
        // cleanup runs even while the game is paused.
        LOOPS.values().removeIf(loop -> loop.isStopped()
                || (now - loop.bornAt > 5L && !sounds.isActive(loop)));
        if (client.isPaused()) return;

        for (var player : level.players()) {
            if (!AstralLift.isLifting(player)) continue;
            RandomSource random = player.getRandom();
            // Spawns stardust within 0.3 blocks of the player on each horizontal axis, 0.1 above
            // the feet, drifting down at 0.02 per tick.
            level.addParticle(CherryParticles.STARDUST,
                    player.getX() + (random.nextDouble() - 0.5) * 0.6,
                    player.getY() + 0.1,
                    player.getZ() + (random.nextDouble() - 0.5) * 0.6,
                    0.0, -0.02, 0.0);
            if (player.tickCount % 4 == 0) {
                level.addParticle(CherryParticles.SAKURA_AFTERIMAGE,
                        player.getX(), player.getY() + 0.9, player.getZ(),
                        0.0, 0.0, 0.0);
            }
            // Only one loop per entity id. Once a loop is pruned, a player who is still lifting
            // gets a new one on the next unpaused tick.
            if (!LOOPS.containsKey(player.getId())) {
                var loop = new LiftLoop(player, now);
                LOOPS.put(player.getId(), loop);
                sounds.play(loop);
            }
        }
    }

    /**
     * Looping sound that follows one player. It stops itself when that player is removed or stops
     * lifting, which lets effects() prune it.
     */
    static final class LiftLoop extends AbstractTickableSoundInstance {
        private final Player player;
        final long bornAt;

        LiftLoop(Player player, long bornAt) {
            super(CherrySounds.OVERDRIVE_LIFT_LOOP.value(), SoundSource.PLAYERS,
                    SoundInstance.createUnseededRandom());
            this.player = player;
            this.bornAt = bornAt;
            looping = true;
            delay = 0;
            volume = 0.7F;
            x = player.getX();
            y = player.getY();
            z = player.getZ();
        }

        @Override
        public void tick() {
            if (player.isRemoved() || !AstralLift.isLifting(player)) {
                stop();
                return;
            }
            x = player.getX();
            y = player.getY();
            z = player.getZ();
            double speed = player.getDeltaMovement().length();
            // Pitch rises with speed and is capped at 1.2. A speed of 0.8 gives 0.9 + 0.3 × 0.5 =
            // 1.05, and any speed of 1.6 or more gives 1.2.
            pitch = (float) (0.9 + 0.3 * Math.min(1.0, speed / 1.6));
        }
    }
}
