import javax.microedition.lcdui.Canvas;

/**
 * A carousel of career cards. initCard sets up two cards (pageCount 2), while setCard shows a single
 * card (pageCount 1).
 */
public final class CardChoice extends PageCarousel {
   CardChoice() {
      this.cards = null;
      this.needsRedraw = true;
   }

   /**
    * These fields are set after super.initCard, so these values win over anything set there.
    */
   final void initCard(int index) {
      this.pageIndex = 0;
      this.pageCount = 2;
      this.cards = new ListNode[2];
      super.initCard(index);
      this.showSplash = false;
      this.needsRedraw = true;
      this.textLayout = new LineLayout();
      this.textLayout.setSource(Strings.get(32, null));
      this.textLayout.measure(this.textFont, 315);
   }

   public final void onTick() {
      super.onTick();
   }

   /**
    * The content block of height contentHeight is centred vertically in the card, and each row is
    * centred horizontally. For example, cardHeight 200 and contentHeight 120 put the first row 40 below
    * y.
    */
   public final void drawOverlay(GraphicsWrapper ctx, int index, int x, int y) {
      BitmapFont smallFont = GameMain.instance2.smallFont;
      BitmapFont font = GameMain.instance2.currentFont();
      int top = y + (this.cardHeight - this.contentHeight) / 2;
      CareerCard card = (CareerCard)this.cards[index];
      card.data.draw(ctx, x + (this.cardWidth - card.data.getWidth()) / 2, top);
      top += card.data.getHeight();
      int textWidth = this.cardWidth - 2;
      int textLeft = x + (this.cardWidth - font.getMaxLineWidth(card.cardType, textWidth)) / 2;
      font.drawAligned(ctx, card.cardType, textLeft, top, textWidth);
      top += font.getTextHeight(card.cardType, textWidth);
      GameString value = new GameString();
      GameHud.formatValue(card.progress, value);
      int valueLeft = x + (this.cardWidth - font.measure(value.toSdkString())) / 2;
      font.drawLine(ctx, value.toSdkString(), valueLeft, top);
      top += 2 * font.linePitch;
      GameString label = new GameString();
      // A goal of -1 shows a text in place of a number.
      if(card.goal == -1) {
         label.setNativeText(Strings.get(29, null));
         label.append2(" ");
         label.appendNative(Strings.get(31, null));
      } else {
         GameHud.formatValue(card.goal, value);
         label.setNativeText(Strings.get(29, null));
         label.append2(" ");
         label.appendFrom(value);
      }

      int labelLeft = x + (this.cardWidth - smallFont.measure(label.toSdkString())) / 2;
      smallFont.drawLine(ctx, label.toSdkString(), labelLeft, top);
      top += font.linePitch;
      label.setNativeText(Strings.get(30, null));
      label.append2(" ");
      int labelWidth = smallFont.measure(label.toSdkString());
      GameHud.formatValue(card.threshold, value);
      int valueWidth = font.measure(value.toSdkString());
      // Label and value are centred together as one row: the label uses the small font and the
      // value the main font, directly after it.
      int rowLeft = x + (this.cardWidth - (labelWidth + valueWidth)) / 2;
      font.drawLine(ctx, value.toSdkString(), rowLeft + labelWidth, top);
      smallFont.drawLine(ctx, label.toSdkString(), rowLeft, top);
   }

   public final void onDraw(GraphicsWrapper ctx) {
      // While a layout is pending, the mode below is drawn first as a backdrop.
      if(this.needsRedraw) {
         GameMain.instance2.screenStack.previousMode(1).onDraw(ctx);
      }

      super.onDraw(ctx);
   }

   public final void onShow() {
   }

   public final void onHide() {
   }

   public final void onKeyPressed(int keyCode) {
      super.onKeyPressed(keyCode);
      // 53 is the MIDP key code for '5'. It acts like fire, picking the current page and closing
      // this mode.
      if(keyCode == GameMain.instance2.fireKey || keyCode == Canvas.KEY_NUM5) {
         GameMain.instance2.selectedIndex = this.pageIndex;
         GameMain.instance2.screenStack.popMode();
      }

   }

   /**
    * contentHeight is the image height plus two main-font lines and three small-font lines, plus one
    * more line if a card type is too wide. If that exceeds 7/8 of the card height, the card grows.
    * For example, contentHeight 160 with cardHeight 160 gives 180. Each call widens the card by a
    * further eighth.
    */
   final void layoutItems(CareerCard first, CareerCard second) {
      int spacing = GameMain.instance2.currentFont().linePitch;
      boolean wide = false;
      int maxWidth = this.cardWidth - 2;
      if(first != null && GameMain.instance2.currentFont().measure(first.cardType) > maxWidth) {
         wide = true;
      }

      if(!wide && second != null && GameMain.instance2.currentFont().measure(second.cardType) > maxWidth) {
         wide = true;
      }

      // items[0] must be set before this runs.
      this.contentHeight = this.cards[0].data.getHeight();
      this.contentHeight += (spacing << 1) + GameMain.instance2.smallFont.linePitch * 3;
      if(wide) {
         this.contentHeight += spacing;
      }

      if(this.contentHeight > this.cardHeight - this.cardHeight / 8) {
         this.cardHeight = this.contentHeight + this.contentHeight / 8;
      }

      this.cardWidth += this.cardWidth / 8;
   }

   final void setCard(CareerCard card) {
      this.cards[0] = card;
      this.pageCount = 1;
      this.needsRedraw = true;
      this.textLayout = new LineLayout();
      this.textLayout.setSource(Strings.get(40, null));
      this.textLayout.measure(this.textFont, 315);
      this.layoutItems(card, null);
   }
}
