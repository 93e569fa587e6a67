import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Font wektorowy.
 * Format pliku .font (bajty bez znaku): wysokosc linii, potem dla kazdego glifu
 * w kolejnosci tablicy znakow: szerokosc, liczba odcinkow n i n razy x1, y1, x2, y2
 * (wzgledem lewego gornego rogu glifu). Odcinki rysuje drawLine w biezacym kolorze.
 * Tekst to kody glifow po cztery w int (pierwszy znak w najmlodszym bajcie),
 * ostatni int dopelniony 0xFF.
 */
public final class VectorFont
{
	public int height;
	private int[] advance = new int[256];
	private byte[][] segments = new byte[256][];

	public VectorFont(String resource) throws IOException
	{
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resource));
		height = dis.readUnsignedByte();
		try
		{
			for (int c = 0; ; c++)
			{
				advance[c] = dis.readUnsignedByte();
				segments[c] = new byte[4 * dis.readUnsignedByte()];
				dis.readFully(segments[c]);
			}
		}
		catch (EOFException e) {} // koniec
		dis.close();
	}

	/**
	 * Lamie tekst na linie nie szersze niz width (slowa rozdziela space, lineBreak wymusza nowa linie).
	 */
	public int[][] wrap(int[] text, int width, int space, int lineBreak)
	{
		int[] codes = unpack(text);
		Vector lines = new Vector();
		// biezaca linia to codes[start..end)
		int start = 0;
		int end = 0;
		for (int pos = 0; pos <= codes.length; pos++)
		{
			int wordEnd = pos;
			while (wordEnd < codes.length && codes[wordEnd] != space && codes[wordEnd] != lineBreak) wordEnd++;
			if (end > start && width(codes, start, wordEnd) > width)
			{
				lines.addElement(pack(codes, start, end));
				start = pos;
			}
			end = wordEnd;
			if (wordEnd == codes.length || codes[wordEnd] == lineBreak)
			{
				lines.addElement(pack(codes, start, end));
				start = end = wordEnd + 1;
			}
			pos = wordEnd;
		}
		int[][] result = new int[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	public void draw(Graphics g, int[] text, int x, int y, int anchor)
	{
		int[] codes = unpack(text);
		if ((anchor & Graphics.HCENTER) != 0) x -= width(codes, 0, codes.length) / 2;
		if ((anchor & Graphics.BOTTOM) != 0) y -= height;
		for (int i = 0; i < codes.length; i++)
		{
			byte[] s = segments[codes[i]];
			for (int j = 0; s != null && j < s.length; j += 4)
			{
				g.drawLine(x + (s[j] & 0xff), y + (s[j + 1] & 0xff), x + (s[j + 2] & 0xff), y + (s[j + 3] & 0xff));
			}
			x += advance[codes[i]];
		}
	}

	/**
	 * Tekst bez pierwszych n znakow.
	 */
	public static int[] tail(int[] text, int n)
	{
		int[] codes = unpack(text);
		return pack(codes, n, codes.length);
	}

	private int width(int[] codes, int from, int to)
	{
		int w = 0;
		for (int i = from; i < to; i++) w += advance[codes[i]];
		return w;
	}

	// kody glifow bez dopelnienia
	private static int[] unpack(int[] text)
	{
		int n = text.length * 4;
		while (n > 0 && (text[(n - 1) >> 2] >> ((n - 1) & 3) * 8 & 0xff) == 0xff) n--;
		int[] codes = new int[n];
		for (int i = 0; i < n; i++) codes[i] = text[i >> 2] >> (i & 3) * 8 & 0xff;
		return codes;
	}

	static int[] pack(int[] codes, int from, int to)
	{
		int[] text = new int[(to - from + 3) / 4];
		for (int i = 0; i < text.length * 4; i++)
		{
			text[i >> 2] |= (from + i < to ? codes[from + i] & 0xff : 0xff) << (i & 3) * 8;
		}
		return text;
	}
}
