package com.drarivel.v1.common.physics;

/**
 * The International Standard Atmosphere.
 *
 * <p>Pressure, density and speed of sound are all derived from the temperature
 * gradient in the troposphere. Everything here is in SI units.
 *
 * <p>Altitude is measured above {@link #SEA_LEVEL_Y} in blocks, which treats one
 * block as one metre: the sea surface is {@code y = 63}, so an object at world
 * {@code y = 463} flies at {@code altitude = 400}.
 *
 * <p>Extrapolating the linear temperature profile far enough would drive
 * {@code T} to zero, so {@link #temperature} clamps its input to the range
 * {@code [-1000, 11000]}. Above the tropopause the temperature, and with it the
 * whole profile, is held constant.
 */
public final class Atmosphere {

    /** Y value of sea level. We measure altitude above this, in blocks. */
    public static final double SEA_LEVEL_Y = 63.0;

    /** Sea level temperature, in K. */
    public static final double T0 = 288.15;

    /** Sea level pressure, in Pa. */
    public static final double P0 = 101325.0;

    /** Temperature lapse rate in the troposphere, in K/m. */
    public static final double LAPSE_RATE = 0.0065;

    /** Gravitational acceleration used to integrate the pressure profile. */
    public static final double G0 = 9.80665;

    /** Molar mass of dry air, in kg/mol. */
    public static final double MOLAR_MASS = 0.0289644;

    /** Universal gas constant, in J/(mol*K). */
    public static final double GAS_CONSTANT = 8.3144598;

    /** Ratio of specific heats of air. */
    public static final double GAMMA = 1.4;

    /** Lower bound of the altitude range the profile is evaluated over. */
    private static final double MIN_ALTITUDE = -1000.0;

    /** The tropopause; above this the clamped value is held. */
    private static final double MAX_ALTITUDE = 11000.0;

    /** {@code g0 * M / (R * L)}, the exponent in the pressure profile. */
    private static final double PRESSURE_EXPONENT = 5.25578774055217;

    private Atmosphere() {
    }

    /** Altitude in metres above {@link #SEA_LEVEL_Y} for a given world Y. */
    public static double altitudeOf(double y) {
        // World y 463 gives 400 and y 0 gives -63; no clamping happens here, only in temperature.
        return y - SEA_LEVEL_Y;
    }

    /**
     * Air temperature in kelvin.
     *
     * <p>The altitude is clamped to {@code [MIN_ALTITUDE, MAX_ALTITUDE]}, so the
     * profile is defined for every altitude an entity can reach.
     */
    public static double temperature(double altitude) {
        // Clamping keeps T between 216.65 K at 11000 m and 294.65 K at -1000 m, so T never reaches
        // zero and pressure, density and speed of sound stay finite.
        return T0 - LAPSE_RATE * Math.clamp(altitude, MIN_ALTITUDE, MAX_ALTITUDE);
    }

    /**
     * Air pressure in pascals.
     *
     * <p>This is the standard barometric formula, integrated analytically so it is
     * exact across the clamped range.
     */
    public static double pressure(double altitude) {
        // The exponent is g0*M/(R*L); with T/T0 = 1 at sea level this returns exactly P0. Above
        // the clamp T is fixed, so pressure stops falling at the tropopause value.
        return P0 * Math.pow(temperature(altitude) / T0, PRESSURE_EXPONENT);
    }

    /** Air density in kg/m^3 from the ideal gas law with dry air. */
    public static double density(double altitude) {
        double temperature = temperature(altitude);
        // At sea level this gives 101325 * 0.0289644 / (8.3144598 * 288.15), roughly 1.225 kg/m^3.
        return pressure(altitude) * MOLAR_MASS / (GAS_CONSTANT * temperature);
    }

    /** Speed of sound in metres per second. */
    public static double speedOfSound(double altitude) {
        // Depends only on temperature, so it is constant above 11000 m; at sea level this is about
        // 340 m/s.
        return Math.sqrt(GAMMA * GAS_CONSTANT * temperature(altitude) / MOLAR_MASS);
    }
}
