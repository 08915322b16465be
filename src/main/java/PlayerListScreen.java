/*
 * Shows a set of players either as a vertical list or as a 2x2 grid of slots, and reports the
 * choice by writing GameMain.instance2.selectedIndex and popping the screen mode. setup or
 * setUpDetailed copies the chosen players into units, records each one's original index in
 * slotIndices, and then calls loadResources to size slots and menu buttons. onDraw stores row
 * tops, board origin and cell sizes, and onPointerPressed hit-tests against those values, so taps
 * only line up after a frame has been drawn. In grid mode (not solo and canReturn) the state goes
 * 0, then 1, then 2: pick a first slot, pick a second slot, then pick one of three menu entries.
 * In list mode a single confirm returns the selected player's original index.
 */
import javax.microedition.lcdui.Canvas;

public class PlayerListScreen extends Screen {
/**
 * Top-left corner and cell size of the 2x2 grid as last drawn by onDraw; grid taps are mapped to
 * slots with these.
 */
private int boardX;
private int boardY;
private int cellWidth;
private int cellHeight;
/**
 * Top y of the first menu button and the button image height, set in loadResources; each menu tap
 * band is menuItemHeight + 20 tall, which matches the spacing used by setOrigin.
 */
private int menuTop;
private int menuItemHeight;

   /**
    * Filled compactly from index 0, so only the first unitCount entries are current; later entries
    * may still hold players from an earlier setup call.
    */
   PlayerState[] units = new PlayerState[4];

   GameHud layout;

   int unitCount;

   /**
    * Ranges over 2..4 and maps to menuItems[menuIndex - 2].
    */
   int menuIndex;

   /**
    * In list mode this is a row index below unitCount; in grid mode it is a slot number 0..3 laid
    * out row by row.
    */
   int cursor;

   GameString message = new GameString();

   /**
    * 0 means picking the first grid slot, 1 means picking the second slot (and is also the
    * list-mode state), 2 means the menu buttons are shown.
    */
   int state;

  boolean solo;
private int slotWidth;
private int slotHeight;
private int unitWidth;
private int unitHeight;
private Picture cursorSprite;
private Picture splashSprite;
  ToggleButton[] menuItems = new ToggleButton[3];
/**
 * Filled by GameHud.fillLayoutSize; element 0 is used as the side margin for text wrapping and
 * element 1 as the y where the message starts.
 */
private int[] layoutSize = new int[2];
  int firstChoice;
  int secondChoice;
  /**
   * A value of 1 marks a slot that is skipped while state is 0 (slotBlocked) or 1 (slotTaken), in
   * drawing, key navigation and taps; loadResources clears both arrays.
   */
  int[] slotBlocked = new int[4];
  int[] slotTaken = new int[4];
  /**
   * Indexed by original player position, not by position in units.
   */
  Picture[] slotSprites = new Picture[4];
   boolean cursorHidden;
   boolean canReturn;
   boolean ready;
   /** The list closes by itself a few seconds after it is shown. */
   boolean autoClose;
   private Timer closeTimer = new Timer();
/**
 * Maps each position in units back to its index in the combatants array; this original index is
 * what gets reported as the selection.
 */
private int[] slotIndices = new int[4];
/**
 * Entries 0..3 hold the top y of each drawn list row; entry 4 holds the height of a row including
 * its gap.
 */
private int[] slotPositions = new int[5];

   /**
    * Same as setUpDetailed with forceInclude false.
    */
   final void setup(PlayerState[] combatants, GameHud layout, boolean solo, boolean waitingOnly, int excludedIndex, Picture[] opponentSprites, boolean canReturn) {
      this.setUpDetailed(combatants, layout, solo, waitingOnly, excludedIndex, opponentSprites, canReturn, false);
   }

   /**
    * Picks which players to show using one of three filters, chosen by waitingOnly, then solo,
    * then neither. Both paths end in loadResources, which resets the cursor and, when not solo,
    * reads units[0], so at least one player must pass the filter in that case.
    */
   final void setUpDetailed(PlayerState[] combatants, GameHud layout, boolean solo, boolean waitingOnly, int excludedIndex, Picture[] opponentSprites, boolean canReturn, boolean forceInclude) {
      this.ready = false;
      this.layout = layout;
      // forceInclude always picks message 323. Otherwise message 74 is used only when not solo and
      // canReturn, and 73 in every other case.
      if(!forceInclude) {
         if(!solo && canReturn) {
            this.message = ScreenFactory.create(74);
         } else {
            this.message = ScreenFactory.create(73);
         }
      } else {
         this.message = ScreenFactory.create(323);
      }

      // Counting restarts from zero so a screen reused for a new setup call overwrites units from
      // the start.
      this.unitCount = 0;
      // Default state for list mode; loadResources switches it to 0 when not solo.
      this.state = 1;
      this.solo = solo;
      this.canReturn = canReturn;
      int i;
      // Every waiting player except excludedIndex is taken here, whether active or not.
      if(waitingOnly) {
         for(i = 0; i < 4; ++i) {
            if(combatants[i] != null && i != excludedIndex && combatants[i].waiting) {
               this.units[this.unitCount] = combatants[i];
               this.units[this.unitCount].setAnim(0);
               this.slotIndices[this.unitCount] = i;
               ++this.unitCount;
            }
         }

         this.loadResources();
      } else {
         if(solo) {
            for(i = 0; i < 4; ++i) {
               // solo is always true in this branch, so the test reduces to active
               // alone when canReturn is false, and active and waiting when it is true.
               if(combatants[i] != null && (solo && !canReturn?combatants[i].active:combatants[i].active && combatants[i].waiting)) {
                  boolean addUnlessInactive = true;
                  // With forceInclude, a player whose items is null is left out.
                  if(forceInclude && combatants[i].items == null) {
                     addUnlessInactive = false;
                  }

                  if(addUnlessInactive) {
                     this.units[this.unitCount] = combatants[i];
                     this.units[this.unitCount].setAnim(0);
                     this.slotIndices[this.unitCount] = i;
                     ++this.unitCount;
                  }
               }
            }
         } else {
            // Neither waiting-only nor solo: every non-null player is listed.
            for(i = 0; i < 4; ++i) {
               if(combatants[i] != null) {
                  this.units[this.unitCount] = combatants[i];
                  this.units[this.unitCount].setAnim(0);
                  this.slotIndices[this.unitCount] = i;
                  ++this.unitCount;
               }

               if(opponentSprites[i] != null && opponentSprites[i] != null) {
                  // slotSprites keeps the player index i, while units is compacted, so the two
                  // arrays share an index only when no earlier player is null.
                  this.slotSprites[i] = opponentSprites[i];
               }
            }
         }

         this.loadResources();
      }

   }

   /**
    * Draws the background, the wrapped message and then the slots or the menu, depending on state.
    * All positions assume a 360 by 640 screen.
    */
   public final void onDraw(GraphicsWrapper g) {
      Engine.pauseRequest = 0;
      MenuPanel.drawScreen(g, this.splashSprite, 16317692);
      // Must use the same test as onPointerPressed and onKeyPressed so drawing, taps and keys
      // agree on the layout.
      boolean gridMode = !this.solo && this.canReturn;
      if(this.layout == null) {
         ;
      } else {
         GameHud.fillLayoutSize(this.layoutSize);
         int boxW = this.layoutSize[0];
         int y = this.layoutSize[1];
         // With four rows in the non-solo list, the message is pinned near the top to leave room
         // for all of them.
         if(this.unitCount == 4 && !gridMode && !this.solo) {
            y = 2;
         }

         BitmapFont f = GameMain.instance2.smallFont;
         // The message is wrapped to the screen width minus both margins and centred; y then moves
         // down by the text height.
         int lineW = f.getMaxLineWidth(this.message.toSdkString(), 360 - 2 * boxW);
         int h = f.getTextHeight(this.message.toSdkString(), lineW);
         f.alignment = 2;
         f.drawAligned(g, this.message.toSdkString(), (360 - lineW) / 2, y, lineW);
         f.alignment = 0;
         y += h;
         // States 0 and 1 show players; any other state shows the three menu buttons.
         if(this.state == 1 || this.state == 0) {
            int slotRow;
            int gridX;
            if(!gridMode) {
               // Vertical list: one row per unit, centred in the space above the OK button.
               int freeHeight = 640 - GameMain.instance2.okButton.limit - y;
               // Row height is the padded unit height plus 25. Example: padded height 60, y 100,
               // okButton.limit 80 and three units give freeHeight 460 and rowHeight 85, so the
               // first row starts at 100 + (460 - 255) / 2 - 15 = 187.
               int rowHeight = this.units[0].getPaddedHeight() + 25;
               int rowX = this.layout.getMargin() - 4;
               int rowWidth = 360 - 2 * rowX;
               slotRow = y + (freeHeight - rowHeight * this.unitCount) / 2;
               g.setColor(0);
               slotRow -= 10 + 5;

               // Rebuilt every frame, because list-mode taps compare against these stored row
               // tops.
               for(int i = 0; i < this.slotPositions.length; ++i) {
                  this.slotPositions[i] = 0;
               }

               for(int i = 0; i < this.unitCount; ++i) {
                  this.slotPositions[i] = slotRow;
                  g.setColor(GraphicsWrapper.rgb(255, 255, 205));
                  g.fillRect(rowX, slotRow, rowWidth, rowHeight);
                  g.setColor(0);
                  g.drawLine(rowX, slotRow + rowHeight, rowX + rowWidth, slotRow + rowHeight);
                  this.layout.drawUnit(g, rowX + 4, slotRow + 4, this.units[i], !this.cursorHidden);
                  // The selection frame is built from corner pieces around the unit, sized from
                  // units[0], so every row is assumed to have the same unit size.
                  if(i == this.cursor && !this.cursorHidden) {
                     if(this.units[i].rankIndex == -1) {
                        this.cursorSprite.drawFrame(g, rowX + 4 - 3, slotRow + 4 - 3, 0, 0, this.cursorSprite.frameWidth(), this.cursorSprite.frameHeight(), 5);
                     }

                     this.cursorSprite.drawFrame(g, rowX + 4 - 3 + this.units[0].getWidth(), slotRow + 4 - 3, 0, 0, this.cursorSprite.frameWidth(), this.cursorSprite.frameHeight(), 3);
                     this.cursorSprite.draw(g, rowX + 4 - 3, slotRow + 4 - 3 + this.units[0].getHeight());
                     this.cursorSprite.drawCorner(g, rowX + 4 - 3 + this.units[0].getWidth(), slotRow + 4 - 3 + this.units[0].getHeight());
                  }

                  // Rows are spaced by rowHeight + 1 + 10, which is the band height saved in
                  // slotPositions[4].
                  slotRow += rowHeight + 1;
                  slotRow += 10;
                  // The last entry holds the height of one list row.
                  this.slotPositions[4] = rowHeight + 1 + 10;
               }
            } else {
               // 2x2 grid of slots.
               int gridWidth = 2 * this.slotWidth;
               int gridHeight = 2 * this.slotHeight;
               int slotX = (360 - gridWidth) / 2;
               int slotY = (640 - gridHeight) / 2;
               // The board is recorded before the state-0 shift of 40 pixels, and the pointer
               // handler uses these recorded values.
               this.boardX = slotX;
               this.boardY = slotY;
               this.cellWidth = gridWidth / 2;
               this.cellHeight = gridHeight / 2;
               f = GameMain.instance2.currentFont();
               // Offsets that centre a 34-pixel frame on the slot sprite; slotSprites[0] must not
               // be null here.
               int cursorOffsetX = (34 - this.slotSprites[0].frameWidth()) / 2;
               int cursorOffsetY = (34 - this.slotSprites[0].frameHeight()) / 2;
               if(this.state == 0) {
                  slotX += 40;
                  slotY += 40;
               }

               // slotRow is reused here as the horizontal offset of the unit inside its slot.
               // Example: slotWidth 150 and unitWidth 60 give 45.
               slotRow = (this.slotWidth - this.unitWidth) / 2;
               // Centres the unit plus one and a half text lines vertically in the slot; unitGapY
               // is where the name is drawn beneath the unit.
               int unitOffsetY = (this.slotHeight - (this.unitHeight + f.linePitch + f.linePitch / 2)) / 2;
               int unitGapY = unitOffsetY + this.unitHeight + f.linePitch / 2;
               int slotIndex = 0;
               f.alignment = 2;
               int startX = slotX;

               // Slots are numbered row by row (slot = row * 2 + column), the same numbering the
               // pointer handler and the up/down steps of 2 use.
               for(int row = 0; row < 2; ++row) {
                  for(gridX = 0; gridX < 2; ++gridX) {
                     if(this.state == 0) {
                        // A skipped slot still advances slotIndex and slotX, so the other slots
                        // keep their fixed places.
                        if(this.slotBlocked[slotIndex] == 1) {
                           ++slotIndex;
                           slotX += this.slotWidth;
                           continue;
                        }

                        int unitW = this.units[0].getPaddedWidth();
                        int cursorW = this.slotSprites[slotIndex].frameWidth();
                        int unitH = this.units[0].getPaddedHeight();
                        int cursorH = this.slotSprites[slotIndex].frameHeight();
                        this.slotSprites[slotIndex].draw(g, slotX, slotY);
                        // The four cursor corners are placed 24 pixels apart around the slot
                        // sprite.
                        if(this.cursor == slotIndex && !this.cursorHidden) {
                           int sy = slotY - cursorOffsetY;
                           int sx = slotX - cursorOffsetX;
                           int ex = sx + 24;
                           int ey = sy + 24;

                           this.cursorSprite.drawFrame(g, sx, sy, 0, 0, this.cursorSprite.frameWidth(), this.cursorSprite.frameHeight(), 5);
                           this.cursorSprite.drawFrame(g, ex, sy, 0, 0, this.cursorSprite.frameWidth(), this.cursorSprite.frameHeight(), 3);
                           this.cursorSprite.draw(g, sx, ey);
                           this.cursorSprite.drawFrame(g, ex, ey, 0, 0, this.cursorSprite.frameWidth(), this.cursorSprite.frameHeight(), 6);
                        }
                     } else {
                        // State 1 indexes units by slot number, so each slot not marked taken
                        // needs a unit at that index.
                        if(this.slotTaken[slotIndex] == 1) {
                           ++slotIndex;
                           slotX += this.slotWidth;
                           continue;
                        }

                        this.units[slotIndex].paint(g, slotX + slotRow, slotY + unitOffsetY, false, true);
                        f.drawAligned(g, this.units[slotIndex].name, slotX, slotY + unitGapY, this.slotWidth);
                        if(this.cursor == slotIndex && !this.cursorHidden) {
                           int cx = slotX - (this.unitWidth - 34) / 2 + slotRow;
                           int cy = slotY + unitOffsetY;
                           this.cursorSprite.drawFrame(g, cx + 1 - 3, cy + 1 - 3, 0, 0, this.cursorSprite.frameWidth(), this.cursorSprite.frameHeight(), 5);
                           this.cursorSprite.drawFrame(g, cx - 3 + this.units[0].getWidth(), cy + 1 - 3, 0, 0, this.cursorSprite.frameWidth(), this.cursorSprite.frameHeight(), 3);
                           this.cursorSprite.draw(g, cx + 1 - 3, cy - 1 - 3 + this.units[0].getHeight());
                           this.cursorSprite.drawFrame(g, cx - 3 + this.units[0].getWidth(), cy - 3 - 1 + this.units[0].getHeight(), 0, 0, this.cursorSprite.frameWidth(), this.cursorSprite.frameHeight(), 6);
                        }
                     }

                     ++slotIndex;
                     slotX += this.slotWidth;
                     if(this.state == 0) {
                        ;
                     }
                  }

                  // Back to the left column for the next row.
                  slotX = startX;
                  slotY += this.slotHeight;
                  if(this.state == 0) {
                     ;
                  }
               }

               f.alignment = 0;
            }

         } else {
            // State 2: draw the three menu buttons at the positions set in loadResources.
            for(int i = 0; i < 3; ++i) {
               this.menuItems[i].paint(g);
            }

         }
      }
   }

   /**
    * Turns a tap into the same effect as a key: tapping the item that already has the cursor sends
    * KEY_NUM5 to confirm, and tapping another item only moves the cursor there.
    */
   public void onPointerPressed(int posX, int posY) {
     boolean gridMode = !this.solo && this.canReturn;
      if(gridMode) {
         int slotIndex;
         if(this.state != 0 && this.state != 1) {
            // In the menu state, taps above the buttons act as UP and taps below them as DOWN.
            // Example: menuTop 260 and menuItemHeight 40 give bands of 60, so y 390 gives i = 130
            // / 60 = 2 and selects menuIndex 4.
            if(posY < this.menuTop) {
               this.onKeyPressed(Canvas.UP);
            } else if(posY >= this.menuTop && posY < this.menuTop + 3 * (this.menuItemHeight + 20)) {
               int i = (posY - this.menuTop) / (this.menuItemHeight + 20);
               if(this.menuIndex == i + 2) {
                  this.onKeyPressed(Canvas.KEY_NUM5);
               } else {
                  this.menuItems[this.menuIndex - 2].pressed = false;
                  this.menuIndex = i + 2;
                  this.menuItems[this.menuIndex - 2].pressed = true;
               }
            } else {
               this.onKeyPressed(Canvas.DOWN);
            }
         } else if(posX > this.boardX && posX < this.boardX + 2 * this.cellWidth && posY > this.boardY && posY < this.boardY + 2 * this.cellHeight) {
            // The upper half of the board maps to slots 0 and 1, the lower half to slots 2 and 3.
            if(posY <= this.boardY + this.cellHeight) {
               slotIndex = (posX - this.boardX) / this.cellWidth;
            } else {
               slotIndex = (posX - this.boardX) / this.cellWidth + 2;
            }

            System.out.println("currClicked: " + slotIndex);
            // Taps on a slot that is skipped in the current state are ignored.
            if(this.state == 0 && this.slotBlocked[slotIndex] == 0) {
               if(slotIndex == this.cursor) {
                  this.onKeyPressed(Canvas.KEY_NUM5);
               } else {
                  this.cursor = slotIndex;
               }
            } else if(this.state == 1 && this.slotTaken[slotIndex] == 0) {
               if(slotIndex == this.cursor) {
                  this.onKeyPressed(Canvas.KEY_NUM5);
               } else {
                  this.cursor = slotIndex;
               }
            }
         }
      } else {
         int slotIndex;
         if(this.state == 0 || this.state == 1) {
            // A tap counts for a row when y falls between the row top and the top plus the stored
            // band height.
            for(int i = 0; i < this.unitCount; ++i) {
               if(posY >= this.slotPositions[i] && posY <= this.slotPositions[i] + this.slotPositions[4]) {
                  if(this.cursor == i) {
                     this.onKeyPressed(Canvas.KEY_NUM5);
                  } else {
                     this.cursor = i;
                  }
               }
            }
         } else if(posX > this.boardX && posY > this.boardY && posY < this.boardY + this.unitCount * this.cellHeight) {
            slotIndex = (posY - this.boardY) / this.cellHeight;
            if(this.cursor == slotIndex) {
               this.onKeyPressed(Canvas.KEY_NUM5);
            } else {
               this.cursor = slotIndex;
            }
         }
      }

   }

   /**
    * Handles keys in three modes: the menu state, list mode (solo or not canReturn) and grid mode.
    * The primary key is treated as KEY_NUM5 throughout.
    */
   public void onKeyPressed(int key) {
      if(this.state != 1 && this.state != 0) {
         // The secondary key backs out of the menu to the second-slot pick and restores its
         // message.
         if(GameMain.instance2.isSecondaryKey(key)) {
            this.state = 1;
            this.message.setNativeText(Strings.get(75, null));
         } else {
            if(GameMain.instance2.isPrimaryKey(key)) {
               key = Canvas.KEY_NUM5;
            }

            // The highlighted button is released before moving and pressed again afterwards; a
            // confirm returns before that, leaving no button pressed.
            this.menuItems[this.menuIndex - 2].pressed = false;
            switch(key) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
               --this.menuIndex;
               // Wraps inside 2..4: going up from 2 lands on 4, going down from 4 lands on 2.
               if(this.menuIndex < 2) {
                  this.menuIndex = 4;
               }
               break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
               ++this.menuIndex;
               if(this.menuIndex > 4) {
                  this.menuIndex = 2;
               }
            }

            if(key == GameMain.instance2.fireKey || key == Canvas.KEY_NUM5) {
               this.commitSelection();
               return;
            }

            this.menuItems[this.menuIndex - 2].pressed = true;
         }
      } else {
         int i;
         if(this.solo || !this.canReturn) {
            i = 0;
            int mappedKey = key;
            // In list mode the secondary key also confirms, but i records that it was used.
            if(GameMain.instance2.isSecondaryKey(key)) {
               mappedKey = GameMain.instance2.fireKey;
               i = 1;
            }

            if(GameMain.instance2.isPrimaryKey(key)) {
               mappedKey = Canvas.KEY_NUM5;
            }

            switch(mappedKey) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
               --this.cursor;
               // The cursor wraps around unitCount in both directions.
               if(this.cursor < 0) {
                  this.cursor = this.unitCount - 1;
               }
               break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
               ++this.cursor;
               if(this.cursor >= this.unitCount) {
                  this.cursor = 0;
               }
            }

            if(mappedKey == GameMain.instance2.fireKey || mappedKey == Canvas.KEY_NUM5) {
               // The secondary key with no return allowed and ready false reports -2 instead of a
               // player index; every other confirm reports the original index of the selected
               // player.
               if(!this.canReturn && i == 1 && !this.ready) {
                  GameMain.instance2.selectedIndex = -2;
               } else {
                  GameMain.instance2.selectedIndex = this.slotIndices[this.cursor];
               }

               GameMain.instance2.screenStack.popMode();
            }
         } else {
            i = 0;
            // Secondary key in grid mode: from the second pick it goes back to the first pick;
            // from the first pick it cancels with selectedIndex -1.
            if(GameMain.instance2.isSecondaryKey(key)) {
               if(this.state == 1) {
                  this.state = 0;
                  this.message = ScreenFactory.create(74);
               } else {
                  GameMain.instance2.selectedIndex = -1;
                  GameMain.instance2.screenStack.popMode();
               }
            } else {
               if(GameMain.instance2.isPrimaryKey(key)) {
                  key = Canvas.KEY_NUM5;
               }

               switch(key) {
               case Canvas.UP:
               case Canvas.KEY_NUM2:
                  // Up and down move by one grid row. Example: cursor 1 minus 2 is -1, and adding
                  // 4 gives 3, the slot below in the other row.
                  this.cursor -= 2;
                  if(this.cursor < 0) {
                     this.cursor += 4;
                  }

                  // Up to two more steps are tried past skipped slots; if the cursor still lands
                  // on one, the first unskipped slot from 0 upward is chosen.
                  while(this.isCursorBlocked() && i < 2) {
                     this.cursor -= 2;
                     if(this.cursor < 0) {
                        this.cursor += 4;
                     }

                     ++i;
                  }

                  if(i >= 2) {
                     for(this.cursor = 0; this.cursor < 4 && this.isCursorBlocked(); ++this.cursor) {
                        ;
                     }
                  }
                  break;
               case Canvas.LEFT:
               case Canvas.KEY_NUM4:
                  // Left and right step by one and wrap using unitCount, trying up to four more
                  // steps past skipped slots before falling back to the first unskipped slot.
                  --this.cursor;
                  if(this.cursor < 0) {
                     this.cursor = this.unitCount - 1;
                  }

                  while(this.isCursorBlocked() && i < 4) {
                     --this.cursor;
                     if(this.cursor < 0) {
                        this.cursor = this.unitCount - 1;
                     }

                     ++i;
                  }

                  if(i >= 4) {
                     for(this.cursor = 0; this.cursor < 4 && this.isCursorBlocked(); ++this.cursor) {
                        ;
                     }
                  }
                  break;
               case Canvas.RIGHT:
               case Canvas.KEY_NUM6:
                  ++this.cursor;
                  if(this.cursor >= this.unitCount) {
                     this.cursor = 0;
                  }

                  while(this.isCursorBlocked() && i < 4) {
                     ++this.cursor;
                     if(this.cursor >= this.unitCount) {
                        this.cursor = 0;
                     }

                     ++i;
                  }

                  if(i >= 4) {
                     for(this.cursor = 0; this.cursor < 4 && this.isCursorBlocked(); ++this.cursor) {
                        ;
                     }
                  }
                  break;
               case Canvas.DOWN:
               case Canvas.KEY_NUM8:
                  this.cursor += 2;
                  // Down wraps by subtracting 4 once the cursor reaches unitCount. Example with
                  // four units: cursor 3 plus 2 is 5, which becomes 1.
                  if(this.cursor >= this.unitCount) {
                     this.cursor -= 4;
                  }

                  while(this.isCursorBlocked() && i < 2) {
                     this.cursor += 2;
                     if(this.cursor >= this.unitCount) {
                        this.cursor -= 4;
                     }

                     ++i;
                  }

                  if(i >= 2) {
                     for(this.cursor = 0; this.cursor < 4 && this.isCursorBlocked(); ++this.cursor) {
                        ;
                     }
                  }
               }

               // Confirm stores the cursor as the first or second choice through advanceState.
               if(key == GameMain.instance2.fireKey || key == Canvas.KEY_NUM5) {
                  this.advanceState();
               }

            }
         }
      }
   }

   /**
    * When autoClose is set, a 3000 ms countdown starts each time the screen becomes active; onTick
    * checks it.
    */
   public final void onActivate() {
      if(this.autoClose) {
         this.closeTimer.start(3000);
      }

      // Solo hides the secondary soft key, so there is no cancel; otherwise both keys are shown.
      if(this.solo) {
         GameMain.instance2.setSecondaryVisible(false);
         GameMain.instance2.setPrimaryIcon(0);
         GameMain.instance2.setPrimaryVisible(true);
      } else {
         GameMain.instance2.setSecondaryVisible(true);
         GameMain.instance2.setSecondaryIcon(2);
         GameMain.instance2.setPrimaryIcon(0);
         GameMain.instance2.setPrimaryVisible(true);
      }

   }

   /**
    * When the countdown ends, the player under the cursor is reported as if confirmed. autoClose
    * is cleared first, so this happens only once.
    */
   public final void onTick() {
      if(this.autoClose && this.closeTimer.isDone()) {
         this.autoClose = false;
         GameMain.instance2.selectedIndex = this.slotIndices[this.cursor];
         GameMain.instance2.screenStack.popMode();
      }
   }

   /**
    * Hides both soft keys when the screen is left.
    */
   public final void onDeactivate() {
      GameMain.instance2.setPrimaryVisible(false);
      GameMain.instance2.setSecondaryVisible(false);
   }

   /**
    * Loads the cursor image, resets the cursor, and in non-solo mode sizes the grid slots and lays
    * out the menu. It also clears the slot flags and shows the cursor again.
    */
   final void loadResources() {
      AssetLoader loader = GameMain.instance2.imageBank;
      this.cursorSprite = loader.loadImage("cursor_b.png");
      this.cursor = 0;

      for(int i = 0; i < 3; ++i) {
         this.menuItems[i] = new ToggleButton();
      }

      if(!this.solo) {
         this.unitWidth = this.units[0].getPaddedWidth();
         this.unitHeight = this.units[0].getPaddedHeight();
         // Each slot is two and a half units in size. Example: padded width 60 gives 150; a slot
         // is widened further when a name plus twice the font baseline is wider.
         this.slotWidth = 2 * this.unitWidth + this.unitWidth / 2;
         this.slotHeight = 2 * this.unitHeight + this.unitHeight / 2;
         BitmapFont f = GameMain.instance2.currentFont();

         int max;
         // Widen the slots so every unit label fits.
         for(max = 0; max < this.unitCount; ++max) {
            if(this.units[max] != null) {
               int w = f.measure(this.units[max].name);
               w += f.baseline << 1;
               if(w > this.slotWidth) {
                  this.slotWidth = w;
               }
            }
         }

         loader.loadImage("arrow_down.png");
         // All three buttons get the width of one fixed sample text, so they line up in one
         // centred column.
         max = f.measure(new Text("3333333"));
         this.menuItems[0].init(new Text("2"), max, f);
         this.menuItems[1].init(new Text("3"), max, f);
         this.menuItems[2].init(new Text("4"), max, f);
         this.menuItemHeight = this.menuItems[0].offImage.frameHeight();
         int x = (360 - max) / 2;
         // The buttons are centred on the sum of their heights only; the 20-pixel gaps added below
         // push the column down. Example: height 40 gives a top of 260, then 320 and 380.
         int y = (640 - this.menuItemHeight * 3) / 2;
         this.menuTop = y;

         for(int i = 0; i < 3; ++i) {
            this.menuItems[i].setOrigin(x, y);
            y += this.menuItemHeight;
            y += 20;
         }

         // Non-solo screens start at the first-slot pick.
         this.state = 0;
      }

      // Without the optional background image, drawScreen gets null for it.
      if(GameMain.instance2.niceBgEnabled) {
         this.splashSprite = loader.loadImage("splash_b2.png");
      } else {
         this.splashSprite = null;
      }

      GameMain.instance2.setPrimaryVisible(false);
      GameMain.instance2.setSecondaryVisible(true);
      GameMain.instance2.setSecondaryIcon(2);

      for(int i = 0; i < 4; ++i) {
         this.slotBlocked[i] = 0;
         this.slotTaken[i] = 0;
      }

      this.cursorHidden = false;
   }

   /**
    * Both chosen slots and the menu entry are packed into one result value. Example: choices 1 and
    * 3 with menuIndex 4 give 65536 + 768 + 4 = 66308.
    */
   void commitSelection() {
      // Both chosen slots and the chosen menu entry are packed into one result value.
      GameMain.instance2.selectedIndex = this.firstChoice << 16 | this.secondChoice << 8 | this.menuIndex;
      GameMain.instance2.screenStack.popMode();
   }

   /**
    * The first confirm stores firstChoice and moves to state 1. The next confirm stores
    * secondChoice, shows a new message and opens the menu with the first button pressed, matching
    * menuIndex 2.
    */
   void advanceState() {
      if(this.state == 0) {
         this.firstChoice = this.cursor;
         this.state = 1;
         this.message.setNativeText(Strings.get(75, null));
      } else {
         this.secondChoice = this.cursor;
         this.state = 2;
         this.message.setNativeText(Strings.get(129, null));
         this.menuIndex = 2;
         this.menuItems[0].pressed = true;
         this.menuItems[1].pressed = false;
         this.menuItems[2].pressed = false;
      }

   }

   /**
    * Checks the flag array that belongs to the current state: slotBlocked in state 0, slotTaken
    * otherwise.
    */
   final boolean isCursorBlocked() {
      if(this.state == 0) {
         if(this.slotBlocked[this.cursor] == 1) {
            return true;
         }
      } else if(this.slotTaken[this.cursor] == 1) {
         return true;
      }

      return false;
   }
}
