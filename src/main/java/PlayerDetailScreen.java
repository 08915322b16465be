/*
 * Shows one of five player sections at a time, chosen by selectedIndex, and each is drawn either
 * by its PageCarousel or, for a null entry, by heading, label or target text painted here. Keys
 * and touches on either half of the screen move the index with wrap-around, skipping section 2
 * when isLocalPlayer is false. Section 2 also has a sub-page state that fire enters and the
 * secondary key leaves, and while it is open keys go to panels[2]. onTick keeps the soft-key icons
 * in step with that state. The screen only reads panels, headings, labels, hud, player,
 * background, arrow and targetText, so they need values before onDraw runs.
 */
import javax.microedition.lcdui.Canvas;

/** Menu screen with five sections that are paged through with the keys or by touch.
*/

public final class PlayerDetailScreen extends Screen
{
 /**
  * One carousel per section; a null entry means this screen paints the section itself from
  * headings, label or targetText.
  */
 PageCarousel[] panels;
 LineLayout[] headings;
 
 GameString label;
 
 GameHud hud; 
 PlayerState player;
 
 int selectedIndex;
 
 Picture background;
 
 Picture arrow;
 
 /**
  * True only while section 2 shows its carousel page; in that state the arrows are hidden and most
  * keys go to panels[2].
  */
 boolean inSubMenu;
 
 GameString subLabel;

 boolean isLocalPlayer;
 /**
  * For section 3 without a panel, true shows the target text and number ball and false shows the
  * label text.
  */
 boolean locked;
 
 public PlayerDetailScreen()
 {
  panels = new PageCarousel[5];
  headings = new LineLayout[5];
 }

 int target;

 LineLayout targetText = new LineLayout();
 
 public void onTick()
 {
  GameMain.instance2.setPrimaryIcon(0);
  GameMain.instance2.setSecondaryIcon(2);

  // The primary soft key shows only where fire would open section 2's sub-page.
  if (selectedIndex == 2  && !inSubMenu)
  {
   GameMain.instance2.setPrimaryVisible(true);
  }
  else
  {
   GameMain.instance2.setPrimaryVisible(false);
  }

  GameMain.instance2.setSecondaryVisible(true);
 }
 
 
 public void onDraw(GraphicsWrapper gw)
 {
  GameString amountText = new GameString();
  GameString menuLabel = new GameString();
  BitmapFont currentFont = GameMain.instance2.smallFont;
  int y = 12;
  
  if (panels[selectedIndex] == null) 
  {
   // This holds only for section 3 while locked; every other section without a panel takes the
   // heading branch.
   if (selectedIndex == 3 && (selectedIndex != 3 || locked))
   {
    MenuPanel.drawScreen(gw, background, 0xf8fcfc);
  
    currentFont = GameMain.instance2.currentFont();

    currentFont.alignment = 2;
    currentFont.drawText(gw, targetText, 180, currentFont.linePitch);
    currentFont.alignment = 0;
 
    // The number ball shows target+1, two line pitches below the text.
    hud.showBall(target+1, 180, targetText.height + (currentFont.linePitch * 2));
  
    hud.draw(gw);
   }
   else
   {
    //the section without a panel paints its heading
    MenuPanel.drawScreen(gw, background, 0xf8fcfc);

    currentFont = GameMain.instance2.smallFont;
    currentFont.alignment = 2;     
    currentFont.drawText(gw, headings[selectedIndex], 180, y);
    currentFont.alignment = 0;

    y += headings[selectedIndex].height;
   }
  }

  currentFont = GameMain.instance2.smallFont;

  // Section 4 draws a shaded box holding the player's unit, then a line with string 146 and an
  // amount of 20000 per bankruptcy, e.g. 3 bankruptcies give 60000 before formatting.
  if (selectedIndex == 4)
  {
   int boxHeight = player.getPaddedHeight() + 8;
   int boxX = this.hud.getMargin() - 4;
   // The box is inset by boxX on both sides of the 360-pixel-wide screen.
   int boxWidth = 360 - boxX * 2;
   
   currentFont = GameMain.instance2.smallFont;
   y += currentFont.linePitch * 2;

   gw.setColor(GraphicsWrapper.rgb(255, 255, 205));
   gw.fillRect(boxX, y, boxWidth, boxHeight);
   
   gw.setColor(0);   
   gw.drawLine(boxX, y + boxHeight, boxX + boxWidth, y + boxHeight);
   
   
   currentFont = GameMain.instance2.smallFont;

   
   hud.drawUnit(gw, boxX + 4, y + 4, player, true);
   
   y += boxHeight + 8;
   Text str = Strings.get(146, null);

   int skillPoints = player.bankruptcies;
   GameHud.formatValue(20000 * skillPoints, amountText);
   menuLabel.setNativeText(str);
   menuLabel.append2(" ");
   menuLabel.appendFrom(amountText);
   
   (currentFont).drawLine(gw, menuLabel.toSdkString(), boxX, y);
  }
  else if (panels[selectedIndex] != null)
  {
   if (selectedIndex == 2)
   {
    if (!inSubMenu)
    {
     //main selection
     //Draw item title
     MenuPanel.drawScreen(gw, background, 0xf8fcfc);

     currentFont.alignment = 2; 
     
     currentFont.drawText(gw, headings[selectedIndex], 180, y);

     currentFont.alignment = 0;

     y += headings[selectedIndex].height;

     //box the subtitle
     currentFont = GameMain.instance2.currentFont();
     // The subtitle wraps at 270 pixels and is centred by its widest line, e.g. a width of 270
     // gives x = 45.
     int textWidth = currentFont.getMaxLineWidth(subLabel.toSdkString(), 270);
     int textX = 360 - textWidth;
     textX /= 2;

     currentFont.alignment = 2;

     currentFont.drawAligned(gw, subLabel.toSdkString(), textX, y, textWidth);

     currentFont.alignment = 0;
    }
    else
    {
     //paint sub-page
     panels[selectedIndex].onDraw(gw);
    }
   }
   else
   {
    // Only section 0 gets the background painted here before its panel draws.
    if (selectedIndex == 0)
    {
     MenuPanel.drawScreen(gw, background, 0xf8fcfc);
    }
    
    panels[selectedIndex].onDraw(gw);
   }
  }
  else
  {
   //if a list of elems should show
   if (selectedIndex != 3 || 
      (selectedIndex == 3 && !locked))
   {
    currentFont = GameMain.instance2.currentFont();
    y += (GameMain.instance2.smallFont.linePitch *  2);
    
    currentFont.alignment = 2; 
     
    currentFont.drawLine(gw, label.toSdkString(), 180, y);

    currentFont.alignment = 0;
   } 
  }

  // Both arrows are hidden only while section 2 shows its sub-page.
  if (selectedIndex != 2 || (selectedIndex == 2 && !inSubMenu))
  {
   arrow.drawFrame(gw, 1, 1, 0, 0, arrow.getWidth(), arrow.getHeight(), 5);
   arrow.drawFrame(gw, 360 - arrow.getWidth() - 1, 1, 0, 0, arrow.getWidth(), arrow.getHeight(), 6);
  }
 }
 
 
 
 public void onDeactivate()
 {
  GameMain.instance2.setSecondaryVisible(false);
 }

 public void onPointerPressed(int x, int y)
 {
  // The left half of the 360-pixel screen acts as LEFT and the right half as RIGHT.
  if (x < 180)
  {
   onKeyPressed(Canvas.LEFT);
  }
  else
  {
   onKeyPressed(Canvas.RIGHT);
  }
 }

 public void onKeyPressed(int key)
 {
  // Mapping the primary key to 5 lets it open section 2's sub-page the same way fire does.
  if (GameMain.instance2.isPrimaryKey(key))
  {
   key = Canvas.KEY_NUM5;
  }

  //Did the user press fire? If so, toggle
  if (selectedIndex == 2)
  {
   // While the sub-page is open every key returns here, so the secondary key only closes the
   // sub-page and never pops the screen.
   if (inSubMenu)
   {
    if (GameMain.instance2.isSecondaryKey(key))
    {
     inSubMenu = false;
    }
    else if (key == Canvas.LEFT ||
             key == Canvas.RIGHT ||
             key == Canvas.KEY_NUM4 ||
             key == Canvas.KEY_NUM6)
    {
     panels[2].onKeyPressed(key);
    }
    return;
   }
   else if (key == GameMain.instance2.fireKey || key == Canvas.KEY_NUM5)
   {
    // With no carousel for section 2, fire is swallowed without changing state.
    if (panels[2] != null)
    {
     inSubMenu = true;
    }
    return; 
   }
  }

  //...and did the user press the RETURN button?
  if (GameMain.instance2.isSecondaryKey(key))
  {
   //drop out of this now.
   GameMain.instance2.screenStack.popMode();
   return;
  }
  
  // Moving back wraps from 0 to 4; section 2 is skipped when isLocalPlayer is false.
  if (key == Canvas.RIGHT || key == Canvas.KEY_NUM6)
  {
   selectedIndex--;
   if (selectedIndex < 0)
   {
    selectedIndex = 5 - 1;
   }
   
   if (selectedIndex == 2 && !isLocalPlayer)
   {
    selectedIndex--;
   }
   
  }
  else if (key == Canvas.LEFT || key == Canvas.KEY_NUM4)
  {
   // LEFT moves forward and wraps from 4 to 0; with a non-local player, 1 goes straight to 3.
   selectedIndex++;
   if (selectedIndex >= 5)
   {
    selectedIndex = 0;
   }
   
   if (selectedIndex == 2 && !isLocalPlayer)
   {
    selectedIndex++;
    return;
   }
  }
 }

 public void onActivate()
 {
 }
}
