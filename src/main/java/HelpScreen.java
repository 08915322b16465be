/*
 * Shows a help menu of six topic buttons, each opening the paged text view with the same index.
 * onEnter sets the softkey icons, builds the pages and buttons, and lays the buttons out in a
 * column on an assumed 360 by 640 screen. In state 0, the menu, input goes to the parent panel,
 * and fire or 5 opens the page at selectedIndex. In state 1 that page is shown: up and down turn
 * pages, and the secondary key returns to the menu.
 */
import javax.microedition.lcdui.Canvas;

//##################################################
//# HELP SCREEN
//##################################################

public final class HelpScreen extends MenuPanel
{
  private ToggleButton[] buttons = new ToggleButton[6];
  private PagedTextView[] pages;
  
  private int state;
  
  public final void onEnter()
  {
    AssetLoader images;
    images=GameMain.instance2.imageBank;
    GameMain.instance2.setSecondaryIcon( 2 );
    GameMain.instance2.setSecondaryVisible( true );
    GameMain.instance2.setPrimaryIcon( 0 );
    GameMain.instance2.setPrimaryVisible( true );
    
    title = ScreenFactory.create(13);
    items = buttons;
    itemCount = 6;
    super.onEnter();
    
    BitmapFont font;
    font = GameMain.instance2.smallFont;

    int bg = GraphicsWrapper.rgb(230,230,230);

    // MAKE PAGES...
    pages = new PagedTextView[6];

    Picture downArrow;
    
    downArrow = images.loadImage( "arrow_sm_down.png" ); 
    
    SpriteDrawer menu = GameMain.instance2.okButton;
    
    int W = 360, H = 640;
    
    for ( int i=0; i < pages.length; i++ )
    {
      pages[i] = new PagedTextView();
      // Page height leaves menu.limit plus 4 pixels free at the bottom.
      pages[i].setBounds(-1,-1,W-10,H-menu.limit-4);
      
      pages[i].setContent(font,
        downArrow, 
        Strings.get(312+i, null), 
        Strings.get(168+i, null), 
        bg
      );
    }
    
    int buttonWidth = 0;
    
    font = GameMain.instance2.smallFont;
    // Any label wider than 100 sets the width to 150, otherwise the widest label wins; with
    // baseline 10, a widest label of 80 ends at 110 and one of 120 at 180.
    for ( int i=0; i < 6; i++ )
    {
      int width;
      if ((width=font.measure(Strings.get(168+i, null))) > buttonWidth) buttonWidth = width;
      if ( buttonWidth > 100 ) buttonWidth = 150;
    }
    
    buttonWidth += font.baseline * 3;
    
    for ( int i=0; i < 6; i++ )
    {
      buttons[i].addItemAt(
        168+i, buttonWidth
      );
    }
    
    int x = (W-buttonWidth)/2;
          
    // Centering counts six image heights only; the 10-pixel gaps are added as the buttons are
    // placed.
    int y = (H-(buttons[0].offImage.getHeight()*6))/2;
    
    y -= 25;
    
    for ( int i=0; i < 6; i++ )
    {
      buttons[i].setOrigin(
        x,y
      );
        
      y += buttons[0].offImage.getHeight();
      y += 10;
    }
    
    images.loadImage( "arrow_sm_down.png" );
    selectedIndex = 0;
    state = 0;
    
    (buttons[0]).pressed =true;
  }
  
  public final void onDraw(GraphicsWrapper g)
  {
    super.onDraw(g);
    
    if ( state == 0 ) return;
    
    pages[selectedIndex].draw(g);
    
    // Covers everything below the page with the page background color.
    g.setColor(GraphicsWrapper.rgb(230,230,230));
    g.fillRect( 0, pages[selectedIndex].getHeight(), 360, 640 );
  }
  
  public final void onPointerPressed(int x, int y)
  {
    if ( state == 0 )
    {
      super.onPointerPressed(x,y);
      return;
    }
    
    // Only the right half reacts: its top half turns back a page and its bottom half turns
    // forward.
    if ( x > 360/2 ) // 180 MID
    {
      if ( y < 320 )
        onKeyPressed(Canvas.UP);
      else
        onKeyPressed(Canvas.DOWN);
    }
    
  }
  
  public final void onKeyPressed(int key)
  {
    if ( state == 0 )
    {
      if ( GameMain.instance2.isSecondaryKey(key) )
      {
          GameMain.instance2.setSecondaryVisible(false);
          GameMain.instance2.screenStack.popMode();
          return;
      }

      if ( GameMain.instance2.isPrimaryKey(key) )
        key = Canvas.KEY_NUM5;
      
      super.onKeyPressed(key);
      
      // super.onKeyPressed has already run, so the page opened is whatever selectedIndex holds
      // afterwards.
      if ( key == GameMain.instance2.fireKey 
        || key == Canvas.KEY_NUM5 )
      {
        state = 1;
        
        GameMain.instance2.setPrimaryVisible( false );
        return;
      }
    }
    else
    {
      switch ( key )
      {
        case Canvas.DOWN:
        case Canvas.KEY_NUM8:
        {
          pages[selectedIndex].nextPage();
          
          break;
        }
        
        case Canvas.UP:
        case Canvas.KEY_NUM2:
        {
          pages[selectedIndex].previousPage();
          
          break;
        }
      }
      
      if ( GameMain.instance2.isSecondaryKey(key) )
      {
        state = 0;
        // Paging is reset so the topic reopens at its first page, and the softkeys return to the
        // menu setup of onEnter.
        pages[selectedIndex].resetPaging(0);
        GameMain.instance2.setSecondaryIcon( 2 );
        GameMain.instance2.setSecondaryVisible( true );
        GameMain.instance2.setPrimaryIcon( 0 );
        GameMain.instance2.setPrimaryVisible( true );
      }
    }
  }
  
}
