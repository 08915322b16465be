public class BattleScreen3 extends PageCarousel {

	TextBlock titleBar;

	private TextBlock[] leftWidgets;
	private TextBlock[] rightWidgets;

	public BattleScreen3() {
		new Timer();
	}

	/** {@inheritDoc} */
	@Override
	final void enter(final StwCard card, final int a_position) {

		this.frames = new ListNode[1];
		this.frames[0] = card;
		this.variant = 1;
		super.select(-1);
		this.showSplash = false;
		this.needsRedraw = true;

		this.titleBar = new TextBlock();
		this.titleBar.setSource(Strings.get(105, null));
		// The title is measured against the card width as it was before it is set to 270 on the
		// next line.
		this.titleBar.measure(Main.instance2.currentFont(), 7 * cardWidth / 8);

		cardWidth = 270;
		this.layoutRows();

		this.measure();
	}

	/**
	 * Shows every card of the chain.
	 */
	@Override
	final void setChain(final StwCard card) {

		super.select(-1);

		this.needsRedraw = true;

		this.variant = 0;
		ListNode item = card;
		// Counts the chain so frames gets one slot per card.
		while (item != null) {
			++this.variant;
			item = item.next;
		}
		cardWidth = 270;
		this.frames = new ListNode[this.variant];
		item = card;

		for (int i = 0; i < this.variant; ++i) {
			this.frames[i] = item;
			item = item.next;
		}

		this.layoutRows();
	}

	/** {@inheritDoc} */
	@Override
	final void measure() {
		BitmapFont small = Main.instance2.smallFont;
		// Every card's height is measured from the first frame's image, so frame 0 must have data.
		final int topEdge = ((ListNode) this.frames[0]).data.getHeight() + small.charSpacing / 2;
		int textOffset = topEdge + (small.charSpacing << 1);
		for (int i = 0; i < this.variant; i++) {
			if (this.frames[i] != null) {
				int h = textOffset;
				h += this.leftWidgets[i].height;
				if (this.rightWidgets[i] != null) {
					h += this.rightWidgets[i].height;
				}
				// cardHeight only ever grows here and is never reset between chains.
				if (h > cardHeight)
					cardHeight = h;
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	final void drawOverlay(final Graphics2 iwViewport, final int a_index, final int x, int y) {
		BitmapFont small = Main.instance2.smallFont;
		BitmapFont centered = Main.instance2.currentFont();
		centered.align = 2;
		small.align = 2;

		// A null frame draws only the title, centred vertically.
		if (this.frames[a_index] == null) {
			// draw title
			y = y + (cardHeight - this.titleBar.height) / 2;
			centered.drawText(iwViewport, this.titleBar, 180, y);

		} else {

			int ybits = y + small.charSpacing;
			StwCard card = (StwCard) this.frames[a_index];

			// Cards in slot 3 or 4 skip their image but still leave space for it.
			if (!(card.slot == 3 || card.slot == 4)) {
				final int left = x + (cardWidth - card.data.getWidth()) / 2;
				card.data.draw(iwViewport, left, ybits);
			}

			y = ybits + (card.data.getHeight() + small.charSpacing / 6);

			centered.drawText(iwViewport, this.rightWidgets[a_index], x + cardWidth / 2, y);

			y += this.rightWidgets[a_index].height + small.charSpacing / 6;
			small.drawText(iwViewport, this.leftWidgets[a_index], x + cardWidth / 2, y);

		}

		// The fonts' alignment is put back to 0 so later text isn't affected.
		centered.align = 0;
		small.align = 0;
	}

	/** {@inheritDoc} */
	@Override
	public void onKeyPressed(final int a_key) {
		if (!this.showSplash) {
			this.needsRedraw = true;
		}

		// close on fire or the 5 key
		if (a_key == ((GameCanvas2) Main.instance2).fireKey || a_key == 53) {
			final ModeStack sta = Main.instance2.screenStack;
			sta.pop();
		}

		super.onKeyPressed(a_key);

	}
	/** Draws the underlying screen first when a redraw is pending. */
	@Override
	public void onDraw(final Graphics2 iwViewport) {
		GameCanvas2.debugLevel = 0;
		// The screen beneath is redrawn first so this one draws over it.
		if (this.needsRedraw) {
			ModeStack artsManager = Main.instance2.screenStack;
			artsManager.previousMode(1).onDraw(iwViewport);
		}
		super.onDraw(iwViewport);
	}

	/**
	 * Builds the text blocks of all cards and measures them.
	 */
	final void layoutRows() {
		int i;
		this.leftWidgets = new TextBlock[this.variant];
		this.rightWidgets = new TextBlock[this.variant];
		BitmapFont small = Main.instance2.smallFont;
		BitmapFont centered = Main.instance2.currentFont();
		final int maxTextWidth = cardWidth - 16;
		small.align = 2;
		centered.align = 2;

		StwCard card;
		ListNode item = this.frames[0];

		// Walks the chain from frames[0] for variant steps, so the chain must have at least that
		// many nodes.
		for (i = 0; i < this.variant; i++) {
			card = (StwCard) item;
			TextBlock leftWidget = new TextBlock();
			this.leftWidgets[i] = leftWidget;
			leftWidget.setSource(card.frontImage.getText());
			leftWidget.measure(small, maxTextWidth);

			TextBlock rightWidget = new TextBlock();
			this.rightWidgets[i] = rightWidget;
			rightWidget.setSource(card.backImage.getText());
			rightWidget.measure(centered, maxTextWidth);

			item = item.next;
		}

		if (((ListNode) this.frames[0]).data != null) {
			((ListNode) this.frames[0]).data.getWidth();
		}

		this.measure();
		small.align = 0;
		centered.align = 0;
	}
}
