package com.drarivel.v1.common.power;

/**
 * What feeds a device. Derived fresh each tick and never persisted.
 *
 * <ul>
 *   <li>WIRED: a live redstone signal.
 *   <li>OUKA_GRID: the device is linked to the Ouka grid and in reach.
 *   <li>NONE: nothing feeds the device.
 * </ul>
 */
public enum PowerSource {
    WIRED,
    OUKA_GRID,
    /**
     * Also what merge returns when neither the decision nor a credit names a source.
     */
    NONE,
}
