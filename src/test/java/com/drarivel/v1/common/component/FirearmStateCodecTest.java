/*
 * Round-trips FirearmState through its JSON CODEC and its byte STREAM_CODEC. It also shows that
 * the two codecs treat an out-of-range busy ordinal differently: the JSON decode fails, while the
 * stream decode yields a valid Busy constant.
 */
package com.drarivel.v1.common.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import org.junit.jupiter.api.Test;

class FirearmStateCodecTest {

    @Test
    void stateSurvivesSaveAndSync() {
        // A mid-reload state with a magazine count, tick values and a fraction set, checked
        // alongside EMPTY.
        FirearmState reloading = new FirearmState(17, false, FirearmState.Busy.RELOAD_EMPTY, 48_020L, 47_990L, 0.625f, 47_995L);
        for (FirearmState state : new FirearmState[] {reloading, FirearmState.EMPTY}) {
            // Disk: through JSON text and back.
            JsonElement saved = FirearmState.CODEC.encode(state).result().orElseThrow();
            // Printing and re-parsing the JSON means the decoder sees plain parsed JSON, as saved
            // text would give it.
            JsonElement reread = JsonParser.parseString(saved.toString());
            assertEquals(state, FirearmState.CODEC.decode(reread).result().orElseThrow());

            // Network: through a byte buffer, read to its end.
            ByteBuf buf = Unpooled.buffer();
            FirearmState.STREAM_CODEC.encode(buf, state);
            assertEquals(state, FirearmState.STREAM_CODEC.decode(buf));
            // No bytes are left over, so decode reads exactly as many bytes as encode wrote.
            assertEquals(0, buf.readableBytes());
        }
    }

    @Test
    void unknownBusyOrdinalFailsOnDiskButWrapsOnTheWire() {
        JsonObject saved = FirearmState.CODEC.encode(FirearmState.EMPTY).result().orElseThrow().getAsJsonObject();
        // Ordinal 5 matches no Busy constant, so the JSON decode gives no result.
        saved.addProperty("busy", 5);
        assertTrue(FirearmState.CODEC.decode(saved).result().isEmpty());

        ByteBuf buf = Unpooled.buffer();
        FirearmState.STREAM_CODEC.encode(buf, FirearmState.EMPTY);
        buf.setByte(2, 5); // magazine 0 and chambered false take one byte each; busy is the third
        // The same ordinal on the wire decodes to RELOAD_TACTICAL instead of failing.
        assertEquals(FirearmState.Busy.RELOAD_TACTICAL, FirearmState.STREAM_CODEC.decode(buf).busy());
    }
}
