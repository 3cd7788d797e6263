package com.drarivel.v1.common.transit.cargo;

/**
 * The scissor's shape, from the platform width: how many identical stages it has and how long
 * each leg is, plus the lifting cylinder's position at any height.
 */
public record CargoLiftGeometry(

    int size,

    /** Number of identical scissor stages. */
    int stages,

    /** One leg's length, eye to eye. */
    double legLength

) {

    /** The steepest a leg may stand, measured up from flat. */
    public static final double MAX_LEG_ANGLE = Math.toRadians(75.0);

    /** Added to the rise to get the scissor's height. */
    public static final double FOLDED_HEIGHT = 0.75;

    /** The fewest stages a tower gets. */
    public static final int SPEC_STAGES = 6;

    /** The stroke {@link #of(int)} plans for. */
    public static final double MAX_TRAVEL = 24.0;

    /** How much shorter a leg is than the platform width. */
    public static final double LEG_MARGIN = 0.25;

    /** Where the cylinder's tip attaches, as a fraction of the leg length. */
    public static final double CYLINDER_ATTACH = 0.6;

    /** Where the cylinder's base sits, as a fraction of the leg length. */
    public static final double CYLINDER_BASE = 0.35;

    /**
     * The tower for this platform whose legs never lean past {@link #MAX_LEG_ANGLE} over a
     * {@code maxTravel}-block stroke, with at least {@link #SPEC_STAGES} stages.
     */
    public static CargoLiftGeometry of(int size, double maxTravel) {
        double legLength = size - LEG_MARGIN;
        // The small epsilon keeps an exact fit from rounding up to an extra stage.
        int stages = (int) Math.ceil((maxTravel + FOLDED_HEIGHT) / (legLength * Math.sin(MAX_LEG_ANGLE)) - 1.0e-9);
        // Small strokes still get SPEC_STAGES stages, so legs stand flatter than the limit.
        return new CargoLiftGeometry(size, Math.max(SPEC_STAGES, stages), legLength);
    }

    /** {@link #of(int, double)} at a {@link #MAX_TRAVEL} stroke. */
    public static CargoLiftGeometry of(int size) {
        return of(size, MAX_TRAVEL);
    }

    /** The scissor's height at {@code rise}: the rise plus {@link #FOLDED_HEIGHT}. */
    public static double scissorHeight(double rise) {
        return rise + FOLDED_HEIGHT;
    }

    /** One stage's share of the whole height. */
    public double stageHeight(double height) {
        return height / stages;
    }

    /**
     * The angle every leg stands at for {@code height}, measured up from flat. All stages carry the
     * <em>same</em> angle, because they share the height equally.
     */
    public double legAngle(double height) {
        // asin needs a stage height no greater than the leg length, which of() ensures only for
        // heights within the stroke it was planned for.
        return Math.asin(stageHeight(height) / legLength);
    }

    /** The centre height of stage {@code k}, counting from 0. */
    public double stageCentre(double height, int k) {
        return (k + 0.5) * stageHeight(height);
    }

    /** Half a leg's horizontal reach at the shared leg angle. */
    public double halfSpan(double height) {
        return legLength / 2.0 * Math.cos(legAngle(height));
    }

    /** The cylinder's base, {@link #CYLINDER_BASE} of a leg length along. */
    public double cylinderBaseZ() {
        return CYLINDER_BASE * legLength;
    }

    /** The cylinder's tip, {@link #CYLINDER_ATTACH} of the way along a leg from its far end. */
    public double cylinderTipZ(double height) {
        // Measured from the far leg end at -halfSpan, so the tip moves inward as the scissor
        // rises.
        return -halfSpan(height) + CYLINDER_ATTACH * legLength * Math.cos(legAngle(height));
    }

    public double cylinderTipY(double height) {
        return CYLINDER_ATTACH * legLength * Math.sin(legAngle(height));
    }

    /** The cylinder's length at {@code height}. */
    public double cylinderLength(double height) {
        double dz = cylinderTipZ(height) - cylinderBaseZ();
        double dy = cylinderTipY(height);
        return Math.sqrt(dz * dz + dy * dy);
    }

    /** The cylinder's elevation above horizontal, from its base to its tip. */
    public double cylinderElevation(double height) {
        // Base minus tip in z gives the angle seen from the base looking toward the tip.
        return Math.atan2(cylinderTipY(height), cylinderBaseZ() - cylinderTipZ(height));
    }
}
