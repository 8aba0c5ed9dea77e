/*
 * Checks PathGrid's board rules directly, with no emulator: boards are built from digit strings,
 * then the path search, the four line collectors and piece spawning are called. Path tests compare
 * a deep copy of the grid taken before the search with the grid after it, so any marks the search
 * leaves behind make them fail. Spawn tests repeat random draws and track used cells by the index
 * row * 9 + column.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The board's rules: the path search, the lines and the spawning of pieces. */
public class PathGridTest {
	/**
	 * Each string is one row, with '.' for 0 and a digit for its value, so "1.3" gives 1, 0, 3;
	 * every string needs nine characters.
	 */
	private static PathGrid grid(String... rows) {
		PathGrid grid = new PathGrid();
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < 9; c++) {
				char cell = rows[r].charAt(c);
				grid.grid[r][c] = cell == '.' ? 0 : cell - '0';
			}
		}
		return grid;
	}

	/**
	 * Rows are cloned one by one so the copy shares no row with the grid the search may mark.
	 */
	private static int[][] copy(int[][] grid) {
		int[][] copy = new int[9][];
		for (int r = 0; r < 9; r++) {
			copy[r] = grid[r].clone();
		}
		return copy;
	}

	/**
	 * Keeps only row and column, so a path step can be compared with a two-element array.
	 */
	private static int[] cell(Vector path, int i) {
		int[] cell = (int[]) path.elementAt(i);
		return new int[] { cell[0], cell[1] };
	}

	@Test
	public void aReachableCellGetsAPathOverEmptyCellsAndTheSearchLeavesNoMarks() {
		// The 3s and 2s around (0,0) force a detour to reach (0,8), and each step after the origin
		// must have been empty.
		PathGrid grid = grid("1.3......", ".23......", "...3.....", "....3....");
		int[][] before = copy(grid.grid);
		grid.findPath(new int[] { 0, 0, 1 }, new int[] { 0, 8, 1 });
		grid.simplifyPath();
		Vector path = grid.path;
		assertArrayEquals(new int[] { 0, 0 }, cell(path, 0));
		assertArrayEquals(new int[] { 0, 8 }, cell(path, path.size() - 1));
		for (int i = 1; i < path.size(); i++) {
			assertEquals(0, before[cell(path, i)[0]][cell(path, i)[1]]);
		}
		assertArrayEquals(before, grid.grid);
	}

	@Test
	public void aWalledInCellGetsNoPathAndTheSearchLeavesNoMarks() {
		PathGrid grid = grid("1.2......", "..2......", "222......");
		int[][] before = copy(grid.grid);
		// The 2s at (0,2), (1,2) and row 2 columns 0 to 2 seal the origin in, so (5,5) is out of
		// reach.
		assertTrue(grid.findPath(new int[] { 0, 0, 1 }, new int[] { 5, 5, 1 }).isEmpty());
		assertArrayEquals(before, grid.grid);
	}

	@Test
	public void aCellNextToTheOriginIsOneStepAway() {
		PathGrid grid = grid(".........", "....1....");
		grid.findPath(new int[] { 1, 4, 1 }, new int[] { 1, 5, 1 });
		grid.simplifyPath();
		assertEquals(2, grid.path.size());
		assertArrayEquals(new int[] { 1, 5 }, cell(grid.path, 1));
		// The grid is searched a second time, so the first search must leave it usable; the cell
		// two to the left gives the origin, (1,3), then the target.
		grid.findPath(new int[] { 1, 4, 1 }, new int[] { 1, 2, 1 });
		grid.simplifyPath();
		assertEquals(3, grid.path.size());
		assertArrayEquals(new int[] { 1, 3 }, cell(grid.path, 1));
	}

	@Test
	public void linesAreCollectedInRowColumnAndBothDiagonalsUpToAGapOrAnotherColour() {
		// Cells are {row, column, colour}; the gap at column 2 stops the second row at columns 3
		// to 6, four cells, and the 2 stops the third row at columns 0 to 2.
		assertEquals(5, grid("...11111.").collectRow(new int[] { 0, 5, 1 }).size());
		assertEquals(4, grid("11.1111..").collectRow(new int[] { 0, 3, 1 }).size());
		assertEquals(3, grid("1112111..").collectRow(new int[] { 0, 0, 1 }).size());
		assertEquals(6, grid("2........", "2........", "2........", "2........", "2........", "2........")
				.collectColumn(new int[] { 3, 0, 2 }).size());
		assertEquals(5, grid("3........", ".3.......", "..3......", "...3.....", "....3....")
				.collectDiagonal(new int[] { 2, 2, 3 }).size());
		assertEquals(5, grid("....4....", "...4.....", "..4......", ".4.......", "4........")
				.collectAntiDiagonal(new int[] { 2, 2, 4 }).size());
	}

	@Test
	public void newPiecesAvoidOccupiedCellsAndEachOther() {
		// Only (4,5), (5,2), (7,7) and (8,8) are empty, so repeated draws of three test that
		// random picks never clash.
		for (int trial = 0; trial < 200; trial++) {
			PathGrid grid = grid("111111111", "111111111", "111111111", "111111111", "11111.111", "11.111111",
					"111111111", "1111111.1", "11111111.");
			Piece[] pieces = grid.spawnRandomCells(3);
			assertEquals(3, pieces.length);
			boolean[] taken = new boolean[81];
			for (Piece piece : pieces) {
				assertEquals(0, grid.grid[piece.row][piece.column]);
				assertTrue(piece.color >= 1 && piece.color <= 7);
				assertTrue(!taken[piece.row * 9 + piece.column]);
				taken[piece.row * 9 + piece.column] = true;
			}
		}
	}

	@Test
	public void theFiveStartingPiecesOnAnEmptyGridTakeFiveCells() {
		for (int trial = 0; trial < 500; trial++) {
			boolean[] taken = new boolean[81];
			for (Piece piece : new PathGrid().spawnRandomCells(5)) {
				assertTrue(!taken[piece.row * 9 + piece.column]);
				taken[piece.row * 9 + piece.column] = true;
			}
		}
	}

	@Test
	public void withFewerThanThreeEmptyCellsEachIsFilledAndMarkedTaken() {
		PathGrid grid = grid("111111111", "111111111", "111111111", "111111111", "11111.111", "111111111",
				"111111111", "1111111.1", "111111111");
		Piece[] pieces = grid.spawnRandomCells(3);
		assertEquals(2, pieces.length);
		// With two empty cells for three pieces, both are set to 10, so the next call finds no
		// empty cell and returns none.
		assertEquals(10, grid.grid[4][5]);
		assertEquals(10, grid.grid[7][7]);
		assertEquals(0, grid.spawnRandomCells(3).length);
	}
}
