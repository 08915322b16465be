import javax.microedition.lcdui.Canvas;

/** Cards face down, one of which is picked; its place is left in GameMain.selectedIndex. */
class CarouselMenu extends PageCarousel
{
 private Picture back;

 /** count cards showing back; with ends 1 the pages stop at the first and the last card. */
 final void configure(int count, Picture back, int ends, Text title)
 {
  this.back = back;
  pageIndex = 0;
  pageCount = count;
  initCard(-1);
  clampEnds = ends == 1;
  textLayout = new LineLayout();
  textLayout.setSource(title);
  textLayout.measure(textFont, 315);
 }

 void drawOverlay(GraphicsWrapper g, int index, int x, int y)
 {
  back.draw(g, x + (cardWidth - back.getWidth()) / 2, y + (cardHeight - back.getHeight()) / 2);
 }

 public final void onKeyPressed(int key)
 {
  // The primary key becomes KEY_NUM5 before the base sees it, so it picks like 5 and fire.
  if (GameMain.instance2.isPrimaryKey(key)) key = Canvas.KEY_NUM5;
  super.onKeyPressed(key);
  if (key == GameMain.instance2.fireKey || key == Canvas.KEY_NUM5)
  {
   GameMain.instance2.selectedIndex = pageIndex;
   // The choice is stored before the menu pops, so the screen below can read it.
   GameMain.instance2.screenStack.popMode();
  }
 }
}
