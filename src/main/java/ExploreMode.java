public final class ExploreMode 
extends CaseMode
{
  private Cursor cursor;
  private FadeTask fadeTask;
  private ActionPad actionPad;
  
  public
  ExploreMode(CaseScreen screen5, GameLayout layout, CarouselScreen carousel, FlingScreen fling, 
              FadeTask fadeTask, ActionPad actionPad, 
              TimedToggleScreen timed, Cursor cursor)
  {
    super(screen5, layout, carousel, fling, timed);
    this.fadeTask = fadeTask;
    this.actionPad = actionPad;
    this.cursor = cursor;
    
    // The stage is read from the current screen, which must be a ClueSession here or the cast
    // throws.
    ClueSession session = (ClueSession)clue.appState.session;
    StageController stage = session.state.stage;
    // Event 12 is applied to the stage before the fade target is updated.
    stage.applyEvent(12, 0, 0);
    this.fadeTask.updateTarget();
    
    // The input state is put in mode 4 when the cursor view is faded (flipped) and in mode 1
    // otherwise, so it starts in step with the cursor.
    if (((SceneNode)((BaseScene)this.cursor).view).flipped)
    {
      // Mode 4 matches what onDestroy sets and mode 1 what restore sets.
      this.carousel.setState(4);
    }
    else
    {
      this.carousel.setState(1);
    }
  }
  
  public final void 
  onActivate()
  {
    // Sent only while the dialog box is hidden.
    if (!this.dialogBox.visible)
    {
      // While the layout is hidden, activation sends command 14 with mode 0, the same call that
      // case 14 makes when the game is flagged.
      this.sendCommand(0, 14, 8, -14);
    }
  }
  
  public final void
  onEnter()
  {
    super.onEnter();
    
    ClueSession session = (ClueSession)clue.appState.session;
    StageController stage = session.state.stage;
    // String 12 is filled in with the current stage label and then loaded into audio before the
    // tab bar is shown.
    CString text = new CString(MenuBuilder.textFromCache(12));
    // The label comes from the current level entry's currentIndex.
    MenuBuilder.appendSlotById(text, stage.level.getCurrent().currentIndex);
    
    this.statusBar.enter(text);
    this.tabBar.setActive(true);
  }
  
  public final void
  restore()
  {
    // restore undoes onDestroy step by step: the cursor is unfaded, input is reactivated and the
    // target is updated again.
    this.cursor.setFaded(false);
    
    this.carousel.setFrameActive(true);
    this.carousel.setState(1);
    super.restore();
    
    // The fade target is updated only after the base restore has run.
    this.fadeTask.updateTarget();
    
    ClueSession session = (ClueSession)clue.appState.session;
    // If the carousel has not reached its scroll target, it goes to state 2.
    if (!this.carousel.isAtTarget())
    {
      this.carousel.setState(2);
    }
  }
  
  public final void
  onDestroy()
  {
    ClueSession session = (ClueSession)clue.appState.session;
    // Release 21 comes first, then input goes to mode 4, and the cursor fades last, the reverse of
    // restore.
    session.state.sounds.dispatchKey(21);
    
    this.carousel.setFrameActive(false);
    this.carousel.setState(4);
    
    this.cursor.setFaded(true);
  }
  
  public final boolean
  handleCommand(int command)
  {
    // Commands not matched here go to the base class, and the result is true if either side
    // handled the command.
    boolean handled = true;
    
    switch (command)
    {
      case 7:
      {
        // Commands 7, 8 and 10 jump to slides 1, 11 and 9, and only while the game is busy.
        if (this.actionPad.isBusy())
        {
          this.setIndex(1);
        }
      }
      break;
      
      case 8:
      {
        if (this.actionPad.isBusy())
        {
          this.setIndex(11);
        }
      }
      break;
      
      case 9:
      {
        if (this.actionPad.isBusy())
        {
          ClueSession session = (ClueSession)clue.appState.session;
          StageController stage = session.state.stage;
          FieldReader selection = stage.level.getSelectedItem();
          
          int next;
          // Selections of kind 1 go to slide 5, and every other kind goes to slide 10.
          if (selection.section.size == 1)
          {
            next = 5;
          }
          else
          {
            next = 10;
          }
          
          this.setIndex(next);
        }
      }
      break;
      
      case 10:
      {
        if (this.actionPad.isBusy())
        {
          this.setIndex(9);
        }
      }
      break;
      
      case 12:
      {
        // Command 12 is the only slide change that does not wait for the game to be busy.
        this.setIndex(2);
      }
      break;
      
      case 14:
      {
        if (this.actionPad.isBusy())
        {
          // A flagged game is stopped and sends command 14 with mode 0. Otherwise the target is
          // updated and mode 3 is sent, with the same 14, 8, -14 arguments.
          if (this.actionPad.isFlagged())
          {
            this.carousel.setState(1);
            this.actionPad.stop();
            this.sendCommand(0, 14, 8, -14);
          }
          else
          {
            this.carousel.setState(2);
            this.actionPad.updateTarget();
            this.sendCommand(3, 14, 8, -14);
          }
        }
      }
      break;
      
      case 33:
      {
        // Commands 33 and 34 scroll in directions 1 and 2 without checking the game state.
        this.carousel.applyScroll(1);
      }
      break;
      
      case 34:
      {
        this.carousel.applyScroll(2);
      }
      break;
      
      default:
        handled = false;
    }
    
    boolean ready = true;
    // The base class is asked only for commands not matched here, because of the short circuit.
    if (!handled && !super.handleCommand(command))
    {
      ready = false;
    }
    
    return ready;
  }
  
  // ////////////////////////////////
  // Slide show management
  
  public final void
  setIndex(int index)
  {
    // Every slide change stops the game state first, so no step keeps running across slides.
    this.actionPad.stop();
    // The base slide change runs only after the game state is stopped.
    super.setIndex(index);
  }
  
  // ////////////////////////////////
  // Input processing
  
  public final boolean
  handlePointerRelease(byte id, short data[])
  {
    boolean result = false;
    // Input is only passed on when the state reports idle and busy at the same time.
    if (this.actionPad.isIdle())
    {
      if (this.actionPad.isBusy())
      {
        result = this.carousel.tryMove(id, data);
      }
    }
    return result;
  }
  
  public final boolean
  handlePointerDrag(byte type, short start[], short current[], short previous[])
  {
    boolean result = false;
    if (this.actionPad.isIdle())
    {
      if (this.actionPad.isBusy())
      {
        // The scroll amount is the first start value minus the first current value. For example,
        // 40 and 15 scroll by 25. Both arrays must hold at least one element.
        int scroll = start[0] - current[0];
        this.carousel.addScroll(scroll);
        
        result = true;
      }
    }
    return result;
  }
  
  // ////////////////////////////////
  // Lifecycle overrides
  
  public final boolean
  isComplete()
  {
    // The screen counts as complete exactly while the game state is busy.
    return this.actionPad.isBusy();
  }
  
  public final boolean
  isLoaded()
  {
    // The screen counts as loaded whenever the game state is not idle.
    return !this.actionPad.isIdle();
  }
  
  public final void
  commitPending()
  {
    // The game state is reset and audio is stopped before the base class commits.
    this.actionPad.reset();
    this.statusBar.refresh();
    super.commitPending();
  }
  
  // ////////////////////////////////
  // Input processing
  
  public final boolean
  handleKeyPress(int code)
  {
    boolean handled = false;
    if (this.actionPad.isIdle())
    {
      // Keys 3 and 4 are handled here only while idle; any other key, or any key when not idle,
      // goes to the base class.
      switch (code)
      {
        case 3:
        {
          // Keys 3 and 4 start sounds 1 and 2 through commands 33 and 34. Their release below
          // sends sound 0.
          handleCommand(33);
          handled = true;
        }
        break;
        
        case 4:
        {
          handleCommand(34);
          handled = true;
        }
        break;
      }
    }
    
    if (!handled)
    {
      handled = super.handleKeyPress(code);
    }
    
    return handled;
  }
  
  public final boolean
  handleKeyRelease(int code)
  {
    if (this.actionPad.isIdle())
    {
      switch (code)
      {
        case 3:
        case 4:
        {
          // Releasing key 3 or 4 while idle sets the scroll back to 0.
          this.carousel.applyScroll(0);
        }
        break;
      }
    }
    
    ActionPad game = this.actionPad;
    // The same object is viewed as a BaseScene to reach its host and owner.
    BaseScene g = game;
    
    boolean capture = false;
    // A key release is captured only when the game is flagged and the mapped board item is
    // enabled. Otherwise it falls through to the base class.
    if (game.isFlagged())
    {
      // Key codes 1 to 4 act on the board items 2, 6, 8 and 4.
      int button = -1;
      switch (code)
      {
        case 1:
        {
          button = 2;
        }
        break;
        
        case 2:
        {
          button = 6;
        }
        break;
        
        case 3:
        {
          button = 8;
        }
        break;
        
        case 4:
        {
          button = 4;
        }
        break;
      }
      
      if (button != -1)
      {
        // The board item's index is the key into the host state, and the value found there must be
        // a ToggleWidget.
        ToggleWidget mb = (ToggleWidget)g.host.state.getValue(button);
        if (mb.enabled)
        {
          // Capturing still depends on the owner reporting the item's value as active input.
          capture = g.owner.isInputActive(mb.value);
        }
      }
    }
    
    boolean result = true;
    // The base class sees the release only when it was not captured here.
    if (!capture && !super.handleKeyRelease(code))
    {
      result = false;
    }
    
    return result;
  }
  
  public final boolean
  handlePointerPress(byte id, short data[])
  {
    boolean result = false;
    // Presses are forwarded only while the game is busy.
    if (this.actionPad.isBusy())
    {
      // A press is forwarded only while busy, and the result is whatever the carousel reports.
      result = this.carousel.tryAct(id, data);
    }
    return result;
  }
}
