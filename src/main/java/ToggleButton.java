/**
 * Draws a push button from a three-frame strip image (left cap, stretchable middle, right cap),
 * with the selected text item centred over it. The on image is used while pressed and the off
 * image otherwise. init must run before paint, since it sets the font, loads both images and
 * resets the origin, state and item list to one text. addItem then appends further texts to a
 * four-slot array.
 */
public final class ToggleButton {
    boolean pressed;
    int width;
    private BitmapFont font;
    int originY;
    int originX;
    boolean hasItems;
    private Text[] items = new Text[4];
    int itemCount;
    int selectedIndex;
    boolean visible;
    Picture offImage;
    private Picture onImage;

    /**
     * Re-runs init with the string for textId and the default small font, so that text becomes
     * item 0 and itemCount returns to 1.
     */
    final void addItemAt(int textId, int width) {
        this.init(Strings.get(textId, null), width, null);
    }

    final void init(Text text, int width, BitmapFont font) {
        if (font == null) {
            this.font = GameMain.instance2.smallFont;
        } else {
            this.font = font;
        }

        this.width = width;
        this.items[0] = text;
        AssetLoader loader = GameMain.instance2.imageBank;
        this.offImage = loader.loadImage("button_off.png");
        this.onImage = loader.loadImage("button_on.png");
        this.setOrigin(0, 0);
        this.pressed = false;
        this.hasItems = false;
        this.visible = true;
        this.selectedIndex = 0;
        this.itemCount = 1;
    }

    final void paint(GraphicsWrapper g) {
        if (this.visible) {
            int capWidth;
            // Each frame is a third of the strip. With a 60-pixel image capWidth is 20, and a
            // width of 100 leaves gap 60; a width under two caps falls back to gap 4.
            capWidth = this.offImage.getWidth() / 3;
            int gap;
            if ((gap = this.width - capWidth * 2) < 0) {
                gap = 4;
            }

            Picture image;
            int height = (image = this.pressed ? this.onImage : this.offImage).getHeight();
            // With those numbers the left cap starts at originX - 30, the middle spans 120 pixels
            // from originX - 10 and the right cap starts at originX + 110.
            image.drawClipped(g, this.originX - gap + gap / 2, this.originY, 0, 0, capWidth, height);
            int middleX = this.originX + capWidth - gap + gap / 2;
            int middleY = this.originY;
            int srcY = 0;
            int srcX = capWidth;
            int middleHeight = height;
            int middleWidth = gap << 1;
            // tile the middle frame over the middle area, skipping tiles outside the clip
            Picture tile = image;

            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int clipRight = clipX + clipWidth;
            int clipBottom = clipY + clipHeight;
            int tileWidth = tile.getWidth() / 3;
            int tileHeight = tile.getHeight();
            int x = middleX;
            int remainingWidth = middleWidth;

            // Steps one frame width at a time, the last step possibly narrower. A column lying
            // wholly left of the clip or starting right of it is skipped, and rows within a drawn
            // column are checked the same way against the clip's top and bottom.
            while(remainingWidth > 0) {
                int stepX = Math.min(tileWidth, remainingWidth);
                boolean inClip = true;
                if(x + tileWidth <= clipX) {
                    inClip = false;
                }

                if(x > clipRight) {
                    inClip = false;
                }

                if(inClip) {
                    int y = middleY;
                    int stepY;

                    for(int remainingHeight = middleHeight; remainingHeight > 0; y += stepY) {
                        stepY = Math.min(tileHeight, remainingHeight);
                        inClip = true;
                        if(y + tileHeight <= clipY) {
                            inClip = false;
                        }

                        if(y > clipBottom) {
                            inClip = false;
                        }

                        if(inClip) {
                            tile.drawClipped(g, x, y, srcX, srcY, stepX, stepY);
                        }

                        remainingHeight -= stepY;
                    }
                }

                x += stepX;
                remainingWidth -= stepX;
            }

            image.drawClipped(g, this.originX + capWidth + gap + gap / 2, this.originY, capWidth * 2, 0, capWidth, image.getHeight());
            BitmapFont font;
            int textX = (font = this.font).measure(this.items[this.selectedIndex]);
            int lineHeight = font.linePitch;
            // Text is centred within width; a result left of zero is placed at x 2.
            if ((textX = this.originX + (this.width - textX) / 2) < 0) {
                textX = 2;
            }

            // Vertical centring always uses the off image's height, even while pressed.
            int textY = this.originY + (this.offImage.getHeight() - lineHeight) / 2;
            font.drawLine(g, this.items[this.selectedIndex], textX, textY);
        }
    }

    /**
     * The array holds four texts, including the one init stores, so at most three addItem calls
     * fit after init.
     */
    final void addItem(Text text) {
        this.items[this.itemCount] = text;
        this.hasItems = true;
        ++this.itemCount;
    }

    final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }
}
