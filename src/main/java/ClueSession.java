public final class ClueSession extends GameSession {
  public GameSubsystems state;

  public ClueSession() {
    // The millisecond clock is cast to int, so only its low 32 bits seed the generator; each
    // session start gets a different sequence.
    MathUtil.setSeed((int) System.currentTimeMillis());
    this.state = new GameSubsystems();
    this.state.initialize();
    // Registered only after the state is built, since onValue reads state.bootMachine as soon as
    // ticking starts.
    this.register();
  }

  /**
   * A locked board forces type 2; the cached turnHandler is replaced only when its type differs.
   */
  public final StateHandler getTurnHandler(int type) {
      if(this.state.stage.hasListener()) {
          type = 2;
      }

      if(this.state.turnHandler == null) {
          this.state.turnHandler = ItemFactory.createByType(type);
      }
      else {
          if(this.state.turnHandler.getPhase() != type) {
              this.state.turnHandler = null;
              this.state.turnHandler = ItemFactory.createByType(type);
          }
      }
      
      return this.state.turnHandler;
  }

  public final TimeSpan getCurrentTime() {
      TimeSpan span;
      DateTime now = new DateTime();
      int days = DateUtil.daysBetween(now);
      
      span = new TimeSpan(days, now.dateFields[3], now.dateFields[4], now.dateFields[5]);
      // Only totalSeconds of the shared currentTime is updated; the same object is returned each
      // call.
      this.state.currentTime.totalSeconds = span.totalSeconds;

      return this.state.currentTime;
  }

  public final int getRequestedKind() {
    return this.state.presenter.requestedKind;
  }

  public final InputHandler getPresenter() {
    return this.state.presenter;
  }

  public final boolean handleMessage(final SceneNode source, final int code, final int arg) {
    boolean handled = false;
    // Key -49 leaves the game; every other event that reaches the session goes to the screen on
    // stage, but keys only from the focus: a key a screen passed down to its own views and that
    // bubbled back up is not handed to that screen again.
    if(code  == -49) {
      this.exitGame();
      handled = true;
    } else if (code == -120 && source == this.root && this.state.cheatDetector.onKey(arg, false)) {
      // The cheat detector sees each key press first; once armed it keeps
      // the digits it takes from the screen.
      handled = true;
    } else if (source == this.root || (code != -120 && code != -121 && code != -119)) {
      handled = this.state.presenter.handleMessage(source, code, arg);
    }

    return handled;
  }

  public final void onValue(int dt, int flags) {
    // Stops ticking and drops the boot state machine the first time it reports done; after that
    // bootMachine is null.
    if (this.state.bootMachine.process()) {
      // Unregistering comes before the null assignment so no later tick reaches process() on a
      // null bootMachine.
      this.unregister();
      this.state.bootMachine = null;
    } 
  }

  public final void onStart() {
      this.state.navigator.handleKey(-64);
      SaveManager settings = this.state.saveManager;
      // Saves the four slots 0 to 3 in order, after the scene has been sent key -64.
      for (int idx = 0; idx < 4; ++idx) {
          settings.saveState(idx);
      } 

      instance().state.saveManager.isReady();
  }

  public final void onStop() {
    this.state.navigator.handleKey(-61);
  }

  public final void onResume() {
    this.state.navigator.handleKey(-62);
  }

  /**
   * onStart runs after shutdown so its scene dispatch and four slot saves still happen before
   * finishing.
   */
  public final void exitGame() {
    // Sounds are reset before onStart, so its scene dispatch and saves run with audio already
    // cleared.
    this.state.sounds.reset();
    this.onStart();
    GameSession.finishOnce();
  }

  public static ClueSession instance() {
    // The current session must be a ClueSession, or the cast throws.
    return (ClueSession) clue.appState.session;
  }
}
