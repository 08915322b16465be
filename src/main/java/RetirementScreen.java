/*
 * Closes out a player's game by computing a final score and showing how it was made up.
 * onActivate, only in phase 0, resets the hud, starts it and a timer for 2400, and in mode 0 moves
 * the best reward from holder to the player. Phase 1 runs until the timer ends or fire is pressed.
 * beginBattle then caches the score and child count and enters phase 2, which draws the breakdown.
 * Fire in phase 2 pops the screen, marks the player finished and replaces fund with the score;
 * phase 3 instead opens a prompt screen from onTick.
 */
import javax.microedition.lcdui.Canvas;

public final class RetirementScreen extends Screen {

  /**
   * 0 before setup, 1 hud animation, 2 score breakdown; 3 is handled only by onTick, which opens a
   * prompt.
   */
  int phase;
  Picture splashSprite;
  
  Picture icon;
  
  private GameString labelText = new GameString();
  private GameString valueText = new GameString();
  private GameString nameText = new GameString();
  private GameString hintText = new GameString();
  
  private int selectedIndex;

  /**
   * playerState, holder and hud are used without null checks, so they must be set before
   * onActivate.
   */
  PlayerState playerState;
  Pile holder;

  private int childCount, score;
  
  GameHud hud;

  private Timer timer = new Timer();

  /**
   * slots must hold at least 16 entries; indices 0 and 1 never count as children.
   */
  static int score(PlayerState playerState)
  {
    int fund = playerState.fund;
    
    int childCount = 0;
    {
      int[] ownership = playerState.slots;
      
      for ( int i=2; i < 16; i++ )
        if ( ownership[i] != -1 )
          childCount++;
    }
    
    // For example, 1200 cash with 3 children gives 1200 + 30000 = 31200, before the house and
    // loans are applied.
    int baseScore = fund + childCount * 10000;

    // Continuing the example, a badge costing 5000 and loans of 2000 give 31200 + 5000 - 2000 =
    // 34200.
    if ( playerState.badge != null )
      baseScore += playerState.badge.cost;
    
    // loans are subtracted
    baseScore -= playerState.getLoanTotal();
    
    return baseScore;
  }
  
  public final void onTick()
  {
    switch (phase) 
    {
      case 1:
      {
        hud.update();
        
        if ( timer.isDone() )
          beginBattle();

        break;
      }
      
      case 3:
      {
        phase = 0;
        
        // open the prompt screen
        PromptScreen prompt;
        (prompt = new PromptScreen()).setup(ScreenFactory.create(148),hud,ScreenFactory.create(149),false);
        prompt.state = 0;
        GameMain.instance2.screenStack.pushMode(prompt);

        break;
      }
    }
  }

  public final void onDraw(GraphicsWrapper g)
  {
    MenuPanel.drawScreen(g,splashSprite,0xF8FCFC);
    
    Text hint = null;
    if ( hintText != null )
          hint = hintText.toSdkString();
    if ( hint != null )
      if ( hint.toString() != null 
        && !hint.toString().equals("") )
          MenuPanel.drawCenteredText(g,GameMain.instance2.smallFont,270,hintText.toSdkString(),12,-1);
    
    switch ( phase )
    {
      case 1:
      {
        hud.draw(g);
        
        if ( selectedIndex == 0 )
        {
          BitmapFont font = GameMain.instance2.currentFont();
          int y = hud.getTop(), x = 45;
          
          font.getLineBreaks( nameText.toSdkString(), 270 );
          // push the arena down a bit....
          y += font.getTextHeight( nameText.toSdkString(), 270 ) / 2;
          // Alignment 2 is set only for this banner and put back to 0, since the font is shared
          // with other drawing.
          font.alignment = 2;
          font.drawAligned(g,nameText.toSdkString(),x,y,270);
          font.alignment = 0;
          return;
        }
        
        break;
      }
      
      case 2:
      {
        hud.freeze();

        BitmapFont font = GameMain.instance2.smallFont;
        
        // Rows sit 1.5 line pitches apart, and the block is centered as nine pitches in 640: with
        // a pitch of 20, lineStep is 30 and y starts at 230.
        int lineStep = font.linePitch + font.linePitch / 2;
        int y = (640 - font.linePitch * 9) / 2;
        
        // Rows follow the terms of score in order: fund, children, badge cost, loans shown
        // negated, then the cached total.
        GameHud.formatValue( playerState.fund, valueText );
        labelText.formatWith1( Strings.get(154, null), valueText.toSdkString() );
        font.drawLine(g,labelText.toSdkString(),12,y);
        y += lineStep;
        
        valueText.setText("");
        valueText.appendInt( playerState.itemCount );
        GameHud.formatValue(10000*childCount,valueText);
        labelText.formatWith1( Strings.get(156, null), valueText.toSdkString() );
        font.drawLine(g,labelText.toSdkString(),12,y);
        y += lineStep;
        
        if ( playerState.badge != null )
          GameHud.formatValue( playerState.badge.cost, valueText );
        else
          GameHud.formatValue( 0, valueText );
        
        labelText.formatWith1( Strings.get(157, null), valueText.toSdkString() );
        font.drawLine(g,labelText.toSdkString(),12,y);
        y += lineStep;
        
        GameHud.formatValue( -playerState.getLoanTotal(), valueText );
        labelText.formatWith1( Strings.get(158, null), valueText.toSdkString() );
        font.drawLine(g,labelText.toSdkString(),12,y);
        y += lineStep + font.linePitch;
        
        GameHud.formatValue( score, valueText );
        labelText.formatWith1( Strings.get(159, null), valueText.toSdkString() );
        GameMain.instance2.currentFont().drawLine(g,labelText.toSdkString(),12,y);
        y += lineStep;
        
        GameMain.instance2.currentFont().drawLine(g,Strings.get(155, null),12,y); 
        y += lineStep;
        
        icon.draw(g,12,y);
        
        // labelText is reused to print a space and the item count to the right of the icon, 4
        // pixels clear and 1 pixel lower.
        this.labelText.setText(" ");
        this.labelText.appendInt(playerState.itemCount);
        
        GameMain.instance2.smallFont.drawLine(g,this.labelText.toSdkString(),12 + icon.getWidth() + 4,y + 1);
        
        break;
      }
    }
    
  }

  public final void onActivate()
  {
    GameMain.instance2.setPrimaryIcon(0);
    GameMain.instance2.setPrimaryVisible(true);
    
    // Setup runs only from phase 0, so activating again in phase 1 or 2 neither restarts the timer
    // nor awards a second bonus.
    if ( phase == 0 )
    {
      // Mode 0 is the one that awards a bonus, shows the nameText banner and passes true to
      // hud.start.
      selectedIndex = GameMain.instance2.selectedIndex;
      
      hud.setActive((PlayerState)null);
      hud.setOpponent((PlayerState)null);
      hud.reset();
      hud.clearEffects();
      hud.clearEvents();
      hud.centerView();
      hud.start(2400,selectedIndex==0);
      timer.start(2400);

      phase = 1;
      
      if ( selectedIndex == 0 )
      {
        // In mode 0 the best reward tile is awarded now, and the banner says whether one was there.
        if ( !holder.isEmpty() )
        {
          awardBestBonus(playerState,holder);
          
          nameText.setNativeText( Strings.get(150, null) );
          hintText = ScreenFactory.create(152);
        }
        else
        {
          nameText.setNativeText( Strings.get(151, null) );
          hintText = ScreenFactory.create(152);
        }
      }
      else
        hintText = ScreenFactory.create(153);
      
    }
  }

  /**
   * Moves the reward tile with the highest amount out of the pile and onto the player; tiles with
   * an amount of 0 or less are never chosen.
   */
  static void awardBestBonus(PlayerState user, Pile holder)
  {
    // give the most valuable reward tile in the pile to the player
    
    RandomReward best = null;
    // An empty pile, or one whose amounts are all 0 or less, leaves best null and awards nothing.
    int bestAmount = 0;
    
    for ( RandomReward reward = (RandomReward) holder.head; reward != null; reward = (RandomReward) reward.next )
    {
      // Strict comparison keeps the first of several equally valuable tiles.
      if ( reward.amount > bestAmount )
      {
        bestAmount = reward.amount;
        best = reward;
      }
    }

    if ( best != null )
    {
      // previous trails node by one, so for a pile A(5), B(9), C(9) the strict test picks B and
      // A.next is set to C; a match at the head moves head instead.
      ListNode previous = (RandomReward) holder.head;
      for ( ListNode node = (RandomReward) holder.head; node != null; previous = node, node = (RandomReward) node.next )
        if ( node == best )
        {
          if ( node == (RandomReward) holder.head )
            holder.head = node.next;
          else
            previous.next = node.next;
          break;
        }

      // The link is cut so the player does not pick up the rest of the pile.
      best.next = null;
      user.pushItem(best);
    }
  }
  
  public final void onDeactivate()
  {
    GameMain.instance2.setPrimaryVisible(false);
    GameMain.instance2.setSecondaryVisible(false);
  }

  public final void onKeyPressed(int key)
  {
    // The primary softkey counts as 5; any key other than fire or 5 is ignored in every phase.
    if ( GameMain.instance2.isPrimaryKey(key) )
      key = Canvas.KEY_NUM5;

    if ( key != GameMain.instance2.fireKey 
      && key != Canvas.KEY_NUM5 )
      return;
      
    switch ( phase )
    {
      case 1:
      {
        beginBattle();
        
        break;
      }
      
      case 2:
      {
        // fund is overwritten with the score cached by beginBattle, so the total replaces the cash
        // rather than adding to it.
        GameMain.instance2.screenStack.popMode();
        playerState.markFinished(selectedIndex);
        playerState.fund = score;
        hud.finish();
        break;
      }
    }
 }

  private void beginBattle()
  {
    GameMain.instance2.setPrimaryVisible(true);
    
    phase = 2;

    // The child count is worked out again here for the breakdown display; it uses the same slot
    // range as score.
    score = score(playerState);
    
    {
      int[] ownership = playerState.slots;
      
      childCount = 0;
      
      for ( int i=2; i < 16; i++ )
        if ( ownership[i] != -1 )
          childCount++;
    }
  }
}
