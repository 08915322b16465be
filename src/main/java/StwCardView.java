/*
 * Shows StwCard pages in a PageCarousel: enter shows a single card, and setChain shows one page
 * for each card of a linked chain. layoutRows builds a body and a title LineLayout for each page,
 * then measure raises cardHeight to fit the tallest page. drawOverlay draws each page's image,
 * title and body centered in the card, or the centered titleBar for a null slot. Fire or the 5 key
 * pops the screen, and while a redraw is pending the screen beneath is painted first.
 */
import javax.microedition.lcdui.Canvas;

public class StwCardView extends PageCarousel {

	/**
	 * Built in enter; drawOverlay draws it only for null slots.
	 */
	LineLayout titleBar;

	/**
	 * One per page, indexed like cards, and rebuilt by layoutRows.
	 */
	private LineLayout[] bodyLayouts;
	private LineLayout[] titleLayouts;

	public StwCardView() {
		new Timer();
	}

	/** {@inheritDoc} */
	final void enter(final StwCard card, final int a_position) {

		// A single slot, so layoutRows lays out just this card.
		this.cards = new ListNode[1];
		this.cards[0] = card;
		this.pageCount = 1;
		super.initCard(-1);
		this.showSplash = false;
		this.needsRedraw = true;

		this.titleBar = new LineLayout();
		this.titleBar.setSource(Strings.get(105, null));
		this.titleBar.measure(GameMain.instance2.currentFont(), 7 * cardWidth / 8);

		// Set before layoutRows, which wraps text at cardWidth - 16, that is 254.
		cardWidth = 270;
		this.layoutRows();

		this.measure();
	}

	/**
	 * Shows every card of the chain.
	 */
	final void setChain(final StwCard card) {

		super.initCard(-1);

		this.needsRedraw = true;

		this.pageCount = 0;
		ListNode item = card;
		// Counts the chain so cards gets one slot per card.
		while (item != null) {
			++this.pageCount;
			item = item.next;
		}
		cardWidth = 270;
		this.cards = new ListNode[this.pageCount];
		item = card;

		for (int i = 0; i < this.pageCount; ++i) {
			this.cards[i] = item;
			item = item.next;
		}

		this.layoutRows();
	}

	/** {@inheritDoc} */
	final void measure() {
		BitmapFont small = GameMain.instance2.smallFont;
		// A first image 100 high with a line pitch of 12 gives topEdge 106 and textOffset 130.
		final int topEdge = this.cards[0].data.getHeight() + small.linePitch / 2;
		int textOffset = topEdge + (small.linePitch << 1);
		for (int i = 0; i < this.pageCount; i++) {
			if (this.cards[i] != null) {
				int h = textOffset;
				h += this.bodyLayouts[i].height;
				if (this.titleLayouts[i] != null) {
					h += this.titleLayouts[i].height;
				}
				// cardHeight only grows here, so it ends as the largest of its earlier value and
				// every page's height.
				if (h > cardHeight)
					cardHeight = h;
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	final void drawOverlay(final GraphicsWrapper g, final int index, final int x, int y) {
		BitmapFont small = GameMain.instance2.smallFont;
		BitmapFont centered = GameMain.instance2.currentFont();
		// Both fonts come from GameMain, so their alignment is set for drawing and reset to 0 at
		// the end.
		centered.alignment = 2;
		small.alignment = 2;

		if (this.cards[index] == null) {
			// draw title
			y = y + (cardHeight - this.titleBar.height) / 2;
			centered.drawText(g, this.titleBar, 180, y);

		} else {

			int imageY = y + small.linePitch;
			StwCard card = (StwCard) this.cards[index];

			// Slots 3 and 4 skip the image but still reserve its height below.
			if (!(card.slot == 3 || card.slot == 4)) {
				final int left = x + (cardWidth - card.data.getWidth()) / 2;
				card.data.draw(g, left, imageY);
			}

			y = imageY + (card.data.getHeight() + small.linePitch / 6);

			centered.drawText(g, this.titleLayouts[index], x + cardWidth / 2, y);

			y += this.titleLayouts[index].height + small.linePitch / 6;
			small.drawText(g, this.bodyLayouts[index], x + cardWidth / 2, y);

		}

		centered.alignment = 0;
		small.alignment = 0;
	}

	/** {@inheritDoc} */
	@Override
	public void onKeyPressed(final int key) {
		if (!this.showSplash) {
			this.needsRedraw = true;
		}

		// close on fire or the 5 key
		if (key == GameMain.instance2.fireKey || key == Canvas.KEY_NUM5) {
			GameMain.instance2.screenStack.popMode();
		}

		// The base handler still runs after a pop.
		super.onKeyPressed(key);

	}
	/** Draws the underlying screen first when a redraw is pending. */
	@Override
	public void onDraw(final GraphicsWrapper g) {
		Engine.pauseRequest = 0;
		if (this.needsRedraw) {
			// Paints the mode from previousMode(1) first so that this carousel draws over it.
			GameMain.instance2.screenStack.previousMode(1).onDraw(g);
		}
		super.onDraw(g);
	}

	/**
	 * Builds the text blocks of all cards and measures them.
	 */
	final void layoutRows() {
		int i;
		this.bodyLayouts = new LineLayout[this.pageCount];
		this.titleLayouts = new LineLayout[this.pageCount];
		BitmapFont small = GameMain.instance2.smallFont;
		BitmapFont centered = GameMain.instance2.currentFont();
		// Text wraps 16 pixels narrower than the card.
		final int maxTextWidth = cardWidth - 16;
		small.alignment = 2;
		centered.alignment = 2;

		StwCard card;
		ListNode item = this.cards[0];

		// Walks the chain from cards[0] for pageCount steps, so the chain must have at least that
		// many nodes.
		for (i = 0; i < this.pageCount; i++) {
			card = (StwCard) this.cards[i];
			LineLayout bodyLayout = new LineLayout();
			this.bodyLayouts[i] = bodyLayout;
			bodyLayout.setSource(card.frontText.toSdkString());
			bodyLayout.measure(small, maxTextWidth);

			LineLayout titleLayout = new LineLayout();
			this.titleLayouts[i] = titleLayout;
			titleLayout.setSource(card.backText.toSdkString());
			titleLayout.measure(centered, maxTextWidth);

			item = item.next;
		}

		if (this.cards[0].data != null) {
			this.cards[0].data.getWidth();
		}

		// measure reads both layout arrays, so it runs only after the loop has filled them.
		this.measure();
		small.alignment = 0;
		centered.alignment = 0;
	}
}
