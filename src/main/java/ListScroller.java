/**
 * Scrolls a layout group of items along one axis; when horizontal is true every calculation uses y
 * and height, otherwise x and width. readFrom loads the two bars, the layout, flags and items,
 * then positions the view. Bar presses and direction keys arrive through handleMessage and end in
 * scrollByItem. That method moves the layout by maxStep or a text run's line height, or snaps to
 * the next partly hidden item, then re-enables the bars and dispatches -104. Bar visibility and
 * enabled state are derived from computeOffset on the first and last visible items.
 */
public class ListScroller extends Group {
	/**
	 * When set and the content fits inside the view, repositionView centres the content instead of
	 * aligning the view to the first item.
	 */
	private boolean adjustToEdge;
	/**
	 * True between a -120 or -119 key message and the next -121.
	 */
	private boolean dragging;
	public ToggleWidget primaryBar;
	public ToggleWidget secondaryBar;
	public Group layout;
	/**
	 * Sized to totalCount, but readFrom fills only the first visibleCount entries, and every loop
	 * scans only those.
	 */
	public SceneNode[] items;
	public int totalCount;
	public int visibleCount;
	/**
	 * Fixed distance per scroll step; zero or less makes scrollByItem step by line height or snap
	 * to an item instead.
	 */
	public short maxStep;
	public boolean horizontal = true;

	/**
	 * Returns true when the message is consumed; unhandled codes, and all -125 messages, continue
	 * to Group.handleMessage.
	 */
	public boolean handleMessage(SceneNode item, int code, int arg) {
		if (code == -107) {
			repositionView();
			return true;
		} else if (code == -128) {
			// Only primaryBar is checked, so secondaryBar must be set whenever primaryBar is.
			boolean hl = arg != 0;
			if (this.primaryBar != null) {
				this.primaryBar.setHighlight(hl);
				this.secondaryBar.setHighlight(hl);
			}
			return false;
		} else if (code == -125) {
			int onPrimary;
			if ((this.primaryBar != null) && this.primaryBar.contains(item)) {
				onPrimary = 1;
			} else {
				onPrimary = 0;
			}

			int onSecondary;
			if ((this.secondaryBar != null) && this.secondaryBar.contains(item)) {
				onSecondary = 1;
			} else {
				onSecondary = 0;
			}

			// Press phases 0 and 3 on either bar send -104 with 1; phases 1 and 2 scroll forward
			// on primaryBar and back on secondaryBar.
			if (((0 == arg) || (3 == arg)) && ((0 != onPrimary) || (0 != onSecondary))) {
				dispatch(this, -104, 1);
			} else if ((1 == arg) || (2 == arg)) {
				if (!this.dragging) {
					if (0 != onPrimary) {
						scrollBy(1);
					} else {
						if (0 != onSecondary) {
							scrollBy(-1);
						}
					}
				}
			}
		} else if ((code == -121) || (code == -120) || (code == -119)) {
			// With horizontal set, arg 1 maps to back and 2 to forward; otherwise 3 maps to back
			// and 4 to forward; any other arg leaves dir at 0.
			int dir = 0;
			if (this.horizontal) {
				if (arg == 1) {
					dir = -1;
				} else {
					if (arg == 2) {
						dir = 1;
					}
				}

			} else if (arg == 3) {
				dir = -1;
			} else {
				if (arg == 4) {
					dir = 1;
				}
			}

			if (dir != 0) {
				// With no items, the key is consumed so nothing indexes an empty list.
				if (this.visibleCount <= 0) {
					return true;
				}
				if (this.primaryBar != null) {
					ToggleWidget bar;
					// Forward keys mark primaryBar and backward keys mark secondaryBar.
					if (dir == 1) {
						bar = this.primaryBar;
					} else {
						bar = this.secondaryBar;
					}
					// Code -121 ends the press and clears the bar's selection; -120 and -119 keep
					// it selected, which blocks bar-driven scrolling in the -125 branch above.
					this.dragging = (-121 != code);
					bar.setSelected(this.dragging);
				} else if (-121 == code) {
					dispatch(this, -104, 1);
				}

				// Only -119 scrolls; -120 and -121 only update the pressed state.
				if (code == -119) {
					scrollBy(dir);
				}
				return true;
			}
			// Keys that map to no direction go to handleExtraKey, which subclasses can override.
			if (handleExtraKey(code, arg)) {
				return true;
			}
		}
		return super.handleMessage(item, code, arg);
	}

	/**
	 * Length of the view along the scroll axis.
	 */
	public final short getViewSize() {
		if (this.horizontal) {
			return this.layout.height;
		}
		return this.layout.width;
	}

	/**
	 * Span of the content from the first to the last visible item along the scroll axis.
	 */
	public final short getTotalExtent() {
		if (this.horizontal) {
			return getContentHeight();
		}
		return getContentWidth();
	}

	public final void repositionView() {
		// With no items the origin is left as is, and only the bars are refreshed.
		if (this.visibleCount > 0) {
			SceneNode first = findFirstVisibleItem();
			SceneNode last = findLastVisibleItem();
			Group view = this.layout;
			boolean overflows;
			if (this.horizontal) {
				overflows = getContentHeight() > view.height;
			} else {
				overflows = getContentWidth() > view.width;
			}
			short x = view.originX;
			short y = view.originY;
			// Example for centring: view height 100, first.y 0, last item at 50 with height 20
			// gives -(100 + 0 - 69) / 2 = -15.
			if (this.adjustToEdge && !overflows) {
				if (this.horizontal) {
					y = (short) (-(view.height + first.y - (short) (last.y + last.height - 1)) / 2);
				} else {
					x = (short) (-(view.width + first.x - last.getRight()) / 2);
				}
			} else {
				// Otherwise the origin is aligned to the first item's position.
				if (this.horizontal) {
					y = first.y;
				} else {
					x = first.x;
				}

			}

			view.setOrigin(x, y);
		}
		refreshScrollBars();
	}

	/**
	 * Each of the four values ending in 0 is 1 when its offset is zero, so the bars are shown as
	 * soon as any edge offset of the first or last item is nonzero; with no items they are hidden.
	 */
	public final void refreshScrollBars() {
		boolean overflows = false;
		if (this.primaryBar != null) {
			if (this.visibleCount > 0) {
				short[] offsets = new short[2];

				this.layout.computeOffset(offsets, findFirstVisibleItem(), false);

				int itemStart0 = offsets[0] == 0 ? 1 : 0;

				int itemEnd0 = offsets[1] == 0 ? 1 : 0;

				this.layout.computeOffset(offsets, findLastVisibleItem(), true);

				int lastStart0 = offsets[0] == 0 ? 1 : 0;

				int lastEnd0 = offsets[1] == 0 ? 1 : 0;

				overflows = (itemStart0 == 0) || (itemEnd0 == 0) || (lastStart0 == 0) || (lastEnd0 == 0);
			}
			this.primaryBar.setVisible(overflows);
			this.secondaryBar.setVisible(overflows);
		}
		updateScrollEnabled();
	}

	/**
	 * The back bar is enabled while the first item's second offset is negative, and the forward
	 * bar while the last item's second offset is positive; offsets[1] is used on both axes.
	 */
	public void updateScrollEnabled() {
		if ((this.primaryBar != null) && (this.visibleCount > 0)) {
			short[] offsets = new short[2];
			this.layout.computeOffset(offsets, findFirstVisibleItem(), false);

			this.secondaryBar.setEnabled(offsets[1] < 0);

			this.layout.computeOffset(offsets, findLastVisibleItem(), true);

			this.primaryBar.setEnabled(offsets[1] > 0);
		}
	}

	@Override
	public void readFrom(StreamFrame src) {
		super.readFrom(src);
		this.primaryBar = ((ToggleWidget) src.readObject((byte) 97, true, false));
		this.secondaryBar = ((ToggleWidget) src.readObject((byte) 97, true, false));
		this.layout = ((Group) src.readObject((byte) 68, true, false));
		this.horizontal = src.readBoolean();
		this.adjustToEdge = src.readBoolean();
		this.visibleCount = src.readInt();
		this.totalCount = src.readInt();
		this.maxStep = src.readShort();
		// Entries from visibleCount up stay null, and a visibleCount above totalCount throws while
		// filling.
		this.items = new SceneNode[this.totalCount];
		for (int i = 0; i < this.visibleCount; i++) {
			this.items[i] = (SceneNode) src.readObject((byte) 67, true, false);
		}
		repositionView();
	}

	/**
	 * A forward step picks the first visible item whose offset lies past the view end; a backward
	 * step picks the last visible item whose offset lies before the start.
	 */
	public void scrollByItem(int dir, boolean forceVisible) {
		int scrollIndex = -1;
		short[] offsets = new short[2];
		SceneNode[] itemList = this.items;
		if (dir == 1) {
			for (int i = 0; i < this.visibleCount; i++) {
				this.layout.computeOffset(offsets, itemList[i], true);
				boolean pastEnd;
				if (this.horizontal) {
					pastEnd = offsets[1] > 0;
				} else {
					pastEnd = offsets[0] > 0;
				}
				if (pastEnd) {
					if (itemList[i].visible) {
						scrollIndex = i;
						break;
					}
				}
			}
		} else {
			for (int i = this.visibleCount - 1; i >= 0; i--) {
				this.layout.computeOffset(offsets, itemList[i], false);
				boolean beforeStart;
				if (this.horizontal) {
					beforeStart = offsets[1] < 0;
				} else {
					beforeStart = offsets[0] < 0;
				}
				if (beforeStart) {
					if (itemList[i].visible) {
						scrollIndex = i;
						break;
					}
				}
			}
		}
		// When nothing is hidden in that direction, the layout does not move and no notification
		// is sent.
		if (scrollIndex >= 0) {
			short remaining = this.maxStep;
			short availableSpace;
			// Backward room is the leading inset; forward room is the extent minus inset and view
			// size. Example: extent 300, inset 50 and view 100 leave 150, so a maxStep of 200 is
			// clamped to 150.
			if (dir < 0) {
				availableSpace = getLeadingInset();
			} else {
				availableSpace = (short) (getTotalExtent() - (getLeadingInset() + getViewSize()));
			}
			if (remaining > 0) {
				if (remaining > availableSpace) {
					remaining = availableSpace;
				}
				int delta = dir * remaining;
				if (this.horizontal) {
					this.layout.translate((short) 0, (short) delta);
				} else {
					this.layout.translate((short) delta, (short) 0);
				}
			} else {
				boolean snapForward;
				// Text runs move by their line height, also clamped, along the y axis only.
				if ((itemList[scrollIndex] instanceof TextRunLayout)) {
					TextRunLayout textRun = (TextRunLayout) itemList[scrollIndex];
					short scrollSpace = textRun.getLineHeight();
					if (scrollSpace > availableSpace) {
						scrollSpace = availableSpace;
					}
					this.layout.translate((short) 0, (short) (dir * scrollSpace));
				} else {
					// Other items go to snapTo, with snapForward true only when scrolling forward.
					Group view = this.layout;
					SceneNode targetItem = itemList[scrollIndex];
					if (dir == 1) {
						snapForward = true;
					} else {
						snapForward = false;
					}
					view.snapTo(targetItem, snapForward);
				}
			}
			// Each successful step refreshes the bars' enabled state and sends -104 with 0.
			updateScrollEnabled();
			dispatch(this, -104, 0);
		}
	}

	/**
	 * Hook for keys that map to no direction; returning true consumes the message.
	 */
	public boolean handleExtraKey(int keyCode, int action) {
		return false;
	}

	/**
	 * Returns the first item that is visible and whose parent lies in the layout; otherwise it
	 * falls back to items[0], which is null when nothing was read and throws when the array is
	 * empty.
	 */
	public final SceneNode findFirstVisibleItem() {
		int i = 0;
		SceneNode[] items = this.items;
		for (i = 0; i < this.visibleCount; i++) {
			if (items[i].visible) {
				if (this.layout.contains(items[i].parent)) {
					return items[i];
				}
			}
		}
		return items[0];
	}

	private SceneNode findLastVisibleItem() {
		int i = 0;
		SceneNode[] items = this.items;
		for (i = this.visibleCount - 1; i >= 0; i--) {
			if (items[i].visible) {
				if (this.layout.contains(items[i].parent)) {
					return items[i];
				}
			}
		}
		// The fallback is the last filled slot, or items[0] when there are no items.
		return items[(this.visibleCount > 0 ? this.visibleCount - 1 : 0)];
	}

	/**
	 * Example: tops at 10 and 90, with the last item 20 high, give 110 - 10 = 100.
	 */
	public final short getContentHeight() {
		SceneNode last = findLastVisibleItem();
		short bottomEdge = (short) (last.getAbsoluteY() + last.height);
		return (short) (bottomEdge - findFirstVisibleItem().getAbsoluteY());
	}

	public final short getContentWidth() {
		SceneNode last = findLastVisibleItem();
		short rightEdge = (short) (last.getAbsoluteX() + last.width);
		return (short) (rightEdge - findFirstVisibleItem().getAbsoluteX());
	}

	/**
	 * Public step entry that always passes forceVisible as true.
	 */
	public void scrollBy(int dir) {
		scrollByItem(dir, true);
	}

	/**
	 * Layout origin on the scroll axis, used as the room left for scrolling backward.
	 */
	private short getLeadingInset() {
		if (this.horizontal) {
			return this.layout.originY;
		}
		return this.layout.originX;
	}
}
