public final class GameLayout 
extends BaseScene
{
  private StateCopier listBox;
  private StateCopier selector;
  public boolean visible;
  
  private TextRunLayout scoreLabel;
  private DoubleTapDetector cursor;
  
  private ToggleWidget boardPanel;
  private ToggleWidget topPanel;
  private ToggleWidget backPanel;
  private ToggleWidget panel;
  
  /**
   * Mode 11 is the idle value set by resetMode.
   */
  public int mode = 11;
  
  private int selectedIndex = -1;
  private MenuScreen2 sideBar;
  private ListScroller renderer;
  private Group menuPanel;
  
  /**
   * Returns the slot width for a mode: 312 for modes 0, 2, 3, 8, 9 and 10, and 276 for modes 1 and
   * 4 to 7. Any other mode, including the idle value 11, gives 0.
   */
  private int
  getSlotHeight(int mode)
  {
    int height = 0;
    switch (mode)
    {
      case 0:
      case 2:
      case 3:
      case 8:
      case 9:
      case 10:
      {
        height = 312;
      }
      break;
      
      case 1:
      case 6:
      case 7:
      {
        height = 276;
      }
      break;
      
      case 4:
      case 5:
        height = 276;
        break;
    }
    return height;
  }
  
  public GameLayout(StateNode parent)
  {
    super(parent);
  }
  
  public final void 
  prepare()
  {
    super.prepare();
    
    // The host resource must be fetched before load reads its items, and release returns it to the
    // cache.
    super.host = ResourceCache.fetch(229383);
    
    this.sideBar = new MenuScreen2(this.owner);
    this.sideBar.prepare();
    
    this.backPanel = new ToggleWidget();
    this.panel = new ToggleWidget();
    this.boardPanel = new ToggleWidget();
    this.topPanel = new ToggleWidget();
    
    // All four surrounding panels start out shown. layoutScene hides them and resetMode shows them
    // again.
    this.setVisibleAll(true);
    this.cursor = new DoubleTapDetector(this.owner, 100);
  }
  
  public final void
  load()
  {
    // Hold on to the game menus.
    super.view = (Group)super.host.state.getValue(0);
    
    // Double taps count on the view, but not on its child 5.
    this.cursor.area = super.view;
    
    {
      Sprite4 ls = super.view.childAt(5);
      DoubleTapDetector laj = this.cursor;
      ItemList3 lfj = laj.exclusions;
      lfj.items.addElement(ls);
    }
    
    // Items 2 and 3 both receive the same data block in layoutScene.
    this.selector = (StateCopier)super.host.state.getValue(2);
    
    this.listBox = (StateCopier)super.host.state.getValue(3);
    
    // Save the menu panel object.
    this.menuPanel = (Group)super.host.state.getValue(5);
    
    // Call onto the base class to finish the load process.
    super.load();
    
    // Update the sidebar.
    this.sideBar.load();
  }
  
  private void
  setVisibleAll(boolean visible)
  {
    ((Sprite4)this.backPanel).visible = visible;
    ((Sprite4)this.panel).visible = visible;
    ((Sprite4)this.boardPanel).visible = visible;
    ((Sprite4)this.topPanel).visible = visible;
  }
  
  public final boolean
  handleEvent(int event)
  {
    boolean result = false;
    if (this.visible)
    {
      // Only events 1, 2, 5 and 6 reach the scroller. Other events are consumed while the layout
      // is visible.
      if (event == 1 || 
          event == 2 || 
          event == 5 || 
          event == 6)
      {
        result = this.renderer.dispatch(super.view, -120, event);
      }
      else
      {
        result = true;
      }
    }
    return result;
  }
  
  public final boolean
  canFire(int event)
  {
    boolean result = false;
    if (this.visible)
    {
      if (event == 1 || 
          event == 2 || 
          event == 5 || 
          event == 6)
      {
        result = this.renderer.dispatch(super.view, -121, event);
      }
    }
    return result;
  }
  
  public final boolean
  handleCommand(int event)
  {
    boolean result = false;
    if (this.visible)
    {
      if (event == 1 || 
          event == 2 || 
          event == 5 || 
          event == 6)
      {
        result = this.renderer.dispatch(super.view, -119, event);
      }
      else
      {
        result = true;
      }
    }
    return result;
  }
  
  public final boolean
  tryMove(byte state, short coordinates[])
  {
    boolean done = false;
    if (this.visible)
    {
      // Mode 6 turns off double-tap detection but still consumes the move.
      if (this.mode != 6)
      {
        short p[] = coordinates;
        
        // A second tap within 500 ms inside the area, but not on any
        // excluded child, fires the detector's command.
        DoubleTapDetector bar = this.cursor;
        
        boolean isolated = false;
        // A tap counts only when it falls inside the area and outside every excluded child.
        if (RectUtils.isPointInRect(bar.area.getAbsoluteX(), bar.area.getAbsoluteY(),
            bar.area.width, bar.area.height,
            p[0], p[1]))
        {
          isolated = true;
          for (int index = 0; isolated && index < bar.exclusions.items.size(); index++)
          {
            Sprite4 ls = bar.exclusions.getItem(index);
            short x = ls.getAbsoluteX();
            short y = ls.getAbsoluteY();
            short w = ls.width;
            short h = ls.height;
            if (RectUtils.isPointInRect(x, y, w, h, p[0], p[1]))
            {
              isolated = false;
            }
          }
        }
        
        if (isolated)
        {
          bar.previousTap = bar.lastTap;
          // Time is truncated to int. The difference stays correct across wraparound, since both
          // values come from the same truncation.
          bar.lastTap = (int)System.currentTimeMillis();
          // Two taps less than 500 ms apart fire the command, and the timestamps are cleared so a
          // third tap cannot fire it again.
          if (bar.previousTap != 0 && (bar.lastTap - bar.previousTap) < 500)
          {
            bar.owner.isInputActive(bar.command);
            bar.previousTap = 0;
            bar.lastTap = 0;
          }
        }
        else
        {
          // A tap outside the area clears the pending first tap.
          bar.previousTap = 0;
          bar.lastTap = 0;
        }
      }
      
      done = true;
    }
    
    // A visible layout always consumes the move, and only a hidden one asks the base class.
    if (!done && !super.tryMove(state, coordinates))
    {
      done = false;
    }
    else
    {
      done = true;
    }
    
    return done;
  }
  
  // ////////////////////////////////
  // Touch input handlers
  
  public final boolean
  tryAct(byte state, short coordinates[])
  {
    boolean done = false;
    if (this.visible)
    {
      done = true;
    }
    
    if (!done && !super.tryAct(state, coordinates))
    {
      done = false;
    }
    else
    {
      done = true;
    }
    
    return done;
  }
  
  public final boolean
  tryCombine(byte state, short hitPoint[], short outPoint[], short dragPoint[])
  {
    boolean done = false;
    if (this.visible)
    {
      MenuBuilder.scrollByDrag(this.renderer, ((Sprite4)this.scoreLabel).parent, outPoint, dragPoint);
      done = true;
    }
    
    if (!done && !super.tryCombine(state, hitPoint, outPoint, dragPoint))
    {
      done = false;
    }
    else
    {
      done = true;
    }
    
    return done;
  }
  
  public final void 
  refresh()
  {
    ((BaseScene)this.sideBar).view.invalidate();
    
    super.view.invalidate();
  }
  
  public final void
  attach(Group parent)
  {
    this.backPanel.attach(parent);
    this.panel.attach(parent);
    this.boardPanel.attach(parent);
    this.topPanel.attach(parent);
    this.sideBar.setupSprites(parent, 0);
    super.attach(parent);
    super.view.setVisible(false);
    
    // The renderer is the attached view. attach must run before handleEvent, canFire or
    // layoutScene use it.
    this.renderer = (ListScroller)super.view;
  }
  
  public final void 
  release()
  {
    if (this.backPanel != null)
    {
      this.backPanel.attach((Group)null);
      this.backPanel = null;
    }
    
    if (this.panel != null)
    {
      this.panel.attach((Group)null);
      this.panel = null;
    }
    
    if (this.boardPanel != null)
    {
      this.boardPanel.attach((Group)null);
      this.boardPanel = null;
    }
    
    if (this.topPanel != null)
    {
      this.topPanel.attach((Group)null);
      this.topPanel = null;
    }
    
    if (this.cursor != null)
    {
      this.cursor = null;
    }
    
    if (this.sideBar != null)
    {
      this.sideBar.release();
      this.sideBar = null;
    }
    
    // The top part set in mode 1 is cleared from item 13 before the base release.
    PanelFrame lep = (PanelFrame)super.host.state.getValue(13);
    lep.topPart = null;
    
    super.release();
    
    // The host is returned to the cache only after the base release has finished.
    ResourceCache.release(super.host);
  }
  
  public final boolean 
  hasView()
  {
    boolean ready = false;
    if (super.host.isReady() && this.sideBar.hasView())
    {
      ready = true;
    }
    return ready;
  }
  
  public final void
  showAt(CString string, int mode)
  {
    this.showAtMode(string, mode, 6);
  }
  
  public final void
  showAtMode(CString string, int mode, int index)
  {
    this.layoutScene(string, mode, index, 0);
  }
  
  public final void 
  layoutScene(CString s, int mode, int index, int image)
  {
    this.selectedIndex = index;
    this.mode = mode;
    
    this.setActive(true);
    
    if (this.mode == 0)
    {
      this.sideBar.refresh();
    }
    else if ((this.mode == 3) ||
        (this.mode == 8) ||
        (this.mode == 10) ||
        (this.mode == 9))
    {
      Sprite4 owner_1 = ((Sprite4)super.view).parent;
      int infoHeight = owner_1.height;
      switch (image)
      {
        case 0:
        {
          // Images 0 and 1 reserve 66 pixels below the sidebar, image 2 reserves 89, and any other
          // value uses the full parent height.
          infoHeight = owner_1.height - 66;
        }
        break;
        
        case 1:
        {
          infoHeight = owner_1.height - 66;
        }
        break;
        
        case 2:
        {
          infoHeight = owner_1.height - 89;
        }
        break;
      }
      
      this.sideBar.setVisible(true);
      this.sideBar.updateCursor((short)0, (short)0, owner_1.width, (short)infoHeight);
    }
    
    // Horizontal position of the view inside its parent.
    int x = 0;
    switch (mode)
    {
      case 0:
      case 2:
      case 3:
      case 8:
      case 9:
      case 10:
      {
        // In the wide modes the view is centered using the 312 width. For example, on a 360-wide
        // parent x is (360 - 312) / 2 = 24.
        x = (((Sprite4)super.view).parent.width - this.getSlotHeight(2)) / 2;
      }
      break;
      
      case 1:
      case 5:
      case 6:
      case 7:
      {
        x = 5;
      }
      break;
      
      case 4:
      {
        // Mode 4 aligns the view to the right with a 5-pixel margin. For example, on a 360-wide
        // parent x is 360 - 276 - 5 = 79.
        x = ((Sprite4)super.view).parent.width - this.getSlotHeight(4) - 5;
      }
      break;
    }
    
    super.view.setPosition((short)x, super.view.y);
    
    int w = this.getSlotHeight(mode);
    // The inner width leaves 9 pixels on each side. For example, a width of 312 gives 294.
    int innerWidth = w - 18;
    
    Sprite4 a_7 = super.view.childAt(2);
    Sprite4 c = super.view.childAt(3);
    Sprite4 d_1 = (Group)super.view.childAt(0);
    
    // Adjust component geometry.
    a_7.setSize((short)(w - 12), a_7.height);
    a_7.setPosition((short)3, a_7.y);
    c.setPosition(a_7.getRight(), a_7.y);
    d_1.setPosition((short)(w - 309 - 1), (short)(a_7.height + 18));
    
    Sprite4 a_9 = (Group)super.view.childAt(5);
    Group owner_2 = (Group)super.view.childAt(4);
    Sprite4 c_2 = owner_2;
    Sprite4 content = (Group)owner_2.childAt(0);
    
    super.view.setSize((short)w, super.view.height);
    
    a_9.setPosition((short)(w - 139), a_9.y);
    c_2.setSize((short)innerWidth, c_2.height);
    c_2.setPosition((short)6, (short)(c_2.y + 18));
    content.setSize((short)innerWidth, content.height);
    
    this.scoreLabel = (TextRunLayout)super.host.state.getValue(1);
    this.scoreLabel.setSize((short)innerWidth, (short)25);
    
    this.scoreLabel.setText(s);
    
    Group owner_3 = (Group)super.view.childAt(4);
    Sprite4 owner_11 = owner_3;
    Sprite4 owner_12 = (Group)owner_3.childAt(0);
    short glyphs = this.scoreLabel.runCount;
    // The text box shrinks when the lines need less than 92 pixels. For example, 2 lines give a
    // height of 50 and a top of (92 - 50) / 2 + 39 = 60. Otherwise it stays at 75 pixels, starting
    // at 39.
    if (glyphs * 25 < 92)
    {
      // Short text: shrink the text box and center it vertically.
      int d = (92 - glyphs * 25) / 2 + 39;
      owner_11.setSize(owner_11.width, (short)(glyphs * 25));
      owner_11.setPosition(owner_11.x, (short)d);
      owner_12.setSize(owner_12.width, (short)(glyphs * 25));
      
      ImageSource picture = (ImageSource)super.host.state.getValue(4);
      ((FlaggedSprite)((Group)super.view.childAt(0)).childAt(0)).setImage(picture);
      
      // Data items start at 20 plus the index, while modes 4 to 7 share item 26. The same rule
      // picks the renderer data below.
      int vault = 20 + this.selectedIndex;
      if ((this.mode == 4) ||
          (this.mode == 5) ||
          (this.mode == 6) ||
          (this.mode == 7))
      {
        vault = 26;
      }
      
      picture.render((DataBlock)super.host.state.getValue(vault));
    }
    else
    {
      owner_11.setPosition(owner_11.x, (short)39);
      owner_11.setSize(owner_11.width, (short)75);
      owner_12.setSize(owner_12.width, (short)75);
    }
    
    PanelFrame panel_2;
    PanelFrame owner_4;
    if (this.mode != 1)
    {
      panel_2 = (PanelFrame)super.host.state.getValue(10);
      owner_4 = (PanelFrame)super.host.state.getValue(12);
    }
    else
    {
      panel_2 = (PanelFrame)super.host.state.getValue(11);
      owner_4 = (PanelFrame)super.host.state.getValue(13);
      // Only mode 1 uses frames 11 and 13, with a top image taken from item 14 plus the index.
      owner_4.topPart = (Sprite4)super.host.state.getValue(index + 14);
    }
    
    this.scoreLabel.setStyle(panel_2);
    this.scoreLabel.setStyleAt(owner_4, 1);
    
    this.renderer.refreshScrollBars();
    // The enabled flag is toggled twice, which leaves its value unchanged.
    this.renderer.secondaryBar.setEnabled(!this.renderer.secondaryBar.enabled);
    this.renderer.secondaryBar.setEnabled(!this.renderer.secondaryBar.enabled);
    
    // Update the renderer's data.
    int part = index + 20;
    if ((mode == 4) ||
        (mode == 5) ||
        (mode == 6) ||
        (mode == 7))
    {
      part = 26;
    }
    DataBlock d_3 = (DataBlock)super.host.state.getValue(part);
    this.selector.render(d_3);
    this.listBox.render(d_3);
    
    // Render the prompt.
    Group menu = this.menuPanel;
    Sprite4 c_42 = menu.childAt(0);
    TextRunLayout d_4 = (TextRunLayout)menu.childAt(1);
    menu.setVisible(true);
    switch (mode)
    {
      case 0:
      {
        d_4.setVisible(false);
        c_42.setVisible(false);
      }
      break;
      
      case 1:
      case 4:
      case 5:
      {
        d_4.setText(MenuBuilder.labelOf(index));
      }
      break;
      
      case 2:
      case 3:
      {
        menu.setVisible(false);
      }
      break;
      
      case 6:
      case 7:
      {
        d_4.setText(MenuBuilder.textFromTable(114));
      }
      break;
      
      case 8:
      {
        d_4.setText((CString)super.host.state.getValue(6));
      }
      break;
      
      case 9:
      {
        d_4.setText((CString)super.host.state.getValue(9));
      }
      break;
      
      case 10:
      {
        d_4.setText((CString)super.host.state.getValue(8));
      }
      break;
      
      default:
    }
    
    // Layout the text-based prompt.
    d_4.setSize(d_4.getFirstRunWidth(), d_4.height);
    
    d_4.setPosition((short)4, d_4.y);
    // The prompt background is 8 pixels wider and 4 pixels taller than the text, which sits 4
    // pixels in from the left.
    c_42.setSize((short)(d_4.getFirstRunWidth() + 8), (short)(d_4.height + 4));
    
    menu.setSize(c_42.width, c_42.height);
    menu.setPosition((short)6, menu.y);
    
    Sprite4 bounds = super.view;
    this.layoutPanels(bounds.y, bounds.x, bounds.width, bounds.height);
    
    // The surrounding panels are hidden while the scene is showing and shown again by resetMode.
    this.setVisibleAll(false);
  }
  
  public final void 
  resetMode()
  {
    this.setActive(false);
    this.mode = 11;
    
    this.setVisibleAll(true);
  }
  
  private void
  setActive(boolean active)
  {
    // The sidebar is only shown in modes 0, 8, 9 and 10.
    boolean state;
    if (active && ((this.mode == 8) ||
        (this.mode == 10) ||
        (this.mode == 9) ||
        (this.mode == 0)))
    {
      state = true;
    }
    else
    {
      state = false;
    }
    
    this.sideBar.setVisible(state);
    this.visible = active;
    super.view.setVisible(active);
  }
  
  public final void 
  layoutBelow(short lowerBound)
  {
    Sprite4 owner = super.view;
    
    int footerOffset = 33;
    
    int top = owner.y;
    int left = owner.x;
    int w = owner.width;
    // The extra 33 pixels reach over the footer. The same 33 is subtracted from the bottom panel
    // height in layoutPanels.
    int h = owner.height + footerOffset;
    this.layoutPanels((short)top, (short)left, (short)w, (short)h);
  }
  
  private void
  layoutPanels(short top, short left, short right, short bottom)
  {
    // The four panels surround the given rectangle on a 360 by 640 screen.
    this.backPanel.setBounds((short)0, (short)0, (short)360, top);
    // The left and right panels span the rectangle height. For example, left 24 and width 312
    // leave a right panel 360 - 336 = 24 wide.
    this.panel.setBounds(
        (short)0, top, 
        left, bottom);
    this.boardPanel.setBounds(
        (short)(left + right), top, 
        (short)(360 - (left + right)), bottom);
    this.topPanel.setBounds(
        (short)0, (short)(top + bottom), 
        (short)360, 
        (short)(640 - (top + bottom) - 33));
  }
}
