/*
 * Boots the game inside MicroEmulator's Headless runner from a generated JAD file. Each instance
 * uses its own URLClassLoader with no parent, so GameCanvas statics start fresh. Tests then use
 * reflection to read GameCanvas fields, call its methods, send keys as a player would and check
 * whether the MIDlet was destroyed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import static org.junit.Assert.fail;

/**
 * Gra uruchomiona tak jak w MicroEmulatorze (Headless, --usesystemclassloader --propertiesjad),
 * kazda we wlasnym class loaderze, wiec z czystymi polami statycznymi.
 */
final class Phone
{
	/**
	 * Key codes passed straight to keyPressed and keyReleased.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;

	private final ClassLoader loader;
	private final Class game;
	final Object canvas;

	/** jad: wiersze JAD poza atrybutami MIDletu; first: katalog z zasobami przed zasobami gry */
	Phone(String jad, File first) throws Exception
	{
		File file = File.createTempFile("phone", ".jad");
		FileWriter w = new FileWriter(file);
		// The MIDlet attributes come first and the test's own JAD lines follow.
		w.write("MIDlet-Name: Owl Night\nMIDlet-Vendor: test\nMIDlet-Version: 1.0\nMIDlet-1: Owl Night, , Main\n" + jad);
		w.close();
		URL classes = GameCanvasTest.class.getResource("/GameCanvas.class");
		URL game = new URL(classes.toString().replace("GameCanvas.class", ""));
		URL emulator = Class.forName("org.microemu.app.Headless").getProtectionDomain().getCodeSource().getLocation();
		// A given resource directory comes before the game classes, so its files replace the
		// game's.
		URL[] urls = first == null ? new URL[]{ game, emulator } : new URL[]{ first.toURI().toURL(), game, emulator };
		// A null parent stops delegation to the test class path, so the game and emulator classes
		// load again in this loader.
		loader = new URLClassLoader(urls, null);
		loader.loadClass("org.microemu.app.Headless").getMethod("main", String[].class)
				.invoke(null, (Object) new String[]{ "--usesystemclassloader", "--propertiesjad", file.getPath(), "Main" });
		this.game = loader.loadClass("GameCanvas");
		Object shown = null;
		// Polls for up to 5 seconds until the display has a current screen, which is taken as the
		// canvas.
		for (int i = 0; i < 100 && shown == null; i++)
		{
			Thread.sleep(50);
			Object midlet = loader.loadClass("Main").getField("currentMidlet").get(null);
			Object display = loader.loadClass("javax.microedition.lcdui.Display").getMethod("getDisplay", loader.loadClass("javax.microedition.midlet.MIDlet")).invoke(null, midlet);
			shown = display.getClass().getMethod("getCurrent").invoke(display);
		}
		canvas = shown;
	}

	Phone() throws Exception
	{
		// Full gallery mode with two item descriptions, of which only the first has a URL.
		this("GMG-Show-At-Menu: true\nGMG-Menu-Mode: Full\nGMG-Item-1-Desc: a\nGMG-Item-1-URL: http://localhost/1\nGMG-Item-2-Desc: b\n", null);
	}

	/** wartosc pola GameCanvas (statycznego lub obiektu) */
	Object get(String name) throws Exception
	{
		Field f = game.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas);
	}

	int num(String name) throws Exception
	{
		return ((Integer) get(name)).intValue();
	}

	/** metoda GameCanvas: statyczna (z canvas jako pierwszym argumentem, jesli go bierze) lub obiektu */
	Object call(String name, Object arg) throws Exception
	{
		Method[] methods = game.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Method m = methods[i];
			if (!m.getName().equals(name)) continue;
			m.setAccessible(true);
			// Zero parameters pass nothing; one passes arg, or the canvas when arg is null; two
			// pass the canvas and then arg. The first declared method with the name is used, so
			// overloads are not told apart.
			Object[] args = m.getParameterTypes().length == 0 ? new Object[0] : m.getParameterTypes().length == 1 ? new Object[]{ arg == null ? canvas : arg } : new Object[]{ canvas, arg };
			return m.invoke(canvas, args);
		}
		throw new NoSuchMethodException(name);
	}

	/** pole klatki scenariusza */
	int frame(String name) throws Exception
	{
		Object mod = get("currentFrame");
		return mod.getClass().getField(name).getInt(mod);
	}

	/** czeka, az pole GameCanvas ma dana wartosc */
	void await(String name, Object value) throws Exception
	{
		// Tries for up to 15 seconds, then fails with the value last seen.
		for (int i = 0; i < 300; i++)
		{
			if (value.equals(get(name))) return;
			Thread.sleep(50);
		}
		fail(name + " is " + get(name) + ", not " + value);
	}

	void press(int key) throws Exception
	{
		hold(key, 0);
	}

	/** wcisniecie klawisza, gdy gra na nie czeka, i czekanie na koniec zmiany ekranu */
	void hold(int key, int millis) throws Exception
	{
		// Waits until the game accepts keys, presses, holds for millis and releases. After a short
		// pause it waits for busy to clear again, so any screen change has finished before the
		// method returns.
		await("busy", Boolean.FALSE);
		await("keyLocked", Boolean.FALSE);
		call("keyPressed", new Integer(key));
		Thread.sleep(millis);
		call("keyReleased", new Integer(key));
		Thread.sleep(100);
		await("busy", Boolean.FALSE);
	}

	/** FIRE do klatki o danym numerze */
	void playTo(int id) throws Exception
	{
		// Presses FIRE at most 30 times, starting before any frame exists, until the frame id
		// matches.
		for (int i = 0; i < 30 && (get("currentFrame") == null || frame("id") != id); i++) press(FIRE);
		if (frame("id") != id) fail("frame " + frame("id"));
	}

	boolean destroyed() throws Exception
	{
		Object midlet = loader.loadClass("Main").getField("currentMidlet").get(null);
		// The destroyed flag is read from the MIDlet's superclass.
		Field f = midlet.getClass().getSuperclass().getDeclaredField("destroyed");
		f.setAccessible(true);
		return f.getBoolean(midlet);
	}

	/** katalog z kopia pliku .JUTF bez wpisu key */
	static File without(String resource, String key) throws Exception
	{
		// The temporary file is deleted and recreated as a directory of the same name.
		File dir = File.createTempFile("res", "");
		dir.delete();
		dir.mkdir();
		DataInputStream in = new DataInputStream(Phone.class.getResourceAsStream("/" + resource));
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, resource)));
		try
		{
			while (true)
			{
				String line = in.readUTF();
				// Drops every entry starting with key followed by "=", and copies the rest
				// unchanged.
				if (!line.startsWith(key + "=")) out.writeUTF(line);
			}
		}
		catch (EOFException e) {}
		out.close();
		return dir;
	}
}
