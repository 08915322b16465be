public final class GameScreen6 extends GameSession {
  public GameContext2 state;

  public GameScreen6() {
    MathUtil.setSeed((int) System.currentTimeMillis());
    this.state = new GameContext2();
    this.state.initialize();
    this.setup();
  }

  /**
   * A locked board forces type 2; the cached audioBank is replaced only when its type differs.
   */
  public final StateHandler obtainLayer(int v) {
      if(this.state.boardState.isLocked()) {
          v = 2;
      }

      if(this.state.audioBank == null) {
          this.state.audioBank = ItemFactory.createByType(v);
      }
      else {
          if(this.state.audioBank.getType() != v) {
              this.state.audioBank = null;
              this.state.audioBank = ItemFactory.createByType(v);
          }
      }
      
      return this.state.audioBank;
  }

  public final TimeSpan createLevel() {
      TimeSpan span;
      DateTime now = new DateTime();
      int days = DateUtil.daysBetween(now);
      
      span = new TimeSpan(days, now.dateFields[3], now.dateFields[4], now.dateFields[5]);
      // Only totalSeconds of the shared statsTable is updated; the same object is returned each
      // call.
      this.state.statsTable.totalSeconds = span.totalSeconds;

      return this.state.statsTable;
  }

  public final int getScore() {
    return this.state.inputState.score;
  }

  public final ItemBuffer getRenderer() {
    return this.state.inputState.headItem;
  }

  public final boolean onKey(final Sprite4 unused, final int keyCode, final int modifier) {
    boolean handled = false;
    // Only key -49 is handled, and it leaves the game.
    if(keyCode  == -49) {
      this.exitGame();
      handled = true;
    }

    return handled;
  }

  public final void onTick(int dt, int flags) {
    // Stops audio and drops the sound manager the first time it reports playing; after that
    // soundManager is null for later ticks.
    if (this.state.soundManager.isPlaying()) {
      this.stopAudio();
      this.state.soundManager = null;
    } 
  }

  public final void onStart() {
      this.state.sceneRoot.dispatch(-64);
      SaveManager settings = this.state.settings;
      for (int idx = 0; idx < 4; ++idx) {
          settings.saveState(idx);
      } 

      instance().state.settings.isReady();
  }

  public final void onStop() {
    this.state.sceneRoot.dispatch(-61);
  }

  public final void onResume() {
    this.state.sceneRoot.dispatch(-62);
  }

  /**
   * onStart runs after shutdown so its scene dispatch and four slot saves still happen before
   * finishing.
   */
  public final void exitGame() {
    this.shutdown();
    this.onStart();
    GameSession.finishOnce();
  }

  public static GameScreen6 instance() {
    return (GameScreen6) clue.screens.current;
  }
}
