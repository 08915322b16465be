/**
 * Places a grid of region values on a board group inside a container group. It draws black borders
 * between regions and thin segment lines between open cells, outlines a selected region with
 * highlight strips, and scrolls the board so that region is in view. The call order is prepare,
 * then load, then attach. prepare fetches the host resource and sizes the arrays from the grid,
 * load takes the groups from host state, and attach computes the layout and builds the borders and
 * segments. tryAct records the value under a location, tryMove and findAndSelect change the
 * selection, and onValue animates the board toward the target that updateScroll sets. Subclasses
 * supply the sizes and the hook callbacks.
 */
public abstract class FlowBoard extends BaseScene
{
	public Group containerSprite;
	public Group boardSprite;
	public BoardScene overlay;

	public ActorState[] extraSprites = null;
	/**
	 * Capacity of segments; each open boundary found in attach takes three slots, one after
	 * another.
	 */
	private static final int MAX_SEGMENTS = 48;
	/**
	 * Size of tileSprites and of the per-value bounds arrays in attach, so region values used as
	 * indexes there must stay below 12.
	 */
	private static final int MAX_SPRITES = 12;
	public ActorState[] highlights = null;
	public ActorState[] borderSprites = null;
	private ActorState[] segments = new ActorState[MAX_SEGMENTS];
	public ActorState[] tileSprites = new ActorState[MAX_SPRITES];

	/**
	 * Pixel offset of grid cell (0,0) inside boardSprite, computed in attach so the occupied cells
	 * are centred.
	 */
	public short originX;
	public short originY;
	/**
	 * Pixel size of the bounding box of all cells with a value above -1, set in attach.
	 */
	public short contentWidth;
	public short contentHeight;

	public RouteGrid grid;

	/**
	 * Settled board position; onValue interpolates from here toward the target and only overwrites
	 * it once a move finishes.
	 */
	private short currentX;
	private short currentY;
	/**
	 * Scroll destination; 9999 marks a target not yet set, and updateScroll tests for it.
	 */
	private short targetX;
	private short targetY;
	/**
	 * Time accumulated in the current 400-unit move; zero means no move is in progress.
	 */
	private int animStep;
	/**
	 * Selected region value; selectRegion scrolls only when the value differs from this one.
	 */
	public int currentValue;
	/**
	 * Top-left cell of the occupied bounding box, stored by attach so updateScroll can centre a
	 * region relative to the content.
	 */
	private short minCol;
	private short minRow;

	public int borderCount;
	public int highlightCount;

	private int segmentCount;
	/**
	 * Value under the last tryAct location, or -1 when there is none; tryMove compares against it.
	 */
	private int selectedTile;

	public StateNode context;

	public FlowBoard(StateNode context, RouteGrid grid)
	{
		super(context);

		this.context = context;
		this.grid = grid;

		// Starts at 12, so the first selectRegion for any other value counts as a change and
		// scrolls.
		currentValue = 12;

		// Sentinel positions; attach replaces them with the centred board position.
		currentX = (short)9999;
		currentY = (short)9999;
		targetX = (short)9999;
		targetY = (short)9999;

		selectedTile = -1;

		for (int i = 0; i < MAX_SEGMENTS; i++)
			segments[i] = null;

		for (int i = 0; i < MAX_SPRITES; i++)
			tileSprites[i] = null;
	}

	public abstract short getSpriteWidth();

	public abstract short getBorderSize();

	public short getContentHeight()
	{
		return contentHeight;
	}

	@Override
	public void load()
	{
		super.load();

		// Host state slots 0, 1 and 2 hold the view, the container and the board; host is assigned
		// in prepare, so prepare must run first.
		view = (Group)super.host.state.getValue(0);

		containerSprite = (Group)super.host.state.getValue(1);
		containerSprite.setVisible(true);

		boardSprite = (Group)super.host.state.getValue(2);

		for (int i = 0; i < MAX_SPRITES; i++)
			tileSprites[i] = (ActorState)super.host.state.getValue(i + 32);

		// overlay is created in prepare, so it is non-null here only after prepare.
		overlay.load();
	}

	public void onPaintOverlay()
	{
	}

	public void onValue(int i, int time)
	{
		// Defaults to the settled position, so the board is placed on every call even when no move
		// is running.
		short x = currentX;
		short y = currentY;

		// Move the board toward the scroll target over 400 time units
		if (currentX != targetX || currentY != targetY)
		{
			if (animStep + time < 400)
			{
				animStep += time;
				// Interpolates from the settled start each time; with currentX 0, targetX 200 and
				// animStep 100, x = 0 + 100*200/400 = 50.
				x = (short)(currentX + (animStep * (targetX - currentX) / 400));
				y = (short)(currentY + (animStep * (targetY - currentY) / 400));
			}
			else
			{
				// When the accumulated time reaches 400 the board snaps to the target, which
				// becomes the new settled position.
				x = targetX;
				y = targetY;
				currentX = targetX;
				currentY = targetY;
				animStep = 0;
			}
		}

		boardSprite.setPosition(x, y);
	}

	public void onBeforeBuild()
	{
	}

	public short getContainerWidth()
	{
		return containerSprite.width;
	}

	public short getContainerHeight()
	{
		return containerSprite.height;
	}

	public abstract short getMargin();

	public short getExtraHeight()
	{
		return 0;
	}

	public void onCurrentTileTapped()
	{
	}

	public void selectRegion(int value)
	{
		// Strips from the previous selection are detached before any new ones are drawn.
		clearHighlights();

		if (currentValue != value)
		{
			currentValue = value;
			updateScroll(value);
		}

		onPaintStart(value);

		// Each cell of the region gets a strip on any side whose neighbour is not in the region
		// and where either cell is closed. Outside the grid never matches a value other than -1,
		// so edge cells get outer strips. Each strip is centred on the cell line and is one
		// highlight width longer, so corners overlap. With cell width 40, originX 10, highlight 4
		// and x 2, the left strip starts at 80+10-2 = 88.
		for (int y = 0; y < grid.height; y++)
		{
			for (int x = 0; x < grid.width; x++)
			{
				if (matchesTileOrEdge(x, y, value))
				{
					if (!matchesTileOrEdge(x - 1, y, value) && (!grid.isOpen(x - 1, y) || !grid.isOpen(x, y)))
					{
						// Direction codes passed to onEdgeDrawn: 2 left, 3 right, 0 top, 1 bottom.
						onEdgeDrawn(x, y, 2);
						addHighlight(boardSprite, (short)(x * getCellWidth() + originX - getHighlightWidth() / 2), (short)(y * getCellHeight() + originY - getHighlightWidth() / 2), getHighlightWidth(), (short)(getCellHeight() + getHighlightWidth()), ShortParams.defaults());
					}

					if (!matchesTileOrEdge(x + 1, y, value) && (!grid.isOpen(x + 1, y) || !grid.isOpen(x, y)))
					{
						onEdgeDrawn(x, y, 3);
						addHighlight(boardSprite, (short)(x * getCellWidth() + originX + getCellWidth() - getHighlightWidth() / 2), (short)(y * getCellHeight() + originY - getHighlightWidth() / 2), getHighlightWidth(), (short)(getCellHeight() + getHighlightWidth()), ShortParams.defaults());
					}

					if (!matchesTileOrEdge(x, y - 1, value) && (!grid.isOpen(x, y - 1) || !grid.isOpen(x, y)))
					{
						onEdgeDrawn(x, y, 0);
						addHighlight(boardSprite, (short)(x * getCellWidth() + originX - getHighlightWidth() / 2), (short)(y * getCellHeight() + originY - getHighlightWidth() / 2), (short)(getCellWidth() + getHighlightWidth()), getHighlightWidth(), ShortParams.defaults());
					}

					if (!matchesTileOrEdge(x, y + 1, value) && (!grid.isOpen(x, y + 1) || !grid.isOpen(x, y)))
					{
						onEdgeDrawn(x, y, 1);
						addHighlight(boardSprite, (short)(x * getCellWidth() + originX - getHighlightWidth() / 2), (short)(y * getCellHeight() + originY + getCellHeight() - getHighlightWidth() / 2), (short)(getCellWidth() + getHighlightWidth()), getHighlightWidth(), ShortParams.defaults());
					}

					onCellPainted(x, y, value);
				}
			}
		}

		onPaintOverlay();
		onPaintEnd(value);
	}

	public abstract short getCellWidth();

	public abstract short getCellHeight();

	public abstract short getHighlightWidth();

	public void clearHighlights()
	{
		// Only the first highlightCount slots are in use.
		for(int i = 0; i < highlightCount; i++)
		{
			if (highlights[i] != null)
			{
				highlights[i].attach((Group)null);
				highlights[i] = null;
			}
		}

		highlightCount = 0;
	}

	/** @return true when a location was found */
	public boolean findAndSelect(int dir, boolean doFill)
	{
		// Scans each column (dir 0 bottom-up, dir 1 top-down) or row (dir 2 right-to-left, dir 3
		// left-to-right) in that order. In each line it keeps the last cell holding currentValue
		// and the nearest other value after it, skipping -1 and 8 to 11. The line with the
		// smallest distance wins. For example, with dir 1, a column of 3, 3, -1, 5 and
		// currentValue 3, the path starts at row 1 and 5 is found at distance 2.
		int dstVal = -1;
		int start = 0;
		int step = 1;
		int end = 0;

		int limit = grid.height;

		switch (dir)
		{
			case 0:
				start = grid.height - 1;
				step = -1;
			break;
			case 1:
				end = grid.height - 1;
			break;
			case 2:
				start = grid.width - 1;
				step = -1;
				limit = grid.width;
			break;
			case 3:
				end = grid.width - 1;
				limit = grid.width;
			break;
		}

		int dim = (dir == 1 || dir == 0) ? grid.width : grid.height;

		for (int i = 0; i < dim; i++)
		{
			boolean pathStarted = false;
			int pathStart = -1;
			int otherEndDist = (dir == 1 || dir == 0) ? grid.height : grid.width;
			int otherEndVal = -1;

			int k = start;
			do
			{
				int val = (dir == 1 || dir == 0) ? grid.valueAt(i, k) : grid.valueAt(k, i);

				if (!pathStarted)
				{
					if (val == currentValue)
					{
						pathStarted = true;
						pathStart = k;
					}
				}
				else
				{
					if (val == currentValue)
					{
						// A further cell of the current value restarts the search from there,
						// dropping any value found before it.
						pathStart = k;
						otherEndDist = (dir == 1 || dir == 0) ? grid.height : grid.width;
						otherEndVal = -1;
					}
					else if (val != currentValue && val != -1 && val != 8 && val != 9 && val != 10 && val != 11 && MathUtil.abs(k - pathStart) < otherEndDist)
					{
						otherEndVal = val;
						otherEndDist = MathUtil.abs(k - pathStart);
					}
				}

				k += step;
			}
			while (dir == 0 || dir == 2 ? k >= end : k <= end);

			// Strict comparison, so on a tie the line scanned first keeps its value.
			if (otherEndDist < limit)
			{
				limit = otherEndDist;
				dstVal = otherEndVal;
			}
		}

		// With doFill false the search only reports whether a target exists.
		if (dstVal != -1 && doFill)
		{
			selectRegion(dstVal);
			return true;
		}

		return dstVal != -1;
	}

	public boolean selectTile(int dir)
	{
		return findAndSelect(dir, true);
	}

	public abstract boolean isPreset(int value);
	public abstract void markPreset(int value);
	public abstract void addRegionBorder(int value, int startX, int startY, int endX, int endY);

	public void onBuildComplete()
	{
	}

	public short getContentWidth()
	{
		return contentWidth;
	}

	public short getSpriteOffset()
	{
		return 0;
	}

	/** Scroll the grid as needed */
	public void updateScroll(int value)
	{
		// Scrolls only when the content overflows the container's width less the margin, or its
		// height.
		if (getContentWidth() > getContainerWidth() - getMargin() || getContentHeight() > getContainerHeight())
		{
			// Folds partial progress into the settled position so the new move starts where the
			// board is now; with animStep 200, current 0 and target 100, current becomes 50.
			if (animStep > 0 || targetX != 9999 && targetY != 9999)
			{
				currentX += ((animStep * (targetX - currentX)) / 400);
				currentY += ((animStep * (targetY - currentY)) / 400);
				animStep = 0;
			}

			// Bounding box of the region's cells; a value with no cells leaves min at the grid
			// size and max at 0.
			short currentMinX = (short)grid.width;
			short currentMinY = (short)grid.height;
			short currentMaxX = 0;
			short currentMaxY = 0;

			for (short y = 0; y < grid.height; y++)
			{
				for (short x = 0; x < grid.width; x++)
				{
					if (grid.valueAt(x, y) == value)
					{
						if (x < currentMinX)
							currentMinX = x;
						if (y < currentMinY)
							currentMinY = y;
						if (x > currentMaxX)
							currentMaxX = x;
						if (y > currentMaxY)
							currentMaxY = y;
					}
				}
			}

			int extraY = 0;
			int tempH = getCellHeight() * (currentMaxY - currentMinY + 1) + getSpriteOffset();

			// A region taller than the container gives a negative extraY, which moves the target
			// up by half of the overflow.
			if (tempH > containerSprite.height)
				extraY = containerSprite.height - tempH;

			if (getContentWidth() > getContainerWidth() - getMargin())
				targetX = (short)((getContentWidth() + (getContainerWidth() - boardSprite.width) - getCellWidth() * (currentMinX + currentMaxX + 1 - 2 * minCol)) / 2);
			else
				targetX = boardSprite.x;

			if (getContentHeight() > getContainerHeight())
				targetY = (short)((getContentHeight() + extraY + (getContainerHeight() - boardSprite.height) - getCellHeight() * (currentMinY + currentMaxY + 1 - 2 * minRow)) / 2);
			else
				targetY = boardSprite.y;
		}
	}

	public void onPaintEnd(int value)
	{
	}

	public void onPaintStart(int value)
	{
	}

	public void onEdgeDrawn(int x, int y, int direction)
	{
	}

	public void onCellPainted(int x, int y, int value)
	{
	}

	public void onCellHover(int x, int y, int value)
	{
	}

	public void onCellFlagged(int x, int y, int value)
	{
	}

	public void onCellCleared(int x, int y, int value)
	{
	}

	@Override
	public void prepare()
	{
		super.prepare();

		// The host resource is obtained here and handed back in release.
		super.host = ResourceCache.fetch(294921);

		overlay = new BoardScene(context);
		overlay.prepare();

		// Arrays are sized in prepare, so the grid dimensions must not change before release.
		// A painted cell can take four edge strips, and a subclass can add as many again.
		highlights = new ActorState[grid.width * grid.height * 8];
		for (int i = 0; i < highlights.length; i++)
			highlights[i] = null;

		borderSprites = new ActorState[grid.width * grid.height];
		for (int i = 0; i < borderSprites.length; i++)
			borderSprites[i] = null;
	}

	public final boolean matchesTileOrEdge(int x, int y, int value)
	{
		// Outside the grid only -1 matches, so the border behaves like empty cells.
		if (x < 0 || x >= grid.width || y < 0 || y >= grid.height)
		{
			// Wall is a match
			if (value == -1)
				return true;

			return false;
		}

		if (grid.valueAt(x, y) != value)
			return false;

		return true;
	}

	/**
	 * A truncated segment is a one-pixel line one cell long: horizontal, or vertical when rotated.
	 * Otherwise it is a tick getSpriteWidth long, crossing the point at its centre: vertical, or
	 * horizontal when rotated. Each call takes the next slot and advances segmentCount.
	 */
	private void addSegment(short x, short y, boolean truncated, boolean rotated)
	{
		segments[segmentCount] = new ActorState();
		segments[segmentCount].attach(boardSprite);

		if (truncated)
		{
			segments[segmentCount].setPosition(x, y);
			segments[segmentCount].setSize(rotated ? ((short)1) : getCellWidth(), rotated ? getCellHeight() : ((short)1));
		}
		else
		{
			segments[segmentCount].setPosition((short)(rotated ? (x - getSpriteWidth() / 2) : x),(short)(rotated ? y : (y - getSpriteWidth()/ 2)));
			segments[segmentCount].setSize(rotated ? getSpriteWidth() : ((short)1), rotated ? ((short)1) : getSpriteWidth());
		}

		segments[segmentCount].setColor(ShortParams.create(0, 0, 0));

		segmentCount++;
	}

	/**
	 * Called once attach has created every segment.
	 */
	public final void updateSegments()
	{
		for(int i = 0; i < segmentCount; i++)
			segments[i].invalidate();
	}

	public final void updateBorders()
	{
		for(int i = 0; i < borderCount; i++)
			borderSprites[i].invalidate();
	}

	/**
	 * Writes the slot at borderCount without advancing it, so callers must increment borderCount
	 * after each call. The strip spans rows y1 to y2 plus one border width; with cell height 40,
	 * border 4, y1 1 and y2 3 it is 124 tall.
	 */
	private void addVerticalBorder(int x, int y1, int y2)
	{
		borderSprites[borderCount] = new ActorState();
		borderSprites[borderCount].attach(boardSprite);
		borderSprites[borderCount].setPosition((short)(x * getCellWidth() - getBorderSize() / 2 + originX), (short)(y1 * getCellHeight() - getBorderSize() / 2 + originY));
		borderSprites[borderCount].setSize(getBorderSize(), (short)(getCellHeight() * (y2 - y1 + 1) + getBorderSize()));
		borderSprites[borderCount].setColor(ShortParams.create(0, 0, 0));
	}

	/**
	 * Horizontal counterpart of addVerticalBorder, spanning columns x1 to x2, with the same rule
	 * that the caller increments borderCount.
	 */
	private void addHorizontalBorder(int y, int x1, int x2)
	{
		borderSprites[borderCount] = new ActorState();
		borderSprites[borderCount].attach(boardSprite);
		borderSprites[borderCount].setPosition((short)(x1 * getCellWidth() - getBorderSize() / 2 + originX), (short)(y * getCellHeight() - getBorderSize() / 2 + originY));
		borderSprites[borderCount].setSize((short)(getCellWidth() * (x2 - x1 + 1) + getBorderSize()), getBorderSize());
		borderSprites[borderCount].setColor(ShortParams.create(0, 0, 0));
	}

	public boolean selectTile(int dir, boolean doFill)
	{
		return findAndSelect(dir, doFill);
	}

	/**
	 * Appends to highlights and advances highlightCount; clearHighlights or release detaches the
	 * strips.
	 */
	public final void addHighlight(Group parent, short x, short y, short width, short height, short[] color)
	{
		// There is no bounds check: the array is sized in prepare to eight per cell, which caps the
		// number of highlights per paint.
		highlights[highlightCount] = new ActorState();
		highlights[highlightCount].attach(parent);
		highlights[highlightCount].setPosition(x, y);
		highlights[highlightCount].setSize(width, height);
		highlights[highlightCount].setColor(color);
		highlightCount++;
	}

	public boolean tryMove(byte actionType, short[] pos)
	{
		boolean acted = false;

		// Acts here only on values 0 to 7, and selects only when the same value was under the
		// tryAct location. Any such value consumes the event even without a match; otherwise the
		// base class handles it.
		int value = getTileAtPoint(pos);

		if (value != -1 && value >= 0 && value <= 7)
		{
			if (selectedTile == value)
			{
				// Tapping the already selected region goes to the hook instead of reselecting it.
				if (value == currentValue)
					onCurrentTileTapped();
				else
					selectRegion(value);
			}

			acted = true;
		}

		if (!acted)
			acted = super.tryMove(actionType, pos);

		return acted;
	}

	public final int getTileAtPoint(short[] p)
	{
		int value = -1;

		if (validate(p))
		{
			// The point becomes board-local by removing the container's absolute position, the
			// board offset and the origin, then it is divided by the cell size.
			short[] offset = boardSprite.getPosition();

			int gridX = (p[0] - containerSprite.getAbsoluteX() - offset[0] - originX) / getCellWidth();
			int gridY = (p[1] - containerSprite.getAbsoluteY() - offset[1] - originY) / getCellHeight();

			if (gridY >= 0 && gridY < grid.height && gridX >= 0 && gridX < grid.width)
				value = grid.valueAt(gridX, gridY);
		}

		return value;
	}

	@Override
	public final boolean tryAct(byte actionType, short[] location)
	{
		// Recorded before delegating, so tryMove can compare its own location against it.
		selectedTile = getTileAtPoint(location);

		return super.tryAct(actionType, location);
	}

	public void setLayerVisible(boolean visible)
	{
		super.view.setVisible(visible);
	}

	@Override
	public void attach(Group target)
	{
		super.attach(target);

		// Order matters: the hooks and the layout below read sizes from the groups set in load.
		setLayerVisible(false);

		register();

		onBeforeBuild();

		// Centres the board in the container before the layout is computed.
		boardSprite.setPosition((short)((containerSprite.width - boardSprite.width) / 2), (short)((containerSprite.height - boardSprite.height) / 2));

		short currentMinX = (short)(grid.width);
		short currentMinY = (short)(grid.height);
		short currentMaxX = 0;
		short currentMaxY = 0;
		int[] minXSprites = new int[MAX_SPRITES];
		int[] maxXSprites = new int[MAX_SPRITES];
		int[] minYSprites = new int[MAX_SPRITES];
		int[] maxYSprites = new int[MAX_SPRITES];

		for (int i = 0; i < MAX_SPRITES; i++)
		{
			minXSprites[i] = grid.width;
			minYSprites[i] = grid.height;
			maxXSprites[i] = 0;
			maxYSprites[i] = 0;
		}

		// Collects the overall occupied bounding box and one box per value. It marks each value
		// once through markPreset, at its first non-special cell.
		for (short y = 0; y < grid.height; y++)
		{
			for (short x = 0; x < grid.width; x++)
			{
				int value = grid.valueAt(x, y);

				if (value > -1)
				{
					if (x < currentMinX)
						currentMinX = x;
					if (y < currentMinY)
						currentMinY = y;
					if (x > currentMaxX)
						currentMaxX = x;
					if (y > currentMaxY)
						currentMaxY = y;

					if (!grid.isSpecial(x, y) && !isPreset(value))
						markPreset(value);

					if (x < minXSprites[value])
						minXSprites[value] = x;

					if (y < minYSprites[value])
						minYSprites[value] = y;

					if (x > maxXSprites[value])
						maxXSprites[value] = x;

					if (y > maxYSprites[value])
						maxYSprites[value] = y;
				}
			}
		}

		contentWidth = (short)((currentMaxX - currentMinX + 1) * getCellWidth());
		contentHeight = (short)((currentMaxY - currentMinY + 1) * getCellHeight());
		// Centres the occupied box; with board width 400, cell 40 and columns 2 to 7, originX =
		// (400 - 40*10)/2 = 0, which places the columns at 80..320. originY subtracts any
		// difference between the overridable getContentHeight and contentHeight, and adds
		// getExtraHeight.
		originX = (short)((boardSprite.width - getCellWidth() * (currentMaxX + currentMinX + 1)) / 2);
		originY = (short)(((boardSprite.height - (getContentHeight() - contentHeight) - getCellHeight() * (currentMaxY + currentMinY + 1))) / 2 + getExtraHeight());
		minCol = currentMinX;
		minRow = currentMinY;

		currentX = (short)((containerSprite.width - boardSprite.width) / 2);
		currentY = (short)((containerSprite.height - boardSprite.height) / 2);
		// Target equals current, so onValue does not animate until a scroll is requested.
		targetX = currentX;
		targetY = currentY;

		for (int i = 0; i < MAX_SPRITES; i++)
		{
			// Called for every value up to 11, including absent ones, whose bounds stay at min =
			// grid size and max = 0.
			addRegionBorder(i, minXSprites[i], minYSprites[i], maxXSprites[i], maxYSprites[i]);
		}

		for (int i = 0; i <= grid.height; i++)
		{
			int start = -1;
			int end = -1;

			for (int k = 0; k < grid.width; k++)
			{
				int value;

				if (i == grid.height)
					value = -1;
				else
					value = grid.valueAt(k, i);

				if ((i == 0 && value != -1 && value != 12)
						|| (!matchesTileOrEdge(k, i - 1, value) && (!grid.isOpen(k, i) || !grid.isOpen(k, i - 1))) && (!grid.isSpecial(k, i) || !grid.isSpecial(k, i - 1)))
				{
					if (start < 0)
						start = k;

					if (start >= 0)
						end = k;
				}
				else
				{
					onCellFlagged(k, i, value);

					if (start >= 0 && end >= 0)
					{
						addHorizontalBorder(i, start, end);
						borderCount++;
					}

					start = -1;
					end = -1;
				}

				// Where a non-empty open cell meets an open, different neighbour below or to the
				// right, three segments mark the shared edge: a tick at each end and a one-pixel
				// line along it.
				if (i != grid.height && value != -1)
				{
					if (grid.isOpen(k, i))
					{
						if (grid.isOpen(k, i + 1) && !matchesTileOrEdge(k, i + 1, value))
						{
							addSegment((short)(k * getCellWidth() + originX + getBorderSize() % 2), (short)((i + 1) * getCellHeight() + originY), false, false);
							addSegment((short)((k + 1) * getCellWidth() + originX - getBorderSize() / 2), (short)((i + 1) * getCellHeight() + originY), false, false);
							addSegment((short)(k * getCellWidth() + originX - getBorderSize() / 2), (short)((i + 1) * getCellHeight() + originY), true, false);
						}
						if (grid.isOpen(k + 1, i) && !matchesTileOrEdge(k + 1, i, value))
						{
							addSegment((short)((k + 1) * getCellWidth() + originX), (short)(i * getCellHeight() + originY + getBorderSize() / 2), false, true);
							addSegment((short)((k + 1) * getCellWidth() + originX), (short)((i + 1) * getCellHeight() + originY - getBorderSize() / 2), false, true);
							addSegment((short)((k + 1) * getCellWidth() + originX), (short)(i * getCellHeight() + originY), true, true);
						}
					}

					onCellHover(k, i, value);
				}
			}

			if (start >= 0 && end >= 0)
			{
				addHorizontalBorder(i, start, end);
				borderCount++;
			}
		}

		// Vertical borders follow the same rule by columns; column width treats the column past
		// the grid as -1.
		for (int i = 0; i <= grid.width; i++)
		{
			int start = -1;
			int end = -1;

			for (int k = 0; k < grid.height; k++)
			{
				int value;
				if (i == grid.width)
					value = -1;
				else
					value = grid.valueAt(i, k);

				if ((i == 0 && value != -1 && value != 12)
						|| (!matchesTileOrEdge(i - 1, k, value) && (!grid.isOpen(i, k) || !grid.isOpen(i - 1, k))) && (!grid.isSpecial(i, k) || !grid.isSpecial(i - 1, k)))
				{
					if (start < 0)
						start = k;
					if (start >= 0)
						end = k;
				}
				else
				{
					onCellCleared(i, k, value);

					if (start >= 0 && end >= 0)
					{
						addVerticalBorder(i, start, end);
						borderCount++;
					}

					start = -1;
					end = -1;
				}
			}

			if (start >= 0 && end >= 0)
			{
				addVerticalBorder(i, start, end);
				borderCount++;
			}
		}

		// Invalidated only after the build loops have created every sprite.
		updateSegments();
		updateBorders();

		onBuildComplete();
	}

	public boolean hasView()
	{
		// Both the host resource and the overlay must be ready.
		if (super.host.isReady() && overlay.hasView())
			return true;

		return false;
	}

	@Override
	public void release()
	{
		unregister();

		overlay.release();
		overlay = null;

		// clearHighlights detaches the highlights; borderSprites has width*height entries.
		clearHighlights();
		// Borders fill at most width*height slots, and any remaining highlight slots in that range
		// are detached too.
		for(int i = 0; i < grid.width * grid.height; i++)
		{
			if (borderSprites[i] != null)
			{
				borderSprites[i].attach((Group)null);
				borderSprites[i] = null;
			}

			if (highlights[i] != null)
			{
				highlights[i].attach((Group)null);
				highlights[i] = null;
			}
		}

		// The arrays are dropped, so prepare must run again before the next attach.
		highlights = null;
		borderSprites = null;
		borderCount = 0;
		segmentCount = 0;

		for (int i = 0; i < MAX_SEGMENTS; i++)
		{
			if (segments[i] != null)
			{
				segments[i].attach((Group)null);
				segments[i] = null;
			}
		}

		for (int i = 0; i < MAX_SPRITES; i++)
		{
			if (tileSprites[i] != null)
			{
				tileSprites[i].attach((Group)null);
				tileSprites[i] = null;
			}
		}

		super.release();

		ResourceCache.release(super.host);

		// Reset last, so no tap from before release can match after a new attach.
		selectedTile = -1;
	}
}
