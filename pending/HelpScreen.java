//##################################################
//# HELP SCREEN
//##################################################

public final class HelpScreen extends MenuScreen
{
  /**
   * Six topics, each with a menu button and a text page.
   */
  private MenuButton[] buttons = new MenuButton[6];
  private TextPage[] pages;
  
  /**
   * 0 shows the topic menu; 1 shows the selected page.
   */
  private int state;
  
  public final void init()
  {
    ResourceCache cache;
    cache=Game.instance.resources;
    Game.instance.setBackLabel( 2 );
    Game.instance.setBackVisible( true );
    Game.instance.setSelectLabel( 0 );
    Game.instance.setSelectVisible( true );
    
    title = Messages.get(13);
    menuButtons = buttons;
    buttonCount = 6;
    super.init();
    
    BitmapFont font;
    font = Game.instance.font;

    int bg = Gfx.rgb(230,230,230);

    // MAKE PAGES...
    pages = new TextPage[6];

    Picture downArrow;
    
    downArrow = cache.loadImage( "arrow_sm_down.png" ); 
    
    MenuBar menu = Game.instance.menuBar;
    
    int W = 360, H = 640;
    
    for ( int i=0; i < pages.length; i++ )
    {
      pages[i] = new TextPage();
      pages[i].setBounds(-1,-1,W-10,H-menu.height-4);
      
      pages[i].setText(font,
        downArrow, 
        Lang.get(312+i, null), 
        Lang.get(168+i, null), 
        bg
      );
    }
    
    int exClearWidth = 0;
    
    font = Game.instance.font;
    for ( int i=0; i < 6; i++ )
    {
      int width;
      if ((width=font.stringWidth(Lang.get(168+i, null))) > exClearWidth) exClearWidth = width;
      // Once the widest label goes over 100 pixels, the button width is fixed at 150.
      if ( exClearWidth > 100 ) exClearWidth = 150;
    }
    
    exClearWidth += font.charWidth * 3;
    
    for ( int i=0; i < 6; i++ )
    {
      buttons[i].setLabel(
        168+i, exClearWidth
      );
    }
    
    int x = (W-exClearWidth)/2;
          
    // Centres six buttons vertically, then moves them up 25 pixels.
    int y = (H-(buttons[0].frame.getHeight()*6))/2;
    
    y -= 25;
    
    for ( int i=0; i < 6; i++ )
    {
      buttons[i].setPosition(
        x,y
      );
        
      y += buttons[0].frame.getHeight();
      y += 10;
    }
    
    cache.loadImage( "arrow_sm_down.png" );
    selected = 0;
    state = 0;
    
    (buttons[0]).focused =true;
  }
  
  public final void paint(Gfx g)
  {
    super.paint(g);
    
    if ( state == 0 ) return;
    
    pages[selected].paint(g);
    
    g.setColor(Gfx.rgb(230,230,230));
    // Clears the area below the page so menu buttons don't show through.
    g.fillRect( 0, pages[selected].getBottom(), 360, 640 );
  }
  
  public final void pointerPressed(int x, int y)
  {
    if ( state == 0 )
    {
      super.pointerPressed(x,y);
      return;
    }
    
    // Only taps on the right half scroll the page; the top half scrolls up and the bottom half
    // scrolls down.
    if ( x > 360/2 ) // 180 MID
    {
      if ( y < 320 )
        keyPressed(1); // up
      else
        keyPressed(6); // dwn
    }
    
  }
  
  public final void keyPressed(int key)
  {
    if ( state == 0 )
    {
      if ( Game.instance.isBackKey(key) )
      {
          Game.instance.setBackVisible(false);
          Game.instance.screens.pop();
          return;
      }

      if ( Game.instance.isSelectKey(key) )
        key = 53;
      
      super.keyPressed(key);
      
      if ( key == ((Engine)Game.instance).selectKey 
        || key == 53 )
      {
        // Select opens the page for the button that is currently selected.
        state = 1;
        
        Game.instance.setSelectVisible( false );
        return;
      }
    }
    else
    {
      switch ( key )
      {
        case 6:
        case 56:
        {
          pages[selected].scrollDown();
          
          break;
        }
        
        case 1:
        case 50:
        {
          pages[selected].scrollUp();
          
          break;
        }
      }
      
      if ( Game.instance.isBackKey(key) )
      {
        state = 0;
        // The page goes back to the top so it opens fresh next time.
        pages[selected].scrollTo(0);
        Game.instance.setBackLabel( 2 );
        Game.instance.setBackVisible( true );
        Game.instance.setSelectLabel( 0 );
        Game.instance.setSelectVisible( true );
      }
    }
  }
  
}
