public final class GameMenu extends TimedScene {

	private GameLayout menu;
	private CursorState keys;
	private ScrollController scroller;

	/**
	 * Key 55 opens the popup menu, 39 closes it, and while it shows every key is consumed, with
	 * 100 also closing it.
	 */
	public final boolean isInputActive(int param1) {
		boolean flag = false;
		if (param1 == 55) {
			sceneController.getWidget(sceneController.selectedIndex).unfocus();
			setKeys(7, 39, 1, 39);
			CString lfa = new CString((CString)context.getValue(5));
			keys.setIndex(this.sceneController.selectedIndex);
			MenuBuilder.replaceCount(lfa, StageProgress.offsetOf(StageProgress.groupOf(keys.currentIndex)));
			menu.showAt(lfa, 0);
			menu.refresh();
			setAllEnabled(true);
			flag = true;
		} else if (param1 == 39) {
			resetMenu();
			flag = true;
		} else if (menu.visible) {
			if (param1 == 100) {
				resetMenu();
			}
			flag = true;
		} else {
			int j;
			// -2 is first resolved to a real key before mapping.
			if (param1 == -2) {
				j = keyToIndex(proceed(param1));
			} else {
				j = keyToIndex(param1);
			}
			if (j != -1) {
				this.keys.setIndex(j);
				// Picking an inactive slot dispatches event 2 and forwards key 4 to the base
				// handler in place of the original key.
				if (!this.keys.isCurrentActive()) {
					StateController lgb = GameScreen6.instance().state.clockState;
					lgb.dispatch(2);
					param1 = 4;
				}
				flag = true;
			}
		}
		// The base handler always sees the key, even when this scene has already handled it.
		if (!super.isInputActive(param1) && !flag) {
			return false;
		}
		return true;
	}

	public final void loadTable() {
		super.loadTable();
		menu = new GameLayout(this);
		menu.prepare();
	}

	public final void forwardEvent(Sprite4 ld2, int i, int j) {
		super.forwardEvent(ld2, i, j);
		// Only the first item resizes the shared arrow group to sit 44 below its height.
		if (sceneController.selectedIndex == 0) {
			ToggleWidget ld1 = sceneController.getWidget(0);
			ButtonState lgo = ResourceCache.fetch(65538);
			Group group = (Group)lgo.state.getValue(27);
			group.setOrigin(group.originX, (short)(ld1.height + 44));
			// The fetched resource is released right after use to keep cache counts balanced.
			ResourceCache.release(lgo);
			LayoutUtils.updateArrows(ld1, group);
		}
	}

	public final void bindContext() {
		super.bindContext();
		menu.load();
		Group group = (Group)sceneController.childAt(2);
		scroller = new ScrollController(group);
		// The thumb is loaded here so that setSource in linkTargets can use it.
		scroller.loadPosition();
	}

	public final boolean acceptsInput(int param1) {
		if (param1 == 1) {
			return GameScreen6.instance().state.settings.isReady();
		} else {
			return super.acceptsInput(param1);
		}
	}

	public final void onTick() {
		// Indices 0, 1 and 3 are selected in turn; index 2 is skipped.
		GameScreen6.instance().state.settings.saveState(0);
		GameScreen6.instance().state.settings.saveState(1);
		GameScreen6.instance().state.settings.saveState(3);
	}

	public final boolean handlesKey(int i) {
		if (!menu.handleEvent(i) && !super.handlesKey(i)) {
			return false;
		}
		return true;
	}

	public final boolean handlesRequest(int i) {
		if (!menu.canFire(i) && !super.handlesRequest(i)) {
			return false;
		}
		return true;
	}

	public final boolean handlesAlt(int i) {
		if (!menu.handleCommand(i) && !super.handlesAlt(i)) {
			return false;
		}
		return true;
	}

	public final boolean handleMessage(Sprite4 ld2, int i, int j) {
		// Key -104 moves the list, so the thumb is moved to match.
		if (i == -104) {
			scroller.scrollToTarget();
		}
		return super.handleMessage(ld2, i, j);
	}

	public final boolean onCommand(byte byte0, short aword0[]) {
		if (!menu.tryMove(byte0, buffer) && !super.onCommand(byte0, aword0)) {
			return false;
		}
		return true;
	}

	public final boolean processBuffers(byte byte0, short aword0[], short aword1[]) {
		if (!menu.tryCombine(byte0, buffer, aword0, aword1) && !super.processBuffers(byte0, aword0, aword1)) {
			return false;
		}
		return true;
	}

	public final void linkTargets() {
		super.linkTargets();
		// Starts above any slot value, so the first slot with a value below 4 becomes lastIndex.
		int j = 4;
		// Twelve slots, matching the twelve keys 41 to 52 in keyToIndex.
		for (int k = 0; k < 12; k++) {
			keys.setIndex(k);
			boolean flag = keys.isCurrentActive();
			Group group = sceneController.getWidget(k);
			if (flag) {
				TextRunLayout tle = (TextRunLayout)group.childAt(1);
				CString lfa3 = (CString)context.getValue(6);
				CString lfa = ByteUtils.wrapBytes(lfa3.bytes);
				// Active slot k is labelled k - 1, so slot 0 reads -1 and slot 2 reads 1.
				lfa.concat(new CString(k - 2 + 1));
				tle.setText(lfa);
				((ToggleWidget)group).value = 55;
				StateUpdater.handleEvent(group, -11, 0);
			} else {
				Group group1 = (Group)group.childAt(2);
				int l = keys.currentValue();
				// The slot with the lowest value wins; ties keep the first such slot.
				if (l < j) {
					lastIndex = k;
					j = l;
				}
				// Shows one marker per unit of value, so a value of 3 lights the first three.
				for (int k1 = 0; k1 < l; k1++) {
					group1.childAt(k1).setVisible(true);
				}
				TextRunLayout tle1 = (TextRunLayout)group.childAt(1);
				CString lfa2 = new CString((CString)context.getValue(k + 7));
				// Leaves 17 units beside the marker group for the name before cutting it.
				LayoutUtils.ellipsize(lfa2, (short)(group1.originX - 13 - 4), tle1.currentStyle);
				tle1.setText(lfa2);
			}
		}
		// Selection, commit, scroll source and relayout run in this order so the thumb reads the
		// new layout.
		sceneController.select(lastIndex, false);
		sceneController.relayout();
		scroller.setSource(sceneController);
		sceneController.relayout();
		menu.attach(parentNode);
	}

	public final boolean copyBuffer(byte byte0, short aword0[]) {
		if (!menu.tryAct(byte0, buffer) && !super.copyBuffer(byte0, aword0)) {
			return false;
		}
		return true;
	}

	public final void release() {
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

	public GameMenu(CursorState boa) {
		super(29, 2785365);
		keys = boa;
		setDepth(2);
	}

	private void setAllEnabled(boolean flag) {
		((Sprite4) sceneController.secondaryBar).enabled = flag;
		((Sprite4) sceneController.primaryBar).enabled = flag;
		int i = sceneController.visibleCount;
		for (int j = 0; j < i; j++) {
			((Sprite4) sceneController.getWidget(j)).enabled = flag;
		}

	}

	/**
	 * Keys 41 to 52 map to slots 0 to 11; anything else gives -1.
	 */
	private static int keyToIndex(int i) {
		int j = -1;
		switch (i) {
			case 41:
				j = 0;
				break;

			case 42:
				j = 1;
				break;

			case 43:
				j = 2;
				break;

			case 44:
				j = 3;
				break;

			case 45:
				j = 4;
				break;

			case 46:
				j = 5;
				break;

			case 47:
				j = 6;
				break;

			case 48:
				j = 7;
				break;

			case 49:
				j = 8;
				break;

			case 50:
				j = 9;
				break;

			case 51:
				j = 10;
				break;

			case 52:
				j = 11;
				break;

			default:
				break;
		}
		return j;
	}

	/**
	 * Disables the list, leaves menu mode and reactivates the selected item.
	 */
	private void resetMenu() {
		setAllEnabled(false);
		menu.resetMode();
		setKeys(7, -2, 1, 54);
		ToggleWidget ld2 = sceneController.getWidget(sceneController.selectedIndex);
		ld2.activate();
	}

}
