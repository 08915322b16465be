/** Screen that opens an item list and, after a choice, a detail screen for the chosen item. */
public final class PlayerInfoScreen extends Screen {

	/** GameHud passed to the sub-screens. */
	GameHud hud;
	/** Players shown in the list. */
	PlayerState[] players;
	/** Sprites handed to the list screen. */
	Picture[] buttons = new Picture[4];
	/** Set when the list was left without a choice. */
	boolean finished;
	/** Whether the list screen is open and awaits a choice. */
	boolean initialized;
	/** The local player, compared with the chosen one to set the detail screen's flag. */
	PlayerState localPlayer;

	public PlayerInfoScreen() {
	}

	/** Pushes the list screen, or pops this screen once the list was left without a choice. */
	public final void onTick() {
		// The first call opens the list; later calls pop this screen only after the list was left
		// without a choice.
		if (!initialized) {
			PlayerListScreen setup = new PlayerListScreen();
			// initialized is set before the push, so onActivate reads the list's result when the
			// list is popped.
			initialized = true;
			// With solo and canReturn false, every non-null player appears in a vertical list.
			// Confirming reports that player's index in players, and the secondary key reports -2.
			setup.setup(players, hud, false, false, -1, buttons, false);
			GameMain.instance2.screenStack.pushMode(setup);
		} else {
			if (finished) {
				GameMain.instance2.screenStack.popMode();
			}
		}
	}

	/** Draws nothing. */
	public final void onDraw(GraphicsWrapper g) {
	}

	/** Reads the list choice and pushes a detail screen for the chosen item. */
	public final void onActivate() {
		if (initialized) {
			GameMain gameMain = GameMain.instance2;
			// The list returns the index in players, not the position in its own list.
			int selectionIdx = gameMain.selectedIndex;
			// A selection of -2 means the list was left without a choice; any other value must be
			// a valid index into players.
			if (selectionIdx == -2) {
				finished = true;
			} else {
				// players must be the same array handed to the list, because the index refers to
				// it.
				PlayerState selectedCombatant = players[selectionIdx];
				PlayerDetailScreen detailPane = new PlayerDetailScreen();
				// The detail screen's flag is set when the chosen player is the same object as
				// localPlayer.
				detailPane.hud = hud;
				detailPane.player = selectedCombatant;
				detailPane.isLocalPlayer = selectedCombatant == localPlayer;
				// The detail screen opens on section 4.
				detailPane.selectedIndex = 4;
				AssetLoader images = GameMain.instance2.imageBank;
				detailPane.arrow = images.loadImage("arrow_down.png");
				// The text wrap width is 360 less three arrow-icon heights, so the icon must be
				// loaded first.
				int textWidth = 360 - 3 * detailPane.arrow.getHeight();
				BitmapFont textFont = GameMain.instance2.smallFont;
				// Each of the five panel slots holds either a panel or a text line; slots 2 and 4
				// always get a text line.
				if (detailPane.player.rank != null) {
					// headings[0] stays null here; onDraw reads it only when panels[0] is null.
					CardChoice cardPanel = new CardChoice();
					cardPanel.initCard(-1);
					cardPanel.hasExtra = false;
					cardPanel.setCard(detailPane.player.rank);
					detailPane.panels[0] = cardPanel;
				} else {
					detailPane.panels[0] = null;
					detailPane.headings[0] = new LineLayout();
					detailPane.headings[0].setSource(Strings.get(40, null));
					detailPane.headings[0].measure(textFont, textWidth);
				}
				if (detailPane.player.badge != null) {
					SlideAction housePanel = new SlideAction();
					housePanel.initCard(-1);
					housePanel.hasExtra = false;
					housePanel.configure(detailPane.player.badge, 225);
					detailPane.panels[1] = housePanel;
				} else {
					detailPane.panels[1] = null;
					detailPane.headings[1] = new LineLayout();
					detailPane.headings[1].setSource(Strings.get(134, null));
					detailPane.headings[1].measure(textFont, textWidth);
				}
				if (detailPane.player.perks != null) {
					StwCardView cardList = new StwCardView();
					cardList.setChain(detailPane.player.perks);
					detailPane.panels[2] = cardList;
					cardList.hasExtra = false;
					cardList.clampEnds = true;
					// Section 2 keeps a heading even with a panel, because its main page draws the
					// heading above subLabel.
					detailPane.headings[2] = new LineLayout();
					detailPane.headings[2].setSource(Strings.get(81, null));
					detailPane.headings[2].measure(textFont, textWidth);
				} else {
					detailPane.panels[2] = null;
					detailPane.headings[2] = new LineLayout();
					detailPane.headings[2].setSource(Strings.get(81, null));
					detailPane.headings[2].measure(textFont, textWidth);
				}
				// An available item shows its text in the status line at width 270 and locks the
				// screen at the item's index.
				if (detailPane.player.isTargeted()) {
					detailPane.targetText.setSource(Strings.get(121, null));
					detailPane.targetText.measure(GameMain.instance2.currentFont(), 270);
					detailPane.target = detailPane.player.target;
					detailPane.locked = true;
					detailPane.panels[3] = null;
				} else {
					detailPane.locked = false;
					detailPane.panels[3] = null;
					detailPane.headings[3] = new LineLayout();
					detailPane.headings[3].setSource(Strings.get(121, null));
					detailPane.headings[3].measure(textFont, textWidth);
				}
				// Section 4 always uses its heading, and onDraw draws the player's box beneath it.
				detailPane.panels[4] = null;
				detailPane.headings[4] = new LineLayout();
				detailPane.headings[4].setSource(Strings.get(140, null));
				detailPane.headings[4].measure(textFont, textWidth);
				if (GameMain.instance2.niceBgEnabled) {
					detailPane.background = images.loadImage("splash_b2.png");
				} else {
					detailPane.background = null;
				}
				// label is shown under the heading of sections 0 to 2 when their panel is null,
				// and of section 3 when not locked. subLabel is shown only on section 2's main
				// page.
				detailPane.label = ScreenFactory.create(136);
				detailPane.subLabel = ScreenFactory.create(147);
				detailPane.inSubMenu = false;
				GameMain.instance2.screenStack.pushMode(detailPane);
				// Clearing this makes the next onTick reopen the list once the detail screen is
				// gone.
				initialized = false;
			}
		}
	}
}
