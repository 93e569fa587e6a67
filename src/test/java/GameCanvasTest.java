/*
 * Covers start-up through the main menu. The tests check the logo and blinking splash, the key
 * that opens the menu, carousel moves and arrow swing, and the instruction list returning to its
 * item. They also check that Exit ends the program and that a setting missing from conf.txt.JUTF
 * shows an error screen ended by any key.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Start, menu glowne, listy, wyjscie i ekran bledu.
 */
public class GameCanvasTest
{
	/**
	 * Waits for loading, dismisses the splash with FIRE and waits for menu state 3.
	 */
	static Phone inMenu(Phone p) throws Exception
	{
		p.await("logoLoaded", Boolean.TRUE);
		p.press(Phone.FIRE);
		p.await("state", new Integer(3));
		return p;
	}

	@Test
	public void startShowsTheLogoThenTheBlinkingSplashAndAKeyOpensTheMainMenu() throws Exception
	{
		Phone p = new Phone();
		assertEquals(1, p.num("state"));
		assertNotNull(p.get("logoImage"));
		p.await("logoLoaded", Boolean.TRUE);
		assertNotNull(p.get("splashImage"));
		// Seeing both values of logoVisible shows the blink loop is toggling.
		p.await("logoVisible", Boolean.TRUE);
		p.await("logoVisible", Boolean.FALSE);
		p.press(Phone.FIRE);
		p.await("state", new Integer(3));
		int[][] items = (int[][]) p.get("menuItems");
		assertEquals(5, items.length);
		assertSame(p.get("mMoreGames"), items[3]);
		assertSame(p.get("mExit"), items[4]);
	}

	@Test
	public void menuCarouselFollowsLeftAndRightAndTheArrowsSwing() throws Exception
	{
		Phone p = inMenu(new Phone());
		p.press(Phone.RIGHT);
		assertEquals(1, p.num("targetSlide"));
		p.await("menuAnimating", Boolean.TRUE);
		p.await("selectedSlide", new Integer(1));
		p.await("menuScrollX", new Integer(0));
		// Offsets of 3 and then 0 show one full arrow swing.
		p.await("arrowOffset", new Integer(3));
		p.await("arrowOffset", new Integer(0));
		// dlugi tytul w dwoch liniach
		assertNotNull(((int[][]) p.get("menuSubtitles"))[3]);
		assertNull(((int[][]) p.get("menuSubtitles"))[1]);
	}

	@Test
	public void instructionsScrollAndFireReturnsToTheSameItem() throws Exception
	{
		Phone p = inMenu(new Phone());
		p.press(Phone.RIGHT);
		p.await("selectedSlide", new Integer(1));
		p.press(Phone.FIRE);
		assertEquals(5, p.num("state"));
		assertSame(p.get("helpText"), p.get("listText"));
		p.press(Phone.UP);
		assertEquals(0, p.num("listPosition"));
		p.press(Phone.DOWN);
		p.press(Phone.DOWN);
		assertEquals(2, p.num("listPosition"));
		p.press(Phone.FIRE);
		assertEquals(3, p.num("state"));
		assertEquals(1, p.num("selectedSlide"));
	}

	@Test
	public void exitEndsTheProgram() throws Exception
	{
		Phone p = inMenu(new Phone());
		p.press(Phone.LEFT);
		// Moving left from the first item gives slide -1, and FIRE there ends the program.
		p.await("selectedSlide", new Integer(-1));
		p.press(Phone.FIRE);
		// Destruction is polled for up to 2.5 seconds, since it does not happen inside the key
		// call.
		for (int i = 0; i < 50 && !p.destroyed(); i++) Thread.sleep(50);
		assertTrue(p.destroyed());
	}

	@Test
	public void aSettingMissingFromConfShowsAnErrorAndAKeyEndsTheProgram() throws Exception
	{
		// Phone.without gives a copy of conf.txt.JUTF lacking MENU_FIELD_HEIGHT, placed ahead of
		// the game resources so it replaces the real file.
		Phone p = new Phone("", Phone.without("conf.txt.JUTF", "MENU_FIELD_HEIGHT"));
		p.await("loadProgress", new Integer(100));
		assertEquals(99, p.num("state"));
		assertEquals("Can't read MENU_FIELD_HEIGHT", p.get("errorText"));
		p.press(Phone.UP);
		assertTrue(p.destroyed());
	}
}
