/**
 * Post-round scene: phase 1 plays the arena intro, phase 2 shows the score breakdown, and phase 3
 * opens a prompt and goes back to 0.
 */
public final class SplashAction extends Scene {

  int phase;
  Picture splashSprite;
  
  Picture icon;
  
  private TextBuffer labelText = new TextBuffer();
  private TextBuffer valueText = new TextBuffer();
  private TextBuffer nameText = new TextBuffer();
  private TextBuffer hintText = new TextBuffer();
  
  private int selectedIndex;

  Fighter combatant;
  BonusList holder;

  private int itemCount, score;
  
  Arena battlefield;

  private Countdown timer = new Countdown();

  static int computeScore(Fighter combatant)
  {
    int level = combatant.points;
    
    int itemcount = 0;
    {
      int[] ownership = combatant.slots;
      
      // Slots 0 and 1 are left out of the count; -1 marks an empty slot.
      for ( int i=2; i < 16; i++ )
        if ( ownership[i] != -1 )
          itemcount++;
    }
    
    // For example, 1200 points with 3 items gives 1200 + 30000 = 31200, before the bonus and
    // damage are applied.
    int baseScore = level + itemcount * 10000;

    if ( combatant.bonus != null )
      baseScore += combatant.bonus.value;
    
    // damage also counts
    baseScore -= combatant.damage();
    
    return baseScore;
  }
  
  public final void update()
  {
    switch (phase) 
    {
      case 1:
      {
        battlefield.tick();
        
        // When the intro countdown runs out, the result shows as if the key had been pressed.
        if ( timer.isDone() )
          beginBattle();

        break;
      }
      
      case 3:
      {
        phase = 0;
        
        // open the prompt screen
        PromptScreen prompt;
        (prompt = new PromptScreen()).setup(Messages.get(148),battlefield,Messages.get(149),false);
        prompt.choice = 0;
        Game.instance.screens.push(prompt);

        break;
      }
    }
  }

  public final void paint(Gfx g)
  {
    MenuScreen.drawBackground(g,splashSprite,0xF8FCFC);
    
    Text hint = null;
    if ( hintText != null )
          hint = hintText.text();
    // The footer is drawn only for non-empty hint text.
    if ( hint != null )
      if ( hint.toString() != null 
        && !hint.toString().equals("") )
          MenuScreen.drawFooter(g,Game.instance.font,270,hintText.text(),12,-1);
    
    switch ( phase )
    {
      case 1:
      {
        battlefield.paint(g);
        
        // In mode 0 the banner is drawn over the arena and nothing else is painted in this phase.
        if ( selectedIndex == 0 )
        {
          BitmapFont app = Game.instance.boldFont();
          int y = battlefield.getTop(), x = 45;
          
          app.layout( nameText.text(), 270 );
          // push the arena down a bit....
          y += app.textHeight( nameText.text(), 270 ) / 2;
          app.align = 2;
          app.drawWrapped(g,nameText.text(),x,y,270);
          app.align = 0;
          return;
        }
        
        break;
      }
      
      case 2:
      {
        // The arena is frozen so it stays still behind the results.
        battlefield.freeze();

        BitmapFont app = Game.instance.font;
        
        int hm = app.lineHeight + app.lineHeight / 2;
        // Centres about nine lines of text on a 640-pixel-high screen.
        int y = (640 - app.lineHeight * 9) / 2;
        
        Arena.formatNumber( combatant.points, valueText );
        labelText.format( Lang.get(154, null), valueText.text() );
        app.drawString(g,labelText.text(),12,y);
        y += hm;
        
        valueText.set("");
        valueText.set( combatant.coins );
        Arena.formatNumber(10000*itemCount,valueText);
        labelText.format( Lang.get(156, null), valueText.text() );
        app.drawString(g,labelText.text(),12,y);
        y += hm;
        
        if ( combatant.bonus != null )
          Arena.formatNumber( combatant.bonus.value, valueText );
        else
          Arena.formatNumber( 0, valueText );
        
        labelText.format( Lang.get(157, null), valueText.text() );
        app.drawString(g,labelText.text(),12,y);
        y += hm;
        
        Arena.formatNumber( -combatant.damage(), valueText );
        labelText.format( Lang.get(158, null), valueText.text() );
        app.drawString(g,labelText.text(),12,y);
        // An extra line gap sets the total apart from the items above it.
        y += hm + app.lineHeight;
        
        Arena.formatNumber( score, valueText );
        labelText.format( Lang.get(159, null), valueText.text() );
        Game.instance.boldFont().drawString(g,labelText.text(),12,y);
        y += hm;
        
        Game.instance.boldFont().drawString(g,Lang.get(155, null),12,y); 
        y += hm;
        
        icon.draw(g,12,y);
        
        this.labelText.set(" ");
        this.labelText.set(combatant.coins);
        
        Game.instance.font.drawString(g,this.labelText.text(),12 + icon.getWidth() + 4,y + 1);
        
        break;
      }
    }
    
  }

  public final void enter()
  {
    Game.instance.setSelectLabel(0);
    Game.instance.setSelectVisible(true);
    
    // Setup runs only from the idle phase, so entering the scene again mid-round does not restart
    // it.
    if ( phase == 0 )
    {
      selectedIndex = Game.instance.gameMode;
      
      battlefield.setPlayer((Fighter)null);
      battlefield.setEnemy((Fighter)null);
      battlefield.reset();
      battlefield.clearEffects();
      battlefield.clearEvents();
      battlefield.centerView();
      // The arena and the countdown share the same 2400 length, so they end together.
      battlefield.start(2400,selectedIndex==0);
      timer.start(2400);

      phase = 1;
      
      if ( selectedIndex == 0 )
      {
        // In mode 0 the strongest bonus is awarded now, and the banner says whether one was there.
        if ( !holder.isEmpty() )
        {
          awardBestBonus(combatant,holder);
          
          nameText.set( Lang.get(150, null) );
          hintText = Messages.get(152);
        }
        else
        {
          nameText.set( Lang.get(151, null) );
          hintText = Messages.get(152);
        }
      }
      else
        hintText = Messages.get(153);
      
    }
  }

  /**
   * Moves the bonus with the highest power out of the list and onto the fighter; bonuses with
   * power 0 or less are never chosen.
   */
  static void awardBestBonus(Fighter user, BonusList holder)
  {
    // give the strongest bonus in the list to the fighter
    
    Bonus just = null;
    int most = 0;
    
    for ( Bonus near = (Bonus) holder.head; near != null; near = (Bonus) near.next )
    {
      // Strict comparison keeps the first of several equally strong bonuses.
      if ( near.power > most )
      {
        most = near.power;
        just = near;
      }
    }

    if ( just != null )
    {
      ListNode least = (Bonus) holder.head;
      for ( ListNode now = (Bonus) holder.head; now != null; least = now, now = (Bonus) now.next )
        if ( now == just )
        {
          if ( now == (Bonus) holder.head )
            holder.head = now.next;
          else
            least.next = now.next;
          break;
        }

      // The link is cut so the fighter does not pick up the rest of the list.
      just.next = null;
      user.addBonus(just);
    }
  }
  
  public final void leave()
  {
    Game.instance.setSelectVisible(false);
    Game.instance.setBackVisible(false);
  }

  public final void keyPressed(int key)
  {
    // Soft select is mapped to key 53 so both select inputs take the same path.
    if ( Game.instance.isSelectKey(key) )
      key = 53;

    if ( key != ((Engine)Game.instance).selectKey 
      && key != 53 )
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
        Game.instance.screens.pop();
        // The round is advanced before the score is stored as the new points.
        combatant.nextRound(selectedIndex);
        combatant.points = score;
        battlefield.finish();
        break;
      }
    }
 }

  private void beginBattle()
  {
    Game.instance.setSelectVisible(true);
    
    phase = 2;

    // The item count is worked out again here for the breakdown display; it uses the same slot
    // range as computeScore.
    score = computeScore(combatant);
    
    {
      int[] ownership = combatant.slots;
      
      itemCount = 0;
      
      for ( int i=2; i < 16; i++ )
        if ( ownership[i] != -1 )
          itemCount++;
    }
  }
}
