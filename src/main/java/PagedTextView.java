/**
 * Scrollable text panel with an optional hint line above the body, a body drawn from bodyText,
 * and an optional scroll bar below; -1 in any bound means "use the 360x640 default".
 */
final class PagedTextView
{
    private int x, y;
    private int width, height;
    /**
     * scrollPos is the first wrapped body line shown, held between 0 and maxScroll by the page
     * methods.
     */
    private int scrollPos;
    private int currentPage;
    private int pageCount;
    private int maxScroll;
    private int linesPerPage;
    private GameString bodyText = new GameString();
    private GameString hintText = new GameString();
    private BitmapFont textRenderer;
    private int backgroundColor;
    private Picture scrollBar;

    private int animFrame;

    public PagedTextView()
    {
        // No renderer is bound yet, so setContent or bindRenderer must run before draw or paging,
        // which read textRenderer.
        setBounds(-1, -1, -1, -1);
    }

    public final void setBounds(int x_, int y_, int w, int h)
    {
        // Only stores the bounds; linesPerPage and maxScroll keep the old size until bindRenderer
        // or setText runs again.
        x = x_;
        y = y_;
        width = w;
        height = h;
    }

    public final int getX() { return x; }
    public final int getY() { return y; }
    public final int getWidth() { return width; }
    public final int getHeight() { return height; }

    public final void setContent(BitmapFont bitmapFont, Picture sprite, Text title, Text hint, int bgColor)
    {
        // Runs before the hint is set, so line counts here use the previous hint; setText below
        // binds again once both texts are in place.
        bindRenderer(bitmapFont, sprite, bgColor);
        if (hint == null)
        {
            hintText.setText("");
            hintText.toNative();
        }
        else
        {
            hintText.setNativeText(hint);
        }
        setText(title);
        animFrame = 0;
    }

    public final void setText(Text text)
    {
        bodyText.setNativeText(text);
        // Rebinding with the current renderer recounts the wrapped lines of the new text and
        // scrolls back to the top.
        bindRenderer(textRenderer, scrollBar, backgroundColor);
    }

    public final void resetPaging(int startPage)
    {
        currentPage = 0;
        // pageCount stays 0 until the next draw or page turn recomputes it.
        pageCount = 0;
        scrollPos = 0;
    }

    public final void bindRenderer(BitmapFont renderer, Picture sprite, int bgColor)
    {
        textRenderer = renderer;
        scrollBar = sprite;
        backgroundColor = bgColor;

        scrollPos = 0;
        currentPage = 0;

        // With the default height 640, a hint, no bar, font height 20 and pitch 4, the content
        // height is 596 and linesPerPage is 596 / 24 = 24.
        linesPerPage = getContentHeight() / (textRenderer.linePitch + textRenderer.height);
        // Lines are counted at the width drawLines uses, so 30 wrapped lines give maxScroll 6, and
        // text shorter than a page is clamped to 0.
        maxScroll = textRenderer.getLineCount(bodyText.toSdkString(), getContentWidth() - 10) - linesPerPage;
        if (maxScroll < 0)
        {
            maxScroll = 0;
        }
    }

    public final void draw(GraphicsWrapper g)
    {
        boolean hasScrollBar = (scrollBar != null);
        int drawX = (x == -1) ? 0 : x;
        int drawY = (y == -1) ? 0 : y;
        int contentW = getContentWidth();
        int contentH = getContentHeight();
        int viewW = (width == -1) ? 360 : width;
        int viewH = (height == -1) ? 640 : height;

        // A colour of 0xFF00FF skips the fill.
        if (backgroundColor != 0xFF00FF)
        {
            g.setColor(backgroundColor);
            g.fillRect(drawX, drawY, viewW + 10, viewH);
        }

        // Vertical position offset for content after title
        drawY += textRenderer.height;
        drawY += textRenderer.linePitch + textRenderer.height;
        // Adjust if no hint
        if (hintText.length() == 0)
        {
            // The body starts one font height down, and one line lower when there is a hint: y +
            // 44 with a hint or y + 20 without, using the figures above, as in getContentHeight.
            drawY -= textRenderer.linePitch + textRenderer.height;
        }

        // Measure scrollbar thickness
        int sbSize = 0;
        if (hasScrollBar)
        {
            sbSize = scrollBar.getHeight();
            if (scrollBar.getHeight() > sbSize)
            {
                sbSize = scrollBar.getHeight();
            }
            // Reserves the picture height plus 2, as getContentHeight does, so sbY below is always
            // drawY + 1.
            sbSize += 2;
        }

        // Draw title/hint line
        if (hintText.length() != 0)
        {
            textRenderer.alignment = 2;
            // The hint sits one line above the body, centred on the content area, and alignment
            // goes back to 0 for the body.
            textRenderer.drawLine(g, hintText.toSdkString(), drawX + contentW / 2, drawY - (textRenderer.linePitch + textRenderer.height));
            textRenderer.alignment = 0;
        }

        // Draw scrolled text content
        textRenderer.alignment = 0;
        // Draws from wrapped line scrollPos at contentW - 10, the width maxScroll was counted
        // with.
        textRenderer.drawLines(g, bodyText.toSdkString(), drawX + 2, drawY, contentW - 10, contentH, scrollPos);
        textRenderer.alignment = 0;

        // Vertical scrollbar
        drawY += getContentHeight();
        if (hasScrollBar)
        {
            int sbY = drawY + (sbSize - scrollBar.getHeight()) / 2;
            Picture sb = scrollBar;
            int trackX = 345;
            int trackY = 28;
            int trackW = 8;
            // With a 30 high bar and the figures above, the body ends at 608, sbY is 609 and the
            // fixed track from y 28 is 574 high.
            int scrollBarH = sbY - 35;
            drawY = sbY;

            if (maxScroll != 0)
            {
                // Each page step moves linesPerPage - 1 lines, so maxScroll 50 at 24 lines a page
                // gives 1 + 50 / 23 = 3.
                pageCount = 1 + maxScroll / (linesPerPage - 1);
            }
            else
            {
                pageCount = 0;
            }

            if (pageCount != 0)
            {
                g.setColor(0xC0C0C0); // light gray track
                g.fillRect(trackX, trackY, trackW, scrollBarH);
                g.setColor(0x808080); // gray outline
                g.drawRect(trackX, trackY - 1, trackW, scrollBarH + 1);
                g.drawRect(trackX - 3, trackY - 15, trackW + 6, scrollBarH + 30);
                g.setColor(0x00FF00); // green thumb
                // The track splits into pageCount + 1 slots and the thumb fills slot currentPage;
                // 574 over 4 slots gives 143 each, so page 2 sits at 28 + 286.
                int thumbY = trackY + (scrollBarH / (pageCount + 1)) * currentPage;
                g.fillRect(trackX + 1, thumbY, trackW - 2, scrollBarH / (pageCount + 1));
                g.setColor(0x808080); // gray thumb border
                g.drawRect(trackX + 1, thumbY, trackW - 2, scrollBarH / (pageCount + 1));
                sb.drawTop(g, trackX - 1, trackY - 13);
                sb.draw(g, trackX - 1, drawY - 1);
            }
        }
    }

    // --- Scrolling ---

    public final void nextPage()
    {
        // One line of the previous page stays visible; passing maxScroll clamps the view there and
        // sets currentPage to pageCount, the last thumb slot.
        scrollPos += linesPerPage - 1;
        currentPage++;
        if (scrollPos > maxScroll)
        {
            scrollPos = maxScroll;
            currentPage = pageCount;
        }
        if (maxScroll != 0)
        {
            pageCount = 1 + maxScroll / (linesPerPage - 1);
        }
        else
        {
            pageCount = 0;
        }
    }

    public final void previousPage()
    {
        scrollPos -= linesPerPage - 1;
        currentPage--;
        if (scrollPos < 0)
        {
            scrollPos = 0;
            currentPage = 0;
        }
        if (maxScroll != 0)
        {
            pageCount = 1 + maxScroll / (linesPerPage - 1);
        }
        else
        {
            pageCount = 0;
        }
    }

    private int getContentWidth()
    {
        int w = (width == -1) ? 360 : width;
        return w - 4; // margin
    }

    private int getContentHeight()
    {
        int h = (height == -1) ? 640 : height;
        boolean hasBar = (scrollBar != null);
        int titleH = textRenderer.height + textRenderer.linePitch + textRenderer.height;
        if (hintText.length() == 0)
        {
            titleH -= textRenderer.linePitch + textRenderer.height;
        }
        int barH = 0;
        if (hasBar)
        {
            barH = scrollBar.getHeight() + 2;
        }
        // Must stay in step with the offsets in draw: the view height less the title area and less
        // the bar height plus 2.
        return h - barH - titleH;
    }
}
