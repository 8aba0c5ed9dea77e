/*
 * Drives the board chapters through the emulated phone. The class boots once onto the main menu,
 * and each test opens a chapter's board with board, which fires through the opening dialogue. It
 * then rearranges the live grid, preview and cursor through public fields and Phone.set before
 * pressing keys. Assertions read state, phase, score and grid back by field name through
 * Phone.get. The chapter and thunder counts are shared statics, so each test sets the values it
 * needs before acting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The board chapters, played from the chapter map through the loading bar. */
public class BoardTest {
	@BeforeClass
	public static void boot() {
		Phone.boot();
		// Set before showing so the menu opens in state 0 whatever an earlier test class left in
		// this static.
		MenuScreen.screenState = 0;
		Phone.show(2, false, MenuScreen.class);
	}

	/** Opens the chapter's board and talks through its opening dialogue. */
	private static GomokuScreen board(int chapter) {
		// The chapter has to be in place before the board is shown, since the board is built for
		// it, e.g. chapter 2 asks for 300 points.
		MainMenuCanvas.chapter = chapter;
		GomokuScreen game = Phone.show(14, true, GomokuScreen.class);
		String[] lines = Phone.get(game, "levelTalkLines");
		// One fire per dialogue line: state stays 0 through each line, and only after the last
		// does it turn 1, the playing state every other test starts from.
		for (int i = 0; i < lines.length; i++) {
			assertEquals(0, number(game, "state"));
			Phone.press(Phone.FIRE);
		}
		assertEquals(1, number(game, "state"));
		return game;
	}

	private static int number(GomokuScreen game, String field) {
		return (Integer) Phone.get(game, field);
	}

	private static int[][] grid(GomokuScreen game) {
		return ((PathGrid) Phone.get(game, "board")).grid;
	}

	/** Lays the board out from nine rows: '.' is empty, a digit is a colour; '*' keeps the pattern. */
	private static void layout(GomokuScreen game, String... rows) {
		int[][] grid = grid(game);
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				char cell = rows[r].charAt(c);
				// '.' gives 0, which pieces() counts as empty, and a digit character gives its
				// value, e.g. '7' - '0' is 7.
				grid[r][c] = cell == '.' ? 0 : cell == '*' ? pattern(r, c) : cell - '0';
			}
		}
	}

	/** Seven colours laid so that no five of one stand in a row, column or diagonal. */
	private static int pattern(int r, int c) {
		// Along a row the colour rises by 1, down a column by 3, along the diagonals by 4 or 2,
		// all mod 7, so any five neighbouring cells on a line differ; e.g. row 0 reads 1 2 3 4 5 6
		// 7 1 2.
		return (r * 3 + c) % 7 + 1;
	}

	/**
	 * The fresh pieces carry only a colour, so the next landing shows whether the preview's
	 * colours are the ones used.
	 */
	private static void preview(GomokuScreen game, int... colours) {
		Piece[] pieces = new Piece[colours.length];
		for (int i = 0; i < colours.length; i++) {
			pieces[i] = new Piece();
			pieces[i].color = colours[i];
		}
		game.nextPieces = pieces;
	}

	/**
	 * Cell (row, column) has its cursor at x 39 + 18 * column and y 79 + 18 * row; e.g. row 4,
	 * column 4 is (111, 151). Setting the fields skips the key walk.
	 */
	private static void fireAt(GomokuScreen game, int row, int column) {
		game.cursorX = 39 + column * 18;
		game.cursorY = 79 + row * 18;
		Phone.press(Phone.FIRE);
	}

	private static int pieces(GomokuScreen game) {
		int count = 0;
		for (int[] row : grid(game)) {
			for (int cell : row) {
				count += cell == 0 ? 0 : 1;
			}
		}
		return count;
	}

	private static void settle(GomokuScreen game) {
		// Phase 0 is the resting phase that accepts a new selection, so waiting for it lets the
		// next move start after the animations end.
		Phone.await("the move to end", () -> number(game, "phase") == 0);
	}

	@Test
	public void theOpeningDialogueLeadsToFiveStartingPiecesAndAPreviewOfThree() {
		GomokuScreen game = board(2);
		assertEquals(5, pieces(game));
		assertEquals(3, game.nextPieces.length);
		// The target depends on the chapter; the win test below starts chapter 2 at 290 so one
		// ten-point line reaches it.
		assertEquals(300, number(game, "targetScore"));
	}

	@Test
	public void theCursorMovesOneCellAtATimeAndNeverOffTheBoard() {
		GomokuScreen game = board(1);
		assertEquals(111, game.cursorX);
		// Five left moves from column 4 (arrow and key 4 alike): the fifth finds column 0 and
		// leaves x at 39.
		Phone.press(Phone.LEFT, Phone.KEY_4, Phone.LEFT, Phone.LEFT, Phone.LEFT);
		assertEquals(39, game.cursorX);
		Phone.press(Phone.KEY_6);
		assertEquals(57, game.cursorX);
		// 183 is column 8, the last, so a right move there must leave x unchanged.
		game.cursorX = 183;
		Phone.press(Phone.RIGHT);
		assertEquals(183, game.cursorX);
		Phone.press(Phone.UP, Phone.KEY_2, Phone.UP, Phone.UP, Phone.UP);
		assertEquals(79, game.cursorY);
		// 223 is row 8, so key 8 and down from there change nothing.
		game.cursorY = 223;
		Phone.press(Phone.KEY_8, Phone.DOWN);
		assertEquals(223, game.cursorY);
	}

	@Test
	public void aPieceWalksToAFreeCellAndThePreviewedColoursLand() {
		GomokuScreen game = board(1);
		layout(game, ".........", ".........", ".........", ".........", "....1....", ".........",
				".........", ".........", ".........");
		preview(game, 2, 3, 5);
		Piece[] previewed = game.nextPieces;
		// Firing on a piece selects it and moves the phase to 1.
		fireAt(game, 4, 4);
		assertEquals(1, number(game, "phase"));
		fireAt(game, 0, 8);
		settle(game);
		Phone.await("the landing", () -> pieces(game) == 4);
		int[][] grid = grid(game);
		assertEquals(1, grid[0][8]);
		// Only checked to differ from 1: the piece has left (4,4), though a landed piece may now
		// fill it.
		assertTrue(grid[4][4] != 1);
		int[] landed = new int[8];
		for (int[] row : grid) {
			for (int cell : row) {
				landed[cell]++;
			}
		}
		// Counts per colour: 81 cells less the moved piece and three landed ones leave 77 empty,
		// and one each of colours 1, 2, 3 and 5 shows the landed pieces took the previewed
		// colours.
		assertArrayEquals(new int[] { 77, 1, 1, 1, 0, 1, 0, 0 }, landed);
		// After a landing a new preview array replaces the used one.
		assertNotSame(previewed, game.nextPieces);
	}

	@Test
	public void aBlockedMoveDropsTheSelectionAndAnotherPieceTakesIt() {
		GomokuScreen game = board(1);
		// The 1 at (0,0) is walled in by the 2 to its right and the 3 below, so it has no path
		// anywhere.
		layout(game, "12.......", "3........", ".........", ".........", ".........", ".........",
				".........", ".........", "........4");
		fireAt(game, 0, 0);
		// A move with no path drops the selection back to phase 0 and leaves the piece where it
		// was.
		fireAt(game, 5, 5);
		assertEquals(0, number(game, "phase"));
		assertEquals(1, grid(game)[0][0]);
		fireAt(game, 0, 1);
		// Firing on another piece while one is selected moves the selection to it; selectedCell
		// holds row, column and colour, here 8, 8 and 4.
		fireAt(game, 8, 8);
		assertEquals(1, number(game, "phase"));
		assertArrayEquals(new int[] { 8, 8, 4 }, (int[]) Phone.get(game, "selectedCell"));
	}

	@Test
	public void fiveInARowClearScoreAndShowATipButFourLandNewPieces() {
		GomokuScreen game = board(1);
		layout(game, ".........", ".........", "222......", ".........", "1111.....", "....1....",
				".........", "....2....", ".........");
		preview(game, 3, 3, 3);
		fireAt(game, 5, 4);
		fireAt(game, 4, 4);
		Phone.await("the line to clear", () -> grid(game)[4][0] == 0);
		// Either flag is accepted, whichever comes up after the clear.
		Phone.await("the tip", () -> game.idleTalkActive || (Boolean) Phone.get(game, "tipActive"));
		settle(game);
		assertEquals(10, number(game, "score"));
		// Five cleared from nine leaves four: a move that clears a line lands no preview pieces.
		assertEquals(4, pieces(game));
		fireAt(game, 7, 4);
		fireAt(game, 2, 3);
		// Four 2s in row 2 are no line, so three preview pieces land, 4 + 3 = 7, and the score
		// stays 10.
		Phone.await("the landing", () -> pieces(game) == 7);
		assertEquals(10, number(game, "score"));
	}

	@Test
	public void aLandedPieceThatCompletesALineClearsItFlashingItsOwnColour() {
		GomokuScreen game = board(1);
		// Only (0,4), (4,4) and (8,7) are empty; once the piece at (8,8) moves into (8,7), three
		// cells are free for the three 7s, so one lands at (0,4) and finishes five 7s along row 0.
		layout(game, "7777.****", "*********", "*********", "*********", "****.****", "*********",
				"*********", "*********", "*******.*");
		preview(game, 7, 7, 7);
		fireAt(game, 8, 8);
		fireAt(game, 8, 7);
		Phone.await("the flash", () -> number(game, "phase") == 3);
		// matchType is the colour flashed in phase 3, here the landed 7.
		assertEquals(7, number(game, "matchType"));
		settle(game);
		assertEquals(0, grid(game)[0][0]);
		assertEquals(10, number(game, "score"));

		// Same board with (8,8) empty; spawnPieces fix where each piece lands, and setting phase 4
		// makes the board land them without a move.
		layout(game, "7777.****", "*********", "*********", "*********", "****.****", "*********",
				"*********", "*********", "********.");
		int[][] landing = { { 0, 4, 7 }, { 4, 4, 1 }, { 8, 8, 2 } };
		Piece[] pieces = new Piece[3];
		for (int i = 0; i < 3; i++) {
			pieces[i] = new Piece();
			pieces[i].row = landing[i][0];
			pieces[i].column = landing[i][1];
			pieces[i].color = landing[i][2];
		}
		game.spawnPieces = pieces;
		Phone.set(game, "phase", 4);
		Phone.await("the flash", () -> number(game, "phase") == 3);
		settle(game);
		// The 7 at (0,4) clears row 0 again, while the 1 and the 2 landed elsewhere stay put.
		assertEquals(0, grid(game)[0][0]);
		assertEquals(1, grid(game)[4][4]);
		assertEquals(2, grid(game)[8][8]);
	}

	@Test
	public void thunderNeedsACountAndMoreThanFivePiecesAndClearsFive() {
		GomokuScreen game = board(1);
		layout(game, "12345....", ".........", ".........", ".........", ".........", ".........",
				".........", ".........", ".........");
		MainMenuCanvas.thunderCount = 2;
		// With exactly five pieces a star press does nothing, even with thunder in stock.
		Phone.press(Phone.STAR);
		assertEquals(5, pieces(game));
		grid(game)[8][8] = 6;
		MainMenuCanvas.thunderCount = 0;
		// A sixth piece but no thunder: still nothing.
		Phone.press(Phone.STAR);
		assertEquals(6, pieces(game));
		MainMenuCanvas.thunderCount = 2;
		// With both, one thunder is spent and five pieces go, 6 - 5 = 1, with the shout and the
		// shake started.
		Phone.press(Phone.STAR);
		assertEquals(1, pieces(game));
		assertEquals(1, MainMenuCanvas.thunderCount);
		assertTrue(game.shoutActive);
		assertTrue((Boolean) Phone.get(game, "shaking"));
	}

	@Test
	public void eightSecondsWithoutFireStartAnIdleTalk() {
		GomokuScreen game = board(1);
		Phone.press(Phone.FIRE);
		assertFalse(game.idleTalkActive);
		// Allows up to 12000 ms for the talk to appear after the last fire press.
		Phone.await("the idle talk", 12000, () -> game.idleTalkActive);
	}

	@Test
	public void reachingTheTargetWinsThreeThunderAndFireGoesOnToTheNextChapter() {
		GomokuScreen game = board(2);
		layout(game, ".........", ".........", ".........", ".........", "1111.....", "....1....",
				".........", ".........", ".........");
		// 290 plus the ten points of one five-in-a-row reaches chapter 2's target of 300 exactly.
		Phone.set(game, "score", 290);
		MainMenuCanvas.thunderCount = 1;
		fireAt(game, 5, 4);
		fireAt(game, 4, 4);
		Phone.await("the win", () -> number(game, "state") == 2);
		assertTrue(game.isWinning);
		// A win adds three thunder to the one in stock.
		assertEquals(4, MainMenuCanvas.thunderCount);
		Phone.press(Phone.FIRE);
		Phone.screen(MainMenuCanvas.class);
		assertEquals(3, MainMenuCanvas.chapter);
	}

	@Test
	public void aFullBoardLosesAndFireResetsTheThunderForTheSameChapter() {
		GomokuScreen game = board(3);
		MainMenuCanvas.thunderCount = 0;
		// Filling all 81 cells with the no-line pattern needs no move: the board notices the full
		// grid by itself.
		layout(game, "*********", "*********", "*********", "*********", "*********", "*********",
				"*********", "*********", "*********");
		Phone.await("the loss", () -> number(game, "state") == 2);
		assertFalse(game.isWinning);
		Phone.press(Phone.FIRE);
		Phone.screen(MainMenuCanvas.class);
		assertEquals(3, MainMenuCanvas.chapter);
		// A loss sets the thunder to 3, here up from 0, and the chapter stays the same.
		assertEquals(3, MainMenuCanvas.thunderCount);
	}

	@Test
	public void quittingFromTheMenuAfterAWinSavesTheNextChapterAndStopsTheMusic() {
		GomokuScreen game = board(1);
		// Setting the score to 60 alone is enough for the board to declare chapter 1 won.
		Phone.set(game, "score", 60);
		Phone.await("the win", () -> number(game, "state") == 2);
		MainCanvas.musicPlayer = new MidiPlayer("/res/menu/bgm/game.mid", "audio/midi", -1);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, number(game, "screenMode"));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// Up then fire picks the row that asks the quit question, screen mode 3, and key 5
		// confirms it.
		Phone.await("the quit question", () -> number(game, "screenMode") == 3);
		Phone.press(Phone.KEY_5);
		assertEquals(null, MainCanvas.musicPlayer);
		Phone.screen(MenuScreen.class);
		// The save holds chapter 2: a won chapter is saved as the one after it.
		assertEquals(2, SaveStore.readRecordInt(1));
	}

	@Test
	public void winningChapterFourEndsTheStoryInTwoPagesAndTheCredits() {
		GomokuScreen game = board(4);
		Phone.set(game, "score", 1250);
		Phone.await("the win", () -> number(game, "state") == 2);
		Phone.press(Phone.FIRE);
		// The story follows chapter 4 directly, in place of the map.
		Phone.await("the next screen", () -> MainCanvas.currentScreen != null && MainCanvas.currentScreen != game);
		assertTrue(MainCanvas.currentScreen instanceof IntroScreen2);
		Phone.screen(IntroScreen2.class);
		// Two pages: fire turns to the second (introStep 1), and key 5 leaves it for the credits.
		Phone.press(Phone.FIRE);
		assertEquals(1, (int) (Integer) Phone.get(MainCanvas.currentScreen, "introStep"));
		Phone.press(Phone.KEY_5);
		CreditsScreen credits = Phone.screen(CreditsScreen.class);
		int[][] offsets = credits.offsets;
		int start = offsets[0][0];
		Phone.await("the images to slide", () -> offsets[0][0] > start + 2);
		// The credits slide their images and widen the poem's clip frame by frame.
		Phone.await("the poem to show", () -> (Integer) Phone.get(credits, "clipWidth") > 2);
		MainMenuCanvas.thunderCount = 9;
		// Right soft key ends the credits and resets the run: chapter 1 and three thunder, which
		// is written to record 2, before the loading bar leads to the main menu.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, MainMenuCanvas.chapter);
		assertEquals(3, MainMenuCanvas.thunderCount);
		assertEquals(3, SaveStore.readRecordInt(2));
		Phone.await("the loading bar", () -> MainCanvas.currentScreen instanceof LoadingScreen);
		Phone.screen(MenuScreen.class);
	}
}
