/*
 * Plays through the scenario frames: a choice frame with a pulsing box and wrapping options, a
 * frame with its own picture part, and skipped empty answers. The tests also check V and J
 * branching, 999 returning to the previous frame, the pause menu with instructions, continue and
 * leave, and the finish screen after the last frame.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Gra: klatki scenariusza, menu pauzy i ekran koncowy.
 */
public class StoryTest
{
	static Phone playing() throws Exception
	{
		// The first main menu item starts the game, entering play state 10.
		Phone p = GameCanvasTest.inMenu(new Phone());
		p.press(Phone.FIRE);
		assertEquals(10, p.num("state"));
		return p;
	}

	@Test
	public void playShowsFramesAnswersPartsAndSkipsEmptyTexts() throws Exception
	{
		Phone p = playing();
		assertEquals(0, p.frame("id"));
		assertEquals(3, p.num("textPhase"));
		p.press(Phone.FIRE);
		// D: ramka pulsuje, strzalki zmieniaja wybor
		assertEquals(1, p.frame("id"));
		assertEquals(1, p.num("textPhase"));
		// The pulse thread must change the box colour within 200 ms.
		int color = p.num("boxColor");
		Thread.sleep(200);
		assertTrue(color != p.num("boxColor"));
		// With two options, LEFT from 0 gives 1, and two RIGHT presses wrap back to 1.
		p.press(Phone.LEFT);
		assertEquals(1, p.num("selectedOption"));
		p.press(Phone.RIGHT);
		p.press(Phone.RIGHT);
		assertEquals(1, p.num("selectedOption"));
		p.press(Phone.FIRE);
		assertEquals(2, p.num("textPhase"));
		// After a choice, the shown texts are the frame's answers array itself.
		assertSame(p.get("shownTexts"), p.get("currentFrame").getClass().getField("answers").get(p.get("currentFrame")));
		p.press(Phone.FIRE);
		// C: wlasna czesc obrazka
		assertEquals(2, p.frame("id"));
		assertEquals(2, p.num("partId"));
		assertEquals(Boolean.TRUE, p.get("showPart"));
		// odpowiedz "(-)" pominieta
		p.press(Phone.FIRE);
		p.press(Phone.FIRE);
		assertEquals(3, p.frame("id"));
	}

	@Test
	public void branchRulesForVJAnd999() throws Exception
	{
		Phone p = playing();
		p.playTo(3);
		// V: pierwsza wizyta pierwszy tekst
		assertEquals(0, p.num("selectedOption"));
		p.press(Phone.FIRE);
		p.press(Phone.FIRE);
		assertEquals(4, p.frame("id"));
		// 999: powrot do poprzedniej klatki, V pokazuje nastepny tekst, '@' zostawia tlo
		p.press(Phone.FIRE);
		assertEquals(3, p.frame("id"));
		assertEquals(1, p.num("selectedOption"));
		assertEquals('c', p.num("backgroundId"));
		p.press(Phone.FIRE);
		p.press(Phone.FIRE);
		// J: tekst i cel wedlug wyboru z klatki 1 (pierwsza opcja)
		assertEquals(5, p.frame("id"));
		assertEquals(1, p.num("selectedOption"));
		p.press(Phone.FIRE);
		p.press(Phone.FIRE);
		assertEquals(6, p.frame("id"));
	}

	@Test
	public void pauseMenuContinuesListsAndLeavesToTheMainMenu() throws Exception
	{
		Phone p = playing();
		p.playTo(1);
		p.press(Phone.SOFT_RIGHT);
		assertEquals(3, p.num("state"));
		assertSame(p.get("pauseMenu"), p.get("menuItems"));
		// The pause menu sets sceneInterrupted, which stops the pulse loop.
		assertEquals(Boolean.TRUE, p.get("sceneInterrupted"));
		p.press(Phone.RIGHT);
		p.await("selectedSlide", new Integer(1));
		p.press(Phone.FIRE);
		assertEquals(5, p.num("state"));
		p.press(Phone.FIRE);
		assertSame(p.get("pauseMenu"), p.get("menuItems"));
		p.press(Phone.LEFT);
		p.await("selectedSlide", new Integer(0));
		p.press(Phone.FIRE);
		assertEquals(10, p.num("state"));
		assertEquals(1, p.frame("id"));
		// Continuing restarts the pulse, which clears the flag again.
		p.await("sceneInterrupted", Boolean.FALSE);
		p.press(Phone.SOFT_RIGHT);
		p.press(Phone.LEFT);
		p.await("selectedSlide", new Integer(-1));
		p.press(Phone.FIRE);
		assertEquals(3, p.num("state"));
		assertSame(p.get("mainMenu"), p.get("menuItems"));
		p.press(Phone.FIRE);
		// A new game from the main menu starts again at frame 0.
		assertEquals(0, p.frame("id"));
	}

	@Test
	public void finishScreenAfterTheEndFrameReturnsToTheMainMenu() throws Exception
	{
		Phone p = playing();
		p.playTo(8);
		// Holding FIRE in the arcade fires the shot and ends the round.
		p.hold(Phone.FIRE, 300);
		p.playTo(12);
		p.press(Phone.FIRE);
		// After the end frame, FIRE opens finish screen 89.
		assertEquals(89, p.num("state"));
		p.press(Phone.FIRE);
		assertEquals(3, p.num("state"));
	}
}
