/** Screen that opens an item list and, after a choice, a detail screen for the chosen item. */
public final class MenuScreen4 extends Screen {

	/** Battlefield passed to the sub-screens. */
	Battlefield backdrop;
	/** Items shown in the list. */
	Combatant[] items;
	/** Sprites handed to the list screen. */
	Sprite3[] buttons = new Sprite3[4];
	/** Set when the list was left without a choice. */
	boolean finished;
	/** Whether the list screen is open and awaits a choice. */
	boolean initialized;
	/** Item compared with the chosen one to set the detail screen's flag. */
	Combatant lastItem;

	public MenuScreen4() {
	}

	/** Pushes the list screen, or pops this screen once the list was left without a choice. */
	public final void onStart() {
		// The first call opens the list; later calls pop this screen only after the list was left
		// without a choice.
		if (!initialized) {
			Participant setup = new Participant();
			initialized = true;
			setup.setup(items, backdrop, false, false, -1, buttons, false);
			GameMain tmp5 = GameMain.instance2;
			ModeStack mode = tmp5.screenStack;
			mode.pushMode(setup);
		} else {
			if (finished) {
				GameMain tmp14 = GameMain.instance2;
				ModeStack stack9 = tmp14.screenStack;
				stack9.popMode();
			}
		}
	}

	/** Draws nothing. */
	public final void onDraw(GraphicsWrapper g) {
	}

	/** Reads the list choice and pushes a detail screen for the chosen item. */
	public final void onLeave() {
		if (initialized) {
			GameMain gameMain = GameMain.instance2;
			int selectionIdx = gameMain.selectedIndex;
			// A selection of -2 means the list was left without a choice; any other value must be
			// a valid index into items.
			if (selectionIdx == -2) {
				finished = true;
			} else {
				Combatant selectedCombatant = items[selectionIdx];
				GameMenuScreen detailPane = new GameMenuScreen();
				// The detail screen's flag is set when the chosen item is the same object as
				// lastItem.
				boolean existingCombatant = selectedCombatant == lastItem;
				Battlefield tileMap = backdrop;
				boolean flag4 = existingCombatant;
				Combatant combatant = selectedCombatant;
				Battlefield battlefield4 = tileMap;
				GameMenuScreen gameMenuScreen3 = detailPane;
				detailPane.menuList = battlefield4;
				gameMenuScreen3.selector = combatant;
				gameMenuScreen3.hasExtra = flag4;
				int failedSlot = 4;
				gameMenuScreen3.selectedIndex = failedSlot;
				AssetLoader assetLoader3 = GameMain.instance2.imageBank;
				gameMenuScreen3.icons = assetLoader3.loadImage("arrow_down.png");
				// The text wrap width is 360 less three arrow-icon heights, so the icon must be
				// loaded first.
				int dividerPos = 360 - 3 * detailPane.icons.getHeight();
				BitmapFont textFont = GameMain.instance2.smallFont;
				// Each of the five panel slots holds either a panel or a text line; slots 2 and 4
				// always get a text line.
				if (detailPane.selector.rank != null) {
					CardChoice cardPanel = new CardChoice();
					int level = -1;
					CardChoice cardGrid6 = cardPanel;
					cardGrid6.initCard(level);
					boolean flag = false;
					CardChoice cardGrid3 = cardPanel;
					cardGrid6.hasExtra = flag;
					cardGrid3.setCard(detailPane.selector.rank);
					int field5 = 0;
					detailPane.panels[field5] = cardPanel;
				} else {
					detailPane.panels[0] = null;
					detailPane.slotImages[0] = new LineLayout();
					Text gameText5 = Strings.get(40, null);
					LineLayout text15 = detailPane.slotImages[0];
					text15.setSource(gameText5);
					LineLayout lineLayout13 = detailPane.slotImages[0];
					lineLayout13.measure(textFont, dividerPos);
				}
				if (detailPane.selector.badge != null) {
					int deltaHorizon = 225;
					SlideAction slideAction13 = new SlideAction();
					SlideAction offsetConfig16 = slideAction13;
					int duration3 = -1;
					SlideAction slideAction10 = slideAction13;
					slideAction10.initCard(duration3);
					boolean flag = false;
					SlideAction slideAction7 = slideAction13;
					slideAction10.hasExtra = flag;
					slideAction7.configure(detailPane.selector.badge, deltaHorizon);
					int field4 = 1;
					detailPane.panels[field4] = offsetConfig16;
				} else {
					detailPane.panels[1] = null;
					detailPane.slotImages[1] = new LineLayout();
					int field3 = 1;
					Text gameText7 = Strings.get(134, null);
					LineLayout text23 = detailPane.slotImages[field3];
					text23.setSource(gameText7);
					LineLayout lineLayout10 = detailPane.slotImages[1];
					lineLayout10.measure(textFont, dividerPos);
				}
				if (detailPane.selector.perks != null) {
					BattleScreen3 foldableList2 = new BattleScreen3();
					foldableList2.setChain(detailPane.selector.perks);
					int plotOffset4 = 2;
					detailPane.panels[plotOffset4] = foldableList2;
					boolean flag = false;
					BattleScreen3 foldableList7 = foldableList2;
					foldableList7.hasExtra = flag;
					boolean flag8 = true;
					BattleScreen3 foldableList4 = foldableList2;
					foldableList4.looping = flag8;
					detailPane.slotImages[2] = new LineLayout();
					Text gameText2 = Strings.get(81, null);
					LineLayout text12 = detailPane.slotImages[2];
					text12.setSource(gameText2);
					LineLayout lineLayout8 = detailPane.slotImages[2];
					lineLayout8.measure(textFont, dividerPos);
				} else {
					detailPane.panels[2] = null;
					detailPane.slotImages[2] = new LineLayout();
					Text gameText2 = Strings.get(81, null);
					LineLayout text12 = detailPane.slotImages[2];
					text12.setSource(gameText2);
					LineLayout lineLayout12 = detailPane.slotImages[2];
					lineLayout12.measure(textFont, dividerPos);
				}
				// An available item shows its text in the status line at width 270 and locks the
				// screen at the item's index.
				if (detailPane.selector.isTargeted()) {
					Text gameText34 = Strings.get(121, null);
					LineLayout text35 = detailPane.cursor;
					text35.setSource(gameText34);
					LineLayout lineLayout29 = detailPane.cursor;
					int width6 = 270;
					BitmapFont font7 = GameMain.instance2.currentFont();
					lineLayout29.measure(font7, width6);
					detailPane.scrollOffset = detailPane.selector.target;
					boolean locked5 = true;
					detailPane.locked = locked5;
					int field2 = 3;
					detailPane.panels[field2] = null;
				} else {
					detailPane.locked = false;
					detailPane.panels[3] = null;
					detailPane.slotImages[3] = new LineLayout();
					Text gameText9 = Strings.get(121, null);
					LineLayout text18 = detailPane.slotImages[3];
					text18.setSource(gameText9);
					LineLayout lineLayout11 = detailPane.slotImages[3];
					lineLayout11.measure(textFont, dividerPos);
				}
				int field1 = 4;
				detailPane.panels[field1] = null;
				detailPane.slotImages[4] = new LineLayout();
				Text gameText11 = Strings.get(140, null);
				LineLayout text21 = detailPane.slotImages[field1];
				text21.setSource(gameText11);
				LineLayout lineLayout7 = detailPane.slotImages[field1];
				lineLayout7.measure(textFont, dividerPos);
				GameMain gameMain2 = GameMain.instance2;
				boolean niceBgEnabled3 = gameMain2.niceBgEnabled;
				if (niceBgEnabled3) {
					detailPane.background = assetLoader3.loadImage("splash_b2.png");
				} else {
					detailPane.background = null;
				}
				int labelId = 136;
				detailPane.label = ScreenFactory.create(labelId);
				int subId = 147;
				detailPane.subLabel = ScreenFactory.create(subId);
				detailPane.inSubMenu = false;
				GameMain gameInstance = GameMain.instance2;
				ModeStack modeStack = gameInstance.screenStack;
				modeStack.pushMode(detailPane);
				// Clearing this makes the next onStart reopen the list once the detail screen is
				// gone.
				initialized = false;
			}
		}
	}
}
