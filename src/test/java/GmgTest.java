/*
 * Tests the "get more games" entry in gallery mode and link mode, the gallery shown at startup
 * with and without the logo, and bad mode or URL settings. MicroEmulator prints platformRequest
 * addresses to standard output, so tests that open a URL swap System.out for a buffer and read it
 * back through log.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * "Get more games": galeria, link, galeria przy starcie i bledy ustawien.
 */
public class GmgTest
{
	/**
	 * JAD lines for link mode; each test appends its own URL and newline.
	 */
	private static final String LINK = "GMG-Show-At-Menu: true\nGMG-Menu-Mode: Link\nGMG-Link-URL: ";

	// wyjscie MicroEmulatora, gdzie platformRequest zapisuje adres
	private static String log(ByteArrayOutputStream out, PrintStream old)
	{
		// The original stream is restored before reading, so later output goes to the console
		// again.
		System.setOut(old);
		return out.toString();
	}

	@Test
	public void galleryPagesRoundScrollsAndOpensTheItemUrl() throws Exception
	{
		Phone p = GameCanvasTest.inMenu(new Phone());
		p.press(Phone.LEFT);
		p.press(Phone.LEFT);
		// Two steps left from the first item reach slide -2, the gallery entry.
		p.await("selectedSlide", new Integer(-2));
		p.press(Phone.FIRE);
		assertEquals(12, p.num("state"));
		int scroll = p.num("gmgScroll");
		Thread.sleep(500);
		// The description scroll must change within half a second.
		assertTrue(scroll != p.num("gmgScroll"));
		p.press(Phone.LEFT);
		// LEFT from image 0 wraps to image 2, and RIGHT wraps back to 0.
		assertEquals(2, p.num("currGmgImg"));
		p.press(Phone.RIGHT);
		assertEquals(0, p.num("currGmgImg"));
		p.press(Phone.FIRE);
		assertEquals(3, p.num("state"));
		p.press(Phone.FIRE);
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		// FIRE left the gallery and FIRE reopened it; SOFT_RIGHT then opens the first item's URL
		// and ends the program.
		p.press(Phone.SOFT_RIGHT);
		for (int i = 0; i < 50 && !p.destroyed(); i++) Thread.sleep(50);
		assertTrue(log(out, old).indexOf("http://localhost/1") >= 0);
		assertTrue(p.destroyed());
	}

	@Test
	public void linkModeOpensTheLink() throws Exception
	{
		Phone p = GameCanvasTest.inMenu(new Phone(LINK + "http://localhost/more\n", null));
		p.press(Phone.LEFT);
		p.press(Phone.LEFT);
		p.await("selectedSlide", new Integer(-2));
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		p.press(Phone.FIRE);
		Thread.sleep(500);
		assertTrue(log(out, old).indexOf("http://localhost/more") >= 0);
		assertEquals(3, p.num("state"));
	}

	@Test
	public void galleryAtStartupLeadsToTheMainMenuWithAndWithoutTheLogo() throws Exception
	{
		String startup = "GMG-Show-At-Startup: true\nGMG-Menu-Mode: Image\n";
		Phone p = new Phone(startup, null);
		// The same settings plus a disabled logo make the gallery appear without a key press and
		// without a logo image.
		Phone q = new Phone(startup + "GMG-Disable-Logo: true\n", null);
		p.await("logoLoaded", Boolean.TRUE);
		p.press(Phone.FIRE);
		p.await("state", new Integer(12));
		q.await("state", new Integer(12));
		assertNull(q.get("logoImage"));
		p.press(Phone.FIRE);
		q.press(Phone.FIRE);
		assertSame(p.get("mainMenu"), p.get("menuItems"));
		assertSame(q.get("mainMenu"), q.get("menuItems"));
		assertEquals(3, p.num("state"));
	}

	@Test
	public void badSettingsShowAnErrorAndAKeyEndsTheProgram() throws Exception
	{
		Phone p = new Phone("GMG-Show-At-Menu: true\nGMG-Menu-Mode: Gallery\n", null);
		// A URL that is not http is rejected when loading.
		Phone q = new Phone(LINK + "ftp://localhost/more\n", null);
		p.await("loadProgress", new Integer(100));
		assertEquals("GMG-Menu-Mode error.\\Unknown mode: Gallery", p.get("errorText"));
		q.await("loadProgress", new Integer(100));
		assertEquals("GMG-Link-URL error.\\Empty or incorect URL.\\ftp://localhost/more", q.get("errorText"));
		p.press(Phone.FIRE);
		q.press(Phone.FIRE);
		assertTrue(p.destroyed());
		assertTrue(q.destroyed());
	}
}
