public final class HouseCard extends ListNode {

	private Text label;
	/** Cached wrapped lines for the house name. */
	LineLayout titleText;
	/** Cached wrapped lines for the price. */
	LineLayout priceText;
	/** Cached wrapped lines for the second cost, or null if there is none. */
	LineLayout subtitleText;
	/** Computed total height of image, name, and cost text. */
	int height;
	/** Price shown on the card. */
	int cost;
	/** Second cost, shown after a label; -1 when there is none. */
	int upgradeCost;

	/**
	 * The map slot becomes the node's slot, which CollegeCareerDeck writes out as the type id.
	 */
	private HouseCard(Text label, int cost, int upgradeCost, Picture image, int mapSlot) {
		this.label = label;
		this.cost = cost;
		this.upgradeCost = upgradeCost;
		super.data = image;
		this.slot = mapSlot;
	}

	/** Measures and lays out house card text within the given width. */
	final void layout(int maxWidth) {
		height = 0;

		BitmapFont smallFont = GameMain.instance2.smallFont;

		BitmapFont font = GameMain.instance2.currentFont();

		// Height adds up image, a line gap, the name, a line gap, the price and another gap, then
		// the second cost if any.
		height = height + super.data.getHeight();
		height = height + font.linePitch;

		titleText = new LineLayout();
		titleText.setSource(label);
		titleText.measure(font, maxWidth);
		height = height + titleText.height;

		height = height + font.linePitch;
		GameString gameString = new GameString();
		GameHud.appendNumber(this.cost, gameString);

		priceText = new LineLayout();
		priceText.setSource(gameString.toSdkString());
		priceText.measure(smallFont, maxWidth);
		height = height + priceText.height;

		height = height + smallFont.linePitch;

		if (upgradeCost != -1) {
			// The builder is emptied of the price, so only the second cost follows the label.
			gameString = new GameString();
			GameHud.appendNumber(upgradeCost, gameString);
			GameString gameString2 = new GameString();
			gameString2.setNativeText(Strings.get(49, null));
			gameString2.append2(" ");
			gameString2.appendFrom(gameString);
			subtitleText = new LineLayout();
			subtitleText.setSource(gameString2.toSdkString());
			subtitleText.measure(smallFont, maxWidth);
			height = height + subtitleText.height;
		}
	}

	/** Creates a HouseCard for the given menu index with name, image, and costs. */
	static HouseCard createCard(int cardType) {
		AssetLoader assets = GameMain.instance2.imageBank;
		// Cards 6 to 11 have no second cost, so their subtitleText stays null.
		switch (cardType) {
			case 0:
				return new HouseCard(Strings.get(42, null), 80000, 80000, assets.loadImage("shome01.png"), 0);
			case 1:
				return new HouseCard(Strings.get(43, null), 100000, 105000, assets.loadImage("shome02.png"), 1);
			case 2:
				return new HouseCard(Strings.get(44, null), 120000, 140000, assets.loadImage("shome03.png"), 2);
			case 3:
				return new HouseCard(Strings.get(45, null), 140000, 160000, assets.loadImage("shome04.png"), 3);
			case 4:
				return new HouseCard(Strings.get(46, null), 160000, 180000, assets.loadImage("shome05.png"), 4);
			case 5:
				return new HouseCard(Strings.get(47, null), 180000, 200000, assets.loadImage("shome06.png"), 5);
			case 6:
				return new HouseCard(Strings.get(55, null), 300000, -1, assets.loadImage("house01.png"), 6);
			case 7:
				return new HouseCard(Strings.get(56, null), 400000, -1, assets.loadImage("house02.png"), 7);
			case 8:
				return new HouseCard(Strings.get(57, null), 500000, -1, assets.loadImage("house03.png"), 8);
			case 9:
				return new HouseCard(Strings.get(58, null), 600000, -1, assets.loadImage("house04.png"), 9);
			case 10:
				return new HouseCard(Strings.get(59, null), 700000, -1, assets.loadImage("house05.png"), 10);
			case 11:
				return new HouseCard(Strings.get(60, null), 800000, -1, assets.loadImage("house06.png"), 11);
			default:
				// An unknown type reports a fatal error; null is returned only if that call comes
				// back.
				Engine.fatal("Unknown HouseCard");
				return null;
		}
	}
}
