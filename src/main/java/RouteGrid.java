// Logic table with the grid connectivity for solving
public final class RouteGrid {	
	// Two values per cell: the node value and a flag
	public int[] cells = null;
	public int height;
	public int width;
	private int valuesPerCell;
	public byte[][] rowTo = null;
	public byte[][] colTo = null;
	public byte[][] rowFrom = null;
	public byte[][] colFrom = null;
	public int[][] linkMatrix = null;
	public int goalNode;
	
	// Create a new grid with the given integers
	public RouteGrid(int[] cells, int first, int width, int height)
	{
		// first is not used.
		this.cells = cells;
		this.valuesPerCell = 2;
		this.height = height;
		this.width = width;
		this.goalNode = -1;
		this.buildGraph();
	}
	
	// Grab the value for the given cell
	public final int valueAt(int x, int y) {
		int value = cells[valuesPerCell * (y * width + x)];
		// A stored zero means no node and yields -1, so node ids start at 0.
		return value == 0 ? -1 : value - 1;
	}
	
	// Check if the flag of the given cell marks it as open
	public final boolean isOpen(int x, int y) {
		// Make sure we are dealing with an actual spot
		if(y < 0 || y >= height || x < 0 || x >= width) {
			return false;
		}
		
		// Check the flag of the cell
		return cells[valuesPerCell * (y * width + x) + 1] == 1 ? true : false;
	}
	
	// Check if the flag of the given cell marks the goal
	private boolean isGoal(int x, int y) {
		if(y < 0 || y >= height || x < 0 || x >= width) {
			return false;
		}
		return cells[valuesPerCell * (y * width + x) + 1] == 2;
	}
	
	// Check if the two cells are similar
	private boolean sameValue(int x1, int y1, int x2, int y2) {
		return valueAt(x1, y1) == valueAt(x2, y2);
	}
	
	// Check if the cell is special
	public final boolean isSpecial(int x, int y) {
		if(y < 0 || y >= height || x < 0 || x >= width) {
			return false;
		}
		return valueAt(x, y) == 8 || valueAt(x, y) == 9 || valueAt(x, y) == 10 || valueAt(x, y) == 11;
	}
	
	// Clear a specific row
	public final void resetRow(int id) {
		// Clear out the row
		for(int i = 0; i < 12; i++) {
			// Check if we link
			if(linkMatrix[id][i] == 100) {
				// Only entries set to 100 are turned back to 1; other values in the row are left
				// untouched.
				linkMatrix[id][i] = 1;
			}
		}
	}
	
	// Access a link point
	public final byte rowToAt(int x, int y) {
		return rowTo[x][y];
	}
	
	// Access a link point
	public final byte colToAt(int x, int y) {
			return colTo[x][y];
		}
	
	// Build the logic table
	private void buildGraph() {
		// Initiate the matrix
		linkMatrix = new int[12][12];
		for(int i = 0, count = linkMatrix.length; i < count; i++) {
			for(int j = 0, countTwo = linkMatrix[i].length; j < countTwo; j++) {
				linkMatrix[i][j] = -1;
			}
		}
		rowTo = new byte[12][12];
		for(int i = 0, count = rowTo.length; i < count; i++) {
			for(int j = 0, countTwo = rowTo[i].length; j < countTwo; j++) {
				rowTo[i][j] = -1;
			}
		}
		colTo = new byte[12][12];
		for(int i = 0, count = colTo.length; i < count; i++) {
			for(int j = 0, countTwo = colTo[i].length; j < countTwo; j++) {
				colTo[i][j] = -1;
			}
		}
		rowFrom = new byte[12][12];
		for(int i = 0, count = rowFrom.length; i < count; i++) {
			for(int j = 0, countTwo = rowFrom[i].length; j < countTwo; j++) {
				rowFrom[i][j] = -1;
			}
		}
		colFrom = new byte[12][12];
		for(int i = 0, count = colFrom.length; i < count; i++) {
			for(int j = 0, countTwo = colFrom[i].length; j < countTwo; j++) {
				colFrom[i][j] = -1;
			}
		}
		
		// Build the graph based off the layout
		for(int i = 0; i < width; i++) {
			for(int j = 0; j < height; j++) {
				// See if the cell is open
				if(isOpen(i, j)) {
					// See if we can connect right
					if(isOpen(i + 1, j) && sameValue(i, j, i + 1, j) == false && valueAt(i + 1, j) > -1 && valueAt(i, j) > -1) {
						link(i, j, i + 1, j);
					}

					// See if we can connect down
					if(isOpen(i, j + 1) && sameValue(i, j, i, j + 1) == false && valueAt(i, j + 1) > -1 && valueAt(i, j) > -1) {
						// The down link passes the lower cell first, so the from and to values
						// record that cell's coordinates.
						link(i, j + 1, i, j);
					}
				}
				
				// Check for a specific game node
				if(isGoal(i, j)) {
					this.goalNode = valueAt(i, j);
				}
				
				// Check if we are dealing with specific linked locations
				if(isSpecial(i, j) && isSpecial(i + 1, j) && sameValue(i, j, i + 1, j) == false && valueAt(i + 1, j) > -1 && valueAt(i, j) > -1) {
					link(i, j, i + 1, j);
				}

				// See if we can connect down
				if(isSpecial(i, j) && isSpecial(i, j + 1) && sameValue(i, j, i, j + 1) == false && valueAt(i, j + 1) > -1 && valueAt(i, j) > -1) {
					link(i, j, i, j + 1);
				}
			}
		}
		
		// Fix up the values in the matrix for each tile
		for(int i = 0; i < 12; i++) {
			// Clear the middle
			linkMatrix[i][i] = 0;
			for(int j = 0; j < 12; j++) {
				// Average the first and last link positions
				if(rowFrom[i][j] != -1) {
					// Compute the average
					rowTo[i][j] = (byte)((rowFrom[i][j] + rowTo[i][j]) / 2);
				}
				if(colFrom[i][j] != -1) {
					// Compute the average
					colTo[i][j] = (byte)((colFrom[i][j] + colTo[i][j]) / 2);
				}
			}
		}
	}
	
	// Link the given tiles together
	private void link(int x1, int y1, int x2, int y2) {
		// Link the two nodes in both directions
		int first = valueAt(x1, y1);
		int second = valueAt(x2, y2);
		// Links are symmetric and record the first coordinate seen in the from tables and the last
		// in the to tables.
		linkMatrix[first][second] = 1;
		linkMatrix[second][first] = 1;
		if(rowFrom[first][second] == -1) {
			rowFrom[first][second] = (byte)x1;
		}
		if(rowFrom[second][first] == -1) {
			rowFrom[second][first] = (byte)x2;
		}
		rowTo[first][second] = (byte)x1;
		rowTo[second][first] = (byte)x2;
		if(colFrom[first][second] == -1) {
			colFrom[first][second] = (byte)y1;
		}
		if(colFrom[second][first] == -1) {
			colFrom[second][first] = (byte)y2;
		}
		colTo[first][second] = (byte)y1;
		colTo[second][first] = (byte)y2;
	}
}
