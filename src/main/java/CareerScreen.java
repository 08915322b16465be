/**
 * The choice of a path at the start: college (page 0, a college career later) or a career now
 * (page 1). The chosen page is left in GameMain.selectedIndex.
 */
final class CareerScreen extends PageCarousel
{
 private Sprite3[] pictures = new Sprite3[2];

 final void prepare()
 {
  pageIndex = 0;
  variant = 2;
  initCard(-1);
  AssetLoader loader = GameMain.instance2.imageBank;
  pictures[0] = loader.loadImage("ccareer01.png");
  pictures[1] = loader.loadImage("career01.png");
  textLayout = new LineLayout();
  textLayout.setSource(Strings.get(32, null));
  textLayout.measure(renderer, 315);
 }

 final void drawOverlay(GraphicsWrapper g, int index, int x, int y)
 {
  Sprite3 picture = pictures[index];
  picture.draw(g, x + (cardWidth - picture.getWidth()) / 2, y + (cardHeight - picture.getHeight()) / 2);
 }

 public final void onKeyPressed(int key)
 {
  if (GameMain.instance2.isPrimaryKey(key)) key = 53;
  super.onKeyPressed(key);
  if (key == ((GameCanvas2) GameMain.instance2).fireKey || key == 53)
  {
   GameMain.instance2.selectedIndex = pageIndex;
   GameMain.instance2.screenStack.popMode();
  }
 }
}
