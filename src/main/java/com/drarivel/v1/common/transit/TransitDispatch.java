package com.drarivel.v1.common.transit;

/**
 * Elevator dispatch as pure policy: car calls made inside and hall calls made at the landings, served
 * by a sweep that keeps its direction while calls remain ahead.
 */
public final class TransitDispatch {

    /** Floors representable as call bits, low bit = lowest floor; calls outside 1..MAX_FLOORS are dropped. */
    public static final int MAX_FLOORS = 32;

    /** The direction of the current sweep. */
    public enum Heading { UP, DOWN, IDLE }

    public record Calls(long car, long hallUp, long hallDown) {

        public static final Calls NONE = new Calls(0, 0, 0);

        public static long bit(final int floor) {
            // Floor 1 maps to bit 0, so floor 32 is 1L << 31; floors outside 1..32 give 0 and the
            // call is dropped.
            return floor >= 1 && floor <= MAX_FLOORS ? 1L << floor - 1 : 0;
        }

        public Calls withCar(final int f) { return new Calls(this.car | bit(f), this.hallUp, this.hallDown); }

        public Calls withHall(final int f, final boolean up) {
            return up ? new Calls(this.car, this.hallUp | bit(f), this.hallDown)
                : new Calls(this.car, this.hallUp, this.hallDown | bit(f));
        }

        public boolean any() { return (this.car | this.hallUp | this.hallDown) != 0; }

        //Drops call bits above the given number of floors.
        public Calls within(final int floors) {
            // 3 floors give mask 0b111, keeping floors 1..3; a negative count keeps nothing.
            long mask = floors >= 64 ? -1L : (1L << Math.max(0, floors)) - 1;
            return new Calls(this.car & mask, this.hallUp & mask, this.hallDown & mask);
        }
    }

    private TransitDispatch() { }

    /**
     * The next stop from {@code floor} heading {@code heading}: finish the current direction first,
     * turn around when nothing lies ahead, and from rest take the nearest call. 0 when there are no calls.
     */
    public static int nextStop(final int floor, final Heading heading, final Calls calls, final int maxFloor) {
        final Calls pending = calls.within(maxFloor);
        if (!pending.any()) return 0;
        // Per atFloor, a hall call against the heading is served here only when nothing is left
        // ahead.
        if (atFloor(pending, floor, heading)) return floor; //A call at the car's own floor is served first.
        return switch (heading) {
            case UP -> {
                int up = serveUp(pending, floor, maxFloor);
                yield up != 0 ? up : serveDown(pending, floor, maxFloor);
            }
            case DOWN -> {
                int down = serveDown(pending, floor, maxFloor);
                yield down != 0 ? down : serveUp(pending, floor, maxFloor);
            }
            // From rest the nearest call wins whatever its kind.
            case IDLE -> nearest(pending, floor, maxFloor);
        };
    }

    /** The heading a start from {@code floor} toward {@code target} takes. */
    public static Heading headingFor(final int floor, final int target) {
        return target > floor ? Heading.UP : target < floor ? Heading.DOWN : Heading.IDLE;
    }

    /**
     * The calls left after serving {@code floor}: the car call always clears, as does the hall call in
     * {@code heading}; the opposite hall call clears too when no calls remain further along the heading.
     * From rest both hall calls clear.
     */
    public static Calls cleared(final Calls calls, final int floor, final Heading heading, final int maxFloor) {
        long bit = Calls.bit(floor);
        // The car call at this floor always clears.
        long car = calls.car() & ~bit, up = calls.hallUp(), down = calls.hallDown();
        if (heading == Heading.UP) {
            up &= ~bit;
            if (above(car | up | down, floor, maxFloor) == 0)
                down &= ~bit; //No calls left above: turn around, so hall-down is served now.
        } else if (heading == Heading.DOWN) {
            down &= ~bit;
            if (below(car | up | down, floor) == 0)
                up &= ~bit;
        } else {
            up &= ~bit;
            down &= ~bit;
        }
        return new Calls(car, up, down);
    }

    private static boolean atFloor(final Calls calls, final int floor, final Heading heading) {
        long bit = Calls.bit(floor);
        if ((calls.car() & bit) != 0) return true;
        return switch (heading) {
            case UP -> (calls.hallUp() & bit) != 0
                || above(calls.car() | calls.hallUp() | calls.hallDown(), floor, MAX_FLOORS) == 0 && (calls.hallDown() & bit) != 0;
            case DOWN -> (calls.hallDown() & bit) != 0
                || below(calls.car() | calls.hallUp() | calls.hallDown(), floor) == 0 && (calls.hallUp() & bit) != 0;
            case IDLE -> ((calls.hallUp() | calls.hallDown()) & bit) != 0;
        };
    }

    /** Up: the nearest car or hall-up call above {@code floor}; failing that, the highest hall-down call above. */
    private static int serveUp(final Calls calls, final int floor, final int maxFloor) {
        long ahead = above(calls.car() | calls.hallUp(), floor, maxFloor);
        // Lowest set bit is the nearest floor above: bits 0b1100 above floor 2 give floor 3.
        if (ahead != 0) return Long.numberOfTrailingZeros(ahead) + 1;
        long turn = above(calls.hallDown(), floor, maxFloor);
        // The highest hall-down above is where an upward sweep turns, passing the lower hall-downs
        // on the way.
        return turn == 0 ? 0 : 64 - Long.numberOfLeadingZeros(turn);
    }

    /** Down: the nearest car or hall-down call below {@code floor}; failing that, the lowest hall-up call below. */
    private static int serveDown(final Calls calls, final int floor, final int maxFloor) {
        long ahead = below(calls.car() | calls.hallDown(), floor);
        // Highest set bit below is the nearest floor below.
        if (ahead != 0) return 64 - Long.numberOfLeadingZeros(ahead);
        long turn = below(calls.hallUp(), floor);
        // The lowest hall-up below is the turning point for a downward sweep.
        return turn == 0 ? 0 : Long.numberOfTrailingZeros(turn) + 1;
    }

    private static int nearest(final Calls calls, final int floor, final int maxFloor) {
        long all = calls.car() | calls.hallUp() | calls.hallDown();
        long up = above(all, floor, maxFloor), down = below(all, floor);
        int nu = up == 0 ? 0 : Long.numberOfTrailingZeros(up) + 1;
        int nd = down == 0 ? 0 : 64 - Long.numberOfLeadingZeros(down);
        if (nu == 0) return nd;
        if (nd == 0) return nu;
        // Floor 5 with calls at 7 and 3: 2 <= 2, so 7 is chosen.
        return nu - floor <= floor - nd ? nu : nd; //Ties go up.
    }

    private static long above(final long bits, final int floor, final int maxFloor) {
        // Keeps bits for floors above floor up to maxFloor: floor 2, maxFloor 4 gives 0b1100,
        // floors 3 and 4.
        long mask = (maxFloor >= 64 ? -1L : (1L << Math.max(0, maxFloor)) - 1)
            & (floor >= 64 ? 0 : ~((1L << Math.max(0, floor)) - 1));
        return bits & mask;
    }

    private static long below(final long bits, final int floor) {
        // Keeps floors 1..floor-1: floor 3 gives 0b11.
        return floor <= 1 ? 0 : bits & ((1L << floor - 1) - 1);
    }
}
