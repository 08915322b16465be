/**
 * The choice of a path at the start: college (page 0, a college career later) or a career now
 * (page 1). The chosen page is left in GameMain.selectedIndex.
 */
final class CareerScreen extends CarouselMenu
{
 private Picture[] pictures = new Picture[2];

 final void prepare()
 {
  // No back picture; the drawOverlay here replaces the one that would draw it.
  configure(2, null, 1, Strings.get(32, null));
  AssetLoader loader = GameMain.instance2.imageBank;
  // Index 0 is the college page.
  pictures[0] = loader.loadImage("ccareer01.png");
  pictures[1] = loader.loadImage("career01.png");
 }

 final void drawOverlay(GraphicsWrapper g, int index, int x, int y)
 {
  Picture picture = pictures[index];
  picture.draw(g, x + (cardWidth - picture.getWidth()) / 2, y + (cardHeight - picture.getHeight()) / 2);
 }
}
