/*
 * Shows a modal two-option prompt centred on a 360×640 screen. setup splits a '|'-separated
 * message into three lines: line1 is option 0, line3 is option 1, and line2 sits between them. It
 * also sizes and centres the panel. onDraw draws the screen beneath, the panel, the header and
 * arrows around the selected option. Keys and taps change the choice, and confirming stores it in
 * GameMain.instance2.selectedIndex and pops this screen. Closing without choosing stores -1.
 */
import javax.microedition.lcdui.Canvas;

public final class PromptScreen extends Screen {

  PromptScreen() {
  }

  public final void onDraw(GraphicsWrapper g) {
    // While dirty, the screen one level down is redrawn first so the panel overlays it; onResume
    // sets the flag again.
    if (dirty) {
      GameMain.instance2.screenStack.previousMode(1).onDraw(g);
    }
    panel.draw(g);
    panel.drawPanel(g, panelX, panelY, panelWidth, totalHeight, state);
    BitmapFont font = GameMain.instance2.smallFont;
    font.alignment = 2;
    font.drawText(g, header, 180, panelY + 12);
    font.alignment = 0;
    font = GameMain.instance2.currentFont();
    int y = (panelY + headerY) + gap;
    // Centres a line in the 360-pixel width; for example, a 200-pixel line starts at 80.
    int margin = (360 - line1Width) >> 1;
    int x;
    if (choice == 0) {
      // The arrows flank the selected line, 4 pixels outside it, and are centred vertically on its
      // height.
      arrow.drawFrame(g, (margin - arrow.getWidth()) - 4, y + ((line1Height - arrow.getWidth()) / 2), 0, 0, arrow.getWidth(), arrow.getHeight(), 6);
      arrow.drawFrame(g, (margin + line1Width) + 4, y + ((line1Height - arrow.getWidth()) / 2), 0, 0, arrow.getWidth(), arrow.getHeight(), 5);
    }
    font.alignment = 2;
    font.drawText(g, line1, 180, y);
    y += line1Height + gap;
    margin = (360 - line2Width) >> 1;
    font.drawText(g, line2, margin, y);
    // The top of line2 is the boundary onPointerPressed uses: taps above it refer to option 0.
    splitY = y;
    margin = (360 - line3Width) >> 1;
    x = margin;
    // line3 starts two gaps below line2's top, leaving one line2 height of space after it.
    y += gap << 1;
    if (choice == 1) {
      arrow.drawFrame(g, (x - arrow.getWidth()) - 4, y + ((line3Height - arrow.getWidth()) / 2), 0, 0, arrow.getWidth(), arrow.getHeight(), 6);
      arrow.drawFrame(g, (x + line3Width) + 4, y + ((line3Height - arrow.getWidth()) / 2), 0, 0, arrow.getWidth(), arrow.getHeight(), 5);
    }
    font.drawText(g, line3, 180, y);
    font.alignment = 0;
  }

  public final void onResume() {
    dirty = true;
  }

  public final void onPointerPressed(int x, int y) {
    int footerHeight = panel.barHeight();
    // A tap in the 40-pixel band just above the footer bar, right of x 320, acts as the cancel
    // key.
    if ((x > 320) && (y < (640 - footerHeight)) && (y > ((640 - footerHeight) - 40))) {
      onKeyReleased(Canvas.KEY_POUND);
      return;
    }
    lastY = splitY;
    // The first tap on an option selects it, and a second tap on the same option confirms it
    // through KEY_NUM5.
    if (y < lastY) {
      if (choice == 0) {
        onKeyReleased(Canvas.KEY_NUM5);
        return;
      }
      choice = 0;
      return;
    }
    if (choice == 1) {
      onKeyReleased(Canvas.KEY_NUM5);
      return;
    }
    choice = 1;
  }

  public final void onKeyReleased(int key) {
    switch (key) {
      case Canvas.KEY_NUM8:
      case Canvas.DOWN:
        // The two options wrap around: down from 1 goes to 0, and up from 0 goes to 1.
        choice += 1;
        if (choice <= 1) {
          break;
        }
        choice = 0;
        break;
      case Canvas.KEY_NUM2:
      case Canvas.UP:
        choice -= 1;
        if (choice >= 0) {
          break;
        }
        choice = 1;
        break;
      // Closing without choosing is allowed only when cancellable is set, and it reports -1.
      case Canvas.KEY_POUND:
        if (cancellable) {
          GameMain.instance2.selectedIndex = -1;
          GameMain.instance2.screenStack.popMode();
        }
        break;
    }
    // Runs after the switch for every key; the fire key or 5 confirms whichever option is
    // selected.
    if ((key == GameMain.instance2.fireKey) || (key == Canvas.KEY_NUM5)) {
      GameMain.instance2.selectedIndex = choice;
      GameMain.instance2.screenStack.popMode();
    }
  }

  final void setup(GameString message, GameHud panel, GameString header, boolean cancellable) {
    this.text = message;
    this.panel = panel;
    this.cancellable = cancellable;
    Text text = this.text.toSdkString();
    // the message holds three lines separated by '|'
    char[] separator = {'|'};
    Text delimiter = new Text(separator, 0, 1);
    // The message must contain at least two '|' characters; the third line runs from the second
    // one to the end.
    int first = text.indexOf(delimiter, 0);
    int second = text.indexOf(delimiter, first + 1);
    Text text1 = text.substring(0, first);
    line1.setSource(text1);
    Text text2 = text.substring(first + 1, second);
    line2.setSource(text2);
    Text text3 = text.substring(second + 1, text.length());
    line3.setSource(text3);
    BitmapFont font = GameMain.instance2.currentFont();
    arrow = GameMain.instance2.imageBank.loadImage("arrow_sm_down.png");
    // The option lines are limited to the width left after the panel's side padding and arrow
    // room.
    int maxWidth = (315 - (font.baseline * 6)) - (arrow.getHeight() << 2);
    line1.measure(font, maxWidth);
    line2.measure(font, maxWidth);
    line3.measure(font, maxWidth);
    line1Width = line1.width;
    line1Height = line1.height;
    line2Width = line2.width;
    gap = line2.height;
    line3Width = line3.width;
    line3Height = line3.height;
    // The panel width follows the wider option line plus padding and arrow room; line2's width is
    // not included. For example, option widths of 200 and 150 give 200 plus the padding.
    if (line1Width > line3Width) {
      panelWidth = line1Width;
    } else {
      panelWidth = line3Width;
    }
    panelWidth += (font.baseline * 6) + (arrow.getHeight() << 1) + 8;
    // Five gaps, each the height of line2, plus both option heights, and later the header height,
    // set the vertical size.
    totalHeight = ((5 * gap) + line1Height) + line3Height;
    if (header == null) {
      this.header.setSource(Strings.get(61, null));
    } else {
      this.header.setSource(header.toSdkString());
    }
    BitmapFont smallFont = GameMain.instance2.smallFont;
    int spacing = smallFont.linePitch;
    this.header.measure(font, panelWidth - (smallFont.baseline * 3));
    headerY = this.header.height;
    // Half a small-font line pitch separates the header from the first option.
    headerY += spacing / 2;
    totalHeight += headerY;
    panelX = (360 - panelWidth) / 2;
    // Centres the panel in the screen height left above the footer bar.
    panelY = ((640 - this.panel.barHeight()) - totalHeight) / 2;
    choice = 0;
    state = 3;
  }

  private LineLayout line1 = new LineLayout();

  private LineLayout line3 = new LineLayout();

  private boolean dirty = true;

  /**
   * Y of line2 as last drawn; it splits taps between the two options.
   */
  private int splitY;

  private int panelY;

  private int headerY;

  private GameString text;

  private LineLayout line2 = new LineLayout();

  private int totalHeight;

  private boolean cancellable;

  private int line3Width;

  private int line3Height;

  private GameHud panel;

  int state;

  /**
   * 0 selects line1 and 1 selects line3; setup resets it to 0.
   */
  private int choice;

  private int panelX;

  private int lastY;

  private int panelWidth;

  /**
   * The height of line2, also used as the vertical spacing unit of the layout.
   */
  private int gap;

  private Picture arrow;

  private LineLayout header = new LineLayout();

  private int line1Height;

  private int line2Width;

  private int line1Width;

}
