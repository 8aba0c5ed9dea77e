import java.util.Random;
import java.util.Vector;

/**
 * Grid cells hold 0 when empty and 1 to 7 as colours; 8 is a temporary search mark and 10 is
 * written by spawnRandomCells when fewer than three cells were empty.
 */
public final class PathGrid
{
	//
	// Members
	//
	////////////////////////////////////////////////////////////////////////////////////

	public Vector collected = new Vector();

	public Vector frontier = new Vector();

	public Vector path = new Vector();

	public int[][] grid = new int[9][9];

	public int[] target = new int[3];

	public int emptyCount = 0;

	public boolean changed = true;

	public boolean changedAgain = true;

	public int[] pointA = new int[2];

	public int[] pointB = new int[2];

	//
	// Constructor
	//
	////////////////////////////////////////////////////////////////////////////////////

	public PathGrid()
	{
		// 0 marks an empty cell; new int arrays already start at 0.
		for (int i = 0; i < 9; i++) 
		{
			for (int j = 0; j < 9; j++) 
			{
				grid[i][j] = 0;
			}
		}
	}

	//
	// Public Methods
	//
	////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Find empty cells and populate random elements in empty cells
	 * @param pieceNumber - count of pieces to add to grid.
	 */
	public final Piece[] spawnRandomCells(int pieceNumber)
	{
		// Count empty cells
		emptyCount = 0;
		Piece[] newPieces;
		Random random = new Random();

		// First seek for how many empty slots we can fill
		for (int i = 0; i < 9; i++) 
		{
			for (int j = 0; j < 9; j++) 
			{
				if (grid[i][j] == 0) 
				{
					emptyCount++;
				}
			}
		}

		// Check for everything filled
		if (emptyCount < 3) 
		{
			// Only fill the pieces left
			newPieces = new Piece[emptyCount];
			// With fewer than three empty cells every remaining one is filled and pieceNumber is
			// ignored; each pick is written at once so none repeats, and no empty cells gives an
			// empty array.
			for (int i = 0; i < emptyCount; i++) 
			{
				Piece p = new Piece();

				// Populate only in empty slots
				do 
				{
					// The unsigned shift clears the sign bit so % 9 gives 0 to 8; colours come out
					// as 1 to 7.
					p.row = (random.nextInt() >>> 1) % 9;
					p.column = (random.nextInt() >>> 1) % 9;
					p.color = 1 + ((random.nextInt() >>> 1) % 7);
				} 
				while (grid[p.row][p.column] != 0);

				// Set as occupied
				grid[p.row][p.column] = 10;
				newPieces[i] = p;
			}
		}
		else 
		{
			// Add new pieces
			newPieces = new Piece[pieceNumber];
			// The grid is left unchanged here; overlapsExisting compares with every earlier piece.
			for (int i = 0; i < pieceNumber; i++) 
			{
				Piece p = new Piece();

				// Add only in empty slots and prevent adding 2 in the same slot
				do 
				{
					// Pick a random position and color
					p.row = (random.nextInt() >>> 1) % 9;
					p.column = (random.nextInt() >>> 1) % 9;
					p.color = 1 + ((random.nextInt() >>> 1) % 7);
				} while (grid[p.row][p.column] != 0 | overlapsExisting(p, newPieces, i));

				newPieces[i] = p;
			}
		}

		return newPieces;
	}

	/**
	 * Check if the given new piece is at the same coordinates like an existing one
	 */
	public final boolean overlapsExisting(Piece newTile, Piece[] pieces, int count)
	{
		try
		{
			// count is the number of pieces already placed
			for (int i = 0; i < count; i++)
			{
				// Establish if new tile coords overlap already placed
				if (newTile.row == pieces[i].row && newTile.column == pieces[i].column)
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Scanning from origin both sides on Y
	 */
	public final Vector collectRow(int[] cell)
	{
		int[] temp;
		// cell is {first index, second index, colour}. Matches are appended to the shared
		// collected vector, which is never cleared here, so the origin is added once per call that
		// matches it.
		int x = cell[0];

		// Backward from origin
		for (int i = cell[1]; i >= 0; i--) 
		{
			if (grid[x][i] != cell[2]) 
			{
				break;
			}
			temp = new int[2];
			temp[0] = x;
			temp[1] = i;
			this.collected.addElement(temp);
		}

		// Forward from origin
		for (int i = cell[1] + 1; i < 9; i++) 
		{
			if (grid[x][i] != cell[2]) 
			{
				break;
			}
			temp = new int[2];
			temp[0] = x;
			temp[1] = i;
			this.collected.addElement(temp);
		}
		return this.collected;
	}

	/**
	 * Scanning from origin up and down on X
	 */
	public final Vector collectColumn(int[] cell)
	{
		int[] temp;
		int y = cell[1];

		// Backward from origin
		for (int i = cell[0]; i >= 0; i--) 
		{
			if (grid[i][y] != cell[2]) 
			{
				break;
			}
			temp = new int[2];
			temp[0] = i;
			temp[1] = y;
			this.collected.addElement(temp);
		}

		// Forward from origin
		for (int i = cell[0] + 1; i < 9; i++) 
		{
			if (grid[i][y] != cell[2]) 
			{
				break;
			}
			temp = new int[2];
			temp[0] = i;
			temp[1] = y;
			this.collected.addElement(temp);
		}
		return this.collected;
	}

	/**
	 * Scans on all falls from 0,8 to 8,0
	 * @param cell
	 * @return - vector of matched cells
	 */
	public final Vector collectAntiDiagonal(int[] cell)
	{
		// The first index falls while the second rises, then the reverse from the next cell on.
		int[] temp;
		int x = cell[0];
		int y = cell[1];

		// On / from center
		while (x >= 0 & y < 9) 
		{
			// Follow Diagonal axis to trace the matching elements
			if (grid[x][y] != cell[2]) 
			{
				break;
			}
			temp = new int[2];
			temp[0] = x;
			temp[1] = y;
			this.collected.addElement(temp);

			// Work around the sides
			x--;
			y++;
		}

		// On / from center, other direction
		x = cell[0] + 1;
		y = cell[1] - 1;
		while (x < 9 & y >= 0) 
		{
			// Follow Diagonal axis to trace the matching elements
			if (grid[x][y] != cell[2]) 
			{
				break;
			}
			temp = new int[2];
			temp[0] = x;
			temp[1] = y;
			this.collected.addElement(temp);

			// Work around the sides
			x++;
			y--;
		}
		return this.collected;
	}

	/**
	 * Scans on all rises from 0,0 to 8,8
	 * @param cell
	 * @return - vector of matched cells
	 */
	public final Vector collectDiagonal(int[] cell)
	{
		int[] temp;
		int x = cell[0];
		int y = cell[1];

		// On \ from center
		while (x >= 0 & y >= 0) 
		{
			// Follow Diagonal axis to trace the matching elements
			if (grid[x][y] != cell[2]) 
			{
				break;
			}
			temp = new int[2];
			temp[0] = x;
			temp[1] = y;
			this.collected.addElement(temp);

			// Work around the sides
			x--;
			y--;
		}

		// On \ from center
		x = cell[0] + 1;
		y = cell[1] + 1;
		while (x < 9 & y < 9) 
		{
			// Follow Diagonal axis to trace the matching elements
			if (grid[x][y] != cell[2]) 
			{
				break;
			}
			temp = new int[2];
			temp[0] = x;
			temp[1] = y;
			this.collected.addElement(temp);

			// Work around the sides
			x++;
			y++;
		}
		return this.collected;
	}

	/**
	 * Greedy best-first search from origin to dest over empty cells
	 */
	public final Vector findPath(int[] origin, int[] dest)
	{
		// Frontier entries are {x, y, Manhattan distance to dest}; the search ends when the front
		// entry has distance 0. Only empty cells are entered, so dest must hold 0 to be reached.
		// Each search starts from an empty frontier and path.
		this.target = dest;
		this.frontier.removeAllElements();
		this.path.removeAllElements();

		// Make an origin and calculate the distance from the target
		int[] start = new int[3];
		start[0] = origin[0];
		start[1] = origin[1];
		// 1 rather than the true distance keeps the loop running at least once, even when origin
		// equals dest.
		start[2] = 1;

		// Begin search by adding this element to frontier
		this.frontier.addElement(start);

		// While frontier not empty and not reach target
		while (((int[]) this.frontier.elementAt(0))[2] != 0) 
		{
			// Check if adding one of the neighbors added something
			if (addNeighbors((int[]) this.frontier.elementAt(0))) 
			{
				// Mark the cell as reached
				this.path.addElement(this.frontier.elementAt(0));
			}

			// Remove the expanded element from the frontier
			this.frontier.removeElementAt(0);
			// An exhausted frontier returns an empty path, with marks cleared.
			if (this.frontier.isEmpty()) 
			{
				// Cannot find path
				this.path.removeAllElements();
				clearMarks();
				return this.path;
			}

			// Move to the element with fewest distance to target
			sortFrontier();
		}

		// Erase all marks left by the search
		clearMarks();

		// Destination reached, add it to the selected
		this.path.addElement(dest);
		return this.path;
	}

	/**
	 * Add all possible neighbor cells to the frontier for checking
	 */
	private final boolean addNeighbors(int[] parent)
	{
		// Whether any neighbor was added
		boolean hasNeighbors = false;

		// Check to see if we have a neighbor above
		if (parent[1] <= 7 && grid[parent[0]][parent[1] + 1] == 0) 
		{
			int[] neighbor = new int[3];
			neighbor[0] = parent[0];
			neighbor[1] = parent[1] + 1;
			// For target (4,4), neighbour (2,5) gets 2 + 1 = 3.
			neighbor[2] = Math.abs(this.target[0] - neighbor[0]) + Math.abs(this.target[1] - neighbor[1]);
			this.frontier.addElement(neighbor);
			grid[parent[0]][parent[1] + 1] = 8;
			hasNeighbors = true;
		}

		// Check to see if we have a neighbor left
		if (parent[0] >= 1 && grid[parent[0] - 1][parent[1]] == 0) 
		{
			int[] neighbor = new int[3];
			neighbor[0] = parent[0] - 1;
			neighbor[1] = parent[1];
			neighbor[2] = Math.abs(this.target[0] - neighbor[0]) + Math.abs(this.target[1] - neighbor[1]);
			this.frontier.addElement(neighbor);
			grid[parent[0] - 1][parent[1]] = 8;
			hasNeighbors = true;
		}

		// Check to see if we have a neighbor below
		if (parent[1] >= 1 && grid[parent[0]][parent[1] - 1] == 0) 
		{
			int[] neighbor = new int[3];
			neighbor[0] = parent[0];
			neighbor[1] = parent[1] - 1;
			neighbor[2] = Math.abs(this.target[0] - neighbor[0]) + Math.abs(this.target[1] - neighbor[1]);
			this.frontier.addElement(neighbor);
			grid[parent[0]][parent[1] - 1] = 8;
			hasNeighbors = true;
		}

		// Check to see if we have a neighbor right
		if (parent[0] <= 7 && grid[parent[0] + 1][parent[1]] == 0) 
		{
			int[] neighbor = new int[3];
			neighbor[0] = parent[0] + 1;
			neighbor[1] = parent[1];
			neighbor[2] = Math.abs(this.target[0] - neighbor[0]) + Math.abs(this.target[1] - neighbor[1]);
			this.frontier.addElement(neighbor);
			if (!hasNeighbors) 
			{
				hasNeighbors = true;
			}
			grid[parent[0] + 1][parent[1]] = 8;
		}

		// Tell the caller if we found neighbors
		if (hasNeighbors) 
		{
			return true;
		}
		else 
		{
			return false;
		}
	}

	/**
	 * Keep the frontier element with least distance to target first
	 */
	private final void sortFrontier()
	{
		// Now move the element with fewest distance to target in the first place
		for (int i = 1; i < (this.frontier.size()); i++) 
		{
			// One pass brings the smallest distance to index 0 and leaves the rest unordered:
			// [5,3,4,2] puts 2 first. Ties keep the earlier entry.
			int[] tempCell = (int[]) this.frontier.elementAt(0);
			int[] tempCellAgainst = (int[]) this.frontier.elementAt(i);
			if (!(tempCell[2] <= tempCellAgainst[2])) 
			{
				this.frontier.setElementAt(tempCellAgainst, 0);
				this.frontier.setElementAt(tempCell, i);
			}
		}
	}

	/**
	 * Erase last marked route
	 */
	private final void clearMarks()
	{
		// Every 8 is reset to 0, which works because spawned colours never exceed 7.
		for (int i = 0; i < 9; i++) 
		{
			for (int j = 0; j < 9; j++) 
			{
				if (grid[i][j] == 8) 
				{
					grid[i][j] = 0;
				}
			}
		}
	}

	/**
	 * Simplify the nodes list into an optimal one
	 */
	public final void simplifyPath()
	{
		// Drop a node whose neighbours two steps apart are already adjacent
		this.changed = true;
		// The path holds expanded cells, not a chain of steps. When nodes i and i+2 touch, i+1 is
		// dropped: (0,0),(1,1),(1,0) becomes (0,0),(1,0). The scan restarts after each removal
		// because indices shift.
		while (this.changed) 
		{
			this.changed = false;
			for (int i = 0; i < (this.path.size() - 2); i++) 
			{
				this.pointA[0] = ((int[]) this.path.elementAt(i))[0];
				this.pointA[1] = ((int[]) this.path.elementAt(i))[1];
				this.pointB[0] = ((int[]) this.path.elementAt(i + 2))[0];
				this.pointB[1] = ((int[]) this.path.elementAt(i + 2))[1];

				// Check for top,left,right,bottom neighbors only
				if (isAdjacent(pointA, pointB)) 
				{
					this.path.removeElementAt(i + 1);
					this.changed = true;
					break;
				}
			}
		}

		// Drop nodes that are not adjacent to their successor
		this.changedAgain = true;
		while (this.changedAgain) 
		{
			this.changedAgain = false;
			// Starting at 1 keeps the first node; any later node not adjacent to its successor is
			// removed until none remain.
			for (int i = 1; i < (this.path.size() - 1); i++) 
			{
				this.pointA[0] = ((int[]) this.path.elementAt(i))[0];
				this.pointA[1] = ((int[]) this.path.elementAt(i))[1];
				this.pointB[0] = ((int[]) this.path.elementAt(i + 1))[0];
				this.pointB[1] = ((int[]) this.path.elementAt(i + 1))[1];

				// Check for top,left,right,bottom neighbors only
				if (!isAdjacent(pointA, pointB)) 
				{
					this.path.removeElementAt(i);
					this.changedAgain = true;
					break;
				}
			}
		}
	}

	/**
	 * Check if the passed points are neighbours: top, left, right or bottom only
	 */
	public final boolean isAdjacent(int[] pointA, int[] pointB)
	{
		// Only the four orthogonal neighbours count; the same cell or a diagonal gives false.
		if (((pointA[0] + 1) == pointB[0] && pointA[1] == pointB[1]) || 
			((pointA[0] - 1) == pointB[0] && pointA[1] == pointB[1]) || 
			(pointA[0] == pointB[0] && (pointA[1] + 1) == pointB[1]) || 
			(pointA[0] == pointB[0] && (pointA[1] - 1) == pointB[1]))
		{
			return true;
		}
		return false;
	}
}
