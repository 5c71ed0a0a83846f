/*
 * Stateless per-tick curves: speed maps the current speed and held keys to the next speed, and
 * turn maps speed and steering keys to a yaw change in degrees.
 */
package studio.fendavel.rover;

/** Pure analog acceleration, braking and reverse-speed curves. */
public final class RoverPhysics {
    public static final double TOP = 0.28;
    public static final double REVERSE = 0.10;
    public static final double GAIN = 0.012;
    public static final double BRAKE = 0.04;

    private RoverPhysics() {
    }

    public static double speed(double current, boolean forward, boolean backward, boolean stop) {
        // From rest, forward adds 0.012 per tick and hits the 0.28 cap on tick 24. From 0.28, back
        // brakes 0.04 per tick. With no key held, coasting keeps 85 percent per tick until the
        // speed falls below 0.003.
        if (!Double.isFinite(current) || stop || forward && backward) return 0;
        double next = current;
        if (forward) {
            next = current < 0 ? Math.min(0, current + BRAKE) : Math.min(TOP, current + GAIN);
        } else if (backward) {
            next = current > 0 ? Math.max(0, current - BRAKE) : Math.max(-REVERSE, current - GAIN * 0.5);
        } else {
            next *= 0.85;
        }
        if (Math.abs(next) < 0.003) return 0;
        return Math.max(-REVERSE, Math.min(TOP, next));
    }

    public static float turn(double speed, boolean left, boolean right) {
        if (left == right || Math.abs(speed) < 0.003) return 0;
        // At speed 0.1 the turn is 0.9 + 0.9 = 1.8 degrees per tick, capped at 3.5; signum flips
        // steering when reversing.
        return (float) ((left ? -1 : 1) * Math.signum(speed) * Math.min(3.5, 0.9 + Math.abs(speed) * 9.0));
    }
}
