package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a roll rests on: the physics world moving and colliding the ball, the pins, the side
 * walls and the gutter edges, and the pin rack. Bodies and world are those of a real match.
 */
public class PhysicsTest {
    static Pin ball;
    static GameSprite rack;
    static GameSprite world;

    @BeforeClass
    public static void match() throws Exception {
        start();
        toMainMenu(RSK);
        // With hintsEnabled off no name is asked, so FIRE leads straight to the match.
        GameScreen.hintsEnabled = false;
        press(FIRE);
        waitForView(5, 6);
        press(FIRE);
        waitForStack(9);
        press(FIRE);
        waitFor("the lane", () -> game().animator != null && game().animator.state == 6);
        stop(); // the bodies are ours from here on
        BowlingScreen match = game().animator;
        ball = (Pin) field(match, "ball");
        rack = (GameSprite) field(match, "pinSet");
        world = (GameSprite) field(match, "physicsWorld");
        // The world collides the match's own bodies, so the rules tested are those of play.
        world.setBodies((Pin[]) field(match, "physicsBodies"));
    }

    /**
     * Applied at once instead of on the body's next update.
     */
    static void setState(Pin body, int state) {
        body.nextState = state;
        body.applyNextState();
    }

    /** A full rack, the ball at rest behind the foul line. */
    static void fresh() {
        // Every pin goes back to state 0 before the rack is reset.
        for (Pin pin : rack.pins) {
            setState(pin, 0);
        }
        rack.resetPins();
        ball.updateHints();
    }

    /**
     * Rolls the ball from x on the foul line towards (x + dx, lane depth 164147) at the given speed,
     * as BowlingScreen does: down the lane in 50 ms steps, then among the pins in 5 ms steps until
     * they settle. Gives the number of pins down.
     */
    static int roll(int x, int dx, int speed) {
        fresh();
        // State 2 is the roll down the lane; the first loop runs until the ball leaves it.
        setState(ball, 2);
        ball.position[0] = x;
        int[] direction = new int[3];
        GameSprite.normalizeVector(new int[]{dx, 164147, 0}, direction);
        GameSprite.scaleVectorInto(direction, speed, ball.velocity);
        // update and stepWorld take 4 per millisecond: 200 is a 50 ms step, 20 a 5 ms one;
        // simulate takes milliseconds.
        while (ball.state == 2) {
            ball.update(200);
        }
        // At most 30 s among the pins, so a rack that never settles still ends the roll.
        for (int time = 0; time < 30000; time += 5) {
            ball.update(20);
            // For the first 1500 ms the ball counts as moving until its turn ends; a pin in state
            // 5 or 2, or in state 1 in that window after the turn ended, keeps the rack unsettled.
            boolean moving = ball.state != 4 && GameSprite.speedOf(ball.velocity) > 40960 || time <= 1500 && !ball.turnEnded;
            boolean settled = !moving;
            for (Pin pin : rack.pins) {
                pin.simulate(5);
                settled &= pin.state != 5 && pin.state != 2 && !(ball.turnEnded && time <= 1500 && pin.state == 1);
            }
            if (settled) {
                break;
            }
            world.stepWorld(20);
            // A ball back below y 604062 goes to state 4 and no longer counts as moving.
            if (ball.state == 3 && ball.position[1] < 604062) {
                setState(ball, 4);
            }
        }
        int down = 0;
        for (Pin pin : rack.pins) {
            // Only state 4 counts as down.
            pin.selectPhase(false);
            down += pin.state == 4 ? 1 : 0;
        }
        return down;
    }

    @Test
    public void aCentreBallAtFullPowerKnocksDownMoreThanAWeakOneAtTheEdge() {
        // Full power is 384526 and weak is 219730; the edge ball starts 15000 off centre, the
        // pocket ball 3000.
        int centre = roll(0, 0, 384526);
        int edge = roll(15000, 0, 219730);
        assertTrue("the edge ball hits pins: " + edge, edge > 0);
        assertTrue(centre + " > " + edge, centre > edge);
        assertEquals("into the pocket at full power: a strike", 10, roll(3000, 0, 384526));
    }

    @Test
    public void aGutterBallKnocksNoneDown() {
        // Aimed 20000 across over the lane's length, the ball ends in the gutter.
        assertEquals(0, roll(0, 20000, 302128));
        assertTrue(ball.turnEnded);
        // Along the gutter, low beside the corner pin.
        assertEquals(0, roll(17377, 6000, 384526));
        for (Pin pin : rack.pins) {
            assertEquals(0, pin.state);
        }
    }

    @Test
    public void aPushedPinFallsTheWayItIsPushed() {
        // to the left, and more along the lane than across it
        for (int[] push : new int[][]{{-40960, 40960}, {10000, 40960}}) {
            fresh();
            Pin pin = rack.pins[0];
            pin.velocity[0] = push[0];
            pin.velocity[1] = push[1];
            pin.onRelease();
            assertEquals(1, pin.state);
            // phase is the push angle in radians times 4096: (-40960, 40960) gives 3π/4 × 4096,
            // about 9651.
            assertEquals(Math.atan2(push[1], push[0]) * 4096, pin.phase, 20);
        }
    }

    @Test
    public void pinsAtRestStayAtRest() {
        fresh();
        setState(rack.pins[1], 1); // fallen against its neighbours, but not moving
        int[][] before = new int[10][];
        for (int i = 0; i < 10; i++) {
            before[i] = rack.pins[i].position.clone();
        }
        for (int step = 0; step < 400; step++) {
            world.stepWorld(20);
        }
        for (int i = 0; i < 10; i++) {
            assertArrayEquals(before[i], rack.pins[i].position);
            assertEquals(i == 1 ? 1 : 0, rack.pins[i].state);
        }
    }

    @Test
    public void aPinStopsAtTheSideWallAndKeepsOutOfTheLaneOverTheGutterEdge() {
        fresh();
        Pin pin = rack.pins[9]; // the right corner pin
        setState(pin, 1);
        // 6433 is about π/2 × 4096 on that scale.
        pin.phase = 6433; // lying along the lane
        pin.velocity[0] = 40960; // sliding right, over the gutter edge, into the wall
        for (int step = 0; step < 200; step++) {
            world.stepWorld(20);
        }
        assertEquals("the wall takes its speed: no bounce", 0, pin.velocity[0]);
        // It stops at 29630 − 2662 = 26968, within 200.
        assertEquals(29630 - 2662, pin.position[0], 200);
        pin.position[0] = 23000;
        pin.velocity[0] = -40960; // back towards the lane: the edge takes half of it each touch
        world.stepWorld(20);
        // One step halves it, so −40960 becomes −20480, and the neighbouring pin is not touched.
        assertEquals(-20480, pin.velocity[0], 2);
        assertEquals(0, rack.pins[8].velocity[0]);
    }

    @Test
    public void aHitSharesTheSpeedByMassAndKnocksThePinOver() {
        int[] after = new int[2];
        for (int heavy = 0; heavy < 2; heavy++) {
            fresh();
            // The ball's scale is put back so later tests roll the usual ball.
            int scale = ball.scale;
            ball.scale = heavy == 0 ? 1024 : 256; // 4 and 16 units of mass; a pin weighs 1.58
            setState(ball, 3);
            ball.position[1] = 640000;
            ball.velocity[1] = 200000;
            // Steps until the ball is past y 650000, beyond the head pin.
            while (ball.position[1] < 650000) {
                world.stepWorld(20);
            }
            ball.scale = scale;
            Pin head = rack.pins[0];
            assertEquals("the head pin falls", 1, head.state);
            assertTrue("and leaves faster than the ball", head.velocity[1] > ball.velocity[1]);
            after[heavy] = ball.velocity[1];
        }
        assertTrue("a heavy ball keeps more of its speed", after[1] > after[0]);
        // restitution: the ball (1.0) against a pin (0.202) bounces 0.202 of the closing speed
        fresh();
        setState(ball, 3);
        ball.position[1] = 640000;
        ball.velocity[1] = 200000;
        while (ball.position[1] < 650000) {
            world.stepWorld(20);
        }
        // 200000 × 0.2020 = 40400 is the pin's lead over the ball, within 200.
        assertEquals(GameScreen.fixedMul(200000, GameScreen.parseFixed("0.2020")), rack.pins[0].velocity[1] - ball.velocity[1], 200);
    }

    @Test
    public void spinCurvesTheBallAmongThePinsUntilItHitsOne() {
        fresh();
        setState(ball, 3);
        ball.position[0] = -20000;
        ball.position[1] = 640000;
        ball.velocity[1] = 200000;
        // 16384 of tilt; the later loop stops at y 701099 if no pin is hit.
        ball.tilt = 16384;
        for (int step = 0; step < 5; step++) {
            world.stepWorld(20);
        }
        assertTrue("drifts right with the spin", ball.position[0] > -20000);
        while (ball.tilt != 0 && ball.position[1] < 701099) {
            world.stepWorld(20);
        }
        assertEquals("the spin is spent on the first hit", 0, ball.tilt);
        assertTrue(ball.velocity[0] > 0);
    }

    @Test
    public void aReplayRacksThePinsAsTheyStoodAtImpactThenAsTheySettled() {
        roll(9000, 0, 219730);
        for (int i = 0; i < 10; i++) {
            // Every pin counts as standing at impact; standingPins keeps what the roll left.
            rack.standingAtImpact[i] = true;
            rack.standingPins[i] = rack.pins[i].state == 0;
        }
        rack.restoreAtImpact();
        rack.resetPins();
        for (Pin pin : rack.pins) {
            assertEquals(0, pin.state);
        }
        // Pin 6 stands at y 656589 + 3 × 10812 = 689025 and x −3 × 6242 = −18726.
        assertEquals(656589 + 3 * 10812, rack.pins[6].position[1]);
        assertEquals(-3 * 6242, rack.pins[6].position[0]);
        rack.restoreSettled();
        // After restoreSettled, standing pins are in state 0 and the rest in state 4.
        for (int i = 0; i < 10; i++) {
            assertEquals(rack.standingPins[i] ? 0 : 4, rack.pins[i].state);
        }
    }
}
