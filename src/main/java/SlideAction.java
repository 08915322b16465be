/** A house card as one card page: its picture, name, price and, for a starter home, its value. */
final class SlideAction extends PageCarousel
{
 /** Shows house on a card width wide. */
 final void configure(HouseCard house, int width)
 {
  cards = new ListNode[1];
  cards[0] = house;
  pageCount = 1;
  cardWidth = width;
  // The card is laid out 16 narrower than the page; a width of 240 lays it out at 224.
  house.layout(width - 16);
  // cardHeight only grows here, so it keeps the tallest card seen plus 24.
  if (house.height + 24 > cardHeight) cardHeight = house.height + 24;
 }

 final void drawOverlay(GraphicsWrapper g, int index, int x, int y)
 {
  HouseCard house = (HouseCard) cards[index];
  BitmapFont big = GameMain.instance2.currentFont();
  BitmapFont small = GameMain.instance2.smallFont;
  // Centres the card vertically; extra height splits evenly above and below.
  int top = y + (cardHeight - house.height) / 2;
  house.data.draw(g, x + (cardWidth - house.data.getWidth()) / 2, top);
  top += house.data.getHeight() + big.linePitch;
  int mid = x + cardWidth / 2;
  // Alignment 2 is set only for these draws and put back to 0, since the fonts are shared.
  big.alignment = 2;
  big.drawText(g, house.titleText, mid, top);
  big.alignment = 0;
  top += house.titleText.height + big.linePitch;
  small.alignment = 2;
  small.drawText(g, house.priceText, mid, top);
  top += house.priceText.height + small.linePitch;
  if (house.subtitleText != null) small.drawText(g, house.subtitleText, mid, top);
  small.alignment = 0;
 }
}
