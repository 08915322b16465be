public final class GameScreen3 
extends BaseScene2
{
  private Cursor music;
  private FadeTask controller;
  private ModeController gameState;
  
  public
  GameScreen3(GameScreen5 screen5, GameLayout layout, CarouselScreen carousel, FlingScreen fling, 
              FadeTask controller, ModeController game, 
              TimedToggleScreen timed, Cursor music)
  {
    super(screen5, layout, carousel, fling, timed);
    this.controller = controller;
    this.gameState = game;
    this.music = music;
    
    // The stage is read from the current screen, which must be a GameScreen6 here or the cast
    // throws.
    GameScreen6 g6 = (GameScreen6)clue.appState.resources;
    StageController sc = g6.state.boardState;
    sc.applyEvent(12, 0, 0);
    this.controller.updateTarget();
    
    // The input state is put in mode 4 when the music view is faded (flipped) and in mode 1
    // otherwise, so it starts in step with the music.
    if (((Sprite4)((BaseScene)this.music).view).flipped)
    {
      this.inputState.setState(4);
    }
    else
    {
      this.inputState.setState(1);
    }
  }
  
  public final void 
  onActivate()
  {
    if (!this.canvasView.visible)
    {
      // While the layout is hidden, activation sends command 14 with mode 0, the same call that
      // case 14 makes when the game is flagged.
      this.sendCommand(0, 14, 8, -14);
    }
  }
  
  public final void
  onLeave()
  {
    super.onLeave();
    
    GameScreen6 g6 = (GameScreen6)clue.appState.resources;
    StageController sc = g6.state.boardState;
    // String 12 is filled in with the current stage label and then loaded into audio before the
    // overlay is shown.
    CString s = new CString(MenuBuilder.textFromCache(12));
    MenuBuilder.appendSlotById(s, sc.level.getCurrent().currentIndex);
    
    this.statusBar.enter(s);
    this.overlay.setActive(true);
  }
  
  public final void
  restore()
  {
    // restore undoes onDestroy step by step: the music is unfaded, input is reactivated and the
    // target is updated again.
    this.music.setFaded(false);
    
    this.inputState.setFrameActive(true);
    this.inputState.setState(1);
    super.restore();
    
    this.controller.updateTarget();
    
    GameScreen6 g6 = (GameScreen6)clue.appState.resources;
    // If the carousel has not reached its scroll target, it goes to state 2.
    if (!this.inputState.isAtTarget())
    {
      this.inputState.setState(2);
    }
  }
  
  public final void
  onDestroy()
  {
    GameScreen6 g6 = (GameScreen6)clue.appState.resources;
    // Release 21 comes first, then input goes to mode 4, and the music fades last, the reverse of
    // restore.
    g6.state.hudState.dispatchKey(21);
    
    this.inputState.setFrameActive(false);
    this.inputState.setState(4);
    
    this.music.setFaded(true);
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
        if (this.gameState.isBusy())
        {
          this.setIndex(1);
        }
      }
      break;
      
      case 8:
      {
        if (this.gameState.isBusy())
        {
          this.setIndex(11);
        }
      }
      break;
      
      case 9:
      {
        if (this.gameState.isBusy())
        {
          GameScreen6 g6 = (GameScreen6)clue.appState.resources;
          StageController sc = g6.state.boardState;
          FieldReader s_3 = sc.level.getSelectedItem();
          
          int next;
          // Selections of kind 1 go to slide 5, and every other kind goes to slide 10.
          if (s_3.classFile.size == 1)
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
        if (this.gameState.isBusy())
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
        if (this.gameState.isBusy())
        {
          // A flagged game is stopped and sends command 14 with mode 0. Otherwise the target is
          // updated and mode 3 is sent, with the same 14, 8, -14 arguments.
          if (this.gameState.isFlagged())
          {
            this.inputState.setState(1);
            this.gameState.stop();
            this.sendCommand(0, 14, 8, -14);
          }
          else
          {
            this.inputState.setState(2);
            this.gameState.updateTarget();
            this.sendCommand(3, 14, 8, -14);
          }
        }
      }
      break;
      
      case 33:
      {
        this.inputState.applyScroll(1);
      }
      break;
      
      case 34:
      {
        this.inputState.applyScroll(2);
      }
      break;
      
      default:
        handled = false;
    }
    
    boolean ready = true;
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
    this.gameState.stop();
    super.setIndex(index);
  }
  
  // ////////////////////////////////
  // Input processing
  
  public final boolean
  handleSound(byte id, short data[])
  {
    boolean result = false;
    // Input is only passed on when the state reports idle and busy at the same time.
    if (this.gameState.isIdle())
    {
      if (this.gameState.isBusy())
      {
        result = this.inputState.tryMove(id, data);
      }
    }
    return result;
  }
  
  public final boolean
  handleFrame(byte frame, short period[], short offset[], short flags[])
  {
    boolean result = false;
    if (this.gameState.isIdle())
    {
      if (this.gameState.isBusy())
      {
        // The scroll amount is the first period minus the first offset. For example, a period of
        // 40 and an offset of 15 scroll by 25. Both arrays must hold at least one element.
        int nextPeriod = period[0] - offset[0];
        this.inputState.addScroll(nextPeriod);
        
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
    boolean done = this.gameState.isBusy();
    return done;
  }
  
  public final boolean
  isLoaded()
  {
    // The screen counts as loaded whenever the game state is not idle.
    boolean state = !this.gameState.isIdle();
    return state;
  }
  
  public final void
  commitPending()
  {
    // The game state is reset and audio is stopped before the base class commits.
    this.gameState.reset();
    this.statusBar.refresh();
    super.commitPending();
  }
  
  // ////////////////////////////////
  // Input processing
  
  public final boolean
  handleKeyPress(int code)
  {
    boolean handled = false;
    if (this.gameState.isIdle())
    {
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
    if (this.gameState.isIdle())
    {
      switch (code)
      {
        case 3:
        case 4:
        {
          this.inputState.applyScroll(0);
        }
        break;
      }
    }
    
    ModeController game = this.gameState;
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
        ToggleWidget mb = (ToggleWidget)g.host.state.getValue(button);
        if (mb.enabled)
        {
          capture = g.owner.isInputActive(mb.value);
        }
      }
    }
    
    boolean result = true;
    if (!capture && !super.handleKeyRelease(code))
    {
      result = false;
    }
    
    return result;
  }
  
  public final boolean
  handleAudio(byte id, short data[])
  {
    boolean result = false;
    // Presses are forwarded only while the game is busy.
    if (this.gameState.isBusy())
    {
      result = this.inputState.tryAct(id, data);
    }
    return result;
  }
}
