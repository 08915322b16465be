/**
 * Turns integer command codes into screen changes. handleKey tries three stages in turn, and each
 * stage hands the key to the next by clearing handled in its default branch. Stage one forwards
 * finish and prepare calls to the screen at the queue tail. Stage two manages screenQueue and
 * builds screens through createItem and createFallbackItem, usually enqueuing and showing them
 * with submitItem. Stage three acts on the ClueSession subsystems. Many commands chain by calling
 * handleKey again: for example, -66 rebuilds the game state and then sends -73 to return to a
 * fresh status screen.
 */
public class InputController
{
  public InputHandler presenter;
  public NodeQueue screenQueue;

  private void dispatch(StateNode node)
  {
    presenter.show(node);
  }

  public boolean handleKey(int key)
  {
    // handled starts true for each stage, and only an unmatched default resets it, so the method
    // returns false only when no stage recognises the key.
    boolean handled = true;

    switch (key)
    {
      // -61 and -62 count as handled even when the queue is empty and nothing is called.
      case -61:
        if (screenQueue.queue.tail != null)
        {
          screenQueue.queue.tail.onFinish();
        }
        break;

      case -62:
        if (screenQueue.queue.tail != null)
        {
          screenQueue.queue.tail.onPrepare();
        }
        break;

      default:
        handled = false;
    }

    // Stage two: queue commands and screen creation.
    if (!handled)
    {
      handled = true;
      switch (key)
      {
        case -75:
          processCurrent();
          break;

        case -74:
          {
            // push the default screens, then show the top one
            final int[] cmds = {
              -11,
              -10,
              -4,
              -9,
              0};

            // The trailing 0 is a sentinel that ends the loop, so exactly four screens are created
            // (-11 status, -10 chase, -4 timed, -9 key layout). None of these codes yields null in
            // createItem.
            for (int ii = 0; cmds[ii] != 0; ++ii)
            {
              StateNode node = createItem(cmds[ii]);
              screenQueue.enqueue(node);
            }

            // Only one screen is shown after all four are enqueued; the others wait in the queue.
            dispatch(screenQueue.queue.tail);
          }
          break;

        // -73 empties the queue and shows a single new status screen; other handlers send it to
        // mean "return to status".
        case -73:
          screenQueue.drainQueue();
          submitItem(createItem(-11));
          break;

        case -72:
          // A tail screen of kind 36 is not re-shown.
          if (screenQueue.queue.tail != null && screenQueue.queue.tail.kind != 36)
          {
            presenter.show(screenQueue.queue.tail);
          }
          break;

        // -60 behaves like -75: it drops the first queued screen and shows whatever is left at the
        // tail.
        case -60:
          processCurrent();
          break;

        case -47:
          screenQueue.drainQueue();
          break;

        default:
          // Any other code tries to build a screen. createItem can act before returning null
          // (draining the queue, opening a URI), and a null result passes the key on to stage
          // three.
          StateNode item = createItem(key);
          if (item != null)
          {
            submitItem(item);
          }
          else
          {
            handled = false;
          }
          break;
      }
    }

    if (!handled)
    {
      handled = true;
      // Stage three assumes the active screen is a ClueSession; any other screen type makes this
      // cast throw.
      ClueSession app = (ClueSession) clue.appState.session;
      // board is captured before the switch because only the edit-mode cases -58 and -57 use it.
      final BoardState board = app.state.playerState;
      switch (key)
      {
        // With a slot present, -81 opens the choice screen built for -32, which offers -65 and
        // -63. Otherwise it dispatches 0 directly and rebuilds the screen from the clock state
        // through code 4.
        case -81:
          if (app.state.clockState.hasSlot())
          {
            handleKey(-32);
          }
          else
          {
            app.state.clockState.dispatch(0);
            handleKey(4);
          }
          break;

        case -66:
          {
            // recreate the game state from scratch
            final GameSubsystems session = app.state;
            // The old stage and clock are torn down before their replacements are built.
            session.saveManager.readerAtIndex(4).setFlag(false);
            if (session.stage != null)
            {
              session.stage.reset();
              session.stage = null;
            }
            session.stage = new StageController();
            if (session.clockState != null)
            {
              session.clockState.dispose();
              session.clockState = null;
            }
            session.clockState = new StateController();
            session.flagSet = null;
            session.flagSet = new AwardFlags();
            session.statistics = null;
            // Statistics is built only after the new clockState and stage exist, because its
            // constructor takes both.
            session.statistics = new Statistics(session.clockState, session.stage);
            session.playerState = null;
            session.playerState = new BoardState();
            final StateController clock = session.clockState;
            // The slot created by the new StateController is unlinked before being replaced with a
            // cursor over the new BoardState's pieces and progress, so playerState must already be
            // rebuilt at this point.
            clock.slot.link = null;
            clock.slot = null;
            clock.slot = new CursorState(
              ((ClueSession) clue.appState.session).state.playerState.pieces,
              ((ClueSession) clue.appState.session).state.playerState.progress);
            handleKey(-73);
          }
          break;

        // -65 and -63 are the two codes given to the -32 choice screen; they differ only in
        // dispatching 1 or 0 before code 4 rebuilds the screen for the resulting clock state.
        case -65:
          app.state.clockState.dispatch(1);
          handleKey(4);
          break;

        case -64:
          // -64 forwards a tick to the tail screen and is handled even when the queue is empty.
          if (screenQueue.queue.tail != null)
          {
            screenQueue.queue.tail.onTick();
          }
          break;

        case -63:
          app.state.clockState.dispatch(0);
          handleKey(4);
          break;

        case -59:
          app.exitGame();
          break;

        case -58:
          board.editMode = false;
          break;

        case -57:
          board.editMode = true;
          break;

        case -56:
          VibrationManager.getInstance().setEnabled(false);
          break;

        case -55:
          VibrationManager.getInstance().setEnabled(true);
          break;

        case -49:
          app.state.sounds.setEnabled(false);
          break;

        case -48:
          app.state.sounds.setEnabled(true);
          break;

        // Code 6 (one of the choices of screen -31) resets the clock, empties the queue, then
        // sends -11, which stage two turns into a shown status screen.
        case 6:
          app.state.clockState.reset();
          handleKey(-47);
          handleKey(-11);
          break;

        // 54 and 93 both dispatch on the clock first; 54 then returns to a fresh status screen,
        // while 93 rebuilds through code 4.
        case 54:
          app.state.clockState.dispatch(3);
          handleKey(-73);
          break;

        case 93:
          app.state.clockState.dispatch(8);
          handleKey(4);
          break;

        default:
          handled = false;
          break;
      }
    }
    return handled;
  }

  /**
   * Handles codes that createItem does not map. It may act instead of building a screen and
   * returns null for any code not listed.
   */
  private StateNode createFallbackItem(int fsplash)
  {
    StateNode item = null;
    ClueSession app = (ClueSession) clue.appState.session;
    final PurchaseManager purchases = app.state.menuState;
    switch (fsplash)
    {
      case -34:
        item = new ScrollPanel(0x15, 2687058,
          11, 12, 0,
          4, -60, 1);
        break;

      case -38:
      case -39:
        // -39 yields a choice offering -41, and -38 one offering -40; those two codes are handled
        // below.
        item = new ChoiceScreen(0x17, 2752596, fsplash == -39 ? -41 : -40, -60, 14);
        break;

      case -35:
        item = new PlayScreen(0x16, 5275809);
        break;

      case -33:
        // -33 builds the same PlayScreen as -35.
        item = createFallbackItem(-35);
        break;

      case -40:
      case -41:
        {
          RegistryAccess.getSharedHolder();
          final CString uri = new CString();
          // -40 builds the buy URI and -41 the category URI from the purchase buffer.
          if (fsplash == -40)
          {
            uri.append(PurchaseManager.buildBuyUri(purchases.buffer));
          }
          else
          {
            uri.append(PurchaseManager.buildCatUri(purchases.buffer));
          }
          final boolean proceed = RegistryAccess.isResolvable(uri, true, RegistryAccess.getSharedHolder());
          // If the URI resolves, the game exits; otherwise the screens reset to status. Either way
          // item stays null, so handleKey gets no screen and, since stage three does not list -40
          // or -41, returns false.
          if (proceed)
          {
            ((ClueSession) clue.appState.session).exitGame();
          }
          else
          {
            handleKey(-73);
          }
        }
        break;

      default:
        break;
    }
    return item;
  }

  private StateNode createItem(int code)
  {
    StateNode item = null;
    ClueSession app = (ClueSession) clue.appState.session;
    // Captured before any branch runs; only case -12 uses it.
    final StateController previous = app.state.clockState;
    switch (code)
    {
      case -43:
        // Each ChoiceScreen here carries two follow-up codes: -43 offers -66 (rebuild game) and
        // -60 (close), -32 offers -65 and -63, -31 offers 6 and -60, and -30 offers -59 (exit) and
        // -60.
        item = new ChoiceScreen(0x1c, 2752596, -66, -60, 0x0a);
        break;

      case -32:
        item = new ChoiceScreen(0x1b, 2752596, -65, -63, 9);
        break;

      case -31:
        item = new ChoiceScreen(0x1a, 2752596, 0x0006, -60, 8);
        break;

      case -30:
        item = new ChoiceScreen(0x19, 2752596, -59, -60, 7);
        break;

      case -29:
        item = new VersionScreen(0x09, 2359368);
        break;

      case -28:
        item = new ActionScreen(0x0a, 2424906);
        break;

      case -27:
        item = new ActionScreen(0x0b, 2392137);
        break;

      case -26:
        item = new FlashBlock(0x11, 2588751);
        break;

      case -25:
        item = new BoardBuilder(0x0f, 2457675);
        break;

      case -24:
        item = new ClockFieldList(0x10, 2850903);
        break;

      case -23:
        // The six codes -23 to -18 build the same task and differ only in the last argument, which
        // equals -18 minus the code: -23 gives 5 and -18 gives 0.
        item = new WriteLinkTask(0x0e, 2490444, 5);
        break;

      case -22:
        item = new WriteLinkTask(0x0e, 2490444, 4);
        break;

      case -21:
        item = new WriteLinkTask(0x0e, 2490444, 3);
        break;

      case -20:
        item = new WriteLinkTask(0x0e, 2490444, 2);
        break;

      case -19:
        item = new WriteLinkTask(0x0e, 2490444, 1);
        break;

      case -18:
        item = new WriteLinkTask(0x0e, 2490444, 0);
        break;

      case -17:
        item = new CardPanel(0x0d, 2523213);
        break;

      case -16:
        item = new HelpMenu(0x0c, 2555982);
        break;

      case -15:
        item = new SettingsScreen(0x12, 2654289);
        break;

      case -14:
        // drainqueue before
        handleKey(-47);
        // create options screen
        item = new CasePauseMenu(0x14, 2719827);
        break;

      case -13:
        // drainqueue before
        handleKey(-47);
        item = new CaseScreen();
        break;

      case -12:
        {
          screenQueue.enqueue(new StatusScreen(0x08, 2621520));
          previous.dispatch(0);
          item = new GameMenu(previous.slot);
        }
        break;

      case -11:
        item = new StatusScreen(0x08, 2621520);
        break;

      case -10:
        item = new ChaseScreen(0x03, 2293830, 0x5ff2);
        break;

      case -9:
        item = new KeyLayout(0x05, 2687058,
          -48, 0x0b, -49, 0x0c,
          0x03, 0x0e);
        break;

      case -4:
        item = new TimedScreen(0x02, 2326599, 6000);
        break;

      case 1:
        item = new IndicatorScreen();
        break;

      case 2:
        handleKey(-47);
        item = new AccusationScreen();
        break;

      case 4:
        {
          // The queue is drained first, so the screen chosen here becomes the only queued one once
          // the caller submits it.
          handleKey(-47);
          final StateController current = ((ClueSession) clue.appState.session).state.clockState;
          int gotoIdx = current.state;
          // States 1 and 6 give the game menu unless the slot table total is zero or less, which
          // falls back to a status screen. States 2, 3, 5 and 7 map to fixed screens, and state 4
          // chooses between case and accusation by the stage. Any other state leaves item null;
          // the fallback does not list 4 either, so the queue ends up empty with nothing shown.
          if (gotoIdx == 1 || gotoIdx == 6)
          {
            if (current.slot.table.total() <= 0)
            {
              item = new StatusScreen(0x08, 2621520);
            }
            else
            {
              item = new GameMenu(current.slot);
            }
          }
          else if (gotoIdx == 2)
          {
            item = new IndicatorScreen();
          }
          else if (gotoIdx == 3)
          {
            item = new BriefingScreen();
          }
          else if (gotoIdx == 4)
          {
            if (((ClueSession) clue.appState.session).state.stage.canAdvance())
            {
              item = new CaseScreen();
            }
            else
            {
              item = new AccusationScreen();
            }
          }
          else if (gotoIdx == 5)
          {
            item = new IntroSequence();
          }
          else if (gotoIdx == 7)
          {
            item = new CaseResultScreen();
          }
        }
        break;

      case 18:
        item = new BoardTabScreen();
        break;

      case 19:
        item = new GalleryTabScreen();
        break;

      case 20:
        item = new NotebookTabScreen();
        break;

      case 22:
        // Codes 22 to 24 drop the first queued screen and then build the tab for code minus 4: 22
        // gives 18 (board), 23 gives 19 (gallery), 24 gives 20 (notebook).
        screenQueue.queue.removeFirst();
        item = createItem(18);
        break;

      case 23:
        screenQueue.queue.removeFirst();
        item = createItem(19);
        break;

      case 24:
        screenQueue.queue.removeFirst();
        item = createItem(20);
        break;

      default:
        break;
    }

    if (item == null)
    {
      // Every code without a screen above falls back here, including code 4 when the clock state
      // is unmatched.
      item = createFallbackItem(code);
    }
    return item;
  }

  private void submitItem(StateNode item)
  {
    // Enqueuing before showing keeps the shown screen recorded in the queue for later pops and
    // tail callbacks.
    screenQueue.enqueue(item);
    dispatch(item);
  }

  private void processCurrent()
  {
    // If removal leaves the queue empty, nothing is shown.
    screenQueue.queue.removeFirst();
    if (screenQueue.queue.tail != null)
    {
      dispatch(screenQueue.queue.tail);
    }
  }
}
