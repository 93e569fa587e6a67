import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Tablica znakow: kolejne znaki rekordow pliku .JUTF to kody glifow 0, 1, 2...
 */
public final class CharsetTable
{
	private String chars = "";

	public CharsetTable(String resource, boolean flag) throws IOException
	{
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resource));
		try
		{
			while (true)
			{
				chars += dis.readUTF();
			}
		}
		catch (EOFException e) {} // koniec
		dis.close();
	}

	/**
	 * Zamienia tekst na kody glifow, po cztery w int (pierwszy znak w najmlodszym bajcie).
	 */
	public int[] encode(String text)
	{
		int[] codes = new int[text.length()];
		for (int i = 0; i < codes.length; i++)
		{
			codes[i] = chars.indexOf(text.charAt(i));
		}
		return VectorFont.pack(codes, 0, codes.length);
	}
}
