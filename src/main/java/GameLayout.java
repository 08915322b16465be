/**
 * Lays out and drives a popup panel built from a cached resource. prepare fetches the resource and
 * creates the sidebar, four surrounding panels and a double-tap detector; load then reads host and
 * doubleTap to pick the view and its parts out of the resource state, and attach adds everything
 * to a parent group using that view. layoutScene sizes and positions the view for one of the modes
 * 0 to 10, fills its text, picture, prompt and styles, and lays the four panels around it. While
 * visible is true, tryMove, tryAct and tryCombine report input as handled without passing it to
 * the base class. resetMode hides the view again, and release detaches everything and returns the
 * resource to the cache.
 */
public final class GameLayout 
extends BaseScene
{
  /**
   * Both copiers are taken from the resource state in load (entry 3 here, entry 2 for selector)
   * and render the same data block in layoutScene.
   */
  private StateCopier listBox;
  private StateCopier selector;
  /**
   * Set only by setActive; while true the input handlers below consume input instead of passing it
   * to the base class.
   */
  public boolean visible;
  
  private TextRunLayout textLabel;
  private DoubleTapDetector doubleTap;
  
  private ToggleWidget rightPanel;
  private ToggleWidget bottomPanel;
  private ToggleWidget topPanel;
  private ToggleWidget leftPanel;
  
  /**
   * 11 matches none of the modes handled by layoutScene and getSlotWidth, and resetMode returns to
   * it.
   */
  public int mode = 11;
  
  /**
   * Index passed to layoutScene; the picture data block is entry 20 plus this value outside modes
   * 4 to 7.
   */
  private int selectedIndex = -1;
  private CursorOverlay sideBar;
  private ListScroller list;
  private Group menuPanel;
  
  /**
   * Panel width for a mode: 312 for modes 0, 2, 3, 8, 9 and 10, 276 for 1, 4, 5, 6 and 7, and 0
   * for any other mode such as 11.
   */
  private int
  getSlotWidth(int mode)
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
    
    // The resource is fetched here, before load reads its state entries and hasView checks
    // isReady.
    super.host = ResourceCache.fetch(229383);
    
    this.sideBar = new CursorOverlay(this.owner);
    this.sideBar.prepare();
    
    this.topPanel = new ToggleWidget();
    this.leftPanel = new ToggleWidget();
    this.rightPanel = new ToggleWidget();
    this.bottomPanel = new ToggleWidget();
    
    // The four panels start visible; layoutScene hides them and resetMode shows them again.
    this.setVisibleAll(true);
    this.doubleTap = new DoubleTapDetector(this.owner, 100);
  }
  
  public final void
  load()
  {
    // Hold on to the game menus.
    super.view = (Group)super.host.state.getValue(0);
    
    // Double taps count on the view, but not on its child 5.
    this.doubleTap.area = super.view;
    
    {
      SceneNode excluded = super.view.childAt(5);
      DoubleTapDetector detector = this.doubleTap;
      SceneNodeList exclusions = detector.exclusions;
      exclusions.items.addElement(excluded);
    }
    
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
    ((SceneNode)this.topPanel).visible = visible;
    ((SceneNode)this.leftPanel).visible = visible;
    ((SceneNode)this.rightPanel).visible = visible;
    ((SceneNode)this.bottomPanel).visible = visible;
  }
  
  /**
   * While visible, events 1, 2, 5 and 6 go to the list with -120 and the list's answer is
   * returned, and any other event is reported handled; while hidden nothing is handled.
   */
  public final boolean
  handleEvent(int event)
  {
    boolean result = false;
    if (this.visible)
    {
      if (event == 1 || 
          event == 2 || 
          event == 5 || 
          event == 6)
      {
        result = this.list.dispatch(super.view, -120, event);
      }
      else
      {
        result = true;
      }
    }
    return result;
  }
  
  /**
   * Same event filter as handleEvent, but dispatched with -121 and with other events reported as
   * not fireable.
   */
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
        result = this.list.dispatch(super.view, -121, event);
      }
    }
    return result;
  }
  
  /**
   * Same as handleEvent but dispatched with -119.
   */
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
        result = this.list.dispatch(super.view, -119, event);
      }
      else
      {
        result = true;
      }
    }
    return result;
  }
  
  /**
   * While visible, every move is reported handled, and in any mode but 6 the point also feeds the
   * double-tap detector; only while hidden does the base class see the move.
   */
  public final boolean
  tryMove(byte type, short point[])
  {
    boolean done = false;
    if (this.visible)
    {
      if (this.mode != 6)
      {
        short p[] = point;
        
        // A second tap within 500 ms inside the area, but not on any
        // excluded child, fires the detector's command.
        DoubleTapDetector detector = this.doubleTap;
        
        boolean isolated = false;
        if (RectUtils.isPointInRect(detector.area.getAbsoluteX(), detector.area.getAbsoluteY(),
            detector.area.width, detector.area.height,
            p[0], p[1]))
        {
          isolated = true;
          // The loop stops at the first exclusion that contains the point.
          for (int index = 0; isolated && index < detector.exclusions.items.size(); index++)
          {
            SceneNode excluded = detector.exclusions.getItem(index);
            short x = excluded.getAbsoluteX();
            short y = excluded.getAbsoluteY();
            short w = excluded.width;
            short h = excluded.height;
            if (RectUtils.isPointInRect(x, y, w, h, p[0], p[1]))
            {
              isolated = false;
            }
          }
        }
        
        if (isolated)
        {
          // The timestamps shift so the previous tap is compared with this one: taps at 1000 and
          // 1300 ms differ by 300, under 500, and fire. A zero previousTap means no earlier tap,
          // so a first tap never fires.
          detector.previousTap = detector.lastTap;
          detector.lastTap = (int)System.currentTimeMillis();
          if (detector.previousTap != 0 && (detector.lastTap - detector.previousTap) < 500)
          {
            detector.owner.isInputActive(detector.command);
            // Clearing both timestamps makes a third quick tap start a new pair instead of firing
            // again.
            detector.previousTap = 0;
            detector.lastTap = 0;
          }
        }
        else
        {
          // A tap outside the area or on an exclusion breaks the pair, so the two taps must be
          // consecutive isolated taps.
          detector.previousTap = 0;
          detector.lastTap = 0;
        }
      }
      
      done = true;
    }
    
    // done ends true if this layout handled the move or the base class did.
    if (!done && !super.tryMove(type, point))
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
  tryAct(byte type, short coordinates[])
  {
    // A visible layout swallows every act; otherwise the base class decides.
    boolean done = false;
    if (this.visible)
    {
      done = true;
    }
    
    if (!done && !super.tryAct(type, coordinates))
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
  tryCombine(byte type, short hitPoint[], short outPoint[], short dragPoint[])
  {
    boolean done = false;
    if (this.visible)
    {
      // textLabel is set by layoutScene, which is also the only path that makes visible true, so
      // its parent is available here.
      MenuBuilder.scrollByDrag(this.list, ((SceneNode)this.textLabel).parent, outPoint, dragPoint);
      done = true;
    }
    
    if (!done && !super.tryCombine(type, hitPoint, outPoint, dragPoint))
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
    this.topPanel.attach(parent);
    this.leftPanel.attach(parent);
    this.rightPanel.attach(parent);
    this.bottomPanel.attach(parent);
    this.sideBar.setupSprites(parent, 0);
    super.attach(parent);
    // The view starts hidden until layoutScene calls setActive(true).
    super.view.setVisible(false);
    
    // The list is the attached view. attach must run before handleEvent, canFire or
    // layoutScene use it.
    this.list = (ListScroller)super.view;
  }
  
  public final void 
  release()
  {
    if (this.topPanel != null)
    {
      // Attaching to null detaches each panel; the null checks let release skip parts already
      // dropped.
      this.topPanel.attach((Group)null);
      this.topPanel = null;
    }
    
    if (this.leftPanel != null)
    {
      this.leftPanel.attach((Group)null);
      this.leftPanel = null;
    }
    
    if (this.rightPanel != null)
    {
      this.rightPanel.attach((Group)null);
      this.rightPanel = null;
    }
    
    if (this.bottomPanel != null)
    {
      this.bottomPanel.attach((Group)null);
      this.bottomPanel = null;
    }
    
    if (this.doubleTap != null)
    {
      this.doubleTap = null;
    }
    
    if (this.sideBar != null)
    {
      this.sideBar.release();
      this.sideBar = null;
    }
    
    // Entry 13 is the style whose topPart layoutScene sets in mode 1; it is cleared here while the
    // host state can still be read.
    PanelFrame frame = (PanelFrame)super.host.state.getValue(13);
    frame.topPart = null;
    
    super.release();
    
    // The host goes back to the cache last, after every read of its state above.
    ResourceCache.release(super.host);
  }
  
  public final boolean 
  hasView()
  {
    boolean ready = false;
    // Both the cached resource and the sidebar must be ready.
    if (super.host.isReady() && this.sideBar.hasView())
    {
      ready = true;
    }
    return ready;
  }
  
  public final void
  showAt(CString string, int mode)
  {
    // Index 6 and image 0 are the defaults here.
    this.showAtMode(string, mode, 6);
  }
  
  public final void
  showAtMode(CString string, int mode, int index)
  {
    this.layoutScene(string, mode, index, 0);
  }
  
  /**
   * image only matters for modes 3, 8, 9 and 10, where it sets how much of the parent height the
   * sidebar cursor covers.
   */
  public final void 
  layoutScene(CString text, int mode, int index, int image)
  {
    this.selectedIndex = index;
    this.mode = mode;
    
    // setActive runs after mode is stored, so the sidebar visibility it sets uses the new mode.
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
      // Image 0 or 1 gives 66 less than the parent height and image 2 gives 89 less; for a 640
      // high parent, image 2 gives 551. Any other image keeps the full height. Mode 3 also shows
      // the sidebar here, although setActive hid it.
      SceneNode parent = ((SceneNode)super.view).parent;
      int infoHeight = parent.height;
      switch (image)
      {
        case 0:
        {
          infoHeight = parent.height - 66;
        }
        break;
        
        case 1:
        {
          infoHeight = parent.height - 66;
        }
        break;
        
        case 2:
        {
          infoHeight = parent.height - 89;
        }
        break;
      }
      
      this.sideBar.setVisible(true);
      this.sideBar.updateCursor((short)0, (short)0, parent.width, (short)infoHeight);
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
        // Centering always uses the 312 width of mode 2; with a 360 wide parent x is (360 - 312) /
        // 2 = 24.
        x = (((SceneNode)super.view).parent.width - this.getSlotWidth(2)) / 2;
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
        // Right-aligned with a 5 margin: 360 - 276 - 5 = 79 for a 360 wide parent. Modes outside 0
        // to 10 keep x at 0.
        x = ((SceneNode)super.view).parent.width - this.getSlotWidth(4) - 5;
      }
      break;
    }
    
    super.view.setPosition((short)x, super.view.y);
    
    int w = this.getSlotWidth(mode);
    // The text box is 9 narrower than the view on each side: 294 for a 312 wide view.
    int innerWidth = w - 18;
    
    SceneNode header = super.view.childAt(2);
    SceneNode headerEnd = super.view.childAt(3);
    SceneNode pictureGroup = (Group)super.view.childAt(0);
    
    // Adjust component geometry.
    header.setSize((short)(w - 12), header.height);
    header.setPosition((short)3, header.y);
    headerEnd.setPosition(header.getRight(), header.y);
    // For a 312 wide view the picture group's x is 312 - 310 = 2, and its y is 18 below the
    // header's height.
    pictureGroup.setPosition((short)(w - 309 - 1), (short)(header.height + 18));
    
    SceneNode corner = (Group)super.view.childAt(5);
    Group textBox = (Group)super.view.childAt(4);
    SceneNode textBoxSprite = textBox;
    SceneNode content = (Group)textBox.childAt(0);
    
    super.view.setSize((short)w, super.view.height);
    
    corner.setPosition((short)(w - 139), corner.y);
    textBoxSprite.setSize((short)innerWidth, textBoxSprite.height);
    textBoxSprite.setPosition((short)6, (short)(textBoxSprite.y + 18));
    content.setSize((short)innerWidth, content.height);
    
    this.textLabel = (TextRunLayout)super.host.state.getValue(1);
    this.textLabel.setSize((short)innerWidth, (short)25);
    
    this.textLabel.setText(text);
    
    Group textArea = (Group)super.view.childAt(4);
    SceneNode textAreaSprite = textArea;
    SceneNode textContent = (Group)textArea.childAt(0);
    short lineCount = this.textLabel.lineCount;
    // Up to three 25 high lines fit under 92: one line gives a 25 high box at (92 - 25) / 2 + 39 =
    // 72, and three lines give 75 high at 47. Four or more lines take the other branch.
    if (lineCount * 25 < 92)
    {
      // Short text: shrink the text box and center it vertically.
      int boxTop = (92 - lineCount * 25) / 2 + 39;
      textAreaSprite.setSize(textAreaSprite.width, (short)(lineCount * 25));
      textAreaSprite.setPosition(textAreaSprite.x, (short)boxTop);
      textContent.setSize(textContent.width, (short)(lineCount * 25));
      
      ImageSource picture = (ImageSource)super.host.state.getValue(4);
      ((FlaggedSprite)((Group)super.view.childAt(0)).childAt(0)).setImage(picture);
      
      // The picture is only set and rendered in this short-text branch, from entry 20 plus the
      // selected index, or entry 26 in modes 4 to 7.
      int dataItem = 20 + this.selectedIndex;
      if ((this.mode == 4) ||
          (this.mode == 5) ||
          (this.mode == 6) ||
          (this.mode == 7))
      {
        dataItem = 26;
      }
      
      picture.render((DataBlock)super.host.state.getValue(dataItem));
    }
    else
    {
      // Longer text gets a fixed 75 high box at y 39, the height of three lines.
      textAreaSprite.setPosition(textAreaSprite.x, (short)39);
      textAreaSprite.setSize(textAreaSprite.width, (short)75);
      textContent.setSize(textContent.width, (short)75);
    }
    
    PanelFrame style;
    PanelFrame secondStyle;
    // Mode 1 uses styles 11 and 13 and gives the second one a top part from entry index + 14;
    // every other mode uses styles 10 and 12.
    if (this.mode != 1)
    {
      style = (PanelFrame)super.host.state.getValue(10);
      secondStyle = (PanelFrame)super.host.state.getValue(12);
    }
    else
    {
      style = (PanelFrame)super.host.state.getValue(11);
      secondStyle = (PanelFrame)super.host.state.getValue(13);
      secondStyle.topPart = (SceneNode)super.host.state.getValue(index + 14);
    }
    
    this.textLabel.setStyle(style);
    this.textLabel.setStyleAt(secondStyle, 1);
    
    this.list.refreshScrollBars();
    // Toggling twice ends with the same enabled value as before.
    this.list.secondaryBar.setEnabled(!this.list.secondaryBar.enabled);
    this.list.secondaryBar.setEnabled(!this.list.secondaryBar.enabled);
    
    // Update the renderer's data.
    int part = index + 20;
    if ((mode == 4) ||
        (mode == 5) ||
        (mode == 6) ||
        (mode == 7))
    {
      part = 26;
    }
    // Both copiers render the same block, chosen the same way as the picture data above.
    DataBlock data = (DataBlock)super.host.state.getValue(part);
    this.selector.render(data);
    this.listBox.render(data);
    
    // Render the prompt.
    Group menu = this.menuPanel;
    SceneNode promptBack = menu.childAt(0);
    TextRunLayout prompt = (TextRunLayout)menu.childAt(1);
    // The menu is made visible first so that only modes 2 and 3 end with it hidden; mode 0 hides
    // the prompt and its background but keeps the group. Modes with no case keep the previous
    // prompt text.
    menu.setVisible(true);
    switch (mode)
    {
      case 0:
      {
        prompt.setVisible(false);
        promptBack.setVisible(false);
      }
      break;
      
      case 1:
      case 4:
      case 5:
      {
        prompt.setText(MenuBuilder.labelOf(index));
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
        prompt.setText(MenuBuilder.textFromTable(114));
      }
      break;
      
      case 8:
      {
        prompt.setText((CString)super.host.state.getValue(6));
      }
      break;
      
      case 9:
      {
        prompt.setText((CString)super.host.state.getValue(9));
      }
      break;
      
      case 10:
      {
        prompt.setText((CString)super.host.state.getValue(8));
      }
      break;
      
      default:
    }
    
    // Layout the text-based prompt.
    prompt.setSize(prompt.getFirstLineWidth(), prompt.height);
    
    prompt.setPosition((short)4, prompt.y);
    // The background is 8 wider and 4 taller than the prompt, so with the prompt at x 4 it leaves
    // a 4 margin on both sides horizontally.
    promptBack.setSize((short)(prompt.getFirstLineWidth() + 8), (short)(prompt.height + 4));
    
    menu.setSize(promptBack.width, promptBack.height);
    menu.setPosition((short)6, menu.y);
    
    SceneNode bounds = super.view;
    // The view's y is passed as top and its x as left, matching layoutPanels' parameter order.
    this.layoutPanels(bounds.y, bounds.x, bounds.width, bounds.height);
    
    // Panels are hidden once laid out; resetMode shows them again.
    this.setVisibleAll(false);
  }
  
  public final void 
  resetMode()
  {
    // Hides the view and sidebar before mode returns to 11.
    this.setActive(false);
    this.mode = 11;
    
    this.setVisibleAll(true);
  }
  
  /**
   * layoutScene runs this before its own sidebar step, which shows the sidebar again in mode 3.
   */
  private void
  setActive(boolean active)
  {
    // The sidebar is only shown in modes 0, 8, 9 and 10.
    boolean showSideBar;
    if (active && ((this.mode == 8) ||
        (this.mode == 10) ||
        (this.mode == 9) ||
        (this.mode == 0)))
    {
      showSideBar = true;
    }
    else
    {
      showSideBar = false;
    }
    
    this.sideBar.setVisible(showSideBar);
    this.visible = active;
    super.view.setVisible(active);
  }
  
  public final void 
  layoutBelow(short lowerBound)
  {
    SceneNode frame = super.view;
    
    // The panels are laid around a rectangle 33 taller than the view; a view at y 100 and 200 high
    // gives a bottom panel starting at 333.
    int footerOffset = 33;
    
    int top = frame.y;
    int left = frame.x;
    int w = frame.width;
    int h = frame.height + footerOffset;
    this.layoutPanels((short)top, (short)left, (short)w, (short)h);
  }
  
  private void
  layoutPanels(short top, short left, short width, short height)
  {
    // The four panels surround the given rectangle on a 360 by 640 screen.
    this.topPanel.setBounds((short)0, (short)0, (short)360, top);
    // With top 100, left 24, width 312 and height 200, the left panel is 24 wide, the right panel
    // starts at 336 and is 24 wide, and the bottom panel starts at 300 and is 640 - 300 - 33 = 307
    // high, leaving 33 uncovered at the bottom.
    this.leftPanel.setBounds(
        (short)0, top, 
        left, height);
    this.rightPanel.setBounds(
        (short)(left + width), top, 
        (short)(360 - (left + width)), height);
    this.bottomPanel.setBounds(
        (short)0, (short)(top + height), 
        (short)360, 
        (short)(640 - (top + height) - 33));
  }
}
