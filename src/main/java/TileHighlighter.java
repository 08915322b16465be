/**
 * Tracks the one scene cell under a pointer and sends select, hover, leave, deselect and clear
 * actions to it and to registered listeners. The single instance is created lazily and stored on
 * the app state. Every pointer method does nothing unless active is true. Coordinates go into the
 * event value through pack and can be read back with unpackX and unpackY.
 */
public final class TileHighlighter {


	public static TileHighlighter getInstance() {
		GameContext state = clue.appState;
		
		if (state.tileHighlighter == null) {
			state.tileHighlighter = new TileHighlighter();
		}
		
		return state.tileHighlighter;
	}

	private boolean enabled;
	private short[] cellCoords;
	/**
	 * Has a single element, the cell found by the last hit test, or null.
	 */
	private SceneNode[] cells;

	public boolean active;

	private SceneNodeList listeners;

	
    public TileHighlighter() {
        enabled = true;
        listeners = new SceneNodeList();
        cellCoords = new short[2];
        cells = new SceneNode[1];

        for (int i = 0; i < 1; i++) {
            cells[i] = null;
        }
    }


	public final void clear() {
		active = false;

		for (int i = 0; i < 1; i++) {
			// Sends the clear action with pack(-1, -1): the sign bits of y fill the x field, so
			// unpackX and unpackY both read this value as 16383.
			dispatchEvent(cells[i], (byte) -113, pack((short) -1, (short) -1, (byte) 0), (byte) 0);

			// Listeners get the clear action even when no cell is held, because the null check in
			// dispatchEvent applies only to the cell.
			cells[i] = null;
		}
	}

	private void fireEvent(SceneNode owner, byte action, int value) {
		dispatchEvent(owner, action, value, (byte) 0);
	}

	// Packs the cell coordinates (14 bits each) and a 4-bit mode into one int.
	private static int pack(short x, short y, byte mode) {
		// For example, x = 3 and y = 5 pack to 786432 | 80 = 786512; mode is ORed in without a
		// mask.
		return x << 18 | y << 4 | mode;
	}

	public static short unpackX(int data) {
		return (short) (data >> 18 & 0x3FFF);
	}

	public static short unpackY(int data) {
		return (short) (data >> 4 & 0x3FFF);
	}

	/**
	 * Ends the current highlight with a clear event, then stays active, since clear sets active to
	 * false.
	 */
	public final void reactivate() {
		if (active) {
			clear();

			active = true;
		}
	}

    // Mode 0 notifies the cell and the listeners, 1 only the listeners, 2 only the cell.
    private void dispatchEvent(SceneNode owner, byte action, int value, byte mode) {
        // The cell is told only when enabled; listeners are called whatever enabled is.
        if ((mode == 0 || mode == 2) && owner != null && enabled) {
            owner.dispatch(owner, action, value);
        }

        if (mode == 0 || mode == 1) {
            for (int i = 0; i < listeners.items.size(); i++) {
                listeners.getItem(i).dispatch(owner, action, value);
            }
        }
    }

	public final void select(short x, short y) {
		int data = pack(x, y, (byte) 0);

		if (active) {
			cellCoords[0] = x;
			cellCoords[1] = y;

			// Hit-tests the point again and replaces the held cell before sending the select
			// action.
			cells[0] = clue.appState.session.hitTest(x, y);

			fireEvent(cells[0], (byte) -116, data);
		}
	}

	public final void deselect(short x, short y) {
		int data = pack(x, y, (byte) 0);

		if (active) {
			fireEvent(cells[0], (byte) -117, data);

			// Drops the cell after sending, so a later hover treats the next hit as a new cell.
			cells[0] = null;
		}
	}

	public final void hover(short x, short y) {
		if (active) {
			// Nothing is sent while the pointer stays on the same coordinates.
			if (cellCoords[0] == x) {
				if (cellCoords[1] == y) {
					return;
				}
			}

			cellCoords[0] = x;
			cellCoords[1] = y;

			SceneNode newCell = clue.appState.session.hitTest(x, y);
			SceneNode prevCell = cells[0];

			int data = pack(x, y, (byte) 0);

			if (newCell != prevCell) {
				// Mode 2 sends the leave action only to the cell being left, not to listeners.
				dispatchEvent(prevCell, (byte) -114, data, (byte) 2);

				cells[0] = newCell;
			}

			// The hover action goes to the new cell and to listeners on every change of
			// coordinates, even when the cell is the same.
			fireEvent(newCell, (byte) -115, data);
		}
	}
}
