/*
 * Round-trips a fully populated gunnery payload through its stream codec and checks that the
 * decoded record equals the original with no bytes left over. A payload carrying one contact more
 * than MAX_CONTACTS still encodes but fails to decode.
 */
package com.drarivel.v1.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

class VesselGunneryPayloadTest {

    @Test
    void consoleSurvivesTheWireAndOverlongContactListsAreRefused() {
        // The flags byte ORs two bit constants. Negative floats, a -1 field and a contact id above
        // 255 all have to survive the trip.
        VesselGunneryPayload sent = new VesselGunneryPayload(42, 10.5f, -2f, 190f, 3.25f,
                (byte) (VesselGunneryPayload.LAID | VesselGunneryPayload.OUT_OF_ARC), 35, 120, 0.5f, (byte) 3,
                -1, (byte) 80, List.of(new VesselGunneryPayload.Contact(7, 45f, 1.5f, 900f),
                        new VesselGunneryPayload.Contact(300, -30f, 0f, 64f)));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        VesselGunneryPayload.CODEC.encode(buf, sent);
        assertEquals(sent, VesselGunneryPayload.CODEC.decode(buf));
        // Zero readable bytes shows that decode consumed exactly what encode wrote.
        assertEquals(0, buf.readableBytes());

        // The constructor takes any count; decoding stops at MAX_CONTACTS.
        VesselGunneryPayload crowded = new VesselGunneryPayload(42, 0, 0, 0, 0, (byte) 0, 0, 0, 0, (byte) 0, -1, (byte) 0,
                Collections.nCopies(VesselGunneryPayload.MAX_CONTACTS + 1, new VesselGunneryPayload.Contact(1, 0, 0, 0)));
        RegistryFriendlyByteBuf crowdedBuf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        VesselGunneryPayload.CODEC.encode(crowdedBuf, crowded);
        // Any RuntimeException satisfies this check; the exact type thrown by the limit is not
        // pinned down.
        assertThrows(RuntimeException.class, () -> VesselGunneryPayload.CODEC.decode(crowdedBuf));
    }
}
