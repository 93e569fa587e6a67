/*
 * Runs a fixed 128x128 full-screen canvas as a state machine keyed on the static state field: 1
 * logo, 3 main or pause menu, 4 and 5 text lists, 10 game, 12 gallery, 89 finish, 99 error. paint
 * and keyPressed both dispatch on state, and most screen changes start an AClosure task with code
 * 4 and the next state value. All text is turned into int code arrays by CharsetTable and drawn
 * with VectorFont. Game screens come from a Vector of ScenarioFrame records indexed by screen id,
 * which confirmChoice and processNextScreen walk. properties must be filled and arrowImage set
 * before loadText or loadScenario runs, because both measure text against the arrow image width.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia full-screen canvas; every coordinate below assumes a 128x128 screen centred on
 * (64, 64).
 */
public final class GameCanvas extends FullCanvas
{
	/**
	 * Wrap width in pixels for scenario option and answer text; it narrows when arrows must fit
	 * beside the text.
	 */
	private static final int LIST_TEXT_WIDTH = 112;

	/**
	 * State value for the finish screen, shared by paint, keyPressed and the task started from
	 * processNextScreen.
	 */
	private static final int STATE_FINISH = 89;

	// pozycje czesci obrazka na ekranie
	private static final int[] xposition = {12, 11, 12, 12, 12, 12, 12, 12, 11, 11};
	/**
	 * One entry per arcade part image; the length of yposition (10) sets the size of partImages,
	 * and both tables are indexed by partId.
	 */
	private static final int[] yposition = {36, 36, 35, 34, 34, 35, 34, 34, 34, 35};

	/**
	 * 16777215 is 0xFFFFFF (white) and 0 is black; they fill and outline the text boxes and the
	 * logo prompt.
	 */
	private static int lightColor = 16777215;
	private static int darkColor = 0;
	/**
	 * Set by hideNotify and cleared by showNotify and startGame, so outside code can tell that the
	 * canvas is off screen.
	 */
	public static boolean hidden = false;
	private Image menuIcons;
	private Image markIcons;
	private Image arrowImage;
	private Image panelImage;
	/**
	 * Static, so all instances share it; it is -1 until the constructor sets 1, or 99 if the fonts
	 * fail to load.
	 */
	static int state = -1;

	/**
	 * Holds Integer states to return to; loadGmg, showPauseMenu and openList push onto it, and
	 * FIRE in a list, in the gallery, or on Continue pops it.
	 */
	private Stack screenStack = new Stack();

	/**
	 * Key/value strings read by readIntProperty, readHexProperty and readStringProperty; loadDB
	 * builds a table of this shape from the text resources.
	 */
	public Hashtable properties = new Hashtable();

	/**
	 * Frames are stored at their screen id, so the Vector can contain null holes; scenarioSize is
	 * its size after a load completes.
	 */
	private Vector scenario = null;
	private int scenarioSize = -1;

	/**
	 * One slot per frame id that holds the chosen option plus one, so 0 means that no choice has
	 * been recorded for that frame.
	 */
	private int[] chosenOptions;
	/**
	 * Spun on by waitFor until code outside this class clears it.
	 */
	public static boolean waiting = false;
	public static int blinkInterval = 750;
	public static boolean logoVisible = false;
	public static boolean startupShown = false;
	public int savedIndex = -1;
	public int savedValue = -1;

	private VectorFont textFont;
	private VectorFont smallBoldFont;
	private VectorFont titleFont;
	private VectorFont smallFont;
	private VectorFont galleryFont;
	/**
	 * cs turns strings into int arrays of packed character codes; the three codes below are the
	 * single-byte codes that wrapping and bold detection compare against.
	 */
	private CharsetTable cs;
	private int boldMarkCode;
	private int lineBreakCode;
	private int spaceCode;

	/**
	 * Grows and shrinks without bound; paintGame reduces it modulo partImages.length to choose the
	 * part that is shown.
	 */
	private int partCursor;
	private int partId;
	private boolean showPart = false;
	private Image[] partImages;
	private Image cursorImage;
	/**
	 * Start off screen at 256; processNextScreen moves the cursor to the centre (64, 64) when an
	 * arcade frame begins.
	 */
	private int cursorX = 256;
	private int cursorY = 256;
	private boolean menuOpen = false;
	private boolean keyHeld = false;
	private int heldKey = 0;
	private int keySpeed;
	private int keyTicks;
	private int timerTicks = 0;
	private int keyStepLimit = 4;

	private boolean showAtMenu = false;
	private boolean showAtStartup = false;
	private boolean disableLogo = false;
	private boolean disableButtons = false;

	/**
	 * 0 = unknown or missing GMG-Menu-Mode, 1 = Link (opens link in the browser), 2 = Image and 3
	 * = Full (both open the gallery).
	 */
	private int linkMode = 0;
	private String link = null;
	private boolean keyLocked = false;
	public static boolean arcadeReached = false;
	public static int jumpTo = -1;
	/**
	 * keyPressed ignores every key until this reaches 100, so loading phases that set it lower
	 * also block input.
	 */
	private int loadProgress = 0;
	private boolean logoLoaded = false;
	private Image logoImage = null;
	private Image splashImage = null;
	private static int logoTime = 1500;

	// galeria GMG
	private int currGmgImg = 0;
	private Image[] gmgImg = null;
	private Image imgIcons = null;
	private String[] gmgDescs = null;
	/**
	 * One array of wrapped description lines per gallery image, wrapped by loadGmg with the
	 * gallery font.
	 */
	private int[][][] slideTexts = null;
	private String[] gmgUrls = null;
	private int gmgVisibleLines = 0;
	/**
	 * gmgScrollRange is the pixel height by which the description overflows its area; paintGmg
	 * clamps gmgScroll to plus or minus half of it.
	 */
	private int gmgScrollRange = 0;
	private int gmgScroll = 0;
	private int gmgScrollStep = 1;
	private int gmgScrollDelay = 4;

	// ekran logo
	private static int[] logoTextLine1 = null;
	private static int[] logoTextLine2 = null;

	private static int menuFieldHeight;
	private static int menuBorderColor;
	private static int menuTextMargin;
	private static int menuIconsPosition;
	private static int menuAnimInterval;
	private static int menuOpenSpeed;
	private static int menuCloseSpeed;
	private static int menuOpenMinSpeed;
	/**
	 * Number of menu icons laid out across the 128-pixel width; iconSpacing is derived from it in
	 * showMainMenu.
	 */
	private static int visibleIcons = 3;
	private static int menuIconWidth;
	private static int menuStepCount = 6;
	private static int menuStepSize = 4;
	private static int arrowMoveSize;
	private static int arrowMoveStep;
	private static int arrowMargin = 3;

	private static int[] mStart;
	private static int[] mInstructions;
	private static int[] mAbout;
	private static int[] mExit;
	private static int[] mContinue;
	private static int[] mGotoMain;
	private static int[] mArcade;
	private static int[] mPhotoDebug;
	private static int[] mMoreGames;

	/**
	 * When it equals 3, paintMenu clips the icon strip to the part of the panel shown so far, and
	 * LEFT/RIGHT move selectedSlide and targetSlide together without any scroll step.
	 */
	private int menuAnimState = 0;
	private int screenMode = 0;
	private Image backgroundImage = null;
	private Image screenImage = null;
	/**
	 * Both are unwrapped counters reduced with wrapIndex; they differ while the icon strip is
	 * still scrolling toward targetSlide, and FIRE acts only once they match.
	 */
	private int selectedSlide = 0;
	private int targetSlide = 0;
	private int menuInitialIndex = -1;
	private int[][] menuTitles = null;
	private int[][] menuItems = null;
	private int[][] menuSubtitles = null;
	private int[] menuIconIds = null;
	private int[][] slideList = null;
	private int[] slideIds = null;
	/**
	 * Half the height of the panel band centred on y=64; 0 means that the panel is not drawn at
	 * all.
	 */
	private int panelHeight = 0;
	private int panelShownHeight = 0;
	public static boolean busy = false;
	public static boolean menuAnimating = false;
	public static boolean leavingMenu = false;
	private int iconSpacing;
	private int menuScrollX = 0;
	private int arrowOffset = 0;
	private int arrowPhase;

	private static int[][] mainMenu;
	private static int[] mainMenuIds;
	private static int[][] arcadeMenu;
	private static int[] arcadeMenuIds;
	private static int[][] pauseMenu;
	private static int[] pauseMenuIds;

	public static int helpHeight;
	public static int helpTextWidth;
	private static int lineSpacing = 0;
	private int[][] helpText = null;
	private int[][] aboutText = null;
	private int[][] listText = null;
	/**
	 * Index of the first visible line in listText; it stays between 0 and listText.length -
	 * listLines.
	 */
	private int listPosition = 0;
	private int listLines = 0;
	private int listMargin = 1;

	private static int finishHeight;
	private static int finishMargin;
	private static int[] finishText;

	public static int backgroundColor = 16777215;
	public static int backgroundColor2 = 13421823;
	public static int backgroundColor3 = 16764108;
	public static int backgroundColor4 = 16777215;
	public static int boxColorSpeed = 328960;
	private static int boxArrowMargin = 1;
	private static int pulseSpeed = 50;
	private static int pulseLimit = 500;
	private int pulseOffset = 0;
	private int pulseStep;
	public static boolean sceneInterrupted = false;
	public static boolean returnedToMenu = false;
	private int boxColor;
	private int boxColorStep;

	private ScenarioFrame currentFrame = null;
	private int lastFrameId = 0;
	/**
	 * 1 shows option texts, 2 shows the answer for the chosen option, 3 shows text with no choice,
	 * 0 hides the box during arcade, and -1 is the value after a reset.
	 */
	private int textPhase = 0;
	private int selectedOption = 0;
	private int[][][] shownTexts = null;
	private boolean arcadeActive = false;
	private int backgroundId = -1;
	/**
	 * processNextScreen sets 2 when an arcade frame starts; 3 makes an 'A' frame show option texts
	 * and pick its target through forcedTarget; -1 clears it.
	 */
	private int arcadeStage = -1;
	/**
	 * Index into currentFrame.targets that overrides selectedOption when it is above 0;
	 * processNextScreen puts it back to -1 after use.
	 */
	private int forcedTarget = -1;
	/**
	 * Recomputed on each game paint from the number of lines shown: line count times font height
	 * plus 5.
	 */
	private int textBoxHeight = 0;
	private int secondsLeft = 0;
	private String errorText = null;

	/**
	 * Loads the three vector fonts and the charset, then reads four on/off flags from the
	 * application properties; on a load failure it shows the error screen and returns before state
	 * becomes 1.
	 */
	public GameCanvas()
	{
		try
		{
			smallFont = new VectorFont("/ls_10.font");
			smallBoldFont = new VectorFont("/ls_10_b.font");
			titleFont = new VectorFont("/ls_12_b.font");
			// domyslne fonty
			textFont = smallFont;
			galleryFont = smallBoldFont;
			cs = new CharsetTable("/charset.txt.JUTF", true);
			// encode packs several characters into one int, lowest byte first, so tab[0] holds
			// space, backslash and asterisk in bytes 0, 1 and 2; the backslash is the line-break
			// code, which is why messages here use "\\" between lines.
			int[] tab = cs.encode(" \\*");
			spaceCode = tab[0] & 0xff;
			lineBreakCode = tab[0] >> 8 & 0xff;
			boldMarkCode = tab[0] >> 16 & 0xff;
		}
		catch (Exception e)
		{
			showError("Can't load vector fonts!\\" + e.getMessage());
			return;
		}
		String menu;
		// Each flag turns on only for the exact value "true"; a missing property or any other
		// value leaves it false.
		if ((menu = Main.currentMidlet.getAppProperty("GMG-Show-At-Menu")) != null && menu.equals("true"))
		{
			showAtMenu = true;
		}
		if ((menu = Main.currentMidlet.getAppProperty("GMG-Show-At-Startup")) != null && menu.equals("true"))
		{
			showAtStartup = true;
		}
		if ((menu = Main.currentMidlet.getAppProperty("GMG-Disable-Logo")) != null && menu.equals("true"))
		{
			disableLogo = true;
		}
		if ((menu = Main.currentMidlet.getAppProperty("GMG-Disable-Buttons")) != null && menu.equals("true"))
		{
			disableButtons = true;
		}
		state = 1;
	}

	/**
	 * Fills the static menu, help, about and logo settings from properties. Any missing key
	 * switches to the error screen through the read helpers while the rest of the method keeps
	 * running.
	 */
	public final void loadText()
	{
		menuFieldHeight = readIntProperty("MENU_FIELD_HEIGHT");
		menuBorderColor = readIntProperty("MENU_FIELD_BORDER_COLOR");
		menuTextMargin = readIntProperty("MENU_TEXT_MARGIN");
		menuIconsPosition = readIntProperty("MENU_ICONS_POSITION");
		menuAnimInterval = readIntProperty("MENU_ANIMATION_BASE_INTERVAL");
		menuOpenSpeed = readIntProperty("MENU_ANIMATION_OPENING_SPEED");
		menuCloseSpeed = readIntProperty("MENU_ANIMATION_CLOSING_SPEED");
		menuOpenMinSpeed = readIntProperty("MENU_ANIMATION_OPENING_MIN_SPEED");
		menuIconWidth = readIntProperty("MENU_ICONS_WIDTH");
		// The value is discarded; the read still sends a missing key to the error screen.
		readIntProperty("MENU_ICONS_SMALL_WIDTH");
		arrowMoveSize = readIntProperty("MENU_ARROW_MOVEMENT_SIZE");
		arrowMoveStep = readIntProperty("MENU_ARROW_MOVEMENT_STEP");
		mStart = cs.encode(readStringProperty("TEXT_MENU_MAIN_START"));
		mInstructions = cs.encode(readStringProperty("TEXT_MENU_INSTRUCTIONS"));
		mAbout = cs.encode(readStringProperty("TEXT_MENU_ABOUT"));
		mExit = cs.encode(readStringProperty("TEXT_MENU_EXIT"));
		mContinue = cs.encode(readStringProperty("TEXT_MENU_CONTINUE"));
		mGotoMain = cs.encode(readStringProperty("TEXT_MENU_GOTO_MAIN"));
		mArcade = cs.encode(readStringProperty("TEXT_MENU_ARCADE"));
		mPhotoDebug = cs.encode(readStringProperty("TEXT_MENU_FOTO_DEBUG"));
		cs.encode(readStringProperty("TEXT_MUSIC_ON"));
		cs.encode(readStringProperty("TEXT_MUSIC_OFF"));
		mMoreGames = cs.encode(readStringProperty("TEXT_MENU_GET_MORE_GAMES"));

		// Each title array is paired with the id at the same index in the matching ids array;
		// mArcade and mContinue share id 6.
		mainMenu = new int[][]{ mStart, mInstructions, mAbout, mExit };
		mainMenuIds = new int[]{ 0, 1, 2, 5 };
		arcadeMenu = new int[][]{ mArcade, mStart, mInstructions, mAbout, mExit };
		arcadeMenuIds = new int[]{ 6, 0, 1, 2, 5 };
		pauseMenu = new int[][]{ mContinue, mInstructions, mAbout, mGotoMain };
		pauseMenuIds = new int[]{ 6, 1, 2, 4 };

		// opcja "Get more games" przed ostatnia pozycja menu
		if (showAtMenu)
		{
			// Inserts "more games" just before the last entry. Example: the 4-entry main menu
			// becomes 5 entries; indices 0 to 2 are copied, index 3 gets mMoreGames with id 9, and
			// index 4 keeps Exit with id 5.
			int[][] tab = new int[mainMenu.length + 1][];
			int[] ids = new int[mainMenu.length + 1];
			for (int i = 0; i < mainMenu.length - 1; i++)
			{
				tab[i] = mainMenu[i];
				ids[i] = mainMenuIds[i];
			}
			tab[tab.length - 2] = mMoreGames;
			ids[ids.length - 2] = 9;
			tab[tab.length - 1] = mainMenu[mainMenu.length - 1];
			ids[ids.length - 1] = mainMenuIds[mainMenuIds.length - 1];
			mainMenu = tab;
			mainMenuIds = ids;

			tab = new int[arcadeMenu.length + 1][];
			ids = new int[arcadeMenu.length + 1];
			for (int i = 0; i < arcadeMenu.length - 1; i++)
			{
				tab[i] = arcadeMenu[i];
				ids[i] = arcadeMenuIds[i];
			}
			tab[tab.length - 2] = mMoreGames;
			ids[ids.length - 2] = 9;
			tab[tab.length - 1] = arcadeMenu[arcadeMenu.length - 1];
			ids[ids.length - 1] = arcadeMenuIds[arcadeMenuIds.length - 1];
			arcadeMenu = tab;
			arcadeMenuIds = ids;

			String menu;
			// Only the exact words Link, Image and Full are accepted; anything else, including a
			// missing property, leaves linkMode at 0.
			if ((menu = Main.currentMidlet.getAppProperty("GMG-Menu-Mode")) != null)
			{
				if (menu.equals("Link"))
					linkMode = 1;
				else if (menu.equals("Image"))
					linkMode = 2;
				else if (menu.equals("Full"))
					linkMode = 3;
				else
					linkMode = 0;
			}
			else
				linkMode = 0;

			if (linkMode == 0)
			{
				showError("GMG-Menu-Mode error.\\Unknown mode: " + menu);
				return;
			}
			if (linkMode == 1)
			{
				String url;
				if ((url = Main.currentMidlet.getAppProperty("GMG-Link-URL")) == null || !url.startsWith("http://"))
				{
					showError("GMG-Link-URL error.\\Empty or incorect URL.\\" + url);
					return;
				}
				link = url;
			}
		}

		helpHeight = readIntProperty("HELP_FIELD_HEIGHT");
		helpTextWidth = readIntProperty("HELP_TEXT_WIDTH");
		// HELP_TEXT_WIDTH is a percent of the 128-pixel width, less half the arrow sheet, which
		// holds two arrows side by side. Example: 80 percent with a 20-pixel-wide sheet gives 102
		// - 10 = 92 pixels.
		helpText = textFont.wrap(cs.encode(readStringProperty("help.text")), 128 * helpTextWidth / 100 - arrowImage.getWidth() / 2, spaceCode, lineBreakCode);
		// helpHeight is a half-height, so the band holds helpHeight*2 pixels. Example: 40 with
		// 10-pixel lines gives 8 lines; helpHeight is then snapped to (80 + 2 + 1)/2 + 1 = 42 so
		// the band fits those lines plus margins.
		listLines = helpHeight * 2 / (textFont.height + lineSpacing);
		helpHeight = ((textFont.height + lineSpacing) * listLines + listMargin * 2 + 1) / 2 + 1;
		aboutText = textFont.wrap(cs.encode(readStringProperty("ABOUT_TEXT")), 128 * helpTextWidth / 100 - arrowImage.getWidth() / 2, spaceCode, lineBreakCode);
		readIntProperty("ABOUT_FIELD_HEIGHT");
		finishHeight = readIntProperty("FINISH_FIELD_HEIGHT");
		finishMargin = readIntProperty("FINISH_MARGIN");
		finishText = cs.encode(readStringProperty("FINISH_END_TEXT"));
		cs.encode(readStringProperty("LOGO_TEXT_LOADING"));
		int[][] lines;
		// The "press a key" prompt is wrapped to 121 pixels; paintLogo draws only its first two
		// lines.
		logoTextLine1 = (lines = textFont.wrap(cs.encode(readStringProperty("LOGO_TEXT_PRESS")), 121, spaceCode, lineBreakCode))[0];
		if (lines.length > 1)
			logoTextLine2 = lines[1];
		else
			readHexProperty("LOGO_BAR_COLOR");
		readIntProperty("LOGO_BAR_WIDTH");
		readIntProperty("LOGO_BAR_HEIGHT");
		readIntProperty("LOGO_BAR_POS");
		readIntProperty("LOGO_TEXT_POS");
	}

	/**
	 * Główna metoda grafiki.
	 */
	public final void paint(Graphics g)
	{
		// Paints the screen for the current state; clearing keyLocked afterwards lets the next key
		// through only after a frame has been drawn.
		switch (state)
		{
			case 1:
				// logo
				paintLogo(g);
				break;
			case 3:
				// menu głowne
				paintMenu(g);
				break;
			case 4:
			case 5:
				// okno pomocy
				paintHelpList(g);
				break;
			case 10:
				// gra
				paintGame(g);
				break;
			case 12:
				// galeria GMG
				paintGmg(g);
				break;
			case STATE_FINISH:
				// koniec
				paintFinish(g);
				break;
			case 99:
				// komunikat bledu
				paintMessage(g);
				break;
			default:
				break;
		}
		keyLocked = false;
	}

	public final void keyPressed(int keyCode)
	{
		// Keys are dropped while a previous key waits for a repaint, while busy is set, or while
		// loading is unfinished. Arcade play does not set keyLocked, so cursor keys can act
		// between paints there.
		if (!keyLocked && !busy && loadProgress >= 100)
		{
			if (!arcadeActive)
			{
				keyLocked = true;
			}
			// The held key is recorded so that keyReleased and outside code can track key repeat;
			// only a release of this same key clears it.
			keyHeld = true;
			heldKey = keyCode;
			switch (state)
			{
				case 1:
					logoPressed();
					return;
				case 3:
					handleMenuKey(keyCode);
					return;
				case 4:
				case 5:
					handleListKey(keyCode);
					return;
				case 10:
					handleGameKey(keyCode);
					return;
				case 12:
					// Unlike the other cases this one breaks instead of returning; nothing follows
					// the switch, so the effect is the same.
					handleNavigationKey(keyCode);
					break;
				case STATE_FINISH:
					handleFinishKey(keyCode);
					return;
				case 99:
					exitApp();
					return;
				default:
					break;
			}
		}
	}

	public final void keyReleased(int keyCode)
	{
		// A release of any other key is ignored, so pressing a second key does not cancel the
		// repeat state of the first.
		if (keyCode == heldKey)
		{
			keyHeld = false;
			heldKey = 0;
			keySpeed = 1;
			keyTicks = 0;
		}
	}

	public final void keyRepeated(int keyCode)
	{
		// Repeats are ignored while the menu strip is still scrolling, for FIRE so that one press
		// does not confirm twice, and during arcade play.
		if (menuAnimating && selectedSlide != targetSlide)
		{
			return;
		}
		if (getGameAction(keyCode) == FIRE)
		{
			return;
		}
		if (!arcadeActive)
		{
			keyPressed(keyCode);
		}
	}

	/**
	 * Zwraca rzeczywista akcję z kodu klawisa.
	 * @param keyCode Kod z keyPressed().
	 * @return Akcja (np. UP) lub 0 jesli klawisz nie ma przypisanej odpowiedniej akcji.
	 */
	public final int getGameAction(int keyCode)
	{
		// Key code -6 is always treated as FIRE; codes the platform rejects with
		// IllegalArgumentException map to 0, which matches no action.
		if (keyCode == -6) return FIRE;
		try
		{
			return super.getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{
			return 0;
		}
	}

	public final void startBackgroundTask()
	{
		new AClosure(this, 1).start();
	}

	/**
	 * Reads three resources, each a run of readUTF strings, and splits each one at its first '='
	 * into key and value, so "A=b=c" gives key "A" and value "b=c". Later files replace earlier
	 * keys. Each file's loop ends when readUTF throws at the end of the stream, which the
	 * IOException catch absorbs.
	 */
	public final Hashtable loadDB()
	{
		Hashtable h = new Hashtable();
		String[] files = new String[]{ "/lang.txt.JUTF", "/conf.txt.JUTF", "/about.txt.JUTF" };
		for (int i = 0; i < files.length; i++)
		{
			try
			{
				DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(files[i]));
				String line;
				while ((line = dis.readUTF()) != null)
				{
					if (line.length() > 0 && line.indexOf('=') >= 0)
					{
						h.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
					}
				}
				dis.close();
			}
			catch (IOException e) {}
		}
		return h;
	}

	private int readIntProperty(Object name)
	{
		try
		{
			// A missing key gives parseInt(null), which throws NumberFormatException; that leads
			// to the error screen and 0.
			return Integer.parseInt((String) properties.get(name));
		}
		catch (Exception e)
		{
			showError("Can't read " + name);
			return 0;
		}
	}

	private int readHexProperty(Object name)
	{
		try
		{
			// Same as readIntProperty but parsed in base 16.
			return Integer.parseInt((String) properties.get(name), 16);
		}
		catch (Exception e)
		{
			showError("Can't read " + name);
			return 0;
		}
	}

	private String readStringProperty(Object name)
	{
		String line;
		// A missing key switches to the error screen and returns null to the caller.
		if ((line = (String) properties.get(name)) == null)
		{
			showError("Can't read '" + name);
			return null;
		}
		return line;
	}

	/**
	 * Load scenario from "scenario.txt" file.
	 */
	public final void loadScenario()
	{
		// Parses the scenario resource: each header string is followed by one text string per
		// option. A header holds a three-digit id at characters 1-3, the background at 5, the type
		// at 6, the count digit at 8, two mark characters per option from 10, and three-digit
		// targets spaced four apart after the marks.
		InputStream is;
		if ((is = this.getClass().getResourceAsStream("scenario.txt.JUTF")) == null)
		{
			showError("Scenario file missing!");
			return;
		}
		DataInputStream dis = new DataInputStream(is);
		scenario = new Vector(70);
		String line = null;
		try
		{
			try
			{
				while (true)
				{
					if ((line = dis.readUTF()).length() == 0) continue;
					// numer ekranu
					int screenId = Integer.parseInt(line.substring(1, 4));
					// A second header with an id already present stops the load with an error, and
					// scenarioSize is not set.
					if (scenario.size() > screenId && scenario.elementAt(screenId) != null)
					{
						showError("Frame " + screenId + " already exists!");
						return;
					}
					char background = line.charAt(5);
					char type = line.charAt(6);
					// ilosc opcji i ekranow docelowych
					int optionCount, targetCount;
					// Counts per type, with digit n: 'A' has n+2 options and 2(n+2) targets; 'C'
					// has n options and n+1 targets; 'J' has n+1 options and n+2 targets; every
					// other type has n of each.
					targetCount = optionCount = line.charAt(8) - '0';
					if (type == 'A')
					{
						optionCount += 2;
						targetCount = 2 * optionCount;
					}
					else if (type == 'C')
						targetCount = optionCount + 1;
					else if (type == 'J')
					{
						targetCount++;
						targetCount++;
						optionCount++;
					}
					ScenarioFrame frame = new ScenarioFrame(screenId, background, type, optionCount, targetCount);
					// Marks are stored as the character minus 'A', so 'A' gives 0, 'C' gives 2,
					// and any character below 'A' gives a negative value, which paintGame skips.
					for (int i = 0; i < optionCount * 2; i++) frame.marks[i] = line.charAt(10 + i) - 'A';
					// parsowanie numerow ekranow
					for (int i = 0; i < targetCount; i++)
						frame.targets[i] = Integer.parseInt(line.substring(optionCount * 2 + 11 + i * 4, optionCount * 2 + 14 + i * 4));
					for (int i = 0; i < optionCount; i++)
					{
						String optionText = dis.readUTF();
						// Type 'I' wraps the whole string; every other type splits it at '#' into
						// option text and answer text. A string without '#' makes substring throw,
						// which ends the load with "Can't parse header".
						if (type == 'I') frame.texts[i] = smallFont.wrap(cs.encode(optionText), LIST_TEXT_WIDTH, spaceCode, lineBreakCode);
						else
						{
							int textWidth = LIST_TEXT_WIDTH;
							// miejsce na strzalki wyboru
							if (optionCount > 1 && (type == 'D' || type == 'C' || type == 'J' || type == 'V') || optionCount > 3 && type == 'A') textWidth = 128 - arrowImage.getWidth() - 12;
							int[] optionPart = cs.encode(optionText.substring(0, optionText.indexOf('#')));
							int[] answerPart = cs.encode(optionText.substring(optionText.indexOf('#') + 1));
							frame.texts[i] = smallFont.wrap(optionPart, textWidth, spaceCode, lineBreakCode);
							frame.answers[i] = smallFont.wrap(answerPart, LIST_TEXT_WIDTH, spaceCode, lineBreakCode);
						}
					}
					// setSize pads with nulls, so frames may appear in any id order.
					if (scenario.size() < screenId + 1) scenario.setSize(screenId + 1);
					scenario.setElementAt(frame, screenId);
				}
			}
			catch (EOFException e) {} // koniec
			catch (NumberFormatException e) { e.printStackTrace(); showError("Can't parse some numbers at\\" + line); return; }
			catch (StringIndexOutOfBoundsException e) { e.printStackTrace(); showError("Can't parse header at\\" + line); return; }
			catch (IOException e) { e.printStackTrace(); showError("Can't read frame at\\" + line); return; }
			catch (Exception e) { e.printStackTrace(); showError("Unknown error.\\" + e.getMessage()); return; }
		}
		finally
		{
			try { dis.close(); }
			catch (IOException e) {}
		}
		// Reached only after the EOFException ends the loop; every error path returns before this
		// line, so scenarioSize stays -1.
		scenarioSize = scenario.size();
	}

	/**
	 * Loads gallery images /gmg_1.png upward until one fails to load. The array holds 5, so a
	 * sixth load throws ArrayIndexOutOfBoundsException, which the Throwable catch also treats as
	 * the end. It then reads each item's description and URL, pushes the current state so FIRE can
	 * return, and starts the switch to state 12.
	 */
	private void loadGmg()
	{
		// Holding loadProgress at 0 blocks keyPressed until the gallery data is ready.
		loadProgress = 0;
		currGmgImg = 0;
		gmgImg = new Image[5];
		boolean fin = false;
		while (fin == false)
		{
			try
			{
				gmgImg[currGmgImg] = Image.createImage("/gmg_" + (currGmgImg + 1) + ".png");
				currGmgImg++;
			}
			catch (Throwable e) { fin = true; }
		}
		if (currGmgImg == 0)
		{
			showError("GMG Error.\\No GMG images.");
			return;
		}
		if (arrowImage == null)
		{
			try { arrowImage = Image.createImage("/arrows.png"); }
			catch (IOException e) { e.printStackTrace(); }
		}
		try { imgIcons = Image.createImage("/gmgi.png"); }
		catch (IOException e) { e.printStackTrace(); }
		new AClosure(this, 5).start();
		gmgDescs = new String[currGmgImg];
		slideTexts = new int[currGmgImg][][];
		gmgUrls = new String[currGmgImg];
		for (int i = 0; i < currGmgImg; i++)
		{
			gmgDescs[i] = Main.currentMidlet.getAppProperty("GMG-Item-" + (i + 1) + "-Desc");
			gmgUrls[i] = Main.currentMidlet.getAppProperty("GMG-Item-" + (i + 1) + "-URL");
			// A missing description becomes a single space, so wrapping always has text.
			if (gmgDescs[i] == null) gmgDescs[i] = " ";
			// The wrap width leaves room for one and a half icon widths; the icon sheet holds two
			// icons side by side.
			slideTexts[i] = galleryFont.wrap(cs.encode(gmgDescs[i]), 128 - 3 * imgIcons.getWidth() / 2, spaceCode, lineBreakCode);
		}
		currGmgImg = 0;
		loadProgress = 100;
		if (state > 1)
			screenStack.addElement(new Integer(state));
		resetGmgScroll();
		new AClosure(this, 4, 12).start();
	}

	// ilosc widocznych linii opisu i zakres przewijania
	private void resetGmgScroll()
	{
		// The description area is the lower three quarters of the space left under the image.
		// Example: a 64-pixel image with 12-pixel text gives 3*64/4/12 = 4 lines; 6 wrapped lines
		// give a range of 24 pixels, and gmgScroll starts at -12 - 48 = -60.
		gmgVisibleLines = 3 * (128 - gmgImg[currGmgImg].getHeight()) / 4 / galleryFont.height;
		gmgScrollRange = galleryFont.height * Math.max(slideTexts[currGmgImg].length - gmgVisibleLines, 0);
		// Starting four line heights below the clamp floor keeps the clamped offset at -range/2
		// (top of the text) until the scroll value has advanced four lines.
		gmgScroll = -gmgScrollRange / 2 - galleryFont.height * 4;
	}

	/**
	 * Malowanie galerii zdjec.
	 */
	private void paintGmg(Graphics g)
	{
		// With the panel closed only the background is drawn. Anchor 17 is HCENTER|TOP, so the
		// image is centred and its top sits a quarter of the free height below the top of the
		// screen.
		if (paintPanelBase(g) == false) return;

		g.drawImage(gmgImg[currGmgImg], 64, (128 - gmgImg[currGmgImg].getHeight()) / 4, 17);
		// strzalki paginacji
		if (gmgDescs.length > 1)
		{
			drawClippedImage(g, arrowImage, 0 + arrowMargin + arrowOffset, 64 - galleryFont.height,
					arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 0, 0);
			drawClippedImage(g, arrowImage, 128 - arrowMargin - arrowOffset - arrowImage.getWidth() / 2, 64 - galleryFont.height,
					arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, arrowImage.getWidth() / 2, 0);
		}
		// ikony nawigacyjne
		if (disableButtons == false)
		{
			drawClippedImage(g, imgIcons, 2, 128 - imgIcons.getHeight() - 2, imgIcons.getWidth() / 2, imgIcons.getHeight(), 0, 0);
			if (gmgUrls[currGmgImg] != null && gmgUrls[currGmgImg].equals("") == false)
				drawClippedImage(g, imgIcons, 128 - imgIcons.getWidth() / 2 - 2, 128 - imgIcons.getHeight() - 2,
						imgIcons.getWidth() / 2, imgIcons.getHeight(), imgIcons.getWidth() / 2, 0);
		}

		// malowanie tekstu
		g.clipRect(imgIcons.getWidth() / 2 + 4, (128 - gmgImg[currGmgImg].getHeight()) / 4 + gmgImg[currGmgImg].getHeight(),
				128 - 2 * (imgIcons.getWidth() / 2 + 4), 3 * (128 - gmgImg[currGmgImg].getHeight()) / 4);
		// The clip limits text to the area under the image. Its centre, image bottom (128+3h)/4
		// plus half of 3(128-h)/4, simplifies to (640+3h)/8, from which the clamped scroll is
		// subtracted.
		drawTextLines(g, slideTexts[currGmgImg], 64, (640 + 3 * gmgImg[currGmgImg].getHeight()) / 8 - Math.min(Math.max(gmgScroll, -gmgScrollRange / 2), gmgScrollRange / 2),
				galleryFont, true, 0);

		paintFrameBorders(g);
	}

	private void handleNavigationKey(int keyCode)
	{
		// Opens the current item's URL on a new thread and then ends the MIDlet. A
		// SecurityException is ignored; any other failure goes to the error screen.
		if (keyCode == -7 || getGameAction(keyCode) == -7)
		{
			// otwarcie adresu wybranej pozycji w przegladarce
			new Thread()
			{
				public final void run()
				{
					try
					{
						Main.currentMidlet.platformRequest(gmgUrls[currGmgImg]);
						Main.currentMidlet.notifyDestroyed();
					}
					catch (SecurityException e) {}
					catch (Throwable e)
					{
						showError("Error launching WAP browser.\\ \\" + e.getMessage() + "\\" + e.toString());
					}
				}
			}.start();
		}
		if (getGameAction(keyCode) == FIRE)
		{
			// With nothing on the stack the gallery was opened at startup, so FIRE leaves for the
			// main menu instead of popping a state.
			if (screenStack.empty())
			{
				screenImage = splashImage;
				showMainMenu(true);
				return;
			}
			new AClosure(this, 4, ((Integer) screenStack.pop()).intValue()).start();
		}
		if (getGameAction(keyCode) == LEFT)
		{
			currGmgImg--;
			// LEFT and RIGHT cycle through the images, wrapping at both ends, and reset the
			// description scroll for the new image.
			if (currGmgImg < 0) currGmgImg = gmgDescs.length - 1;
			resetGmgScroll();
			repaint();
			return;
		}
		if (getGameAction(keyCode) == RIGHT)
		{
			currGmgImg++;
			if (currGmgImg > gmgDescs.length - 1) currGmgImg = 0;
			resetGmgScroll();
			repaint();
			return;
		}
	}

	/**
	 * Same browser launch as the gallery, but for the single GMG-Link-URL, and the MIDlet keeps
	 * running.
	 */
	private void openLinkUrl()
	{
		new Thread()
		{
			public final void run()
			{
				try
				{
					Main.currentMidlet.platformRequest(link);
				}
				catch (SecurityException e) {}
				catch (ConnectionNotFoundException e)
				{
					e.printStackTrace();
					showError("ConnectionNotFoundException\\" + e.getMessage());
				}
				catch (Throwable e)
				{
					e.printStackTrace();
					showError(e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Malowanie logo.
	 */
	private void paintLogo(Graphics g)
	{
		// Before the splash is loaded it shows the logo centred on white, or nothing when the
		// gallery is shown at startup with the logo disabled. After that it draws the splash, and
		// once loading is done it draws the prompt while logoVisible is true.
		System.gc();
		if (logoLoaded && splashImage != null)
		{
			g.drawImage(splashImage, 0, 0, 0);
			if (loadProgress >= 100)
			{
				if (logoVisible)
				{
					g.setColor(lightColor);
					// A one-line prompt is centred on y=64; two lines sit just above and just
					// below it.
					if (logoTextLine2 == null || logoTextLine2.length == 0)
					{
						drawOutlinedText(g, logoTextLine1, 64, 64 - smallFont.height / 2 + 1, 17, darkColor, textFont);
						return;
					}
					drawOutlinedText(g, logoTextLine1, 64, 64 - smallFont.height + 1, 17, darkColor, textFont);
					drawOutlinedText(g, logoTextLine2, 64, 65, 17, darkColor, textFont);
				}
				return;
			}
		}
		else
		{
			if (showAtStartup && disableLogo) return;
			if (logoImage != null)
			{
				g.setColor(lightColor);
				g.fillRect(0, 0, 128, 128);
				g.drawImage(logoImage, 64, 64, 3);
			}
		}
	}

	/**
	 * Akcja po wcisnieciu klawisza na ekranie logo.
	 */
	private void logoPressed()
	{
		// Ignored until both loading and the splash are done. Clearing splashImage makes
		// showMainMenu load /title.png into screenImage, while backgroundImage keeps the splash.
		if (loadProgress == 100 && logoLoaded)
		{
			startupShown = true;
			logoImage = null;
			backgroundImage = splashImage;
			screenImage = splashImage;
			splashImage = null;
			System.gc();
			String menuOn;
			if ((menuOn = Main.currentMidlet.getAppProperty("GMG-Show-At-Startup")) != null && menuOn.equals("true"))
			{
				loadGmg();
				return;
			}
			showMainMenu(true);
		}
	}

	/**
	 * Inicjalizacja obrazków oraz listy wyboru.
	 */
	private void showMainMenu(boolean startGame)
	{
		// Keys stay locked while the title image loads. The arcade menu replaces the main menu
		// once an arcade frame has been reached.
		keyLocked = true;
		if (splashImage != null)
		{
			screenImage = splashImage;
			splashImage = null;
		}
		else
		{
			screenImage = null;
			System.gc();
			try { screenImage = Image.createImage("/title.png"); }
			catch (IOException e) { e.printStackTrace(); }
		}

		screenMode = 1;
		// ustalenie listy wyboru
		if (arcadeReached)
		{
			slideList = arcadeMenu;
			slideIds = arcadeMenuIds;
		}
		else
		{
			slideList = mainMenu;
			slideIds = mainMenuIds;
		}
		// Spreads the leftover width evenly. Example: 32-pixel icons and 3 visible icons give (128
		// - 96)/3 = 10 pixels.
		iconSpacing = (128 - menuIconWidth * visibleIcons) / visibleIcons;
		if (startGame) menuInitialIndex = 0;
		new AClosure(this, 4, 3).start();
		keyLocked = false;
	}

	/**
	 * Menu pauzy wywolane w trakcie gry.
	 */
	private void showPauseMenu(boolean resetSelection)
	{
		// Pushes the game state so Continue can return to it. menuOpen hides the arcade cursor,
		// and the background is redrawn from the current frame.
		screenStack.addElement(new Integer(state));
		if (resetSelection) menuInitialIndex = 0;
		screenMode = 2;
		slideList = pauseMenu;
		slideIds = pauseMenuIds;
		sceneInterrupted = true;
		menuOpen = true;
		prepareBackground(currentFrame.background, true);
		new AClosure(this, 4, 3).start();
	}

	/**
	 * Malowanie menu glownego.
	 */
	private void paintMenu(Graphics g)
	{
		// Draws icons from visibleIcons/2 + 1 slots left of the selection to the same number right
		// of it (5 for 3 visible), so the extra icon on each side fills the gap while menuScrollX
		// shifts the strip.
		if (loadProgress < 100) return;
		if (paintPanelBase(g) == false) return;
		int iconX = 64 - menuIconWidth / 2;
		int iconY = 64 - menuFieldHeight + menuIconsPosition;
		if (menuAnimState == 3)
			g.setClip(iconX - 2, Math.max(iconY - 2, 64 - panelShownHeight + 1), menuIconWidth + 4, Math.min(menuIcons.getHeight() + 4, 2 * panelShownHeight - 1));
		for (int i = -(visibleIcons / 2) - 1; i <= visibleIcons / 2 + 1; i++)
			drawClippedImage(g, menuIcons, iconX + i * (menuIconWidth + iconSpacing) - menuScrollX, iconY, menuIconWidth, menuIcons.getHeight(),
					menuIconIds[wrapIndex(i + selectedSlide, menuTitles.length)] * menuIconWidth, 0);
		if (menuAnimState == 3)
			g.setClip(0, 64 - panelShownHeight + 1, 128, 2 * panelShownHeight - 1);
		// ramka kursora
		g.drawRect(iconX - 4, iconY - 4, menuIconWidth + 7, menuIcons.getHeight() + 7);
		g.drawRect(iconX - 3, iconY - 3, menuIconWidth + 5, menuIcons.getHeight() + 5);
		int textY = 64 + menuFieldHeight - menuTextMargin;
		// The caption follows targetSlide, not selectedSlide, so it changes on the key press
		// before the strip finishes scrolling; a non-empty subtitle splits the caption into two
		// lines around textY.
		if (menuSubtitles[wrapIndex(targetSlide, menuTitles.length)] != null && menuSubtitles[wrapIndex(targetSlide, menuTitles.length)].length != 0)
		{
			titleFont.draw(g, menuTitles[wrapIndex(targetSlide, menuTitles.length)], 64, textY - titleFont.height / 2, 33);
			titleFont.draw(g, menuSubtitles[wrapIndex(targetSlide, menuTitles.length)], 64, textY + titleFont.height / 2, 33);
		}
		else
		{
			titleFont.draw(g, menuTitles[wrapIndex(targetSlide, menuTitles.length)], 64, textY, 33);
		}
		// Both side arrows come from the top row of the arrow sheet, left cell and right cell, and
		// are pushed outward by arrowOffset.
		int arrowY = textY - (titleFont.height / 2 + arrowImage.getHeight() / 4);
		drawClippedImage(g, arrowImage, 0 + arrowMargin + arrowOffset, arrowY,
				arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 0, 0);
		drawClippedImage(g, arrowImage, 128 - arrowMargin - arrowOffset - arrowImage.getWidth() / 2, arrowY,
				arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, arrowImage.getWidth() / 2, 0);
		paintFrameBorders(g);
	}

	/**
	 * Draws the full-screen background, then, if the panel is open, clips to the band 64 ±
	 * panelHeight and draws panelImage inside it. The clip is left set for the caller, and false
	 * means that the caller should draw nothing more.
	 */
	private boolean paintPanelBase(Graphics g)
	{
		// rysowanie tla
		if (screenImage != null)
			g.drawImage(screenImage, 0, 0, 20);
		if (panelHeight == 0) return false;
		g.setColor(menuBorderColor);
		panelShownHeight = panelHeight;
		g.setClip(0, 64 - panelShownHeight, getWidth(), 2 * panelShownHeight);
		g.drawImage(panelImage, 0, 0, 0);
		return true;
	}

	/**
	 * Resets the clip that paintPanelBase left and draws black lines on the band's top and bottom
	 * edges.
	 */
	private void paintFrameBorders(Graphics g)
	{
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0);
		int top = 64 - panelShownHeight;
		int bottom = 64 + panelShownHeight;
		g.drawLine(0, top, getWidth(), top);
		g.drawLine(0, bottom - 1, getWidth(), bottom - 1);
	}

	/**
	 * Obsługa klawiatury głównego menu.
	 */
	private void handleMenuKey(int keyCode)
	{
		if (busy) return;
		// Blocks further moves once the strip is a full cycle behind the target.
		if (Math.abs(selectedSlide - targetSlide) >= menuTitles.length) return;
		switch (getGameAction(keyCode))
		{
			case LEFT:
				if (menuAnimState == 3)
				{
					targetSlide = --selectedSlide;
					return;
				}
				targetSlide--;
				return;
			case RIGHT:
				if (menuAnimState == 3)
				{
					targetSlide = ++selectedSlide;
					return;
				}
				targetSlide++;
				return;
			case FIRE:
				if (selectedSlide == targetSlide)
				{
					// Folding both counters back into 0..length-1 keeps them from growing across
					// many presses.
					targetSlide = selectedSlide = wrapIndex(selectedSlide, menuTitles.length);
					// Entries are matched by array identity against the encoded title arrays, so
					// menuItems must hold those same array objects, not copies.
					if (menuItems[selectedSlide] == mStart)
					{
						startGame(true);
						return;
					}
					if (menuItems[selectedSlide] == mArcade)
					{
						startAtFrame(jumpTo);
						return;
					}
					if (menuItems[selectedSlide] == mPhotoDebug)
					{
						startAtFrame(58);
						return;
					}
					if (menuItems[selectedSlide] == mContinue)
					{
						new AClosure(this, 4, ((Integer) screenStack.pop()).intValue()).start();
						new AClosure(this, 6).start();
						menuOpen = false;
						return;
					}
					if (menuItems[selectedSlide] == mAbout)
					{
						openList(4);
						return;
					}
					if (menuItems[selectedSlide] == mInstructions)
					{
						openList(5);
						return;
					}
					if (menuItems[selectedSlide] == mGotoMain)
					{
						// Returning to the main menu clears the game and arcade fields and drops
						// the part images so that memory can be reclaimed.
						sceneInterrupted = true;
						returnedToMenu = true;
						currentFrame = null;
						backgroundId = -1;
						arcadeActive = false;
						textPhase = -1;
						arcadeStage = -1;
						forcedTarget = -1;
						selectedOption = 0;
						arcadeReached = false;
						jumpTo = -1;
						showPart = false;
						if (partImages != null)
						{
							for (int i = 0; i < partImages.length; i++)
							{
								partImages[i] = null;
							}
						}
						System.gc();
						showMainMenu(true);
						return;
					}
					if (menuItems[selectedSlide] == mExit)
					{
						// Exit blocks in waitFor before starting the exit task.
						leavingMenu = true;
						waitFor(50);
						new AClosure(this, 99).start();
						return;
					}
					if (menuItems[selectedSlide] == mMoreGames)
					{
						if (linkMode == 1)
						{
							openLinkUrl();
							return;
						}
						if (linkMode != 2 && linkMode != 3)
						{
							break;
						}
						// Modes 2 and 3 both open the gallery; mode 0 does nothing.
						loadGmg();
					}
				}
				break;
			default:
				break;
		}
	}

	private void openList(int listState)
	{
		System.gc();
		screenStack.addElement(new Integer(state));
		// listState 5 selects help and any other value selects about; paint and key handling treat
		// states 4 and 5 the same.
		listText = listState == 5 ? helpText : aboutText;
		listPosition = 0;
		new AClosure(this, 4, 5).start();
	}

	/**
	 * Malowanie pomocy.
	 */
	private void paintHelpList(Graphics g)
	{
		if (paintPanelBase(g) == false) return;
		g.setColor(0);
		for (int i = 0; i < listLines && i < listText.length; i++)
		{
			int[] text;
			VectorFont font;
			// linia zaczynajaca sie od znacznika jest pogrubiona
			if ((text = listText[i + listPosition]) != null && text.length > 0 && (text[0] & 0xff) == boldMarkCode)
			{
				text = VectorFont.tail(text, 1);
				font = smallBoldFont;
			}
			else
			{
				font = textFont;
			}
			int lineY;
			// Lines are drawn only where they overlap the shown part of the band; x is moved left
			// by a quarter of the sheet width to leave room for the scroll arrows on the right.
			if ((lineY = 64 - helpHeight + listMargin + i * (textFont.height + lineSpacing)) + textFont.height > 64 - panelShownHeight && lineY < 64 + panelShownHeight)
			{
				font.draw(g, text, 64 - arrowImage.getWidth() / 4, lineY, 17);
			}
		}
		// The up arrow, in the bottom-left cell of the sheet, shows while earlier lines exist; the
		// down arrow, in the bottom-right cell, shows while more lines lie below.
		if (listPosition > 0)
		{
			drawClippedImage(g, arrowImage, 128 - arrowImage.getWidth() / 2 - 2, 64 - helpHeight + arrowOffset / 2,
					arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 0, arrowImage.getHeight() / 2);
		}
		if (listPosition < listText.length - listLines)
		{
			drawClippedImage(g, arrowImage, 128 - arrowImage.getWidth() / 2 - 2, 64 + helpHeight - arrowImage.getHeight() / 2 - arrowOffset / 2,
					arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2);
		}
		paintFrameBorders(g);
	}

	private void handleListKey(int keyCode)
	{
		if (busy) return;
		switch (getGameAction(keyCode))
		{
			case UP:
				if (listPosition > 0) listPosition--;
				repaint();
				return;
			case DOWN:
				// The lower bound of the clamp is listText.length - listLines; for a text shorter
				// than the band it is negative, so the list never scrolls.
				if (listPosition < listText.length - listLines) listPosition++;
				repaint();
				return;
			case FIRE:
				new AClosure(this, 4, ((Integer) screenStack.pop()).intValue()).start();
				break;
			default:
				break;
		}
	}

	/**
	 * Malowanie ekranu koncowego.
	 */
	private void paintFinish(Graphics g)
	{
		if (paintPanelBase(g) == false) return;
		int finishY = 64 - finishHeight + finishMargin;
		int textY;
		// An answer that starts like the "(-)" placeholder is left out; otherwise it is the
		// heading near the top and the end text sits near the bottom. Without it the end text is
		// centred.
		if (currentFrame != null && currentFrame.answers[0][0][0] != cs.encode("(-)")[0])
		{
			titleFont.draw(g, currentFrame.answers[0][0], 64, finishY, 17);
			textY = 64 + finishHeight - finishMargin;
		}
		else textY = 64 + titleFont.height / 2;
		titleFont.draw(g, finishText, 64, textY, 33);

		paintFrameBorders(g);
	}

	private void handleFinishKey(int keyCode)
	{
		if (busy) return;
		switch (getGameAction(keyCode))
		{
			// FIRE drops the finished game and its background and rebuilds the main menu.
			case FIRE:
				sceneInterrupted = true;
				currentFrame = null;
				backgroundImage = null;
				System.gc();
				showMainMenu(true);
				break;
			default:
				break;
		}
	}

	public final void hideNotify()
	{
		hidden = true;
	}

	public final void showNotify()
	{
		hidden = false;
	}

	/**
	 * Resets the box pulse and the flags. A restart also clears the frame and allocates one choice
	 * slot per scenario id. confirmChoice then loads the first frame (or follows startAtFrame's
	 * target) before the switch to state 10.
	 */
	private void startGame(boolean restart)
	{
		boxColorStep = boxColorSpeed;
		boxColor = backgroundColor;
		pulseStep = pulseSpeed;
		pulseOffset = 0;
		arcadeReached = false;
		jumpTo = -1;
		menuOpen = false;
		hidden = false;
		sceneInterrupted = false;
		showPart = false;
		leavingMenu = true;
		// jesli reset stanu gry
		if (restart)
		{
			currentFrame = null;
			textPhase = -1;
			backgroundId = 0;
			partId = -1;
			chosenOptions = null;
			System.gc();
			chosenOptions = new int[scenarioSize];
		}
		confirmChoice();
		new AClosure(this, 4, 10).start();
		new AClosure(this, 6).start();
	}

	private void startAtFrame(int frameId)
	{
		// Makes a one-target 'I' frame so that processNextScreen jumps straight to frameId;
		// backgroundId -1 forces the background to reload.
		currentFrame = new ScenarioFrame(0, 0, 'I', 1, 1);
		currentFrame.targets[0] = frameId;
		backgroundId = -1;
		startGame(false);
	}

	private void paintGame(Graphics g)
	{
		if (loadProgress < 100) return;
		// Outside arcade play the prepared screenImage already holds background and part.
		// Otherwise the background and the part under partCursor are drawn live, then the
		// countdown "0:SS" and the cursor, which is hidden while the pause menu is open.
		if (!arcadeActive && arcadeStage != 3)
		{
			g.drawImage(screenImage, 0, 0, 20);
		}
		else
		{
			g.drawImage(backgroundImage, 0, 0, 20);
			if (!arcadeActive && arcadeStage != 3)
			{
				if (currentFrame.type == 'C')
				{
					partId = currentFrame.targets[currentFrame.targetCount - 1];
				}
			}
			else
			{
				partId = wrapIndex(partCursor, partImages.length);
			}
			paintCurrentPart(g);
			if (arcadeActive)
			{
				// licznik czasu w lewym gornym rogu
				g.setColor(16777215);
				if (secondsLeft > 9)
					titleFont.draw(g, cs.encode("0:" + secondsLeft), 1, 1, 20);
				else
					titleFont.draw(g, cs.encode("0:0" + secondsLeft), 1, 1, 20);
				if (!menuOpen)
				{
					g.drawImage(cursorImage, cursorX, cursorY, 3);
				}
				return;
			}
		}
		if (shownTexts != null)
		{
			// The box grows with the line count of the text for the selected option: 3 lines of 10
			// pixels give 35, so boxTop = 93.
			textBoxHeight = shownTexts[selectedOption].length * smallFont.height + 5;
		}
		else
		{
			textBoxHeight = 0;
		}
		int boxTop = 128 - textBoxHeight;
		if ((!arcadeActive || arcadeStage != 2) && textPhase != 0)
		{
			boolean withArrows = false;
			// Side arrows appear in phase 1 for D or C frames with more than one option; J and V
			// frames never get them.
			if (textPhase == 1 && (currentFrame.type == 'D' || currentFrame.type == 'C' || currentFrame.type == 'J' || currentFrame.type == 'V') && currentFrame.optionCount > 1
					|| textPhase == 1 && arcadeStage == 1 && arcadeStage == 3 && currentFrame.optionCount > 3)
			{
				withArrows = true;
			}
			if (textPhase == 1 && (currentFrame.type == 'J' || currentFrame.type == 'V'))
			{
				withArrows = false;
			}
			if (textPhase != 1 && textPhase != 3)
			{
				// The mark icon is a square cell of the mark sheet, whose cell size is its height.
				// Phase 2 reads the second half of marks, at optionCount + selectedOption, which
				// belongs to the answers.
				if (textPhase == 2 && currentFrame.marks[selectedOption + currentFrame.optionCount] >= 0)
				{
					drawClippedImage(g, markIcons, 5, boxTop - 1 - markIcons.getHeight(), markIcons.getHeight(), markIcons.getHeight(),
							markIcons.getHeight() * currentFrame.marks[selectedOption + currentFrame.optionCount], 0);
				}
			}
			else
			{
				if (currentFrame.marks[selectedOption] >= 0)
				{
					drawClippedImage(g, markIcons, 5, boxTop - 1 - markIcons.getHeight(), markIcons.getHeight(), markIcons.getHeight(),
							markIcons.getHeight() * currentFrame.marks[selectedOption], 0);
				}
				if (withArrows)
				{
					g.setColor(boxColor);
				}
				else if (currentFrame.marks[selectedOption] >= 0)
				{
					g.setColor(backgroundColor2);
				}
				else
				{
					g.setColor(backgroundColor4);
				}
			}
			// The fill colour follows the mark: 0 gives the pulsing boxColor when arrows show and
			// backgroundColor2 otherwise, 1-6 give backgroundColor3, and any other value gives
			// backgroundColor4.
			switch (currentFrame.marks[selectedOption + (textPhase == 2 ? currentFrame.optionCount : 0)])
			{
				case 0:
					if (withArrows)
					{
						g.setColor(boxColor);
						break;
					}
					g.setColor(backgroundColor2);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					g.setColor(backgroundColor3);
					break;
				default:
					g.setColor(backgroundColor4);
					break;
			}
			g.fillRoundRect(0, boxTop - 1, 127, 128 - boxTop, 12, 12);
			g.setColor(lightColor);
			g.drawRoundRect(0, boxTop - 1, 127, 128 - boxTop, 12, 12);
			g.setColor(darkColor);
			g.drawRoundRect(1, boxTop, 125, 128 - boxTop - 2, 12, 12);
			g.setColor(darkColor);
			if (shownTexts != null)
			{
				drawTextLines(g, shownTexts[selectedOption], 64, (128 + boxTop - 1) / 2, smallFont, true, 0);
			}
			if (withArrows)
			{
				// pulseOffset counts hundredths of a pixel: a value of 250 moves each arrow 2
				// pixels inward.
				drawClippedImage(g, arrowImage, boxArrowMargin + pulseOffset / 100 + 1, (128 + boxTop) / 2 - arrowImage.getHeight() / 4 - 1,
						arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 0, 0);
				drawClippedImage(g, arrowImage, 128 - boxArrowMargin - arrowImage.getWidth() / 2 - pulseOffset / 100, (128 + boxTop) / 2 - arrowImage.getHeight() / 4 - 1,
						arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, arrowImage.getWidth() / 2, 0);
			}
		}
		keyLocked = false;
	}

	/**
	 * Malowanie aktualnie wybranej czesci obrazka.
	 */
	private void paintCurrentPart(Graphics g)
	{
		// A part whose image failed to load is skipped.
		if (partImages[partId] == null) return;
		g.drawImage(partImages[partId], xposition[partId], yposition[partId], 20);
	}

	private void handleGameKey(int keyCode)
	{
		// Key codes -7 and 7 open the pause menu. FIRE confirms even during arcade play; all other
		// keys are ignored there.
		if (keyCode != -7 && keyCode != 7)
		{
			if (getGameAction(keyCode) == FIRE)
			{
				confirmChoice();
				return;
			}
			if (arcadeActive) return;
			int itemNum = -1;
			// Only D and C frames in phase 1 cycle options with LEFT/RIGHT, wrapping at both ends;
			// for 'A' frames itemNum is 0, so they never cycle.
			if ((currentFrame.type == 'D' || currentFrame.type == 'C') && textPhase == 1)
				itemNum = currentFrame.optionCount;
			if (currentFrame.type == 'A')
				itemNum = 0;
			if (itemNum > 0)
			{
				switch (getGameAction(keyCode))
				{
					case LEFT:
						selectedOption = wrapIndex(--selectedOption, itemNum);
						repaint();
						return;
					case RIGHT:
						selectedOption = wrapIndex(++selectedOption, itemNum);
						repaint();
						return;
					default:
						break;
				}
			}
			if (currentFrame.type == 'A') return;
			if (keyCode != 1 && keyCode != 6 && keyCode != 2 && keyCode != 5) return;
			return;
		}
		showPauseMenu(true);
	}

	/**
	 * Potwierdzenie aktualnie wybranej odpowiedzi i przejscie dalej.
	 */
	public final void confirmChoice()
	{
		// Moves forward one step. If the text now shown is the "(-)" placeholder for empty text,
		// it recurses, so a chain of empty texts is passed through in one press. An 'E' frame
		// stops the chain unless it shows option texts.
		processNextScreen();
		if (currentFrame.type == 'E' && textPhase != 1) return;
		// pomijanie pustych tekstow
		if (shownTexts != null && shownTexts[selectedOption][0][0] == cs.encode("(-)")[0])
		{
			confirmChoice();
			return;
		}
	}

	/**
	 * Phase 1 only swaps in the answers of the same frame. Otherwise it picks the next frame: the
	 * first frame when none is set, the finish screen for 'E', a forced target, or the target at
	 * selectedOption. It then sets the phase, the option and the background for the new frame.
	 */
	private void processNextScreen()
	{
		if (arcadeActive) return;
		if (textPhase == 1)
		{
			textPhase = 2;
			shownTexts = currentFrame.answers;
			repaint();
			return;
		}
		if (currentFrame != null && currentFrame.type == 'A' && arcadeStage == 3)
		{
			// 'A' frames have two targets per option, so option 1 forces target index 3.
			forcedTarget = selectedOption * 2 + 1;
			prepareBackground(currentFrame.background, true);
		}
		if (currentFrame == null)
		{
			currentFrame = (ScenarioFrame) scenario.firstElement();
			textPhase = 1;
		}
		else if (!arcadeActive)
		{
			if (currentFrame.type == 'E')
			{
				shownTexts = currentFrame.answers;
				new AClosure(this, 4, STATE_FINISH).start();
				return;
			}
			if (currentFrame.type == 'J')
			{
				// Choices are stored plus one, so an empty slot gives target 1 and option k of the
				// frame named by targets[0] gives target k+2; targets[0] itself is the frame that
				// is checked.
				forcedTarget = chosenOptions[currentFrame.targets[0]] + 1;
			}
			if (forcedTarget > 0)
			{
				gotoFrame(currentFrame.targets[forcedTarget]);
				forcedTarget = -1;
				if (currentFrame.type != 'A' && arcadeStage == 3)
				{
					arcadeStage = -1;
				}
			}
			else
			{
				gotoFrame(currentFrame.targets[selectedOption]);
			}
		}
		if (!arcadeActive)
		{
			if (currentFrame.type != 'D' && currentFrame.type != 'C' && currentFrame.type != 'J' && currentFrame.type != 'V' && (currentFrame.type != 'A' || arcadeStage != 3))
			{
				if (currentFrame.type != 'A')
				{
					textPhase = 3;
				}
			}
			else
			{
				textPhase = 1;
			}
			if (currentFrame.type == 'A')
			{
				// Starting an arcade frame records where Arcade should later jump, loads every
				// part image with progress rising by 10 per part, centres the cursor, sets 20
				// seconds, and starts tasks 50 and 51.
				arcadeStage = 2;
				textPhase = 0;
				if (jumpTo < 0)
				{
					jumpTo = lastFrameId;
				}
				arcadeReached = true;
				if (partImages == null)
				{
					partImages = new Image[yposition.length];
				}
				loadProgress = 0;
				repaint();
				// serviceRepaints forces each progress value on screen before the next blocking
				// image load.
				serviceRepaints();
				for (int i = 0; i < partImages.length; i++)
				{
					if (partImages[i] == null)
					{
						try
						{
							partImages[i] = Image.createImage("/part" + (i + 1) + ".png");
						}
						catch (IOException e) {}
					}
					loadProgress = 100 * (i + 1) / partImages.length;
					repaint();
					serviceRepaints();
				}
				loadProgress = 100;
				repaint();
				serviceRepaints();
				cursorX = 64;
				cursorY = 64;
				secondsLeft = 20;
				timerTicks = 0;
				showPart = true;
				prepareBackground(currentFrame.background, true);
				arcadeActive = true;
				new AClosure(this, 50).start();
				new AClosure(this, 51).start();
				repaint();
				return;
			}
			if (currentFrame.type == 'J')
			{
				// J shows option chosenOptions[targets[0]], so index 0 appears when the checked
				// frame has no recorded choice. V takes its own stored value, clamped to its last
				// option.
				selectedOption = chosenOptions[currentFrame.targets[0]];
			}
			else if (currentFrame.type == 'V')
			{
				selectedOption = chosenOptions[currentFrame.id];
				if (selectedOption >= currentFrame.optionCount)
				{
					selectedOption = currentFrame.optionCount - 1;
				}
			}
			else
			{
				selectedOption = 0;
			}
		}
		shownTexts = currentFrame.texts;
		if (currentFrame.type == 'C')
		{
			// A 'C' frame keeps the part already chosen, or uses its last target as the part index
			// the first time; that single image loads with progress 49 then 99.
			int part = partId < 0 ? currentFrame.targets[currentFrame.targetCount - 1] : partId;
			if (partImages == null)
			{
				partImages = new Image[yposition.length];
			}
			System.gc();
			if (partImages[part] == null)
			{
				loadProgress = 49;
				repaint();
				serviceRepaints();
				try
				{
					partImages[part] = Image.createImage("/part" + (part + 1) + ".png");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				loadProgress = 99;
				repaint();
				serviceRepaints();
				loadProgress = 100;
			}
			partId = part;
			partCursor = part;
			showPart = true;
			prepareBackground(currentFrame.background, true);
		}
		else
		{
			prepareBackground(currentFrame.background, false);
		}
		repaint();
	}

	/**
	 * Records the choice (plus one) for every frame except 'A', resolves 999 to the previous
	 * frame, then remembers the frame being left. Two 999 jumps in a row therefore alternate
	 * between two frames.
	 */
	private void gotoFrame(int frameId)
	{
		if (currentFrame.type != 'A')
		{
			chosenOptions[currentFrame.id] = selectedOption + 1;
		}
		// 999 oznacza powrot do poprzedniego ekranu
		if (frameId == 999)
		{
			frameId = lastFrameId;
		}
		lastFrameId = currentFrame.id;
		currentFrame = (ScenarioFrame) scenario.elementAt(frameId);
		if (currentFrame.background != '@')
		{
			showPart = false;
		}
	}

	private void prepareBackground(int imageId, boolean redraw)
	{
		System.gc();
		// Game drawing needs a mutable 128x128 buffer, so an immutable title or splash image is
		// dropped and replaced.
		if (screenImage == null || !screenImage.isMutable())
		{
			if (screenImage != null)
			{
				screenImage = null;
				System.gc();
			}
			screenImage = Image.createImage(128, 128);
		}
		// '@' oznacza poprzednie tlo
		if (imageId == '@')
		{
			imageId = backgroundId;
		}
		// The image is named "/" plus the background character plus ".png". It reloads only when
		// the id changes or no image is held, and any reload forces a redraw.
		if (backgroundId != imageId || backgroundImage == null)
		{
			backgroundImage = null;
			redraw = true;
			System.gc();
			try
			{
				backgroundImage = Image.createImage("/" + (char) imageId + ".png");
			}
			catch (IOException e)
			{
				e.printStackTrace();
				showError("Cant load /" + (char) imageId + ".png");
				return;
			}
			backgroundId = currentFrame.background;
		}
		Graphics g = screenImage.getGraphics();
		// Without redraw the buffer is left as it is; with redraw the background is drawn first,
		// then the part for 'A' and 'C' frames or when showPart is set.
		if (redraw)
		{
			g.drawImage(backgroundImage, 0, 0, 0);
			if (currentFrame.type == 'A' || showPart || currentFrame.type == 'C')
			{
				paintCurrentPart(g);
			}
		}
	}

	/**
	 * After this any key ends the application through keyPressed.
	 */
	private void showError(String text)
	{
		state = 99;
		errorText = text;
		repaint();
	}

	private void paintMessage(Graphics g)
	{
		g.setColor(16777215);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0);
		// The message is wrapped to 115 pixels, split at the backslash line-break code, and
		// centred on the screen.
		drawTextLines(g, smallFont.wrap(cs.encode(errorText), 115, spaceCode, lineBreakCode), 64, 64, smallFont, true, 0);
	}

	private static void exitApp()
	{
		Main.currentMidlet.destroyApp(true);
	}

	/**
	 * Rysuje fragment obrazka obciety do biezacego obszaru przycinania.
	 */
	private static void drawClippedImage(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY)
	{
		// Intersects the target rectangle with the current clip and draws the image shifted by
		// (srcX, srcY), so only one cell of a sheet shows. Example: the right arrow of a 20-pixel
		// sheet uses srcX 10 and is drawn at x-10 with a 10-pixel clip. The caller's clip is
		// restored afterwards, and nothing is drawn when the intersection is empty or starts left
		// of or above the screen.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int left = Math.max(x, clipX);
		int top = Math.max(y, clipY);
		int right = Math.min(x + width, clipX + clipWidth);
		int bottom = Math.min(y + height, clipY + clipHeight);
		g.setClip(left, top, right - left, bottom - top);
		if (left >= 0 && top >= 0 && right - left > 0 && bottom - top > 0)
		{
			g.clipRect(left, top, right - left, bottom - top);
			g.drawImage(image, x - srcX, y - srcY, 20);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			g.clipRect(clipX, clipY, clipWidth, clipHeight);
			return;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.clipRect(clipX, clipY, clipWidth, clipHeight);
	}

	private static void drawTextLines(Graphics g, int[][] lines, int x, int y, VectorFont font, boolean center, int spacing)
	{
		int startY;
		// Centring starts half the block above y. Example: 3 lines of height 10 at y=64 start at
		// 49, then 59 and 69.
		if (center) startY = y - lines.length * (font.height + spacing) / 2;
		else startY = y;
		for (int i = 0; i < lines.length; i++)
		{
			font.draw(g, lines[i], x, startY + i * (font.height + spacing), 17);
		}
	}

	/**
	 * Modulo that always returns 0..overflow-1. Example: -1 with 4 gives (-1 + 4) % 4 = 3; -4
	 * gives (-4 + 8) % 4 = 0. overflow must be positive, since 0 divides by zero.
	 */
	public static int wrapIndex(int n, int overflow)
	{
		if (n >= 0)
		{
			return n % overflow;
		}
		return (n + (-n / overflow + 1) * overflow) % overflow;
	}

	/**
	 * Rysuje tekst obrysowany.
	 */
	private static void drawOutlinedText(Graphics g, int[] text, int x, int y, int anchor, int outline, VectorFont font)
	{
		// Draws copies offset by one pixel around (x, y) in the outline colour, then the text in
		// the colour that was current on entry.
		int color = g.getColor();
		g.setColor(outline);
		font.draw(g, text, x + 1, y + 1, anchor);
		font.draw(g, text, x - 1, y, anchor);
		font.draw(g, text, x + 1, y, anchor);
		font.draw(g, text, x, y - 1, anchor);
		font.draw(g, text, x, y + 1, anchor);
		font.draw(g, text, x - 1, y - 1, anchor);
		font.draw(g, text, x - 1, y + 1, anchor);
		font.draw(g, text, x + 1, y - 1, anchor);
		font.draw(g, text, x + 1, y + 1, anchor);
		g.setColor(color);
		font.draw(g, text, x, y, anchor);
	}

	// czeka, az watek w tle wyzeruje flage waiting
	private void waitFor(int delay)
	{
		// Blocks the calling thread in a busy loop until the task started with code 8 and the
		// delay clears waiting.
		waiting = true;
		new AClosure(this, 8, delay).start();
		while (waiting)
		{
			System.out.print("");
		}
		System.out.println("");
	}

	/**
	 * These static helpers read and write private fields on behalf of code outside this class.
	 * Each set method returns the value it stored, and each add or sub method returns the new
	 * total.
	 */
	public static String[] getGmgUrls(GameCanvas canvas)
	{
		return canvas.gmgUrls;
	}

	public static int getCurrGmgImg(GameCanvas canvas)
	{
		return canvas.currGmgImg;
	}

	public static void reportError(GameCanvas canvas, String text)
	{
		canvas.showError(text);
	}

	public static String getLink(GameCanvas canvas)
	{
		return canvas.link;
	}

	public static int getPanelHeight(GameCanvas canvas)
	{
		return canvas.panelHeight;
	}

	public static int getMenuFieldHeight()
	{
		return menuFieldHeight;
	}

	public static int getFinishHeight()
	{
		return finishHeight;
	}

	public static Image setLogoImage(GameCanvas canvas, Image image)
	{
		canvas.logoImage = image;
		return image;
	}

	public static Image setArrowImage(GameCanvas canvas, Image image)
	{
		canvas.arrowImage = image;
		return image;
	}

	public static Image setSplashImage(GameCanvas canvas, Image image)
	{
		canvas.splashImage = image;
		return image;
	}

	public static boolean isShowAtStartup(GameCanvas canvas)
	{
		return canvas.showAtStartup;
	}

	public static boolean isDisableLogo(GameCanvas canvas)
	{
		return canvas.disableLogo;
	}

	public static int setState(int newState)
	{
		GameCanvas.state = newState;
		return newState;
	}

	public static void startGmg(GameCanvas canvas)
	{
		canvas.loadGmg();
	}

	public static int setLoadProgress(GameCanvas canvas, int value)
	{
		canvas.loadProgress = value;
		return value;
	}

	public static int[] setChosenOptions(GameCanvas canvas, int[] frames)
	{
		canvas.chosenOptions = frames;
		return frames;
	}

	public static Vector getScenario(GameCanvas canvas)
	{
		return canvas.scenario;
	}

	public static Image setMarkIcons(GameCanvas canvas, Image image)
	{
		canvas.markIcons = image;
		return image;
	}

	public static Image setMenuIcons(GameCanvas canvas, Image image)
	{
		canvas.menuIcons = image;
		return image;
	}

	public static Image setPanelImage(GameCanvas canvas, Image image)
	{
		canvas.panelImage = image;
		return image;
	}

	public static Image setCursorImage(GameCanvas canvas, Image image)
	{
		canvas.cursorImage = image;
		return image;
	}

	public static int getLoadProgress(GameCanvas canvas)
	{
		return canvas.loadProgress;
	}

	public static int getLogoTime()
	{
		return logoTime;
	}

	public static boolean setLogoLoaded(GameCanvas canvas, boolean loaded)
	{
		canvas.logoLoaded = loaded;
		return loaded;
	}

	public static int getState()
	{
		return state;
	}

	public static Image setImgIcons(GameCanvas canvas, Image image)
	{
		canvas.imgIcons = image;
		return image;
	}

	public static Image[] getGmgImg(GameCanvas canvas)
	{
		return canvas.gmgImg;
	}

	public static Image[] setGmgImg(GameCanvas canvas, Image[] images)
	{
		canvas.gmgImg = images;
		return images;
	}

	public static int getMenuInitialIndex(GameCanvas canvas)
	{
		return canvas.menuInitialIndex;
	}

	public static int setSelectedSlide(GameCanvas canvas, int value)
	{
		canvas.selectedSlide = value;
		return value;
	}

	public static int setTargetSlide(GameCanvas canvas, int value)
	{
		canvas.targetSlide = value;
		return value;
	}

	public static int setMenuInitialIndex(GameCanvas canvas, int value)
	{
		canvas.menuInitialIndex = value;
		return value;
	}

	public static int[][] setMenuTitles(GameCanvas canvas, int[][] titles)
	{
		canvas.menuTitles = titles;
		return titles;
	}

	public static int[][] getSlideList(GameCanvas canvas)
	{
		return canvas.slideList;
	}

	public static int[][] setMenuSubtitles(GameCanvas canvas, int[][] subtitles)
	{
		canvas.menuSubtitles = subtitles;
		return subtitles;
	}

	public static int getArrowMoveSize()
	{
		return arrowMoveSize;
	}

	public static int getArrowMargin()
	{
		return arrowMargin;
	}

	public static Image getArrowImage(GameCanvas canvas)
	{
		return canvas.arrowImage;
	}

	public static int getSpaceCode(GameCanvas canvas)
	{
		return canvas.spaceCode;
	}

	public static int getLineBreakCode(GameCanvas canvas)
	{
		return canvas.lineBreakCode;
	}

	public static VectorFont getTitleFont(GameCanvas canvas)
	{
		return canvas.titleFont;
	}

	public static int[][] getMenuTitles(GameCanvas canvas)
	{
		return canvas.menuTitles;
	}

	public static int[][] getMenuSubtitles(GameCanvas canvas)
	{
		return canvas.menuSubtitles;
	}

	public static int[][] setMenuItems(GameCanvas canvas, int[][] items)
	{
		canvas.menuItems = items;
		return items;
	}

	public static int[] setMenuIconIds(GameCanvas canvas, int[] ids)
	{
		canvas.menuIconIds = ids;
		return ids;
	}

	public static int[] getSlideIds(GameCanvas canvas)
	{
		return canvas.slideIds;
	}

	public static int setMenuAnimState(GameCanvas canvas, int value)
	{
		canvas.menuAnimState = value;
		return value;
	}

	public static int getScreenMode(GameCanvas canvas)
	{
		return canvas.screenMode;
	}

	public static int setArrowPhase(GameCanvas canvas, int value)
	{
		canvas.arrowPhase = value;
		return value;
	}

	public static int getArrowMoveStep()
	{
		return arrowMoveStep;
	}

	public static int setArrowOffset(GameCanvas canvas, int value)
	{
		canvas.arrowOffset = value;
		return value;
	}

	public static int getTargetSlide(GameCanvas canvas)
	{
		return canvas.targetSlide;
	}

	public static int getSelectedSlide(GameCanvas canvas)
	{
		return canvas.selectedSlide;
	}

	public static int getMenuScrollX(GameCanvas canvas)
	{
		return canvas.menuScrollX;
	}

	public static int getMenuIconWidth()
	{
		return menuIconWidth;
	}

	public static int getIconSpacing(GameCanvas canvas)
	{
		return canvas.iconSpacing;
	}

	public static int getMenuStepCount()
	{
		return menuStepCount;
	}

	public static int getMenuStepSize()
	{
		return menuStepSize;
	}

	public static int addMenuScrollX(GameCanvas canvas, int value)
	{
		return canvas.menuScrollX += value;
	}

	public static int addSelectedSlide(GameCanvas canvas, int value)
	{
		return canvas.selectedSlide += value;
	}

	public static int subMenuScrollX(GameCanvas canvas, int value)
	{
		return canvas.menuScrollX -= value;
	}

	public static int setMenuScrollX(GameCanvas canvas, int value)
	{
		canvas.menuScrollX = value;
		return value;
	}

	public static int addArrowOffset(GameCanvas canvas, int value)
	{
		return canvas.arrowOffset += value;
	}

	public static int getArrowPhase(GameCanvas canvas)
	{
		return canvas.arrowPhase;
	}

	public static int getArrowOffset(GameCanvas canvas)
	{
		return canvas.arrowOffset;
	}

	public static int addGmgScroll(GameCanvas canvas, int value)
	{
		return canvas.gmgScroll += value;
	}

	public static int getGmgScrollStep(GameCanvas canvas)
	{
		return canvas.gmgScrollStep;
	}

	public static int getGmgScroll(GameCanvas canvas)
	{
		return canvas.gmgScroll;
	}

	public static int getGmgScrollRange(GameCanvas canvas)
	{
		return canvas.gmgScrollRange;
	}

	public static int getGmgScrollDelay(GameCanvas canvas)
	{
		return canvas.gmgScrollDelay;
	}

	public static VectorFont getGalleryFont(GameCanvas canvas)
	{
		return canvas.galleryFont;
	}

	public static int setGmgScroll(GameCanvas canvas, int value)
	{
		canvas.gmgScroll = value;
		return value;
	}

	public static int getMenuAnimInterval()
	{
		return menuAnimInterval;
	}

	public static boolean isArcadeActive(GameCanvas canvas)
	{
		return canvas.arcadeActive;
	}

	public static int getSecondsLeft(GameCanvas canvas)
	{
		return canvas.secondsLeft;
	}

	public static boolean isMenuOpen(GameCanvas canvas)
	{
		return canvas.menuOpen;
	}

	/**
	 * Postfix decrement, so it returns the seconds left before the decrement.
	 */
	public static int decSecondsLeft(GameCanvas canvas)
	{
		return canvas.secondsLeft--;
	}

	public static boolean setArcadeActive(GameCanvas canvas, boolean active)
	{
		canvas.arcadeActive = active;
		return active;
	}

	public static int setArcadeStage(GameCanvas canvas, int value)
	{
		canvas.arcadeStage = value;
		return value;
	}

	public static int setTextPhase(GameCanvas canvas, int value)
	{
		canvas.textPhase = value;
		return value;
	}

	public static ScenarioFrame getCurrentFrame(GameCanvas canvas)
	{
		return canvas.currentFrame;
	}

	public static int getTimerTicks(GameCanvas canvas)
	{
		return canvas.timerTicks;
	}

	public static int setSelectedOption(GameCanvas canvas, int value)
	{
		canvas.selectedOption = value;
		return value;
	}

	public static boolean isKeyHeld(GameCanvas canvas)
	{
		return canvas.keyHeld;
	}

	public static boolean isKeyLocked(GameCanvas canvas)
	{
		return canvas.keyLocked;
	}

	public static int getKeySpeed(GameCanvas canvas)
	{
		return canvas.keySpeed;
	}

	public static int getKeyStepLimit(GameCanvas canvas)
	{
		return canvas.keyStepLimit;
	}

	public static int addKeySpeed(GameCanvas canvas, int value)
	{
		return canvas.keySpeed += value;
	}

	/**
	 * Postfix increment, returning the old count; incTimerTicks and incPartCursor below work the
	 * same way.
	 */
	public static int incKeyTicks(GameCanvas canvas)
	{
		return canvas.keyTicks++;
	}

	public static int setKeySpeed(GameCanvas canvas, int value)
	{
		canvas.keySpeed = value;
		return value;
	}

	public static int getHeldKey(GameCanvas canvas)
	{
		return canvas.heldKey;
	}

	public static int subCursorY(GameCanvas canvas, int value)
	{
		return canvas.cursorY -= value;
	}

	public static int subCursorX(GameCanvas canvas, int value)
	{
		return canvas.cursorX -= value;
	}

	public static int getCursorX(GameCanvas canvas)
	{
		return canvas.cursorX;
	}

	public static Image getCursorImage(GameCanvas canvas)
	{
		return canvas.cursorImage;
	}

	public static int setCursorX(GameCanvas canvas, int value)
	{
		canvas.cursorX = value;
		return value;
	}

	public static int getCursorY(GameCanvas canvas)
	{
		return canvas.cursorY;
	}

	public static int setCursorY(GameCanvas canvas, int value)
	{
		canvas.cursorY = value;
		return value;
	}

	public static int addPartCursor(GameCanvas canvas, int value)
	{
		return canvas.partCursor += value;
	}

	public static int incTimerTicks(GameCanvas canvas)
	{
		return canvas.timerTicks++;
	}

	public static int addCursorX(GameCanvas canvas, int value)
	{
		return canvas.cursorX += value;
	}

	public static int subPartCursor(GameCanvas canvas, int value)
	{
		return canvas.partCursor -= value;
	}

	public static int addCursorY(GameCanvas canvas, int value)
	{
		return canvas.cursorY += value;
	}

	public static int incPartCursor(GameCanvas canvas)
	{
		return canvas.partCursor++;
	}

	/**
	 * Postfix decrement returning the previous cursor; partCursor may go negative because
	 * paintGame wraps it.
	 */
	public static int decPartCursor(GameCanvas canvas)
	{
		return canvas.partCursor--;
	}

	public static int getMenuOpenSpeed()
	{
		return menuOpenSpeed;
	}

	public static int getMenuOpenMinSpeed()
	{
		return menuOpenMinSpeed;
	}

	public static int addPanelHeight(GameCanvas canvas, int value)
	{
		return canvas.panelHeight += value;
	}

	public static int setPanelHeight(GameCanvas canvas, int value)
	{
		canvas.panelHeight = value;
		return value;
	}

	public static int getMenuCloseSpeed()
	{
		return menuCloseSpeed;
	}

	public static int subPanelHeight(GameCanvas canvas, int value)
	{
		return canvas.panelHeight -= value;
	}

	public static int getTextPhase(GameCanvas canvas)
	{
		return canvas.textPhase;
	}

	public static int addBoxColor(GameCanvas canvas, int value)
	{
		return canvas.boxColor += value;
	}

	public static int getBoxColorStep(GameCanvas canvas)
	{
		return canvas.boxColorStep;
	}

	public static int getBoxColor(GameCanvas canvas)
	{
		return canvas.boxColor;
	}

	public static int setBoxColor(GameCanvas canvas, int value)
	{
		canvas.boxColor = value;
		return value;
	}

	public static int setBoxColorStep(GameCanvas canvas, int value)
	{
		canvas.boxColorStep = value;
		return value;
	}

	public static int addPulseOffset(GameCanvas canvas, int value)
	{
		return canvas.pulseOffset += value;
	}

	public static int getPulseStep(GameCanvas canvas)
	{
		return canvas.pulseStep;
	}

	public static int getPulseOffset(GameCanvas canvas)
	{
		return canvas.pulseOffset;
	}

	public static int setPulseOffset(GameCanvas canvas, int value)
	{
		canvas.pulseOffset = value;
		return value;
	}

	public static int setPulseStep(GameCanvas canvas, int value)
	{
		canvas.pulseStep = value;
		return value;
	}

	/**
	 * Upper bound for the pulse offset exposed to outside code; 500 hundredths is a 5-pixel arrow
	 * shift in paintGame.
	 */
	public static int getPulseLimit()
	{
		return pulseLimit;
	}
}
