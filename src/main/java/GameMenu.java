/**
 * Runs a twelve-slot selection screen backed by a CursorState. loadTable creates the GameLayout
 * overlay, bindContext loads it and wires a ScrollController to the list's third child, and
 * linkTargets fills every slot, selects one and attaches the overlay. Key, request, command and
 * buffer handlers give the overlay the first chance and fall back to the parent scene only if it
 * declines. isInputActive opens the overlay for key 55, closes it for key 39, swallows every other
 * key while it shows, and otherwise maps keys 41 to 52 onto slots. onTick saves states 0, 1 and 3
 * through the session's save manager.
 */
public final class GameMenu extends TimedScene {

	private GameLayout menu;
	private CursorState keys;
	private ScrollController scroller;

	public final boolean isInputActive(int key) {
		boolean handled = false;
		if (key == 55) {
			sceneController.getWidget(sceneController.selectedIndex).unfocus();
			// While the overlay is open, setAllEnabled(true) below leaves the bars and list
			// widgets enabled for its use.
			setKeys(7, 39, 1, 39);
			CString text = new CString((CString)context.getValue(5));
			keys.setIndex(this.sceneController.selectedIndex);
			// The overlay text is a copy of context value 5 with a count filled in from the
			// selected slot's group.
			MenuBuilder.replaceCount(text, StageProgress.offsetOf(StageProgress.groupOf(keys.currentIndex)));
			menu.showAt(text, 0);
			menu.refresh();
			setAllEnabled(true);
			handled = true;
		} else if (key == 39) {
			resetMenu();
			handled = true;
		} else if (menu.visible) {
			if (key == 100) {
				resetMenu();
			}
			handled = true;
		} else {
			int slot;
			// Key -2 is first passed through proceed before it is mapped to a slot.
			if (key == -2) {
				slot = keyToIndex(proceed(key));
			} else {
				slot = keyToIndex(key);
			}
			if (slot != -1) {
				this.keys.setIndex(slot);
				if (!this.keys.isCurrentActive()) {
					StateController clock = ClueSession.instance().state.clockState;
					clock.dispatch(2);
					// Selecting an inactive slot dispatches 2 to the clock state and hands key 4
					// instead of the original key to the parent scene.
					key = 4;
				}
				handled = true;
			}
		}
		// The parent scene is always asked, and the result is true if either this method or the
		// parent handled the key.
		if (!super.isInputActive(key) && !handled) {
			return false;
		}
		return true;
	}

	public final void loadTable() {
		super.loadTable();
		menu = new GameLayout(this);
		menu.prepare();
	}

	public final void forwardEvent(SceneNode source, int code, int arg) {
		super.forwardEvent(source, code, arg);
		if (sceneController.selectedIndex == 0) {
			ToggleWidget firstItem = sceneController.getWidget(0);
			ButtonState pack = ResourceCache.fetch(65538);
			Group group = (Group)pack.state.getValue(27);
			// The arrow group is placed 44 pixels below the first item's height while the first
			// item is selected.
			group.setOrigin(group.originX, (short)(firstItem.height + 44));
			ResourceCache.release(pack);
			LayoutUtils.updateArrows(firstItem, group);
		}
	}

	public final void bindContext() {
		super.bindContext();
		menu.load();
		Group group = (Group)sceneController.childAt(2);
		scroller = new ScrollController(group);
		scroller.loadPosition();
	}

	public final boolean acceptsInput(int key) {
		if (key == 1) {
			// Key 1 is accepted only once the save manager is ready; all others go to the parent
			// scene.
			return ClueSession.instance().state.saveManager.isReady();
		} else {
			return super.acceptsInput(key);
		}
	}

	public final void onTick() {
		ClueSession.instance().state.saveManager.saveState(0);
		ClueSession.instance().state.saveManager.saveState(1);
		ClueSession.instance().state.saveManager.saveState(3);
	}

	public final boolean handlesKey(int key) {
		// Short-circuit order: the parent scene is only asked when the overlay does not handle the
		// key.
		if (!menu.handleEvent(key) && !super.handlesKey(key)) {
			return false;
		}
		return true;
	}

	public final boolean handlesRequest(int key) {
		if (!menu.canFire(key) && !super.handlesRequest(key)) {
			return false;
		}
		return true;
	}

	public final boolean handlesAlt(int key) {
		if (!menu.handleCommand(key) && !super.handlesAlt(key)) {
			return false;
		}
		return true;
	}

	public final boolean handleMessage(SceneNode source, int code, int arg) {
		if (code == -104) {
			// Code -104 moves the scroll thumb before the message is passed on.
			scroller.scrollToTarget();
		}
		return super.handleMessage(source, code, arg);
	}

	public final boolean onCommand(byte type, short point[]) {
		if (!menu.tryMove(type, buffer) && !super.onCommand(type, point)) {
			return false;
		}
		return true;
	}

	public final boolean processBuffers(byte type, short from[], short to[]) {
		if (!menu.tryCombine(type, buffer, from, to) && !super.processBuffers(type, from, to)) {
			return false;
		}
		return true;
	}

	public final void linkTargets() {
		super.linkTargets();
		int lowestValue = 4;
		for (int k = 0; k < 12; k++) {
			keys.setIndex(k);
			boolean active = keys.isCurrentActive();
			Group group = sceneController.getWidget(k);
			if (active) {
				TextRunLayout label = (TextRunLayout)group.childAt(1);
				CString template = (CString)context.getValue(6);
				CString text = ByteUtils.wrapBytes(template.bytes);
				// The label ends with text built from k - 1, so slot 5 gets 4 appended.
				text.concat(new CString(k - 2 + 1));
				label.setText(text);
				((ToggleWidget)group).value = 55;
				StateUpdater.handleEvent(group, -11, 0);
			} else {
				Group markers = (Group)group.childAt(2);
				int value = keys.currentValue();
				// The strict less-than keeps the earliest inactive slot with the lowest value
				// below 4; if none is below 4, lastIndex keeps its earlier value.
				if (value < lowestValue) {
					lastIndex = k;
					lowestValue = value;
				}
				// Shows the first value markers; a value of 3 makes children 0, 1 and 2 visible.
				for (int k1 = 0; k1 < value; k1++) {
					markers.childAt(k1).setVisible(true);
				}
				TextRunLayout nameLabel = (TextRunLayout)group.childAt(1);
				CString name = new CString((CString)context.getValue(k + 7));
				// The name is shortened to fit 17 pixels less than the markers' originX.
				LayoutUtils.ellipsize(name, (short)(markers.originX - 13 - 4), nameLabel.currentStyle);
				nameLabel.setText(name);
			}
		}
		sceneController.select(lastIndex, false);
		sceneController.relayout();
		// The list is laid out before setSource, because setSource runs updateScroll, which reads
		// the bar height and visibleCount.
		scroller.setSource(sceneController);
		sceneController.relayout();
		menu.attach(parentNode);
	}

	public final boolean copyBuffer(byte type, short point[]) {
		if (!menu.tryAct(type, buffer) && !super.copyBuffer(type, point)) {
			return false;
		}
		return true;
	}

	public final void release() {
		// The overlay is released before the parent scene tears down the rest.
		menu.release();
		menu = null;
		scroller = null;
		super.release();
	}

	public final boolean isTableLoaded() {
		if (menu.hasView() && super.isTableLoaded()) {
			return true;
		}
		return false;
	}

	public GameMenu(CursorState cursor) {
		super(29, 2785365);
		keys = cursor;
		setDepth(2);
	}

	private void setAllEnabled(boolean flag) {
		((SceneNode) sceneController.secondaryBar).enabled = flag;
		((SceneNode) sceneController.primaryBar).enabled = flag;
		// Covers both bars and only the first visibleCount widgets.
		int count = sceneController.visibleCount;
		for (int j = 0; j < count; j++) {
			((SceneNode) sceneController.getWidget(j)).enabled = flag;
		}

	}

	/**
	 * Keys 41 through 52 map to slots 0 through 11; any other key gives -1.
	 */
	private static int keyToIndex(int key) {
		int index = -1;
		switch (key) {
			case 41:
				index = 0;
				break;

			case 42:
				index = 1;
				break;

			case 43:
				index = 2;
				break;

			case 44:
				index = 3;
				break;

			case 45:
				index = 4;
				break;

			case 46:
				index = 5;
				break;

			case 47:
				index = 6;
				break;

			case 48:
				index = 7;
				break;

			case 49:
				index = 8;
				break;

			case 50:
				index = 9;
				break;

			case 51:
				index = 10;
				break;

			case 52:
				index = 11;
				break;

			default:
				break;
		}
		return index;
	}

	private void resetMenu() {
		setAllEnabled(false);
		menu.resetMode();
		setKeys(7, -2, 1, 54);
		ToggleWidget item = sceneController.getWidget(sceneController.selectedIndex);
		// Reactivating the selected widget returns focus to the list after the overlay closes.
		item.activate();
	}

}
