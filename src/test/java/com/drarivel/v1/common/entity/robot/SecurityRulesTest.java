/*
 * Checks the security rules as pure functions: the role that follows from a UUID, the action each
 * role gets for a click, who may break a terminal, and how timers behave from their NEVER start
 * value.
 */
package com.drarivel.v1.common.entity.robot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class SecurityRulesTest {
    /**
     * Three fixed, distinct UUIDs stand for the three roles.
     */
    private static final UUID ADMIN = new UUID(0, 1);
    private static final UUID MEMBER = new UUID(0, 2);
    private static final UUID STRANGER = new UUID(0, 3);

    @Test
    void clicksByRole() {
        Optional<UUID> admin = Optional.of(ADMIN);
        List<UUID> members = List.of(MEMBER);
        // role is computed from the clicker, the optional administrator and the member list, and
        // action maps it, with two flags, to what the click does.
        assertEquals(SecurityRules.Action.REVOKE,
                SecurityRules.action(SecurityRules.role(ADMIN, admin, members), true, true));
        assertEquals(SecurityRules.Action.REFUSE_REVOKE,
                SecurityRules.action(SecurityRules.role(MEMBER, admin, members), true, true));
        assertEquals(SecurityRules.Action.INTRUSION,
                SecurityRules.action(SecurityRules.role(STRANGER, admin, members), false, true));
        // With no administrator, a stranger's click claims the terminal.
        assertEquals(SecurityRules.Action.CLAIM,
                SecurityRules.action(SecurityRules.role(STRANGER, Optional.empty(), members), false, false));
        // Anyone may break an unclaimed terminal, but a member may not break a claimed one.
        assertTrue(SecurityRules.mayBreak(STRANGER, Optional.empty()));
        assertFalse(SecurityRules.mayBreak(MEMBER, admin));
    }

    @Test
    void timersStartFromNeverWithoutOverflow() {
        // NEVER as the last time makes both timers due at once, even at tick 5, with no overflow
        // from the subtraction.
        assertTrue(SecurityRules.saluteDue(5L, SecurityRules.NEVER));
        // From a last salute at 200, 500 ticks later is not yet due, and 600 ticks later is.
        assertFalse(SecurityRules.saluteDue(700L, 200L));
        assertTrue(SecurityRules.saluteDue(800L, 200L));
        assertTrue(SecurityRules.warnDue(5L, SecurityRules.NEVER));
        assertFalse(SecurityRules.detects(10.0, false));
    }
}
