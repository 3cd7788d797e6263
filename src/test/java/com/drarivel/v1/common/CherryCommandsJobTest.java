/*
 * Runs /cherry commands through a started host as its player, checking the chat replies and what
 * each command did: travel between Earth, the Moon and Mars, a meteor strike on the Moon, and
 * overdrive of a held item. The player, their suit and their dimension carry over from test to
 * test, so a test that needs a body travels there first.
 */
package com.drarivel.v1.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.OverdriveState;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.world.MarsDimension;
import com.drarivel.v1.common.world.MeteorEvents;
import com.drarivel.v1.common.world.MoonDimension;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The /cherry commands typed by the player in a started host. */
class CherryCommandsJobTest {
    /**
     * Filled by the host's message sink; run clears it before each command, so it holds only that
     * command's replies.
     */
    private static final List<String> SENT = new ArrayList<>();
    private static Host host;

    @BeforeAll
    static void start() {
        // Every message the host sends the player is added to SENT.
        host = Host.start(SENT::add);
        // The suit keeps the player breathing on the Moon while a meteor falls.
        ServerPlayer player = host.player();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(CherryItems.PRESSURE_SUIT_HELMET));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(CherryItems.PRESSURE_SUIT_CHESTPLATE));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(CherryItems.PRESSURE_SUIT_LEGGINGS));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CherryItems.PRESSURE_SUIT_BOOTS));
    }

    /**
     * The copy keeps a returned reply list unchanged when SENT is cleared by the next run.
     */
    private static List<String> run(String line) {
        SENT.clear();
        host.run(line);
        return List.copyOf(SENT);
    }

    @Test
    void travelLandsOnEachBodysSurfaceAtTheSameColumn() {
        ServerPlayer player = host.player();
        // Off-centre on purpose: x 20.3 floors to block 20 and z -7.8 floors to block -8, so
        // landing at 20.5 and -7.5 shows each trip centres the player in the same column.
        player.snapTo(20.3, player.getY(), -7.8, 0f, 0f);
        // The trips chain, each starting where the last landed, so the column must survive all
        // three.
        assertArrival("/cherry moon", "Welcome to the Moon.", MoonDimension.MOON);
        assertArrival("/cherry mars", "Welcome to Mars.", MarsDimension.MARS);
        assertArrival("/cherry earth", "Welcome back to Earth.", Level.OVERWORLD);
    }

    private static void assertArrival(String command, String reply, ResourceKey<Level> dimension) {
        // Each travel command sends exactly one reply.
        assertEquals(List.of(reply), run(command));
        ServerPlayer player = host.player();
        assertEquals(dimension, player.level().dimension());
        assertEquals(20.5, player.getX());
        assertEquals(-7.5, player.getZ());
        BlockPos feet = player.blockPosition();
        // Air at the feet and a non-air block below mean the player landed on a surface rather
        // than inside the ground.
        assertTrue(player.level().getBlockState(feet).isAir());
        assertFalse(player.level().getBlockState(feet.below()).isAir());
    }

    @Test
    void meteorStrikesNearTheCallerOnlyOnTheMoon() {
        // Travel replies are ignored here; this only puts the player on Earth for the refusal that
        // follows.
        run("/cherry earth");
        assertEquals(List.of("Meteors only fall on the Moon."), run("/cherry meteor"));
        run("/cherry moon");
        List<String> reply = run("/cherry meteor");
        // The reply gives the strike site's x, y and z, each of which may be negative.
        Matcher site = Pattern.compile("Meteor inbound at (-?\\d+), (-?\\d+), (-?\\d+)\\.").matcher(reply.get(0));
        assertTrue(site.matches(), reply.toString());
        BlockPos surface = new BlockPos(Integer.parseInt(site.group(1)), Integer.parseInt(site.group(2)),
                Integer.parseInt(site.group(3)));
        Level moon = host.player().level();
        // Before impact the reported block is still solid, so the site lies in the ground.
        assertFalse(moon.getBlockState(surface).isAir());
        // Horizontal distance from the site's bottom centre to the player; the one-block slack
        // each side of the MeteorEvents range allows for rounding to a block.
        double distance = Vec3.atBottomCenterOf(surface).subtract(host.player().position()).horizontalDistance();
        assertTrue(distance >= MeteorEvents.MIN_DISTANCE - 1 && distance <= MeteorEvents.MAX_DISTANCE + 1);
        // The meteor falls for 60 ticks, then carves its crater at the reported site.
        run("tick 60");
        // Air at the site after the fall shows the crater was carved there.
        assertTrue(moon.getBlockState(surface).isAir());
    }

    @Test
    void overdriveFusesTheHeldItemOnce() {
        ServerPlayer player = host.player();
        // A plain helmet: the first overdrive fuses it and names it in the reply, and the second
        // is refused because it is already FUSED.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CherryItems.PRESSURE_SUIT_HELMET));
        assertEquals(List.of("Overdriven: Pressure Suit Helmet"), run("/cherry overdrive"));
        assertEquals(OverdriveState.FUSED, player.getMainHandItem().get(CherryDataComponents.OVERDRIVE_STATE));
        assertEquals(List.of("That item can't be overdriven."), run("/cherry overdrive"));
    }
}
