/*
 * Checks the version gate of OukaGridLink.resolve: with no installed version the state is ABSENT,
 * and a version below 1.2.0 or one that cannot be parsed comes back with a detail string that
 * names the cause.
 */
package com.drarivel.v1.common.compat.ouka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.common.power.GridLinkState;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class OukaVersionGateTest {

    /**
     * Passes the test class's loader and the link's own PARTICIPANT and MEMBERS, so only the
     * version argument changes between cases.
     */
    private static OukaGridLink.Resolution resolve(Optional<String> version) {
        return OukaGridLink.resolve(version, OukaVersionGateTest.class.getClassLoader(),
                OukaGridLink.PARTICIPANT, OukaGridLink.MEMBERS);
    }

    @Test
    void onlyAnInstalledOukaOfAnAcceptedVersionIsCheckedFurther() {
        assertEquals(GridLinkState.ABSENT, resolve(Optional.empty()).state());
        assertEquals("ouka 1.1.9 (needs >=1.2.0)", resolve(Optional.of("1.1.9")).detail());
        assertEquals("ouka '1.x' (unparseable version)", resolve(Optional.of("1.x")).detail());
    }
}
