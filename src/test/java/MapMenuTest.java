/*
 * Exercises the chapter map's in-game menu through the emulated phone. openMenu shows the map for
 * a chapter, presses the right soft key into state 1 and waits for the menu page to settle. choose
 * presses down until the wanted row is current, fires and waits for the state that row leads to.
 * The last two tests build a NavigationController and a ColorEffect directly on a 240 x 320 image,
 * with no map, and read single pixels to check what was drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The chapter map's menu, its quit and saving, and the continue that reads the save back. */
public class MapMenuTest {
	@BeforeClass
	public static void boot() {
		Phone.boot();
	}

	private static MainMenuCanvas openMenu(int chapter) {
		MainMenuCanvas.chapter = chapter;
		MainMenuCanvas map = Phone.show(13, false, MainMenuCanvas.class);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, state(map));
		Phone.await("the menu page", () -> map.menuPanel.currentPage == map.menuGroup);
		return map;
	}

	private static int state(MainMenuCanvas map) {
		return (Integer) Phone.get(map, "state");
	}

	private static void choose(MainMenuCanvas map, int row, int state) {
		while (map.menuGroup.current != row) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.await("state " + state, () -> state(map) == state);
	}

	private static int pixel(Image image) {
		// Reads the top-left pixel only; the tests tell the border images apart by that one value.
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		return pixel[0];
	}

	@Test
	public void upAndDownMoveTheHighlightAndResumeReturnsToTheMap() {
		MainMenuCanvas map = openMenu(1);
		// The highlight is checked by comparing each row background's corner pixel with the two
		// border images.
		int highlight = pixel(MainCanvas.loadImage("/res/menu/border1.png"));
		int plain = pixel(MainCanvas.loadImage("/res/menu/border.png"));
		assertEquals(highlight, pixel(map.itemResume.background));
		// Key 8 and down each move one row, from resume (0) to help (2), and only the current row
		// wears the highlighted border.
		Phone.press(Phone.KEY_8, Phone.DOWN);
		assertEquals(2, map.menuGroup.current);
		assertEquals(highlight, pixel(map.itemHelp.background));
		assertEquals(plain, pixel(map.itemMusic.background));
		assertEquals(plain, pixel(map.itemResume.background));
		// Up and key 2 return to row 0, where fire resumes and the map goes back to state 0.
		Phone.press(Phone.UP, Phone.KEY_2);
		assertEquals(0, map.menuGroup.current);
		Phone.press(Phone.FIRE);
		Phone.await("the map", () -> state(map) == 0);
	}

	@Test
	public void musicRowTurnsMusicOffAndOn() {
		MainCanvas.musicEnabled = true;
		MainCanvas.musicPlayer = new MidiPlayer("/res/menu/bgm/game.mid", "audio/midi", -1);
		MainMenuCanvas map = openMenu(2);
		// The music row leads back to state 1; firing it turns music off and closes the player,
		// and key 5 turns music on and makes a new player.
		choose(map, 1, 1);
		Phone.await("music off", () -> !MainCanvas.musicEnabled);
		assertNull(MainCanvas.musicPlayer);
		Phone.press(Phone.KEY_5);
		Phone.await("music on", () -> MainCanvas.musicEnabled);
		assertNotNull(MainCanvas.musicPlayer);
	}

	@Test
	public void helpRowShowsFourPagesAndRightSoftKeyReturnsToTheMap() {
		MainMenuCanvas map = openMenu(1);
		choose(map, 2, 2);
		// Same paging as the main menu's help: up stays on page 0, three forward presses reach
		// page 3, and key 5 wraps to 0.
		Phone.press(Phone.UP);
		assertEquals(0, map.helpPage);
		Phone.press(Phone.FIRE, Phone.LEFT_SOFT, Phone.DOWN);
		assertEquals(3, map.helpPage);
		Phone.press(Phone.KEY_5);
		assertEquals(0, map.helpPage);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, state(map));
	}

	@Test
	public void quitSavesStopsTheMusicAndContinueOpensTheSavedChapter() {
		MenuScreen.screenState = 0;
		Phone.show(2, false, MenuScreen.class);
		MainCanvas.musicEnabled = false;
		MainCanvas.musicPlayer = new MidiPlayer("/res/menu/bgm/game.mid", "audio/midi", -1);
		MainMenuCanvas.thunderCount = 7;
		MainMenuCanvas map = openMenu(3);
		choose(map, 3, 3);
		// Right soft key on the quit question goes back to the map, state 0, not to the menu.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, state(map));
		Phone.press(Phone.RIGHT_SOFT);
		choose(map, 3, 3);
		// Left soft key confirms: the player closes although music was off, and chapter and
		// thunder are saved as they stand, 3 and 7.
		Phone.press(Phone.LEFT_SOFT);
		assertNull(MainCanvas.musicPlayer);
		Phone.await("the loading bar", () -> MainCanvas.currentScreen instanceof LoadingScreen);
		Phone.screen(MenuScreen.class);
		assertEquals(3, SaveStore.readRecordInt(1));
		assertEquals(7, SaveStore.readRecordInt(2));

		// Zeroing the statics makes the continue prove it reads the save rather than leftover
		// values.
		MainMenuCanvas.chapter = 0;
		MainMenuCanvas.thunderCount = 0;
		MenuScreen.menuIndex = 1;
		Phone.press(Phone.FIRE);
		MainMenuCanvas continued = Phone.screen(MainMenuCanvas.class);
		assertEquals(3, MainMenuCanvas.chapter);
		assertEquals(7, MainMenuCanvas.thunderCount);
		// The continued map also puts its cursor at y 160 for chapter 3.
		assertEquals(160, (int) (Integer) Phone.get(continued, "cursorY"));
	}

	@Test
	public void navigationOpensASubPageGoesBackAndDrawsTheHighlightedRow() throws Exception {
		Image plain = MainCanvas.loadImage("/res/menu/border.png");
		ItemQueue sub = new ItemQueue("", null);
		sub.addItem(new MenuItem(null, plain, null, null, 9));
		ItemQueue root = new ItemQueue("", null);
		MenuItem opener = new MenuItem(MainCanvas.loadImage("/res/menu/Menu.png"), plain, null, sub, 1);
		root.addItem(opener);
		ColorEffect effect = new ColorEffect();
		NavigationController navigation = new NavigationController(root, 240, 320, effect);
		navigation.setDelay(1, 10L);
		final MenuItem[] selected = new MenuItem[1];
		// The listener records each item moved to; starting selects the root's only item.
		navigation.listener = (queue, from, to) -> selected[0] = to;
		navigation.start();
		Phone.await("the root page", () -> navigation.currentPage == root);
		assertSame(opener, selected[0]);

		Image screen = Image.createImage(240, 320);
		navigation.paint(screen.getGraphics());
		int[] pixel = new int[1];
		// Samples the centre column one pixel below header height plus 8, inside the first row,
		// which must carry the plain border's pixel.
		screen.getRGB(pixel, 0, 1, 120, effect.getHeaderHeight(root) + 8 + 1, 1, 1);
		assertEquals(pixel(plain), pixel[0]);

		// The first key opens the sub page and selects its one item, id 9; the second goes back,
		// and a further back at the root changes nothing and leaves no history or pending use.
		navigation.handleKey(262144);
		Phone.await("the sub page", () -> navigation.currentPage == sub);
		assertEquals(9, selected[0].id);
		navigation.handleKey(16384);
		Phone.await("back at the root", () -> navigation.currentPage == root);
		navigation.handleKey(16384);
		Thread.sleep(100);
		assertSame(root, navigation.currentPage);
		assertTrue(navigation.history.isEmpty());
		assertFalse(navigation.usePending);
		// Clearing running stops the controller started above.
		navigation.running = false;
	}

	@Test
	public void aCentredHeaderStartsWithItsIconAboveARowWithoutBackground() {
		Image icon = MainCanvas.loadImage("/res/menu/border.png");
		ItemQueue page = new ItemQueue("菜单", icon);
		page.addItem(new MenuItem(MainCanvas.loadImage("/res/menu/Menu.png"), null, null, null, 1));
		ColorEffect effect = new ColorEffect();
		Image screen = Image.createImage(240, 320);
		effect.renderPage(screen.getGraphics(), page, 0, 0, 240, 320);
		// The header is centred as one block of icon, gap and title, so its left edge is 120 less
		// half their total width.
		int left = 120 - (icon.getWidth() + effect.iconGap + effect.itemFont.stringWidth("菜单")) / 2;
		int[] pixel = new int[1];
		// The icon is centred vertically on the font height, or drawn at 0 when it is taller; the
		// sample is one pixel in from its top-left corner.
		screen.getRGB(pixel, 0, 1, left + 1, Math.max(0, effect.itemFont.getHeight() - icon.getHeight()) / 2 + 1, 1, 1);
		assertEquals(pixel(icon), pixel[0]);
	}
}
