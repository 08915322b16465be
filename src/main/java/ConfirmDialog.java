/*
 * Two-choice confirmation screen. initWith or initLayout measures the texts, builds two equally
 * wide buttons from string ids 50 and 51 and works out the panel size; it must run before the
 * first draw, since onDraw reads the fonts, buttons and sizes it sets. onDraw centers the panel on
 * a 360 by 640 area and stacks the body, title, subtitle and buttons. Key and pointer handlers
 * change selectedIndex, and confirming writes it to GameMain.instance2.selectedIndex and pops the
 * mode stack.
 */
import javax.microedition.lcdui.Canvas;

/**
 * A dialog screen with optional body text, a title, an optional subtitle and two choice buttons.
 * Keys or taps change the choice; confirming stores it and pops the mode.
 */
public final class ConfirmDialog extends Screen {

    /**
     * Button 0 and button 1 match selectedIndex values 0 and 1.
     */
    private ToggleButton[] choiceButtons;
    private int selectedIndex;
    private BitmapFont titleFont;
    private BitmapFont subtitleFont;

    private LineLayout titleText;
    private LineLayout subtitleText;
    private LineLayout bodyText;

    private Picture splashImage;
    private GameHud hud;
    /**
     * Set by initLayout and setDrawBelow; when true, the mode one below on the stack is drawn
     * first.
     */
    private boolean drawBelow;
    /**
     * Width, height and body height are all computed in initLayout and read by onDraw.
     */
    private int panelWidth;
    private int panelHeight;
    private int bodyHeight;

    public ConfirmDialog() {
        choiceButtons = new ToggleButton[2];
    }

    /**
     * Draws the mode underneath when the flag is set, then the panel,
     * the text lines and the two choice buttons.
     */
    public final void onDraw(GraphicsWrapper g) {
        if (drawBelow) {
            ModeStack screenMgr = GameMain.instance2.screenStack;
            screenMgr.previousMode(1).onDraw(g);
        }
        if (hud != null) {
            hud.draw(g);
        }

        // The title line pitch serves as the margin above and below the content.
        int margin = titleFont.linePitch;
        // With a panel 200 wide, x is 80; with panelHeight 300 and margin 20 the outer height is
        // 340 and y is 150.
        int panelX = (360 - panelWidth) / 2;
        int outerHeight = panelHeight + (margin << 1);
        int panelY = (640 - outerHeight) / 2;
        if (hud != null) {
            // The HUD panel extends 20 past the content on each side.
            hud.drawPanel(g, panelX - 20, panelY, panelWidth + 40, outerHeight, 0);
        } else {
            // Without a HUD the whole screen is filled from splashImage and the given colour.
            MenuPanel.drawScreen(g, splashImage, 16317692);
        }

        int panelBottom = panelY + outerHeight;
        int textY = panelY + margin;
        if (bodyText != null) {
            // Text is drawn at x 180, the middle of the 360 width, with alignment 2, which is set
            // back to 0 after each use.
            subtitleFont.alignment = 2;
            subtitleFont.drawText(g, bodyText, 180, textY);
            textY += bodyHeight + subtitleFont.linePitch;
            subtitleFont.alignment = 0;
        }

        titleFont.alignment = 2;
        titleFont.drawText(g, titleText, 180, textY);

        textY += titleText.height + margin / 2;
        if (subtitleText != null) {
            titleFont.drawText(g, subtitleText, 180, textY);
            textY += subtitleText.height;
        }

        titleFont.alignment = 0;
        int buttonHeight = choiceButtons[0].offImage.getHeight();
        // The buttons are centered vertically in the space between the last text line and the
        // panel bottom.
        int buttonY = textY + (panelBottom - textY - buttonHeight) / 2;
        int halfPanel = panelWidth / 2;
        // Each button is centered in its half of the panel and then pushed 30 outward.
        int leftX = panelX + (halfPanel - choiceButtons[0].width) / 2;
        int rightX = panelX + halfPanel + (halfPanel - choiceButtons[1].width) / 2;
        leftX -= 30;
        rightX += 30;
        choiceButtons[0].setOrigin(leftX, buttonY);
        choiceButtons[1].setOrigin(rightX, buttonY);

        // The pressed flag marks the selected button.
        choiceButtons[0].pressed = selectedIndex == 0;
        choiceButtons[1].pressed = selectedIndex == 1;
        choiceButtons[0].paint(g);
        choiceButtons[1].paint(g);
    }

    /**
     * Bounds are strict on every edge. A tap on the selected button confirms it through KEY_NUM5;
     * a tap on the other button only selects it.
     */
    public final void onPointerPressed(int px, int py) {
        if (px > choiceButtons[0].originX && px < choiceButtons[0].originX + choiceButtons[0].width
                && py > choiceButtons[0].originY
                && py < choiceButtons[0].originY + choiceButtons[0].offImage.getHeight()) {
            if (selectedIndex == 0) {
                onKeyPressed(Canvas.KEY_NUM5);
            } else {
                selectedIndex = 0;
            }
        }
        if (px > choiceButtons[1].originX && px < choiceButtons[1].originX + choiceButtons[1].width
                && py > choiceButtons[1].originY
                && py < choiceButtons[1].originY + choiceButtons[1].offImage.getHeight()) {
            if (selectedIndex == 1) {
                onKeyPressed(Canvas.KEY_NUM5);
            } else {
                selectedIndex = 1;
            }
        }
    }

    public final void onKeyPressed(int keyCode) {
        // The primary key confirms the current choice; the secondary key selects button 1 and
        // confirms it.
        if (GameMain.instance2.isPrimaryKey(keyCode)) {
            keyCode = Canvas.KEY_NUM5;
        }
        if (GameMain.instance2.isSecondaryKey(keyCode)) {
            keyCode = Canvas.KEY_NUM5;
            selectedIndex = 1;
        }
        switch (keyCode) {
            // With two buttons, left and right both toggle between 0 and 1.
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                selectedIndex++;
                if (selectedIndex > 1) {
                    selectedIndex = 0;
                }
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 1;
                }
                break;
            default:
                break;
        }

        if (keyCode == GameMain.instance2.fireKey || keyCode == Canvas.KEY_NUM5) {
            GameMain.instance2.selectedIndex = selectedIndex;
            GameMain.instance2.screenStack.popMode();
        }
    }

    final void initWith(Text bodyText, Text titleText, Text subtitleText, GameHud panel) {
        // Both fonts are the small font.
        initLayout(bodyText, titleText, subtitleText, panel, GameMain.instance2.smallFont, GameMain.instance2.smallFont);
    }

    final void initLayout(Text bodyText, Text titleText, Text subtitleText,
            GameHud panel, BitmapFont titleFont, BitmapFont subtitleFont) {
        drawBelow = true;
        hud = panel;
        if (hud == null) {
            AssetLoader loader = GameMain.instance2.imageBank;
            // The splash image loads only when niceBgEnabled is set; otherwise null is passed to
            // drawScreen.
            if (GameMain.instance2.niceBgEnabled) {
                splashImage = loader.loadImage("splash_b2.png");
            } else {
                splashImage = null;
            }
        }

        // Both buttons share one width: the wider of labels 50 and 51 plus the width of "MM".
        int firstWidth = GameMain.instance2.smallFont.measure(Strings.get(50, null));
        int secondWidth = GameMain.instance2.smallFont.measure(Strings.get(51, null));
        int maxButtonWidth;
        if (firstWidth > secondWidth) {
            maxButtonWidth = firstWidth;
        } else {
            maxButtonWidth = secondWidth;
        }

        maxButtonWidth += GameMain.instance2.smallFont.measure(new Text("MM"));
        choiceButtons[0] = new ToggleButton();
        choiceButtons[0].addItemAt(50, maxButtonWidth);
        choiceButtons[1] = new ToggleButton();
        choiceButtons[1].addItemAt(51, maxButtonWidth);
        selectedIndex = 0;
        this.titleFont = titleFont;
        this.subtitleFont = subtitleFont;
        if (titleText != null) {
            this.titleText = new LineLayout();
            this.titleText.setSource(titleText);
        }
        if (subtitleText != null) {
            this.subtitleText = new LineLayout();
            this.subtitleText.setSource(subtitleText);
        }
        if (bodyText != null) {
            this.bodyText = new LineLayout();
            this.bodyText.setSource(bodyText);
        }

        // Padding is six baselines and wrapping uses 315 minus it, so a baseline of 5 gives 30 of
        // padding and a wrap width of 285.
        int sidePadding = titleFont.baseline * 6;
        int wrapWidth = 315 - sidePadding;
        // The title is measured unconditionally, so titleText must be non-null.
        this.titleText.measure(titleFont, wrapWidth);
        int textWidth = this.titleText.width;
        int titleHeight = this.titleText.height;

        int subtitleWidth = 0;
        int subtitleHeight = 0;
        if (this.subtitleText != null) {
            this.subtitleText.measure(titleFont, wrapWidth);
            subtitleWidth = this.subtitleText.width;
            subtitleHeight = this.subtitleText.height;
        }

        int contentWidth = textWidth > subtitleWidth ? textWidth : subtitleWidth;
        panelWidth = contentWidth + sidePadding;

        bodyHeight = 0;
        if (this.bodyText != null) {
            // The body wraps at seven eighths of the panel width, so a panel 280 wide gives 245.
            int maxBodyWidth = 7 * panelWidth / 8;
            this.bodyText.measure(subtitleFont, maxBodyWidth);
            bodyHeight = this.bodyText.height;
        }

        // The height adds the three text heights, twice the button height and one subtitle line
        // pitch.
        panelHeight = titleHeight + subtitleHeight + bodyHeight + 2 * choiceButtons[0].offImage.getHeight() + subtitleFont.linePitch;
    }

    public final void setDrawBelow() {
        drawBelow = true;
    }
}
