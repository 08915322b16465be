/**
 * Holds the play state of one stage over a Container level and answers rule checks against it.
 * init attaches the level and creates the per-stage objects: timer, flag sets, action table,
 * CodeBuilder, three-panel group, cursor and two event layers; reset releases them and nulls the
 * fields again. applyEvent records a mode or flag and then forwards the event to both layers, so
 * it needs init first. Column 6 and row 9 mark an unplaced node, and a limit of 6 marks a node
 * with no slot. checkLinks, hasUnresolved and buildMessage test the level's entries against these
 * values.
 */
public final class StageController {
  public Container level;
  public CodeBuilder pathing;
  public PlaceFlags flags;
  /**
   * Set to -1 by both the constructor and init, like turn and lastDirection.
   */
  public byte state;
  public EnabledMask visited;
  /**
   * Holds group then renderer once init runs; applyEvent forwards every event to both, in that
   * order, and it is null before init and after reset.
   */
  private EventHandler[] layers;
  /**
   * Node ref that checkLinks(4) found out of place, or -1; buildMessage appends it to its text.
   */
  private int targetNode;
  public ActionTable actions;
  public FlagSet marks;
  /**
   * values[0], [1] and [2] are the up, left and right targets set by setCursor and tested by the
   * hasTopInput, hasLeftInput and hasRightInput checks.
   */
  public ModelHeader cursor;
  /**
   * Written by applyEvent from the event id; it starts at 6 and goes back to 6 on events 0, 2 and
   * 17.
   */
  public int mode;
  private EventHandler renderer;
  public byte lastDirection;
  /**
   * Slot ref that checkLinks(1) matched, or the placed column that checkLinks(4) found differing;
   * -1 when neither matched.
   */
  private int targetIndex;
  public AbstractDecoder listener;
  public TriPanelGroup group;
  /**
   * Placed row that checkLinks(4) found differing from the selected row, or -1; buildMessage uses
   * it ahead of targetIndex.
   */
  private int pendingIndex;
  public byte turn;
  // What the player used in this stage: a hint (event 4), the reveal cheat, a restart of the case.
  public boolean hinted;
  public boolean revealed;
  public boolean retried;
  public ActionHandler timer;

  /**
   * Only the -1 markers and mode 6 are set here; level and the per-stage objects stay null until
   * init, so methods that read level, timer or cursor need init first.
   */
  public StageController() {
    layers = null;
    pendingIndex = -1;
    this.targetNode = -1;
    targetIndex = -1;
    turn = -1;
    state = -1;
    lastDirection = -1;
    this.mode = 6;
  }

  /**
   * Each block tests its field for null first, so fields that were never created are skipped and a
   * second call does nothing.
   */
  public final void reset() {
    if (level != null) {
      Container container = level;
      container.secondary = null;

      int index;
      for(index = 0; index < container.entries.items.size(); ++index) {
        EntryTable entry = container.entries.itemAt(index);
        entry.palette = null;
        entry.selected = null;

        int slotIndex;
        for(slotIndex = 0; slotIndex < entry.entries.items.size(); ++slotIndex) {
          entry.entries.itemAt(slotIndex);
        }

        entry.entries.items.removeAllElements();
      }

      container.entries.items.removeAllElements();

      for(index = 0; index < container.items.items.size(); ++index) {
        container.items.get(index);
      }

      container.items.items.removeAllElements();

      for(index = 0; index < container.primary.items.size(); ++index) {
        // Each SlotTable2 has its 2 choices, 7 items and its first size states emptied before the
        // three arrays are dropped.
        SlotTable2 table = container.primary.getItem(index);

        int inner;
        for(inner = 0; inner < 2; ++inner) {
          if (table.choices[inner] != null) {
            table.choices[inner] = null;
          }
        }

        table.choices = null;

        for(inner = 0; inner < 7; ++inner) {
          if (table.items[inner] != null) {
            table.items[inner] = null;
          }
        }

        table.items = null;

        for(inner = 0; inner < table.size; ++inner) {
          ShuffleState shuffle = table.states[inner];
          shuffle.slots = null;
          shuffle.order = null;
          shuffle.marks = null;
          table.states[inner] = null;
        }

        table.states = null;
      }

      container.primary.items.removeAllElements();
      container.primary = null;
      RouteGrid grid = container.selected;
      grid.cells = null;
      // The five grid arrays are only cleared when linkMatrix is set; the loop drops indices 0 to
      // 11 of each.
      if (grid.linkMatrix != null) {
        for(index = 0; index < 12; ++index) {
          grid.linkMatrix[index] = null;
          grid.rowTo[index] = null;
          grid.colTo[index] = null;
          grid.rowFrom[index] = null;
          grid.colFrom[index] = null;
        }

        grid.linkMatrix = null;
        grid.rowTo = null;
        grid.colTo = null;
        grid.rowFrom = null;
        grid.colFrom = null;
      }

      container.selected = null;
      level = null;
    }

    if (timer != null) {
      timer = null;
    }

    int flagIndex;
    if (visited != null) {
      EnabledMask mask = visited;

      // Flag counts cleared here are 6 for visited, 9 for marks and 12 for flags, before each
      // object is dropped.
      for(flagIndex = 0; flagIndex < 6; ++flagIndex) {
        mask.enabled[flagIndex] = false;
      }

      visited = null;
    }

    if (marks != null) {
      FlagSet markSet = marks;

      for(flagIndex = 0; flagIndex < 9; ++flagIndex) {
        markSet.enabled[flagIndex] = false;
      }

      marks = null;
    }

    if (flags != null) {
      PlaceFlags flagSet = flags;

      for(flagIndex = 0; flagIndex < 12; ++flagIndex) {
        flagSet.flags[flagIndex] = false;
      }

      flags = null;
    }

    if (actions != null) {
      ActionTable actionList = actions;

      int actionIndex;
      for(actionIndex = 0; actionIndex < actionList.items.items.size(); ++actionIndex) {
        IntSet action = actionList.items.getItem(actionIndex);
        action.values = null;
      }

      actionList.items.items.removeAllElements();
      actions = null;
    }

    if (pathing != null) {
      CodeBuilder builder = pathing;

      // Pops every queued instruction and drops its slots before the queue itself is released.
      while(!builder.instructionQueue.isEmpty()) {
        SlotTable3 instruction = builder.instructionQueue.pop();
        instruction.slots = null;
      }

      builder.instructionQueue.items = null;
      builder.instructionQueue = null;
      builder.output = null;
      pathing = null;
    }

    if (group != null) {
      TriPanelGroup panelGroup = group;
      panelGroup.panels = null;
      group = null;
    }

    if (renderer != null) {
      renderer = null;
    }

    layers = null;
    if (cursor != null) {
      cursor = null;
    }

    if (this.listener != null) {
      this.listener = null;
    }

  }

  /**
   * Does the same work as event 14 in onEvent, but without the null check on level.
   */
  public final void refresh() {
    this.applyLinks();
  }

  /**
   * Takes every node back to no placement: column 6 and row 9, as LevelLoader sets them.
   */
  public final void clear() {
    for(int index = 0; index < this.level.entries.items.size(); ++index) {
      EntryTable entry = this.level.entries.itemAt(index);
      this.setNodeBounds(entry.currentIndex, 6, 9);
    }
  }

  /**
   * limit is the node's slot ref; 6 means it has no slot, so the answer is false without calling
   * findItem.
   */
  public final boolean isSlotBusy(int nodeRef) {
    int slotRef = level.findLayer(nodeRef).limit;
    boolean busy;
    if (slotRef != 6) {
      busy = this.level.findItem(slotRef).isRegistered();
    } else {
      busy = false;
    }

    return busy;
  }

  public final int getTimerValue() {
    // A negative remaining count reads as 0, so callers never see a value below zero.
    return this.timer.remaining < 0 ? 0 : this.timer.remaining;
  }

  /**
   * The first matching check picks the text; text 58 stays only when none match. Clock slot 0 or 1
   * gives a fixed text; otherwise checkLinks runs with 0, 1 and 2 in turn. If checkLinks(3) is
   * false, meaning no node is placed, the text is 56. Then checkLinks(4) fills text 57. So
   * checkLinks(3) true with checkLinks(4) false ends on text 58.
   */
  public final CString buildMessage() {
    CString message = MenuBuilder.textFromCache(58);
    ClueSession screen = ClueSession.instance();
    int kind = screen.state.clockState.slot.currentIndex;
    if (kind == 0) {
      message = MenuBuilder.textFromCache(159);
    } else if (kind == 1) {
      message = MenuBuilder.textFromCache(181);
    } else if (this.checkLinks(0)) {
      message = MenuBuilder.textFromCache(53);
    } else if (this.checkLinks(1)) {
      CString text = new CString(MenuBuilder.textFromCache(54));
      message = text;
      // targetIndex was set by the checkLinks(1) call just above to the slot whose member mode is
      // 2.
      MenuBuilder.replaceSlotA(text, this.targetIndex);
    } else if (this.checkLinks(2)) {
      message = MenuBuilder.textFromCache(55);
    } else if (!this.checkLinks(3)) {
      message = MenuBuilder.textFromCache(56);
    } else if (this.checkLinks(4)) {
      CString text = new CString(MenuBuilder.textFromCache(57));
      message = text;
      MenuBuilder.appendSlotById(text, this.targetNode);
      // pendingIndex is only set on a row mismatch, so a wrong row is reported before a wrong
      // column; otherwise targetIndex holds the mismatched column.
      if (this.pendingIndex != -1) {
        MenuBuilder.replaceCount(text, this.pendingIndex);
      } else if (this.targetIndex != -1) {
        MenuBuilder.replaceSlotD(text, this.targetIndex);
      }
    }

    return message;
  }

  /**
   * activeIdx 1 reads the selected pair and any other value reads the palette pair; checkLinks(4)
   * compares palette (0) with selected (1).
   */
  public final int columnOf(int nodeRef, int activeIdx) {
    EntryTable entry = this.level.findLayer(nodeRef);
    return activeIdx == 1 ? entry.selected.column : entry.palette.column;
  }

  public final int rowOf(int nodeRef, int activeIdx) {
    EntryTable entry = this.level.findLayer(nodeRef);
    return activeIdx == 1 ? entry.selected.row : entry.palette.row;
  }

  // Combines the three cursor checks into a status code.
  public final int computeStatus() {
    boolean left = this.hasLeftInput();
    boolean top = this.hasTopInput();
    boolean right = this.hasRightInput();
    int status = 0;
    // Example: left and right true with top false gives 2; all three true give 6 when the timer
    // step is 0 or 3 and 5 otherwise; none true gives 0.
    if (left && top && right) {
      if (this.isFinalStage()) {
        status = 6;
      } else {
        status = 5;
      }
    } else if (left && top) {
      status = 3;
    } else if (left && right) {
      status = 2;
    } else if (top && right) {
      status = 4;
    } else if (left || top || right) {
      status = 1;
    }

    return status;
  }

  public final boolean hasNodeOfType(int nodeType) {
    for(int index = 0; index < this.level.entries.items.size(); ++index) {
      if (this.level.entries.itemAt(index).currentIndex == nodeType) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the enabled flag that event 16 in onEvent sets on every entry.
   */
  public final boolean isNodeLocked(int nodeRef) {
    return this.level.findLayer(nodeRef).enabled;
  }

  public final boolean hasSlot(int slotRef) {
    return this.level.findItem(slotRef) == null ? false : true;
  }

  public final boolean hasAttachedNode(int tileSize) {
    for(int i = 0; i < this.level.entries.items.size(); ++i) {
      if (this.level.entries.itemAt(i).tileSize == tileSize) {
        return true;
      }
    }

    return false;
  }

  /**
   * Writes into the existing palette pair, so any other holder of that pair sees the new column
   * and row; assigning it back stores the same object.
   */
  public final void setNodeBounds(int nodeRef, int column, int row) {
    EntryTable entry = this.level.findLayer(nodeRef);
    IndexPair bounds = entry.palette;
    bounds.column = column;
    bounds.row = row;
    entry.palette = bounds;
  }

  public final void onEvent(int eventId) {
    if (this.level != null) {
      // Event 14 writes the link values again; event 16 sets enabled on every entry.
      if (eventId == 14) {
        this.applyLinks();
      } else if (eventId == 16) {
        for(int index = 0; index < this.level.entries.items.size(); ++index) {
          this.level.entries.itemAt(index).enabled = true;
        }
      }

      ActionHandler handler = this.timer;
      // Event 15 zeroes timer.remaining and returns early, so it never reaches the event-17 step
      // change. This whole method does nothing while no level is attached.
      if (eventId == 15) {
        handler.remaining = 0;
        return;
      }

      // Step 3 counts as a final stage in isFinalStage and still lets canAdvance return true.
      if (eventId == 17) {
        handler.step = 3;
        this.revealed = true;
      }
    }
  }

  public final void applyEvent(int eventId, int arg0, int arg1) {
    // Event 17 sets mode 6 and then calls itself with event 24, which matches no branch, so both
    // layers get event 24 first and event 17 after. Events 9, 22 and 31 change the level's current
    // layer instead of mode, and event 4 sets hinted.
    if (eventId == 17) {
      this.mode = 6;
      this.applyEvent(24, 0, 0);
    } else if (eventId == 0) {
      this.mode = 6;
    } else if (eventId == 3) {
      this.mode = 1;
    } else if (eventId == 1) {
      this.mode = 0;
    } else if (eventId == 2) {
      this.mode = 6;
    } else if (eventId == 20) {
      this.mode = 7;
    } else if (eventId == 7) {
      this.mode = 2;
    } else if (eventId == 9) {
      this.level.getCurrent().enabled = true;
    } else if (eventId == 12) {
      this.mode = 4;
    } else if (eventId == 15) {
      this.mode = 5;
    } else if (eventId == 22) {
      this.level.getCurrent().findById(arg0).pending = true;
    } else if (eventId == 23) {
      this.mode = 9;
    } else if (eventId == 29) {
      this.mode = 10;
    } else if (eventId == 30) {
      this.mode = 11;
    } else if (eventId == 31) {
      this.level.setCurrent(arg1);
    } else if (eventId == 16) {
      this.mode = 4;
    } else if (eventId == 4) {
      this.hinted = true;
    }

    // Runs for every event id, even ones with no branch above; layers is null before init.
    for(int layerIndex = 0; layerIndex < 2; ++layerIndex) {
      this.layers[layerIndex].onEvent(eventId, arg0, arg1);
    }

  }

  public final void init(Container container, AbstractDecoder hostDecoder) {
    this.level = container;
    // hinted and revealed are cleared for the new stage, while retried keeps its value.
    this.hinted = false;
    this.revealed = false;
    this.timer = new ActionHandler(this.level.secondary);
    this.visited = new EnabledMask();
    this.marks = new FlagSet();
    this.flags = new PlaceFlags();
    this.actions = new ActionTable();
    // Action set 0 always has size 7, then each entry with a slot adds a set sized by its limit.
    // Example: entries with limits 6, 2 and 4 give sets of sizes 7, 2 and 4.
    IntSet action = new IntSet(7);
    this.actions.add(action);

    for(int index = 0; index < this.level.entries.items.size(); ++index) {
      if (this.level.entries.itemAt(index).limit != 6) {
        action = new IntSet(this.level.entries.itemAt(index).limit);
        this.actions.add(action);
      }
    }

    this.pathing = new CodeBuilder();
    this.group = new TriPanelGroup();
    // Panel order is pathing at 0, timer at 2, and at 1 the host decoder, or the player's tokens
    // when hostDecoder is null; hasListener and applyLinks test the same null.
    this.group.panels[2] = this.timer;
    this.group.panels[0] = this.pathing;
    this.listener = hostDecoder;
    if (this.listener != null) {
      this.group.panels[1] = this.listener;
    } else {
      this.group.panels[1] = ClueSession.instance().state.playerState.tokens;
    }

    this.layers = new EventHandler[2];

    for(int layerIndex = 0; layerIndex < this.layers.length; ++layerIndex) {
      this.layers[layerIndex] = null;
    }

    this.layers[0] = this.group;
    this.renderer = new GameKeyHandler();
    this.layers[1] = this.renderer;
    this.cursor = new ModelHeader();
    this.turn = -1;
    this.state = -1;
    this.lastDirection = -1;
  }

  /**
   * The three input checks compare cursor values with the level's default layer: values[1] with
   * its currentIndex, values[0] with its selected column and values[2] with its selected row.
   */
  public final boolean hasLeftInput() {
    return this.isOpenAt(this.cursor.values[1]);
  }

  public final boolean hasTopInput() {
    return this.isTopAt(this.cursor.values[0]);
  }

  public final boolean hasRightInput() {
    return this.isBottomAt(this.cursor.values[2]);
  }

  public final boolean isOpenAt(int requiredValue) {
    return this.level.getDefault().currentIndex == requiredValue ? true : false;
  }

  public final boolean isTopAt(int requiredValue) {
    return this.level.getDefault().selected.column == requiredValue ? true : false;
  }

  public final boolean isBottomAt(int requiredValue) {
    return this.level.getDefault().selected.row == requiredValue ? true : false;
  }

  /**
   * Only timer step 2 blocks advancing.
   */
  public final boolean canAdvance() {
    return this.timer.step == 2 ? false : true;
  }

  public final boolean isFinalStage() {
    return (this.timer.step == 0 || this.timer.step == 3) ? true : false;
  }

  /**
   * A node is clear unless some slot is flagged without being pending; a node with no slots counts
   * as clear.
   */
  private boolean checkNodeClear(int nodeRef) {
    EntryTable node = this.level.findLayer(nodeRef);

    for(int slotIndex = 0; slotIndex < node.entries.items.size(); ++slotIndex) {
      PlaceEntry slot = node.entries.itemAt(slotIndex);
      if (!slot.pending && slot.flagged) {
        return false;
      }
    }

    return true;
  }

  /**
   * A slot counts as joined only when its member count is exactly 2.
   */
  private boolean isSlotJoined(int slotRef) {
    return this.level.findItem(slotRef).member.count == 2 ? true : false;
  }

  /**
   * Returns true when something is still unresolved. That holds if any node
   * has a flagged slot that is not pending, or if any slot's questionStep is neither 1 nor 6. Only
   * when both pass does it return true exactly when some slot is not joined.
   */
  public final boolean hasUnresolved() {
    boolean resolved = true;

    int index;
    for(index = 0; index < this.level.entries.items.size(); ++index) {
      int nodeId = this.level.entries.itemAt(index).currentIndex;
      if (!this.checkNodeClear(nodeId)) {
        resolved = false;
        break;
      }
    }

    if (resolved) {
      resolved = true;

      for(index = 0; index < this.level.entries.items.size(); ++index) {
        int slotRef = this.level.entries.itemAt(index).limit;
        // Entries with limit 6 have no slot and are skipped in both slot passes.
        if (slotRef != 6) {
          int third = this.level.findItem(slotRef).member.questionStep;
          boolean settled = third == 1 ? true : third == 6;
          if (!settled) {
            resolved = false;
            break;
          }
        }
      }

      if (resolved) {
        resolved = true;

        for(index = 0; index < this.level.entries.items.size(); ++index) {
          int slotRef = this.level.entries.itemAt(index).limit;
          if (slotRef != 6) {
            if (!this.isSlotJoined(slotRef)) {
              resolved = false;
              break;
            }
          }
        }

        return !resolved;
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  public final boolean hasListener() {
    return this.listener != null ? true : false;
  }

  /**
   * Arguments come in right, left, up order. Example: setCursor(3, 1, 2) stores values[0] = 2,
   * values[1] = 1 and values[2] = 3.
   */
  public final void setCursor(int rightDir, int leftDir, int upDir) {
    this.cursor.values[1] = leftDir;
    this.cursor.values[2] = rightDir;
    this.cursor.values[0] = upDir;
  }

  // Tests one link condition over all entries and remembers the offending node or index for buildMessage.
  public final boolean checkLinks(int condition) {
    // All three targets are cleared on every call, so buildMessage sees only what the latest call
    // found.
    this.pendingIndex = -1;
    this.targetNode = -1;
    this.targetIndex = -1;

    for(int index = 0; index < this.level.entries.items.size(); ++index) {
      EntryTable entry = this.level.entries.itemAt(index);
      int slotRef = entry.limit;
      // Conditions 0 and 1 only look at entries with a slot. Condition 0 is true at the first slot
      // whose member count is not 2, and condition 1 at the first slot whose member mode is 2.
      if (slotRef != 6) {
        if (condition == 0) {
          if (!this.isSlotJoined(slotRef)) {
            return true;
          }
        } else if (condition == 1 && this.level.findItem(slotRef).member.mode == 2) {
          this.targetIndex = slotRef;
          return true;
        }
      }

      if (condition == 2) {
        if (!this.checkNodeClear(entry.currentIndex)) {
          return true;
        }
      } else if (condition == 3) {
        int row = this.rowOf(entry.currentIndex, 0);
        int column = this.columnOf(entry.currentIndex, 0);
        // Condition 3 is true once any entry has a palette row other than 9 or -1, or a column
        // other than 6 or -1. Example: row 9 with column 3 gives true.
        if ((row != 9 && row != -1 || column != 6 && column != -1)) {
          return true;
        }
      } else if (condition == 4) {
        int row = this.rowOf(entry.currentIndex, 0);
        int column = this.columnOf(entry.currentIndex, 0);
        // A placed row that differs from the selected row is reported first, through pendingIndex;
        // the column is checked only when the row passes, and is reported through targetIndex.
        // Rows of 9 or -1 and columns of 6 or -1 are skipped.
        if (row != 9 && row != -1 && row != this.rowOf(entry.currentIndex, 1)) {
          this.pendingIndex = row;
          this.targetNode = entry.currentIndex;
          return true;
        }

        if (column != 6 && column != -1 && column != this.columnOf(entry.currentIndex, 1)) {
          this.targetIndex = column;
          this.targetNode = entry.currentIndex;
          return true;
        }
      }
    }

    return false;
  }

  /**
   * For each entry with a slot, writes the member's marks[3] to TextStore under the member id.
   * With no listener and a member group other than -1, it then writes values[7] of that group's
   * section choice under the same id. Last, take() runs on every flagged place entry of the entry.
   */
  private void applyLinks() {
    for(int index = 0; index < this.level.entries.items.size(); ++index) {
      EntryTable entry = this.level.entries.itemAt(index);
      int slotRef = entry.limit;
      if (slotRef != 6) {
        int target = this.level.findItem(slotRef).member.id;
        int value = this.level.findItem(slotRef).member.marks[3];
        TextStore.setSlot(value, target);
        if (!this.hasListener() && this.level.findItem(slotRef).member.group != -1) {
          target = this.level.findItem(slotRef).member.id;
          value = this.level.findItem(slotRef).section.choices[this.level.findItem(slotRef).member.group].values[7];
          TextStore.setSlot(value, target);
        }
      }

      for(int slotIndex = 0; slotIndex < entry.entries.items.size(); ++slotIndex) {
        if (entry.entries.itemAt(slotIndex).flagged) {
          entry.entries.itemAt(slotIndex).take();
        }
      }
    }

  }
}
