/*
 * Checks the two pure functions of RoverPhysics with hand-worked numbers. speed takes the current
 * speed and the forward, back and stop keys, and returns the next tick's speed; turn takes a speed
 * and the two turn keys and returns a yaw step in degrees.
 */
package studio.fendavel.rover;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RoverPhysicsTest {
    private static final double EPS = 1e-9;

    @Test
    void forwardFromRestReachesTheCapOnTick24() {
        double speed = 0;
        // 0.276 = 23 × 0.012, so each tick adds 0.012; the 24th step reaches TOP, and later steps
        // hold it there.
        for (int tick = 1; tick <= 23; tick++) speed = RoverPhysics.speed(speed, true, false, false);
        assertEquals(0.276, speed, EPS);
        speed = RoverPhysics.speed(speed, true, false, false);
        assertEquals(RoverPhysics.TOP, speed, EPS);
        assertEquals(RoverPhysics.TOP, RoverPhysics.speed(speed, true, false, false), EPS);
    }

    @Test
    void opposingKeyBrakesToZeroBeforeReversing() {
        // The opposing key brakes by 0.04 per tick: 0.28 gives 0.24, and 0.02 stops at 0 rather
        // than crossing into reverse.
        assertEquals(0.24, RoverPhysics.speed(0.28, false, true, false), EPS);
        assertEquals(0, RoverPhysics.speed(0.02, false, true, false), EPS);
        assertEquals(-0.006, RoverPhysics.speed(0, false, true, false), EPS);
        // Reverse gains 0.006 per tick; -0.098 - 0.006 passes the reverse cap, so the result lands
        // on -REVERSE.
        assertEquals(-RoverPhysics.REVERSE, RoverPhysics.speed(-0.098, false, true, false), EPS);
        assertEquals(-0.06, RoverPhysics.speed(-0.1, true, false, false), EPS);
        assertEquals(0, RoverPhysics.speed(-0.02, true, false, false), EPS);
    }

    @Test
    void coastingKeeps85PercentClampsAndSnapsToZero() {
        // Coasting keeps 85 %. 0.0035 × 0.85 = 0.002975 is small enough to snap to 0.
        assertEquals(0.085, RoverPhysics.speed(0.1, false, false, false), EPS);
        assertEquals(-0.0425, RoverPhysics.speed(-0.05, false, false, false), EPS);
        assertEquals(0, RoverPhysics.speed(0.0035, false, false, false), EPS);
        assertEquals(RoverPhysics.TOP, RoverPhysics.speed(0.5, false, false, false), EPS);
        assertEquals(-RoverPhysics.REVERSE, RoverPhysics.speed(-0.5, false, false, false), EPS);
    }

    @Test
    void stopBothKeysOrNonFiniteSpeedGiveZero() {
        // These cases are compared exactly, without EPS, so the result must be exactly zero.
        assertEquals(0, RoverPhysics.speed(0.2, true, false, true));
        assertEquals(0, RoverPhysics.speed(0.2, true, true, false));
        assertEquals(0, RoverPhysics.speed(Double.NaN, true, false, false));
        assertEquals(0, RoverPhysics.speed(Double.NEGATIVE_INFINITY, false, false, false));
    }

    @Test
    void turnGrowsWithSpeedIsCappedAndFlipsInReverse() {
        // No turn with both keys, with neither, or at speed 0.002.
        assertEquals(0f, RoverPhysics.turn(0.1, true, true));
        assertEquals(0f, RoverPhysics.turn(0.1, false, false));
        assertEquals(0f, RoverPhysics.turn(0.002, true, false));
        assertEquals(-1.8f, RoverPhysics.turn(0.1, true, false), 1e-6);
        assertEquals(1.8f, RoverPhysics.turn(0.1, false, true), 1e-6);
        // In reverse the same key turns the other way; at speed 1.0 the step is capped at 3.5.
        assertEquals(-1.8f, RoverPhysics.turn(-0.1, false, true), 1e-6);
        assertEquals(3.5f, RoverPhysics.turn(1.0, false, true), 1e-6);
    }
}
