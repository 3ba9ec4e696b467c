/*
 * Tests the bowling rules and the shot model through BowlingCanvas's static state. The bowl helper
 * feeds pins-per-ball into a fresh Opponent, and the shot helper re-racks and sets the aim and
 * power before roll(). The tests share static fields (difficulty, pinStanding, ballAngle, the
 * stored records), so each test resets or restores what it changes. boot runs once before any
 * test, because the BowlingCanvas constructor needs the booted midlet.
 */
package veldator.bowling;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class BowlingCanvasTest {
	static GameMIDlet midlet;

	@BeforeClass
	public static void boot() {
		midlet = host.Host.boot();
	}

	/**
	 * Each argument is the pin count of one ball, in order. A new Opponent per call keeps cases
	 * from sharing scores, and the return value of BowlingCanvas.bowl is dropped here.
	 */
	static Opponent bowl(int... pins) {
		Opponent o = new Opponent(0, true);
		for (int n : pins)
			BowlingCanvas.bowl(o, n);
		return o;
	}

	/**
	 * rack() comes first so every shot starts from ten standing pins. The gutter case relies on
	 * this when it checks that 10 are still standing. 270 is the straight aim, and powerCharge
	 * 6000 is the value planShot is also expected to set.
	 */
	static void shot(int angle, int hookY, int hookX) {
		BowlingCanvas.rack();
		BowlingCanvas.ballAngle = angle;
		BowlingCanvas.hitAngleY = hookY;
		BowlingCanvas.hitAngleX = hookX;
		BowlingCanvas.powerCharge = 6000;
	}

	@Test
	public void strikeSpareAndOpenFrameScoreByTenPinRules() {
		// Frame 1 is a strike, 10+7+3 = 20. Frame 2 is a spare, 20+10+4 = 34. Frame 3 is open,
		// 34+4+0 = 38. Frame 4 is unscored (-1). The strike fills label slot 0 and skips slot 1,
		// so the 7 lands in slot 2, and frameScores counts from 1.
		Opponent o = bowl(10, 7, 3, 4, 0);
		assertEquals("X", o.getLabel(0));
		assertEquals("7", o.getLabel(2));
		assertEquals("/", o.getLabel(3));
		assertEquals("4", o.getLabel(4));
		assertEquals("-", o.getLabel(5));
		assertEquals(20, o.frameScores[1]);
		assertEquals(34, o.frameScores[2]);
		assertEquals(38, o.frameScores[3]);
		assertEquals(-1, o.frameScores[4]);
		assertEquals(38, o.score);
		assertEquals(4, o.frame);
		// a strike waits for its two bonus balls
		o = bowl(10, 10);
		// After two strikes, frame 1 knows only one of its two bonus balls.
		assertEquals(-1, o.frameScores[1]);
	}

	@Test
	public void tenthFrameGivesExtraBallsAfterAStrikeOrSpare() {
		// Eighteen zeros close frames 1 to 9, so the next ball is slot 18. The expected returns
		// are 0 for a first ball, 1 for a spare that earns a third ball, and 2 for the ball that
		// ends the game.
		Opponent o = bowl(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		assertEquals(0, BowlingCanvas.bowl(o, 6));
		assertEquals(1, BowlingCanvas.bowl(o, 4));
		assertEquals("6", o.getLabel(18));
		assertEquals("/", o.getLabel(19));
		assertEquals(2, BowlingCanvas.bowl(o, 10));
		assertEquals("X", o.getLabel(20));
		// 6+4+10 = 20, and frame moves to 11 once the game is over.
		assertEquals(20, o.frameScores[10]);
		assertEquals(11, o.frame);

		// Twelve strikes: nine frames plus three tenth-frame balls, 30 each for 300, with the last
		// ball in slot 20.
		o = bowl(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
		assertEquals("X", o.getLabel(20));
		assertEquals(300, o.score);
		assertEquals(11, o.frame);

		// an open tenth ends after two balls; a strike then two balls leaves the pins of the second
		o = bowl(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4);
		assertEquals(2, BowlingCanvas.bowl(o, 5));
		assertEquals(9, o.score);
		// 10, then 3, then 7 clears the pins left by the 3, so slot 20 shows "/" and the score is
		// 10+3+7 = 20.
		o = bowl(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 3);
		assertEquals(2, BowlingCanvas.bowl(o, 7));
		assertEquals("/", o.getLabel(20));
		assertEquals(20, o.score);
	}

	@Test
	public void straightFullPowerBallKnocksPinsAndGutterBallNone() {
		shot(270, 270, 0);
		int n = BowlingCanvas.roll();
		assertTrue(n > 0);
		assertEquals(10 - n, BowlingCanvas.standing());
		assertFalse(BowlingCanvas.pinStanding[0]);

		// An aim of 250 misses every pin, so roll returns 0 and sets gutter.
		shot(250, 270, 0);
		assertEquals(0, BowlingCanvas.roll());
		assertTrue(BowlingCanvas.gutter);
		assertEquals(10, BowlingCanvas.standing());
	}

	@Test
	public void planShotAimsAtTheSideWithMorePinsStanding() {
		BowlingCanvas.difficulty = 2;
		Opponent cpu = new Opponent(1, false);
		cpu.firstRound = false;
		// The same two layouts are planned 20 times, and every plan must aim the right way.
		for (int k = 0; k < 20; k++) {
			// Standing pins 1, 3, 6, 7 must draw an aim below the straight 270. Pins 2, 5, 8, 9
			// must draw one above it.
			stand(new int[] {1, 3, 6, 7});
			cpu.planShot();
			assertTrue(BowlingCanvas.ballAngle < 270);
			assertEquals(6000, BowlingCanvas.powerCharge);
			stand(new int[] {2, 5, 8, 9});
			cpu.planShot();
			assertTrue(BowlingCanvas.ballAngle > 270);
		}
		// difficulty is static, so it is set back to 1 for the other tests.
		BowlingCanvas.difficulty = 1;
	}

	/**
	 * Clears all ten pins, then raises the listed indices, which must lie in 0 to 9.
	 */
	static void stand(int[] pins) {
		for (int i = 0; i < 10; i++)
			BowlingCanvas.pinStanding[i] = false;
		for (int i = 0; i < pins.length; i++)
			BowlingCanvas.pinStanding[pins[i]] = true;
	}

	@Test
	public void soundSettingIsReadBackAtStart() {
		boolean was = GameMIDlet.soundOn;
		// The record is written before construction because the constructor reads it into
		// GameMIDlet.soundOn.
		BowlingCanvas.writeRecord("son", "1".getBytes(), 0);
		new BowlingCanvas(midlet);
		assertTrue(GameMIDlet.soundOn);
		BowlingCanvas.writeRecord("son", "0".getBytes(), 0);
		new BowlingCanvas(midlet);
		assertFalse(GameMIDlet.soundOn);
		// Puts both the record and the flag back to the value read at the start.
		BowlingCanvas.writeRecord("son", (was ? "1" : "0").getBytes(), 0);
		GameMIDlet.soundOn = was;
	}
}
