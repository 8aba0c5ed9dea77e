/*
 * Drives a new game through the emulator with key presses, reading private fields by reflection to
 * follow the intro's narration and dialogue and the map's story lines. map() goes straight to the
 * chapter map, screen 13, at a chosen chapter with phase 0, so each map test starts at that
 * chapter's story.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** A new game: the intro, the story on the chapter map, and the way to the boards. */
public class StoryTest {
	@BeforeClass
	public static void boot() {
		Phone.boot();
	}

	private static MainMenuCanvas map(int chapter) {
		MainMenuCanvas.chapter = chapter;
		MainMenuCanvas.phase = 0;
		return Phone.show(13, false, MainMenuCanvas.class);
	}

	@Test
	public void newGamePlaysTheIntroIntoTheMapWithTheGameMusic() {
		MainCanvas.musicEnabled = true;
		MenuScreen.screenState = 0;
		MenuScreen.menuIndex = 0;
		Phone.show(2, false, MenuScreen.class);
		Phone.await("the menu music", () -> MainCanvas.musicPlayer != null);
		MidiPlayer menuMusic = MainCanvas.musicPlayer;
		Phone.press(Phone.FIRE);
		assertEquals(0, MainMenuCanvas.chapter);
		assertEquals(3, MainMenuCanvas.thunderCount);
		IntroScreen intro = Phone.screen(IntroScreen.class);
		assertNotNull(MainCanvas.musicPlayer);
		// The intro replaces the menu's player with a new one rather than keeping the old one.
		assertNotSame(menuMusic, MainCanvas.musicPlayer);
		// The panel first grows to full width, and by the time the dialogue starts it has shrunk
		// back to its minimum.
		Phone.await("the panel grown", () -> intro.panelWidth >= intro.maxPanelWidth);
		Phone.await("the second page", () -> (Integer) Phone.get(intro, "narrationPage") == 1);
		Phone.await("the dialogue", () -> (Integer) Phone.get(intro, "state") == 1);
		assertTrue(intro.panelWidth <= intro.minPanelWidth);
		for (int line = 1; line < 7; line++) {
			Phone.press(Phone.FIRE);
			assertEquals(line, (int) (Integer) Phone.get(intro, "dialogLineIndex"));
		}
		// KEY_5 skips the rest of the dialogue and goes straight to the map.
		Phone.press(Phone.KEY_5);
		Phone.screen(MainMenuCanvas.class);
		assertTrue(MainCanvas.renderEnabled);
	}

	@Test
	public void chapterZeroTellsThirteenStoryAndFiveTutorialLinesThenFlagsChapterOne() {
		MainMenuCanvas map = map(0);
		// Twelve presses step lineIndex from 0 to 12, the last of the thirteen story lines; the
		// next press moves to phase 2 with the tutorial lines.
		for (int i = 0; i < 12; i++) {
			Phone.press(Phone.FIRE);
		}
		assertEquals(12, (int) (Integer) Phone.get(map, "lineIndex"));
		Phone.press(Phone.FIRE);
		assertEquals(2, MainMenuCanvas.phase);
		assertSame(Phone.get(map, "tutorialLines"), Phone.get(map, "currentLines"));
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.KEY_5);
		}
		// Finishing the tutorial flags chapter 1 and places the cursor at (200, 96).
		assertEquals(1, MainMenuCanvas.chapter);
		assertEquals(200, (int) (Integer) Phone.get(map, "cursorX"));
		assertEquals(96, (int) (Integer) Phone.get(map, "cursorY"));
	}

	@Test
	public void fireOnAChapterOpensItsBoardAfterTheLoadingBar() {
		map(3);
		Phone.press(Phone.FIRE);
		Phone.await("the loading bar", () -> MainCanvas.currentScreen instanceof LoadingScreen);
		Phone.screen(GomokuScreen.class);
		// Chapter 3's board is expected to need a score of 600.
		assertEquals(600, (int) (Integer) Phone.get(MainCanvas.currentScreen, "targetScore"));
	}
}
