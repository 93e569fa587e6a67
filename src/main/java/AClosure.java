/*
 * Runs one background job per thread, chosen by the action code given to the constructor: start-up
 * loading followed by the endless menu animation, a screen change that closes and reopens the
 * panel, the gallery description scroll, the choice-box pulse, a timed wait, the arcade clock and
 * controls, or closing and destroying the app. Each job only advances state kept in GameCanvas
 * through its static accessors and calls canvas.repaint() after each step. Every loop except the
 * menu animation sleeps between steps and stops when a GameCanvas flag or state changes. An
 * interrupt ends a job silently, and an IOException becomes an error message with load progress
 * forced to 100. Both arcade jobs finish the round through endArcade.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Watek w tle: ladowanie i animacje (1), zmiana ekranu (4), przewijanie opisu GMG (5),
 * pulsowanie ramki wyboru (6), opoznienie (8), zegar (50) i sterowanie (51) arkady, wyjscie (99).
 */
public final class AClosure extends Thread
{
	// czesci obrazka /part1.png../part10.png
	private static final int PARTS = 10;

	/**
	 * Shared canvas passed to every GameCanvas accessor and repainted after each step.
	 */
	private GameCanvas canvas;
	/**
	 * Job code read once in run(); a code the switch does not list makes the thread end at once.
	 */
	private int action;
	/**
	 * Target state for action 4 and delay in milliseconds for action 8; the two-argument
	 * constructor leaves it 0.
	 */
	private int arg;

	public AClosure(GameCanvas canvas, int action)
	{
		this(canvas, action, 0);
	}

	public AClosure(GameCanvas canvas, int action, int arg)
	{
		this.canvas = canvas;
		this.action = action;
		this.arg = arg;
	}

	public final void run()
	{
		try
		{
			switch (action)
			{
				case 1:
					if (startUp()) animate();
					break;
				case 4:
					changeScreen(arg);
					break;
				case 5:
					scrollGmg();
					break;
				case 6:
					pulse();
					break;
				case 8:
					// Sleeps arg milliseconds and then clears GameCanvas.waiting, so whatever
					// polls that flag is held for exactly this delay.
					Thread.sleep(arg);
					GameCanvas.waiting = false;
					break;
				case 50:
					clock();
					break;
				case 51:
					controls();
					break;
				case 99:
					// closePanel runs to completion first, so the panel is at height 0 before the
					// MIDlet is destroyed.
					closePanel();
					Main.currentMidlet.destroyApp(true);
					break;
				default:
					break;
			}
		}
		catch (InterruptedException e) {}
		catch (IOException e)
		{
			// The message is joined to the load error with a backslash, the same separator the
			// other error texts use.
			GameCanvas.reportError(canvas, "Can't load images.\\" + e.getMessage());
			// Progress is forced to 100 even though loading failed; tests wait for this value
			// before reading errorText.
			GameCanvas.setLoadProgress(canvas, 100);
		}
	}

	/**
	 * Ekran logo i ladowanie danych gry.
	 */
	private boolean startUp() throws InterruptedException, IOException
	{
		// Start time lets the logo stay up for getLogoTime() in total, however long loading takes.
		long start = System.currentTimeMillis();
		// With the gallery shown at startup and the logo disabled, neither the logo image nor the
		// splash is loaded, and the gallery starts directly.
		boolean gmgOnly = GameCanvas.isShowAtStartup(canvas) && GameCanvas.isDisableLogo(canvas);
		if (!gmgOnly) GameCanvas.setLogoImage(canvas, Image.createImage("/logo.png"));
		canvas.repaint();
		canvas.properties = canvas.loadDB();
		GameCanvas.setArrowImage(canvas, Image.createImage("/arrows.png"));
		GameCanvas.setLoadProgress(canvas, 10);
		// A missing entry throws a RuntimeException; it is swallowed only when GameCanvas has
		// already switched to error state 99, and otherwise it is rethrown.
		try
		{
			canvas.loadText();
			GameCanvas.setLoadProgress(canvas, 30);
			canvas.loadScenario();
		}
		catch (RuntimeException e)
		{
			// brak wpisu konczy sie bledem juz pokazanym na ekranie
			if (GameCanvas.getState() != 99) throw e;
		}
		// This check also covers a load that set state 99 without throwing; returning false keeps
		// animate from running behind the error screen.
		if (GameCanvas.getState() == 99)
		{
			GameCanvas.setLoadProgress(canvas, 100);
			canvas.repaint();
			return false;
		}
		// One chosen-option slot per scenario frame, all starting at 0.
		GameCanvas.setChosenOptions(canvas, new int[GameCanvas.getScenario(canvas).size()]);
		GameCanvas.setLoadProgress(canvas, 60);
		GameCanvas.setMenuIcons(canvas, Image.createImage("/icons.png"));
		GameCanvas.setMarkIcons(canvas, Image.createImage("/marks.png"));
		GameCanvas.setPanelImage(canvas, Image.createImage("/panel.png"));
		GameCanvas.setCursorImage(canvas, Image.createImage("/cursor.png"));
		GameCanvas.setLoadProgress(canvas, 90);
		// If the logo time were 3000 ms and loading took 1200 ms, rest is 1800 and the thread
		// sleeps that long; if loading took 3500 ms, rest is negative and there is no sleep.
		long rest = start + GameCanvas.getLogoTime() - System.currentTimeMillis();
		if (rest > 0) Thread.sleep(rest);
		if (gmgOnly)
		{
			// Returns true so the menu animation still starts after the gallery.
			GameCanvas.startGmg(canvas);
			return true;
		}
		GameCanvas.setSplashImage(canvas, Image.createImage("/splash.png"));
		// logoLoaded is set before progress reaches 100; tests wait on logoLoaded before pressing
		// the first key.
		GameCanvas.setLogoLoaded(canvas, true);
		GameCanvas.setLoadProgress(canvas, 100);
		// miganie napisu do nacisniecia klawisza
		while (!GameCanvas.startupShown)
		{
			// Toggles logoVisible every blinkInterval until GameCanvas sets startupShown.
			GameCanvas.logoVisible = !GameCanvas.logoVisible;
			canvas.repaint();
			Thread.sleep(GameCanvas.blinkInterval);
		}
		return true;
	}

	/**
	 * Strzalki i karuzela ikon menu, do konca programu.
	 */
	private void animate() throws InterruptedException
	{
		// Counts sub-steps of the current one-icon move and returns to 0 when the move completes.
		int step = 0;
		while (true)
		{
			Thread.sleep(GameCanvas.getMenuAnimInterval());
			// While hidden, the loop keeps sleeping but changes nothing and does not repaint.
			if (GameCanvas.hidden) continue;
			if (GameCanvas.getArrowPhase(canvas) == 0)
			{
				// Phase 0 raises the arrow offset until it reaches the move size, and phase 1
				// lowers it to 0, so the arrows swing between the two.
				if (GameCanvas.addArrowOffset(canvas, GameCanvas.getArrowMoveStep()) >= GameCanvas.getArrowMoveSize()) GameCanvas.setArrowPhase(canvas, 1);
			}
			else if (GameCanvas.addArrowOffset(canvas, -GameCanvas.getArrowMoveStep()) <= 0) GameCanvas.setArrowPhase(canvas, 0);
			int selected = GameCanvas.getSelectedSlide(canvas);
			int target = GameCanvas.getTargetSlide(canvas);
			GameCanvas.menuAnimating = selected != target;
			if (selected != target)
			{
				// przesuniecie o jedna ikone w menuStepCount krokach
				int dir = target > selected ? 1 : -1;
				step++;
				// With a hypothetical icon width of 40, spacing of 8 and 4 steps, moving right
				// gives scroll values 12, 24, 36 and 48, after which the selected slide advances
				// and the scroll resets to 0. A target further away repeats this once per icon.
				GameCanvas.setMenuScrollX(canvas, dir * step * (GameCanvas.getMenuIconWidth() + GameCanvas.getIconSpacing(canvas)) / GameCanvas.getMenuStepCount());
				if (step == GameCanvas.getMenuStepCount())
				{
					GameCanvas.addSelectedSlide(canvas, dir);
					GameCanvas.setMenuScrollX(canvas, 0);
					step = 0;
				}
			}
			canvas.repaint();
		}
	}

	/**
	 * Zamkniecie panelu, zmiana stanu i otwarcie panelu nowego ekranu.
	 */
	private void changeScreen(int newState) throws InterruptedException
	{
		// busy stays true for the whole change; tests wait for it to clear before sending keys.
		GameCanvas.busy = true;
		// The old panel shrinks to 0 before the state switches, so the new screen always opens
		// from height 0.
		closePanel();
		GameCanvas.setState(newState);
		int height = 0;
		if (newState == 3)
		{
			int[][] items = GameCanvas.getSlideList(canvas);
			int[][] titles = new int[items.length][];
			int[][] subtitles = new int[items.length][];
			// Title width is the 128-pixel screen minus, on each side, the arrow margin, the swing
			// size and half the arrow image. For example, 2, 3 and a 10-pixel arrow give 128 - 2 *
			// 10 = 108.
			int width = 128 - 2 * (GameCanvas.getArrowMargin() + GameCanvas.getArrowMoveSize() + GameCanvas.getArrowImage(canvas).getWidth() / 2);
			for (int i = 0; i < items.length; i++)
			{
				// The first wrapped line becomes the title and the second becomes the subtitle;
				// further lines are dropped, and one-line items keep a null subtitle.
				int[][] lines = GameCanvas.getTitleFont(canvas).wrap(items[i], width, GameCanvas.getSpaceCode(canvas), GameCanvas.getLineBreakCode(canvas));
				titles[i] = lines[0];
				if (lines.length > 1) subtitles[i] = lines[1];
			}
			GameCanvas.setMenuItems(canvas, items);
			GameCanvas.setMenuIconIds(canvas, GameCanvas.getSlideIds(canvas));
			GameCanvas.setMenuTitles(canvas, titles);
			GameCanvas.setMenuSubtitles(canvas, subtitles);
			// A non-negative initial index sets both selected and target slides, so there is no
			// carousel move; resetting it to -1 makes it apply once.
			int index = GameCanvas.getMenuInitialIndex(canvas);
			if (index >= 0)
			{
				GameCanvas.setSelectedSlide(canvas, index);
				GameCanvas.setTargetSlide(canvas, index);
				GameCanvas.setMenuInitialIndex(canvas, -1);
			}
			height = GameCanvas.getMenuFieldHeight();
		}
		else if (newState == 5) height = GameCanvas.helpHeight;
		else if (newState == 89) height = GameCanvas.getFinishHeight();
		else if (newState == 12) height = 64;
		// States other than 3, 5, 89 and 12 keep a height of 0, so the panel does not open. Each
		// step adds the remaining height divided by the open speed, but at least the minimum
		// speed, which must be above 0 for the loop to end. With height 64, speed divisor 4 and
		// minimum 2, heights run 16, 28, 37, and so on, and a step overshooting 64 is clamped.
		while (GameCanvas.getPanelHeight(canvas) < height)
		{
			GameCanvas.setMenuAnimState(canvas, 3);
			int speed = Math.max((height - GameCanvas.getPanelHeight(canvas)) / GameCanvas.getMenuOpenSpeed(), GameCanvas.getMenuOpenMinSpeed());
			if (GameCanvas.addPanelHeight(canvas, speed) > height) GameCanvas.setPanelHeight(canvas, height);
			canvas.repaint();
			Thread.sleep(GameCanvas.getMenuAnimInterval());
		}
		GameCanvas.setMenuAnimState(canvas, 0);
		canvas.repaint();
		GameCanvas.busy = false;
	}

	private void closePanel() throws InterruptedException
	{
		while (GameCanvas.getPanelHeight(canvas) > 0)
		{
			// A step below 0 is clamped to 0; a panel already at 0 returns at once.
			if (GameCanvas.subPanelHeight(canvas, GameCanvas.getMenuCloseSpeed()) < 0) GameCanvas.setPanelHeight(canvas, 0);
			canvas.repaint();
			Thread.sleep(GameCanvas.getMenuAnimInterval());
		}
	}

	/**
	 * Przewijanie opisu w galerii GMG.
	 */
	private void scrollGmg() throws InterruptedException
	{
		while (GameCanvas.getState() != 12) Thread.sleep(GameCanvas.getMenuAnimInterval());
		// Runs only while the gallery state 12 lasts; the wait above covers a thread started
		// before the state switch.
		for (int tick = 1; GameCanvas.getState() == 12; tick++)
		{
			Thread.sleep(GameCanvas.getMenuAnimInterval());
			// The text moves only on every getGmgScrollDelay-th tick.
			if (tick % GameCanvas.getGmgScrollDelay(canvas) != 0) continue;
			int limit = GameCanvas.getGmgScrollRange(canvas) / 2 + 4 * GameCanvas.getGalleryFont(canvas).height;
			// Passing the limit jumps to its negative, so the text re-enters from the other end.
			// For example, a range of 100 and a font height of 8 give a limit of 50 + 32 = 82.
			if (GameCanvas.addGmgScroll(canvas, GameCanvas.getGmgScrollStep(canvas)) > limit) GameCanvas.setGmgScroll(canvas, -limit);
			canvas.repaint();
		}
	}

	/**
	 * Pulsowanie ramki i strzalek wyboru w grze.
	 */
	private void pulse() throws InterruptedException
	{
		// The flag is cleared first so an earlier interruption does not stop this new pulse;
		// setting it later ends the loop.
		GameCanvas.sceneInterrupted = false;
		while (!GameCanvas.sceneInterrupted)
		{
			Thread.sleep(GameCanvas.getMenuAnimInterval());
			int offset = GameCanvas.addPulseOffset(canvas, GameCanvas.getPulseStep(canvas));
			GameCanvas.addBoxColor(canvas, -GameCanvas.getBoxColorStep(canvas));
			// At either bound, both the offset step and the colour step change sign, so the frame
			// bounces and the colour reverses at the same moment.
			if (offset <= 0 || offset >= GameCanvas.getPulseLimit())
			{
				GameCanvas.setPulseStep(canvas, -GameCanvas.getPulseStep(canvas));
				GameCanvas.setBoxColorStep(canvas, -GameCanvas.getBoxColorStep(canvas));
			}
			canvas.repaint();
		}
	}

	/**
	 * Zegar arkady: sekunda mniej co sekunde, koniec czasu to ostatni wynik.
	 */
	private void clock() throws InterruptedException
	{
		while (GameCanvas.isArcadeActive(canvas))
		{
			// Ticks last 100 ms; while the menu is open they are not counted, so pausing freezes
			// the clock.
			Thread.sleep(100);
			if (GameCanvas.isMenuOpen(canvas)) continue;
			// Only every tenth counted tick decrements the seconds, thanks to short-circuit
			// evaluation. When the new value is 1 or less, the round ends with the last outcome;
			// the test reaches this from 20 after 18 direct decrements.
			if (GameCanvas.incTimerTicks(canvas) % 10 == 9 && GameCanvas.decSecondsLeft(canvas) <= 1)
			{
				endArcade(GameCanvas.getCurrentFrame(canvas).optionCount - 1);
			}
			canvas.repaint();
		}
	}

	/**
	 * Sterowanie arkady: kursor trzymanymi strzalkami, strzal trzymanym FIRE.
	 */
	private void controls() throws InterruptedException
	{
		// Starts false so a key still down on entry, or after the pause menu, counts only once it
		// has been released.
		boolean released = false;
		for (int tick = 1; GameCanvas.isArcadeActive(canvas); tick++)
		{
			Thread.sleep(GameCanvas.getMenuAnimInterval());
			if (GameCanvas.isMenuOpen(canvas))
			{
				released = false;
				continue;
			}
			// czesc obrazka zmienia sie sama
			if (tick % 10 == 0 && GameCanvas.incPartCursor(canvas) >= PARTS - 1) GameCanvas.subPartCursor(canvas, PARTS);
			// klawisz trzymany od wejscia do arkady lub z menu pauzy to jeszcze nie strzal
			if (!GameCanvas.isKeyHeld(canvas)) released = true;
			else if (released)
			{
				int key = canvas.getGameAction(GameCanvas.getHeldKey(canvas));
				if (key == Canvas.FIRE)
				{
					// pokazana czesc wybiera wynik sposrod wszystkich poza ostatnim
					endArcade(GameCanvas.wrapIndex(GameCanvas.addPartCursor(canvas, 0), GameCanvas.getCurrentFrame(canvas).optionCount - 1));
					return;
				}
				// Every fourth held tick raises the speed by 1 until it reaches the step limit, so
				// a longer hold moves the cursor faster.
				if (GameCanvas.incKeyTicks(canvas) % 4 == 3 && GameCanvas.getKeySpeed(canvas) < GameCanvas.getKeyStepLimit(canvas)) GameCanvas.addKeySpeed(canvas, 1);
				int speed = GameCanvas.getKeySpeed(canvas);
				if (key == Canvas.LEFT) GameCanvas.subCursorX(canvas, speed);
				if (key == Canvas.RIGHT) GameCanvas.addCursorX(canvas, speed);
				if (key == Canvas.UP) GameCanvas.subCursorY(canvas, speed);
				if (key == Canvas.DOWN) GameCanvas.addCursorY(canvas, speed);
				// kursor zawsze na ekranie
				int half = GameCanvas.getCursorImage(canvas).getWidth() / 2;
				// Both axes are clamped with half the image width. In the test, a long hold to the
				// left stops at x = 4.
				GameCanvas.setCursorX(canvas, Math.min(Math.max(GameCanvas.getCursorX(canvas), half), 127 - half));
				GameCanvas.setCursorY(canvas, Math.min(Math.max(GameCanvas.getCursorY(canvas), half), 127 - half));
			}
			canvas.repaint();
		}
	}

	private void endArcade(int outcome)
	{
		// The lock and the recheck of arcadeActive let only the first of a clock time-out and a
		// FIRE shot set the outcome; a later call returns without effect.
		synchronized (canvas)
		{
			if (!GameCanvas.isArcadeActive(canvas)) return;
			GameCanvas.setArcadeActive(canvas, false);
			GameCanvas.setArcadeStage(canvas, 3);
			GameCanvas.setSelectedOption(canvas, outcome);
			GameCanvas.setTextPhase(canvas, 1);
			canvas.confirmChoice();
		}
	}
}
