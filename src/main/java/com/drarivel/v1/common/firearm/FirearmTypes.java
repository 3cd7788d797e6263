package com.drarivel.v1.common.firearm;

import java.util.List;

/**
 * The five guns.
 *
 * `aimSpreadDegrees` is given by hand for each gun rather than derived.
 */
public final class FirearmTypes {

    /** The assault rifle: fully automatic, the workhorse. */
    public static final FirearmType CR14 = new FirearmType(
            "cr14", FirearmType.Action.AUTO,
            30, 2, 36, 48, 12,
            1, 2.5, 0.4, 160.0, 5.0f,
            0.0, 0,
            0.04, 0.02, 2.0,
            0.8, 0.0,
            false, false);

    /** Fully automatic, the fastest cycle of the set. */
    public static final FirearmType CP9 = new FirearmType(
            "cp9", FirearmType.Action.AUTO,
            40, 1, 30, 40, 8,
            1, 3.5, 1.0, 80.0, 3.0f,
            0.0, 0,
            0.03, 0.025, 3.0,
            0.1, 0.0,
            false, false);

    /** The bolt-action sniper. */
    public static final FirearmType CS50 = new FirearmType(
            "cs50", FirearmType.Action.BOLT,
            5, 24, 50, 64, 20,
            1, 6.0, 0.05, 512.0, 30.0f,
            12.0, 3,
            0.3, 0.01, 0.5,
            5.0, 0.0,
            false, false);

    /** The pump shotgun. */
    public static final FirearmType CX12 = new FirearmType(
            "cx12", FirearmType.Action.PUMP,
            8, 16, 56, 72, 14,
            9, 6.0, 4.0, 32.0, 3.5f,
            0.0, 0,
            0.15, 0.02, 1.0,
            4.0, 14.0,
            false, false);

    /** The sidearm, suppressed and with a laser. */
    public static final FirearmType C_PISTOL = new FirearmType(
            "c_pistol", FirearmType.Action.SEMI,
            12, 3, 24, 32, 4,
            1, 1.5, 0.6, 64.0, 6.0f,
            0.0, 0,
            0.05, 0.03, 1.5,
            1.5, 0.0,
            true, true);

    /**
     * Every entry is checked when this class loads, so one bad value stops the class from loading
     * at all.
     */
    public static final List<FirearmType> ALL = List.of(CR14, CP9, CS50, CX12, C_PISTOL);

    /**
     * Holds constants only and is never built.
     */
    private FirearmTypes() {}
}
