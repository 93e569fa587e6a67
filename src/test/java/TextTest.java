/*
 * Tests how text is packed into ints, wrapped into lines and trimmed from the front. The
 * constructor loads a charset table and a vector font, then reads the space and backslash glyph
 * codes from one encoded int; every wrap call reuses these two codes as its space and line-break
 * glyphs.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Pakowanie tekstu, lamanie linii i obcinanie poczatku.
 */
public class TextTest
{
	private final CharsetTable cs;
	private final VectorFont font;
	private final int space;
	private final int lineBreak;

	public TextTest() throws Exception
	{
		cs = new CharsetTable("/charset.txt.JUTF", true);
		font = new VectorFont("/ls_10.font");
		int[] codes = cs.encode(" \\");
		// Encoding a space followed by a backslash puts the space in the low byte and the
		// backslash in bits 8 to 15.
		space = codes[0] & 0xff;
		lineBreak = codes[0] >> 8 & 0xff;
	}

	@Test
	public void encodePacksFourGlyphsAnIntFirstInTheLowByteAndPadsWith0xFF()
	{
		assertEquals(0, cs.encode("").length);
		int[] text = cs.encode("abcde");
		assertEquals(2, text.length);
		assertEquals(cs.encode("b")[0] & 0xff, text[0] >> 8 & 0xff);
		assertEquals(cs.encode("e")[0] & 0xff, text[1] & 0xff);
		// Five glyphs need two ints, so the second int holds "e" plus three 0xFF pad bytes.
		assertEquals(0xffffff, text[1] >>> 8);
		assertEquals(0xff, cs.encode("(-)")[0] >>> 24);
	}

	@Test
	public void wrapBreaksAtTheWidthAndAtBackslash()
	{
		int[][] lines = font.wrap(cs.encode("one two\\three"), 1000, space, lineBreak);
		assertEquals(2, lines.length);
		assertArrayEquals(cs.encode("one two"), lines[0]);
		assertArrayEquals(cs.encode("three"), lines[1]);
		// A width of 1 breaks at every space, giving one word per line.
		lines = font.wrap(cs.encode("one two three"), 1, space, lineBreak);
		assertEquals(3, lines.length);
		assertArrayEquals(cs.encode("two"), lines[1]);
		int[] line = font.wrap(cs.encode("one two"), 1000, space, lineBreak)[0];
		assertEquals(1, font.wrap(cs.encode("one two three"), 1000, space, lineBreak).length);
		// At exactly the width of "one two", "three" must move to the next line.
		assertArrayEquals(line, font.wrap(cs.encode("one two three"), lineWidth(line), space, lineBreak)[0]);
		assertEquals(cs.encode("(-)")[0], font.wrap(cs.encode("(-)"), 100, space, lineBreak)[0][0]);
	}

	// najmniejsza szerokosc, przy ktorej linia sie nie lamie
	private int lineWidth(int[] line)
	{
		int width = 1;
		while (font.wrap(line, width, space, lineBreak).length > 1) width++;
		return width;
	}

	@Test
	public void tailDropsTheFirstCharacters()
	{
		assertArrayEquals(cs.encode("Story"), VectorFont.tail(cs.encode("*Story"), 1));
		// Dropping all four glyphs leaves an empty array.
		assertEquals(0, VectorFont.tail(cs.encode("abcd"), 4).length);
	}
}
