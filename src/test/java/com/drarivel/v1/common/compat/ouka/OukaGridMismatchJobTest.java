package com.drarivel.v1.common.compat.ouka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

/** An installed OUKA below 1.2.0 is read from its mod metadata at server start and logged as MISMATCH. */
class OukaGridMismatchJobTest {
    @Test
    void anOukaBelowTheAcceptedRangeIsLoggedAsMismatchAtStart() {
        // Set before start so the 1.1.0 metadata is the one read when the link resolves.
        System.setProperty("fabric.addMods", "src/test/resources/ouka/1.1.0");
        List<String> logged = new ArrayList<>();
        OukaGridLink.log = logged::add;
        Host.start(message -> {
        });
        // The single line names the found version and the minimum it needs.
        assertEquals(List.of("CHERRY OUKA GRID: MISMATCH ouka 1.1.0 (needs >=1.2.0)"), logged);
    }
}
