/*
 * Plays the front end through the emulated phone, one screen at a time. Each test sets the static
 * menu, music and transition fields it depends on, shows a screen with Phone.show, presses keys
 * and reads the statics back. The class boots once, so all tests share the MainCanvas and
 * MenuScreen statics; mainMenu resets screenState and menuIndex before each showing. The pause
 * test calls pauseApp through the emulator's MIDlet access, as the host would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.Test;

/**
 * The front end as a player meets it: the music question, the splash story, the main menu and its
 * pages, and the interruption.
 */
public class FrontEndTest {
	@BeforeClass
	public static void boot() {
		Phone.boot();
	}

	private static MenuScreen mainMenu(int index) {
		// State 0 is the list itself; menuIndex picks the highlighted row before the screen opens.
		MenuScreen.screenState = 0;
		MenuScreen.menuIndex = index;
		return Phone.show(2, false, MenuScreen.class);
	}

	@Test
	public void rightSoftKeyAnswersNoToMusic() {
		MainCanvas.musicEnabled = true;
		Phone.show(1, false, MainMenuScreen.class);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(MainCanvas.musicEnabled);
		Phone.screen(SplashScreen.class);
	}

	@Test
	public void splashShowsFourStagesThenClosesTheMusicAndLoadsTheMenu() {
		SplashScreen splash = Phone.show(11, false, SplashScreen.class);
		// A player set during the splash must be closed by the time the loading bar shows.
		MainCanvas.musicPlayer = new MidiPlayer("/res/menu/bgm/menu.mid", "audio/midi", -1);
		Phone.await("stage 4", () -> (Integer) Phone.get(splash, "stage") == 4);
		Phone.await("the loading bar", () -> MainCanvas.currentScreen instanceof LoadingScreen);
		assertNull(MainCanvas.musicPlayer);
		Phone.screen(MenuScreen.class);
	}

	@Test
	public void rightSoftKeySkipsTheSplashToTheLoadingBar() {
		Phone.show(11, false, SplashScreen.class);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.await("the loading bar", () -> MainCanvas.currentScreen instanceof LoadingScreen);
		Phone.screen(MenuScreen.class);
	}

	@Test
	public void aSkipInTheFinalHoldLeavesTheMusicAndTheMenuToTheSkip() throws Exception {
		MainCanvas.musicEnabled = true;
		SplashScreen splash = Phone.show(11, false, SplashScreen.class);
		int[] colors = Phone.get(splash, "colors");
		// Waits until stage 4's third line has faded to an alpha (top byte) of 30 or less, the
		// final hold, before planting a player.
		Phone.await("the last line", () -> (Integer) Phone.get(splash, "stage") == 4 && colors[2] >>> 24 <= 30);
		MidiPlayer music = new MidiPlayer("/res/menu/bgm/menu.mid", "audio/midi", -1);
		MainCanvas.musicPlayer = music;
		Thread.sleep(1500);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.screen(MenuScreen.class);
		Thread.sleep(1500);
		// Still the same object 1.5 s after the skip: the hold's own end did not close or replace
		// the music behind the skip.
		assertSame(music, MainCanvas.musicPlayer);
	}

	@Test
	public void mainMenuMovesOverSevenPositionsAndWraps() {
		mainMenu(0);
		// Seven rows, 0 to 6: up from 0 wraps to 6 and down from 6 back to 0; key 8, right and key
		// 6 move down, key 2, left and key 4 move up, so 3 up from 3 also wraps to 6.
		Phone.press(Phone.UP);
		assertEquals(6, MenuScreen.menuIndex);
		Phone.press(Phone.DOWN);
		assertEquals(0, MenuScreen.menuIndex);
		Phone.press(Phone.KEY_8, Phone.RIGHT, Phone.KEY_6);
		assertEquals(3, MenuScreen.menuIndex);
		Phone.press(Phone.KEY_2, Phone.LEFT, Phone.KEY_4, Phone.KEY_4);
		assertEquals(6, MenuScreen.menuIndex);
	}

	@Test
	public void musicOnOffFlipsTheFlagAndThePlayerFollows() {
		MainCanvas.musicEnabled = false;
		mainMenu(3);
		// Row 3 toggles music: fire turns it on and a player appears, key 5 turns it off and the
		// player goes.
		Phone.press(Phone.FIRE);
		assertTrue(MainCanvas.musicEnabled);
		Phone.await("the menu player", () -> MainCanvas.musicPlayer != null);
		Phone.press(Phone.KEY_5);
		assertFalse(MainCanvas.musicEnabled);
		Phone.await("no player", () -> MainCanvas.musicPlayer == null);
	}

	@Test
	public void helpHasFourPagesThatWrapForwardAndStopBackward() {
		MenuScreen menu = mainMenu(4);
		Phone.press(Phone.FIRE);
		assertEquals(3, MenuScreen.screenState);
		// Up on the first page stays there; fire, key 5, left soft key and down each turn forward,
		// and forward from page 3 wraps to 0.
		Phone.press(Phone.UP);
		assertEquals(0, menu.helpPage);
		Phone.press(Phone.FIRE, Phone.KEY_5, Phone.LEFT_SOFT);
		assertEquals(3, menu.helpPage);
		Phone.press(Phone.DOWN);
		assertEquals(0, menu.helpPage);
		Phone.press(Phone.DOWN, Phone.UP);
		assertEquals(0, menu.helpPage);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, MenuScreen.screenState);
		// Back on the list the row is still 4, so down gives 5.
		Phone.press(Phone.DOWN);
		assertEquals(5, MenuScreen.menuIndex);
	}

	@Test
	public void aboutShowsItsPageAndRightSoftKeyReturns() {
		mainMenu(5);
		Phone.press(Phone.FIRE);
		assertEquals(4, MenuScreen.screenState);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, MenuScreen.screenState);
	}

	@Test
	public void exitOnlineAndQuitConfirmReturnOnRightSoftKey() {
		mainMenu(2);
		Phone.press(Phone.FIRE);
		assertEquals(5, MenuScreen.screenState);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, MenuScreen.screenState);
		MenuScreen.menuIndex = 6;
		Phone.press(Phone.FIRE);
		assertEquals(6, MenuScreen.screenState);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, MenuScreen.screenState);
		// Confirming the quit enters state 7 without setting Exit at once; screenState goes back
		// to 0 for the tests that follow.
		Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
		assertEquals(7, MenuScreen.screenState);
		assertFalse(GameMIDlet.Exit);
		MenuScreen.screenState = 0;
	}

	@Test
	public void aPauseFromTheHostHoldsTheGameUntilAnyKeyAndThatKeyGoesNoFurther() {
		mainMenu(0);
		MIDletBridge.getMIDletAccess(GameMIDlet.CurGameMIDlet).pauseApp();
		assertTrue(MainCanvas.paused);
		// A key while paused only ends the pause: down would otherwise move menuIndex off 0.
		Phone.press(Phone.DOWN);
		assertFalse(MainCanvas.paused);
		assertEquals(0, MenuScreen.menuIndex);

		Object old = MainCanvas.currentScreen;
		// A second pause in the middle of a screen change, with the key sent raw to the canvas;
		// the pause must still end within five seconds and a MenuScreen must follow.
		MainCanvas.setScreen(2);
		MIDletBridge.getMIDletAccess(GameMIDlet.CurGameMIDlet).pauseApp();
		Phone.canvas.keyPressed(Phone.DOWN);
		Phone.canvas.keyReleased(Phone.DOWN);
		Phone.await("the pause to end", 5000, () -> !MainCanvas.paused);
		Phone.screen(MenuScreen.class, old);
	}

	@Test
	public void aScreenStaysUntilItsClosingTransitionEnds() {
		MenuScreen old = mainMenu(0);
		// setScreen does not swap at once: the old screen stays current while transitioning is
		// true, and the new screen takes over when the transition ends.
		MainCanvas.setScreen(1);
		assertSame(old, MainCanvas.currentScreen);
		assertTrue(MainCanvas.transitioning);
		assertNotNull(Phone.screen(MainMenuScreen.class));
	}

	@Test
	public void aScreenAfterNoScreenOrWithTransitionsOffTakesKeys() throws Exception {
		mainMenu(0);
		// Screen 17 leaves no current screen; the next showing must still work from there.
		MainCanvas.setScreen(17);
		Phone.await("no screen", () -> MainCanvas.currentScreen == null);
		Thread.sleep(500);
		mainMenu(0);
		MainCanvas.transitionEnabled = false;
		try {
			mainMenu(5);
			Phone.press(Phone.DOWN);
			assertEquals(6, MenuScreen.menuIndex);
		} finally {
			// Restored in finally because the flag is static and read by the tests that follow.
			MainCanvas.transitionEnabled = true;
		}
	}
}
