/*
 * Drives the arcade frame through the emulated phone. It checks the 20-second clock, held-key
 * cursor moves and their clamp, the self-cycling part and the FIRE shot. It also checks that
 * pausing freezes the clock, and that a time-out gives the last outcome, with Arcade replaying
 * from frame 6.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Klatka arkady (A) i pozycja "Arcade" w menu glownym.
 */
public class ArcadeTest
{
	static Phone inArcade() throws Exception
	{
		// Plays the story up to frame 8, where the arcade must already be running.
		Phone p = StoryTest.playing();
		p.playTo(8);
		assertEquals(Boolean.TRUE, p.get("arcadeActive"));
		return p;
	}

	@Test
	public void clockCursorAndShotChooseTheOutcome() throws Exception
	{
		Phone p = inArcade();
		assertEquals(20, p.num("secondsLeft"));
		p.await("secondsLeft", new Integer(19));
		p.hold(Phone.LEFT, 500);
		int x = p.num("cursorX");
		assertTrue(x < 64);
		p.hold(Phone.LEFT, 2500);
		assertTrue(p.num("cursorX") < x);
		// A 2.5-second hold drives the cursor to its clamped left edge.
		assertEquals(4, p.num("cursorX"));
		int part = p.num("partCursor");
		Thread.sleep(1000);
		assertTrue(part != p.num("partCursor"));
		p.hold(Phone.FIRE, 300);
		// wynik to pokazana czesc na wszystkie wyniki poza ostatnim
		int outcome = p.num("partCursor") % 2;
		assertEquals(Boolean.FALSE, p.get("arcadeActive"));
		assertEquals(outcome, p.num("selectedOption"));
		assertEquals(2, p.num("textPhase"));
		p.press(Phone.FIRE);
		// Outcome 0 leads to frame 9 and outcome 1 to frame 10.
		assertEquals(9 + outcome, p.frame("id"));
	}

	@Test
	public void pauseStopsTheClockAndContinueResumesIt() throws Exception
	{
		Phone p = inArcade();
		p.press(Phone.SOFT_RIGHT);
		int seconds = p.num("secondsLeft");
		Thread.sleep(1500);
		assertEquals(seconds, p.num("secondsLeft"));
		p.press(Phone.FIRE);
		p.await("secondsLeft", new Integer(seconds - 1));
		p.press(Phone.SOFT_RIGHT);
		p.press(Phone.LEFT);
		p.await("selectedSlide", new Integer(-1));
		p.press(Phone.FIRE);
		assertEquals(Boolean.FALSE, p.get("arcadeActive"));
		assertSame(p.get("mainMenu"), p.get("menuItems"));
	}

	@Test
	public void clockOutGivesTheLastOutcomeAndArcadeReplaysFromTheFrameBefore() throws Exception
	{
		Phone p = inArcade();
		// Eighteen direct decrements take the clock from 20 to 2, so its next second ends the
		// round with outcome 2.
		for (int i = 0; i < 18; i++) p.call("decSecondsLeft", null);
		p.await("arcadeActive", Boolean.FALSE);
		assertEquals(2, p.num("selectedOption"));
		p.press(Phone.FIRE);
		assertEquals(11, p.frame("id"));
		p.playTo(12);
		p.press(Phone.FIRE);
		p.press(Phone.FIRE);
		// After the finish, Arcade is the first main menu entry and restarts play at frame 6.
		assertSame(p.get("mArcade"), ((int[][]) p.get("menuItems"))[0]);
		p.press(Phone.FIRE);
		assertEquals(6, p.frame("id"));
		p.press(Phone.FIRE);
		assertEquals(Boolean.TRUE, p.get("arcadeActive"));
	}
}
