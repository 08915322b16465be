/*
 * Draws and drives a screen of framed cards that the user pages through by key or touch. initCard
 * sets the card size, frame colours and images, and can start a timer after which onTick pops the
 * screen. onDraw paints the optional splash and a centred text block from textLayout, then lays
 * out up to three cards by pageCount. Each card goes through drawCardFrame, which calls
 * prepareDraw and then the subclass's drawOverlay. Touches become LEFT, RIGHT or KEY_NUM5 codes
 * sent through onKeyPressed, which here moves pageIndex only for LEFT and RIGHT.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Base for screens that page through cards. pageCount is the number of pages: 1
 * and 2 get fixed layouts, any other value gets the three-card carousel.
 */
public abstract class PageCarousel extends Screen
{
	/**
	 * Lists the five frame and arrow images that initCard later fetches by the same names; the
	 * splash image is not among them.
	 */
	static void loadImages(AssetLoader loader)
	{
		loader.load("card_tl.png");
		loader.load("card_bl.png");
		loader.load("card_tr.png");
		loader.load("card_br.png");
		loader.load("arrow_down.png");
	}

	PageCarousel()
	{
		this.pageIndex = 0;
		this.pageCount = 0;
		this.cards = null;
		// Text uses the shared small font by default, and onDraw puts a white box only behind text
		// drawn in that font.
		this.textFont = GameMain.instance2.smallFont;
		this.needsRedraw = true;
	}

	/**
	 * A duration of -1 means no timer is started, and onTick will never pop this screen.
	 */
	void initCard(int duration)
	{
		// The 180 by 320 card is laid out against a 360-pixel-wide area, so x 180 is the centre
		// that onDraw and onPointerPressed work from.
		this.topMargin = 12;
		this.lightColor = GraphicsWrapper.rgb(0xFD, 0xFC, 0xFC);
		this.midColor = GraphicsWrapper.rgb(0x71, 0x71, 0x71);
		this.darkColor = GraphicsWrapper.rgb(0x2B, 0x2B, 0x2B);
		this.cardHeight = 320;
		this.cardWidth = 180;

		this.duration = duration;
		if (duration != -1)
		{
			this.timer.start(duration);
		}

		AssetLoader loader = GameMain.instance2.imageBank;

		this.topLeftImage = loader.loadImage("card_tl.png");
		this.bottomLeftImage = loader.loadImage("card_bl.png");
		this.topRightImage = loader.loadImage("card_tr.png");
		this.bottomRightImage = loader.loadImage("card_br.png");
		this.arrowImage = loader.loadImage("arrow_down.png");

		// Without the nice background the splash stays null, but onDraw still passes it to
		// MenuPanel.drawScreen while showSplash is true.
		if (GameMain.instance2.niceBgEnabled)
		{
			this.splashImage = loader.loadImage("splash_b2.png");
		}
		else
		{
			this.splashImage = null;
		}

		this.clampEnds = false;
		this.showSplash = true;
	}

	public void onTick()
	{
		if (this.duration == -1) return;

		if (this.timer.isDone())
		{
			GameMain.instance2.screenStack.popMode();
		}
	}

	void prepareDraw(int index) { return; }

	final void drawCardFrame(GraphicsWrapper gfx, int index, int x, int y)
	{
		this.prepareDraw(index);

		this.topLeftImage.draw(gfx, x, y);
		this.topRightImage.draw(gfx, x + this.cardWidth - this.topRightImage.getWidth(), y);
		this.bottomLeftImage.draw(gfx, x, y + this.cardHeight - this.bottomLeftImage.getHeight());
		this.bottomRightImage.draw(gfx, x + this.cardWidth - this.bottomRightImage.getWidth(), y + this.cardHeight - this.bottomRightImage.getHeight());

		// Both ends use the top-left corner's size, so the edges join up when all four corners
		// share it. For example, a 10-pixel corner gives 180 - 20 = 160.
		int innerWidth = this.cardWidth - (this.topLeftImage.getWidth() << 1);
		int innerHeight = this.cardHeight - (this.topLeftImage.getHeight() << 1);
		// Mid-tone lines run one pixel along the top and left and at column cardWidth - 3. The
		// bottom mid strip is two rows high, but the dark shadow drawn next covers its lower row.
		gfx.setColor(this.midColor);

		gfx.fillRect(x + this.topLeftImage.getWidth(), y, innerWidth, 1);
		gfx.fillRect(x + this.topLeftImage.getWidth(), y + this.cardHeight - 1 - 2, innerWidth, 2);
		gfx.fillRect(x, y + this.topLeftImage.getHeight(), 1, innerHeight);
		gfx.fillRect(x + this.cardWidth - 1 - 2, y + this.topLeftImage.getHeight(), 1, innerHeight);

		// The two-pixel dark shadow on the bottom and right is drawn after the mid lines, so it
		// wins where they overlap.
		gfx.setColor(this.darkColor);

		gfx.fillRect(x + this.bottomLeftImage.getWidth(), y + this.cardHeight - 2, innerWidth, 2);
		gfx.fillRect(x + this.cardWidth - 2, y + this.topRightImage.getHeight(), 2, innerHeight);

		// The light fill stops just short of the edge lines: it covers columns 1 to cardWidth - 4
		// and rows 1 to cardHeight - 4, leaving the corners to the images.
		gfx.setColor(this.lightColor);

		gfx.fillRect(x + this.topLeftImage.getWidth(), y + 1, innerWidth, this.topLeftImage.getHeight() - 1);
		gfx.fillRect(x + this.topLeftImage.getWidth(), y + this.cardHeight - this.bottomLeftImage.getHeight(), innerWidth, this.bottomLeftImage.getHeight() - 1 - 2);
		gfx.fillRect(x + 1, y + this.topLeftImage.getHeight(), this.cardWidth - 1 - 1 - 2, this.cardHeight - (this.topLeftImage.getHeight() << 1));
		drawOverlay(gfx, index, x, y);
	}

	abstract void drawOverlay(GraphicsWrapper gfx, int cardIndex, int cardX, int cardY);

	public void onDraw(GraphicsWrapper gfx)
	{
		if (this.showSplash)
		{
			MenuPanel.drawScreen(gfx, this.splashImage, 0xF8FCFC);
		}

		int textWidth;
		if (this.textLayout != null)
		{
			textWidth = this.textLayout.width;
		}
		else
		{
			textWidth = 0;
		}

		// Alignment 2 is set only for this text and reset to 0 after it, so other drawing with the
		// shared font keeps 0.
		this.textFont.alignment = 2;

		int currentY = this.topMargin;

		// The box pads 2 pixels on each side. For example, a 100-pixel line at y 12 gets a box at
		// x 128, y 10, 104 wide.
		if (this.textLayout != null && textWidth != 0 && this.showSplash == false && this.textFont == GameMain.instance2.smallFont)
		{
			gfx.setColor(GraphicsWrapper.rgb(0xFF, 0xFF, 0xFF));
			gfx.fillRect(((360 - textWidth) / 2) - 2, currentY - 2, textWidth + 4, this.textLayout.height + 4);
		}

		if (this.textLayout != null)
		{
			this.textFont.drawText(gfx, this.textLayout, 0xB4, currentY);
		}

		this.textFont.alignment = 0;

		int baseY;
		if (this.textLayout != null)
		{
			baseY = currentY + this.textLayout.height;
		}
		else
		{
			baseY = currentY;
		}

		switch (this.pageCount)
		{
		default:
		{
			// The current card sits 32 pixels above cardArea and its neighbours 32 below it.
			int cardArea = baseY + 32 + 4;

			int prevIndex = this.pageIndex - 1;
			// When clampEnds is set, there is no neighbour past the first page. Otherwise the
			// previous card wraps to the last page.
			boolean noLeftWrap = this.clampEnds && prevIndex < 0;
			if (!noLeftWrap)
			{
				if (prevIndex < 0)
				{
					prevIndex = this.pageCount - 1;
				}
				// With width 180 the left neighbour spans x -68 to 112 and the right one 248 to
				// 428. Each overlaps the centre card (90 to 270) by 22 pixels, and the centre card
				// is drawn last so it covers them.
				drawCardFrame(gfx, prevIndex, 180 - (this.cardWidth >> 1) + (this.cardWidth >> 3) - this.cardWidth, cardArea + 32);
			}

			int nextIndex = this.pageIndex + 1;
			// This mirrors the left side: no wrap past the last page when clampEnds is set, otherwise the
			// next card wraps to page 0.
			boolean noRightWrap = this.clampEnds && nextIndex >= this.pageCount;
			if (!noRightWrap)
			{
				if (nextIndex >= this.pageCount) nextIndex = 0;
				drawCardFrame(gfx, nextIndex, 180 + (this.cardWidth >> 1) - (this.cardWidth >> 3), cardArea + 32);
			}

			int cardLeft = 180 - (this.cardWidth >> 1);
			drawCardFrame(gfx, this.pageIndex, cardLeft, cardArea - 32);

			int arrowLeftX = cardLeft - this.arrowImage.getHeight();
			int arrowY = cardArea - 32 + (this.cardHeight >> 1);
			// Arrows are hidden at the first or last page only when clampEnds is set.
			boolean noLeftArrow = this.clampEnds && this.pageIndex == 0;
			if (!noLeftArrow)
			{
				this.arrowImage.drawFrame(gfx, arrowLeftX, arrowY, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 5);
			}

			int arrowRightX = 180 + (this.cardWidth >> 1);
			boolean noRightArrow = this.clampEnds && this.pageIndex == this.pageCount - 1;
			if (!noRightArrow)
			{
				this.arrowImage.drawFrame(gfx, arrowRightX, arrowY, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 6);
			}

			return;
		}
		case 2:
		{
			// The cards sit at x 8 and 360 - cardWidth - 8. The current one is raised by 32 and
			// drawn second so it overlaps the other.
			int cardBase = baseY + 32;
			int cardY = cardBase + 4;
			int arrowColX = 360 - this.arrowImage.getHeight();
			int arrowRowY = cardY + this.cardHeight / 8;
			if (this.pageIndex == 1)
			{
				drawCardFrame(gfx, 0, 8, cardY + 32);
				drawCardFrame(gfx, 1, 360 - this.cardWidth - 8, cardY - 32);
			}
			else
			{
				drawCardFrame(gfx, 1, 360 - this.cardWidth - 8, cardY + 32);
				drawCardFrame(gfx, 0, 8, cardY - 32);
			}

			// A single arrow points toward the other page: at the left edge on page 1, and at the
			// right edge otherwise.
			if (this.pageIndex == 1)
			{
				this.arrowImage.drawFrame(gfx, 0, arrowRowY, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 5);
			}
			else
			{
				this.arrowImage.drawFrame(gfx, arrowColX, arrowRowY, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 6);
			}

			return;
		}
		case 1:
		{
			int cardTop = baseY + 4;
			drawCardFrame(gfx, 0, (360 - this.cardWidth) / 2, cardTop);

			return;
		}
		}
	}

	public final void onResume()
	{
		this.needsRedraw = true;
	}

	public void onPointerPressed(int x, int y)
	{
		switch (this.pageCount)
		{
		default:
		{
			// A touch at or left of the card's left edge goes back, one right of the card goes
			// forward, and one inside it between y 36 and 36 + cardHeight selects. With width 180
			// that means x up to 90, above 270, or 91 to 270.
			int cardLeft = 180 - (this.cardWidth >> 1);

			if (x <= cardLeft)
			{
				onKeyPressed(Canvas.LEFT);
			}
			if (x <= cardLeft || x > cardLeft + this.cardWidth || y <= 36 || y >= 36 + this.cardHeight)
			{
				if (x > cardLeft + this.cardWidth)
				{
					onKeyPressed(Canvas.RIGHT);
				}
				return;
			}
			onKeyPressed(Canvas.KEY_NUM5);
			return;
		}
		case 1:
		{
			int cardLeft = (360 - this.cardWidth) / 2;
			// Only a touch strictly inside the single card, measured from y 4, selects it.
			if (x <= cardLeft || x >= cardLeft + this.cardWidth || y <= 4 || y >= 4 + this.cardHeight) return;
			onKeyPressed(Canvas.KEY_NUM5);
			return;
		}
		case 2:
			// Touching the current page's card selects it and touching the other card switches to
			// it. The right zone is any x past the left card.
			if (x > 8 && x < 8 + this.cardWidth && y > 36 && y < 36 + this.cardHeight)
			{
				if (this.pageIndex == 0)
				{
					onKeyPressed(Canvas.KEY_NUM5);
					return;
				}
				onKeyPressed(Canvas.LEFT);
				return;
			}
			if (x > 8 + this.cardWidth && y > 36 && y < 36 + this.cardHeight)
			{
				if (this.pageIndex == 1)
				{
					onKeyPressed(Canvas.KEY_NUM5);
					return;
				}
				onKeyPressed(Canvas.RIGHT);
			}
		}
	}

	/**
	 * Codes 5/54 go forward and 2/52 go back. With clampEnds set, the index clamps at the ends;
	 * otherwise it wraps around. With a pageCount of 0 the index goes to -1.
	 */
	public void onKeyPressed(int keyCode)
	{
		// Any other key, including the KEY_NUM5 sent by touch, changes nothing here, not even
		// needsRedraw.
		switch (keyCode)
		{
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
		{
			this.needsRedraw = true;
			this.pageIndex += 1;
			// With pageCount 3 at index 2, the index becomes 3, then 0 when wrapping or 2 under
			// clampEnds. needsRedraw is set even if the index ends up unchanged.
			if (this.pageIndex < this.pageCount) return;
			if (this.clampEnds)
			{
				this.pageIndex = (this.pageCount - 1);
				return;
			}
			this.pageIndex = 0;
			return;
		}
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			this.needsRedraw = true;
			this.pageIndex -= 1;
			if (this.pageIndex >= 0) return;
			if (this.clampEnds)
			{
				this.pageIndex = 0;
				return;
			}
			this.pageIndex = (this.pageCount - 1);
			return;
		}
	}

	int pageCount;
	ListNode[] cards;
	int pageIndex;
	private Picture arrowImage;
	private Picture topLeftImage;
	private Picture topRightImage;
	private Picture bottomLeftImage;
	private Picture bottomRightImage;
	private int lightColor;
	private int midColor;
	private int darkColor;
	LineLayout textLayout;
	BitmapFont textFont;
	int cardHeight;
	int cardWidth;
	public boolean needsRedraw;
	int contentHeight;
	private int duration;
	private Timer timer = new Timer();
	boolean flipping;
	private Picture splashImage;
	boolean clampEnds;
	/** Cleared for a card page shown inside another screen (the player info pages). */
	boolean hasExtra;
	/**
	 * Also suppresses the white text box, which onDraw draws only when there is no splash.
	 */
	boolean showSplash;
	private int topMargin;
}
