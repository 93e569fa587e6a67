/*
 * Starts the game once: the first startApp stores this MIDlet in a static field, shows a new
 * GameCanvas and starts its background task; later resumes after a pause change nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet gry.
 */
public final class Main extends MIDlet
{
	public static Main currentMidlet;
	private GameCanvas canvas = null;

	protected void startApp()
	{
		// tylko przy pierwszym uruchomieniu
		if (canvas == null)
		{
			currentMidlet = this;
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startBackgroundTask();
		}
	}

	protected void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
