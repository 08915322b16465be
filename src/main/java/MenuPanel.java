import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Base class for the list panels: a column of toggle buttons over a gradient background,
    selected by keys or by touch.
*/

public class MenuPanel extends Screen
{
 /**
  * This is static, so the last background loaded sets the gradient end colour for every panel.
  */
 static int backgroundColor = 0xf8fcfc;
 
 ToggleButton[] items;
 int itemCount;
 Picture background;

 int selectedIndex;
  
 GameString title;
 int topMargin = 8;
 int contentHeight;
 int itemGap;
 
 public void onEnter()
 {
  loadBackground(false);
 }

 void loadBackground(boolean transparentBg)
 {
  AssetLoader images = GameMain.instance2.imageBank;

  if (transparentBg)
  {
   this.background = images.loadImage("splash_b.png");
   backgroundColor = 0xebf8f8;
  }
  else
  {
   if (GameMain.instance2.niceBgEnabled)
   {
    this.background = images.loadImage("splash_b2.png");
    backgroundColor = 0xf8fcfc; 
   }
   else
   {
    this.background = null;
    this.background = null;
   }
  }

  //items
  for (int i = 0; i < itemCount; i++)
  {
   items[i] = new ToggleButton();
  }
  
  selectedIndex = 0;
  // The first item starts pressed; this needs itemCount to be at least 1 whenever items is set.
  if (items != null) items[0].pressed = true;
 }

 static void drawSplash(GraphicsWrapper gw, Picture background)
 {
  drawScreen(gw, background, backgroundColor);
  drawLogo(gw);
 }

 
 public static void drawGradient(GraphicsWrapper gw, int colorTop, int colorBottom, int x, int y, int width, int height, boolean vertical)
 {
  // The differences are taken against 0x80, 0xCE and 0xFF, so colorTop is expected to be 0x80CEFF.
  int colorDiffR = (((colorBottom >> 16) % 256) - 128);
  int colorDiffG = (((colorBottom >> 8) % 256) - 0xCE);
  int colorDiffB = ((colorBottom % 256) - 0xFF);
        
  int i = 0;
  // Paints 2-pixel bands, each lerped by i / height, e.g. at i = height / 2 half of each
  // difference is added to the top colour.
  while (i < height)
  {
   int c = colorTop + (((colorDiffR * i) / height) << 16) + (((colorDiffG * i) / height) << 8) + ((colorDiffB * i) / height); 
   gw.setColor(c);
   gw.fillRect(0, 0 + i, width, 2);
   i += 2;
  }
        
  // When height is odd this fills one extra line at i = height, using the colour of the last band.
  if ((height % 2) == 1) gw.fillRect(0, 0 + i, width, 1);
 }
 
 static void drawScreen(GraphicsWrapper gw, Picture image, int bgColor)
 {
    // With no image, the whole 360 x 640 screen is filled with one flat colour.
    if (image == null)
   {
    gw.setColor(GraphicsWrapper.rgb(0xcC, 0xe2, 0xf8));
    gw.fillRect(0, 0, 360, 640);
    
    return;
   }

   //draw gradient above the image
   drawGradient(gw, 0x80ceff, bgColor, 0, 0, 360, 640 - image.getHeight(), false);

   image.draw(gw, 0, 640 - image.getHeight());
 }

 //Manual text layout
 //returns updated height
 //height is top of text
 //width is wrapping width
 static int drawCenteredText(GraphicsWrapper gw, BitmapFont currentFont, int width, Text str, int height, int effectHmargin)
 {
  int widthOfStr = currentFont.measure(str);
  currentFont.getTextHeight(str, widthOfStr);
  if (widthOfStr > width) //wrap
  {
   currentFont.alignment = 2;
  } 
  
  int lineX = (360 - widthOfStr) / 2;
  int lineY = height;
  currentFont.drawAligned(gw, str, lineX, lineY, width);
  // The height of the wrapped text is added to the y position.
  int newY = currentFont.getTextHeight(str, width);
  
  height = lineY + newY;
  
  currentFont.alignment = 0;
  
  return height;
 }

 public void onDraw(GraphicsWrapper gw)
 {
  drawScreen(gw, background, MenuPanel.backgroundColor);
  
  BitmapFont currentFont;
  int initY = 8;

  //paint title
  if (title != null)
  {
   currentFont = GameMain.instance2.smallFont;
   int titleWidth = currentFont.measure(title.toSdkString());
   GameMain.instance2.smallFont.drawLine(gw, title.toSdkString(), (360 - titleWidth) / 2, initY);
  }

  int itemDraw = 1;

  //subclass may not use list of items
  if (items != null)
  {
   // Touch bounds come from the item positions as painted, so taps use the layout of the last
   // frame.
   topMargin = items[0].originY;
   
   for (int i = 0; i < itemCount; i++)
   {
    items[i].paint(gw);
    
    if (items[i].visible == true) 
    {
     itemDraw = 0;
    }
   }
   
   // contentHeight ends at the bottom of the last item, whether or not it is visible.
   contentHeight = items[itemCount - 1].originY + items[0].offImage.getHeight();
  }
 
  //the logo only shows when no item is visible
  if (itemDraw != 0) drawLogo(gw);
 }

 private static void drawLogo(GraphicsWrapper gw)
 {
  Picture logo = GameMain.instance2.splashImage;
  if (logo != null) logo.drawAnchored(gw, 180, 80, Graphics.TOP | Graphics.HCENTER);
 }

 public void onPointerPressed(int x, int y)
 {
  int visibleItems = 0;
  
  for (int i = 0; i < itemCount; i++)
  {
   if (items[i].visible) visibleItems++;
  }
  
  // Taps above the list act as key 1 (up), taps below it as key 6 (down).
  if (y <= topMargin) onKeyPressed(Canvas.UP);
  if (y >= contentHeight) onKeyPressed(Canvas.DOWN);
  if (y > topMargin && y < contentHeight)
  {
   // Spacing per visible row: item height plus the spare space shared over the gaps; this divides
   // by one at least, so a single visible item spans the whole list area.
   itemGap = items[0].offImage.getHeight() + ((contentHeight - topMargin - (visibleItems * items[0].offImage.getHeight())) / (visibleItems > 1 ? visibleItems - 1 : 1));
   
   //map the touched row to an item, skipping hidden items
   int index = (y - topMargin) / itemGap;
   
   // Each hidden item up to the target moves the index one further, so the tap lands on the n-th
   // visible item.
   for (int i = 0; i <= index; i++)
   {
    if (!items[i].visible) index++; 
   }
   
   if (index >= itemCount) index = 0;
   
   // A tap on the item that is already selected acts as fire (53).
   if (index == selectedIndex)
   {
    onKeyPressed(Canvas.KEY_NUM5);
    return;
   }
   
   items[selectedIndex].pressed = false;
   selectedIndex = index;
   items[selectedIndex].pressed = true;
  }
 }

 public void onKeyPressed(int i)
 {
  //view only
  if (items == null) return;

  switch (i)
  {
   case Canvas.UP:
   case Canvas.KEY_NUM2:
    items[selectedIndex].pressed = false;
    selectedIndex--;
    if (selectedIndex < 0) selectedIndex = itemCount - 1;
    
    // Keeps stepping, with wrap, past hidden items; this never ends if no item is visible.
    while (!items[selectedIndex].visible)
    {
     selectedIndex--;
     if (selectedIndex < 0) selectedIndex = itemCount - 1;
    }
    
    items[selectedIndex].pressed = true;
    break;
    
   case Canvas.DOWN:
   case Canvas.KEY_NUM8:
    items[selectedIndex].pressed = false;
    selectedIndex++;
    if (selectedIndex >= itemCount) selectedIndex = 0;
    
    while (!items[selectedIndex].visible)
    {
     selectedIndex++;
     if (selectedIndex >= itemCount) selectedIndex = 0;
    }
    
    items[selectedIndex].pressed = true;
    break;
  }
 }
}
