/*
 * Checks that PowerBuffer.draw is all or nothing: of 300 received, a draw of 200 leaves 100, a
 * draw of 101 is refused and spends nothing, and a draw of exactly 100 empties it.
 */
package com.drarivel.v1.common.power;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PowerBufferTest {

    @Test
    void drawPaysInFullOrSpendsNothing() {
        PowerBuffer buffer = new PowerBuffer(1000, 500);
        buffer.receive(300);

        assertTrue(buffer.draw(200));
        assertEquals(100, buffer.stored());
        // Short by one joule: refused, and the partial charge is left untouched.
        assertFalse(buffer.holds(101));
        assertFalse(buffer.draw(101));
        assertEquals(100, buffer.stored());
        assertTrue(buffer.draw(100));
        assertEquals(0, buffer.stored());
    }
}
