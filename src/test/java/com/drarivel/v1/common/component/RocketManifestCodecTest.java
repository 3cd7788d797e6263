/*
 * Round-trips RocketManifest, a number plus an optional home pad held as a GlobalPos, through its
 * JSON CODEC and its byte STREAM_CODEC. It then checks that a manifest without a pad writes no
 * home_pad key at all.
 */
package com.drarivel.v1.common.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.drarivel.v1.common.world.MoonDimension;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;

import org.junit.jupiter.api.Test;

class RocketManifestCodecTest {

    @Test
    void manifestKeepsItsHomePadThroughSaveAndSync() {
        // A manifest docked at a pad in the moon dimension, checked next to EMPTY, whose pad is
        // absent.
        RocketManifest docked = new RocketManifest(640, Optional.of(GlobalPos.of(MoonDimension.MOON, new BlockPos(12, 70, -3))));
        for (RocketManifest manifest : new RocketManifest[] {docked, RocketManifest.EMPTY}) {
            JsonElement saved = RocketManifest.CODEC.encode(manifest).result().orElseThrow();
            assertEquals(manifest, RocketManifest.CODEC.decode(JsonParser.parseString(saved.toString())).result().orElseThrow());

            ByteBuf buf = Unpooled.buffer();
            RocketManifest.STREAM_CODEC.encode(buf, manifest);
            assertEquals(manifest, RocketManifest.STREAM_CODEC.decode(buf));
            // Zero bytes left means decode consumed exactly what encode wrote, whether or not the
            // optional pad was present.
            assertEquals(0, buf.readableBytes());
        }
        // An empty pad is left out of the save.
        assertFalse(RocketManifest.CODEC.encode(RocketManifest.EMPTY).result().orElseThrow().getAsJsonObject().has("home_pad"));
    }
}
