/**
 * A three-slot choice panel drawn from a view group fetched through ResourceCache: prepare opens
 * every slot (state 1) with command 0, load takes the root group, and layoutSlots shows it, sizes
 * the header and slot texts, then calls refreshSlots. refreshSlots restacks the slot groups when
 * one or two slots are closed (state 0), moves texts so open slots come first, restyles each slot
 * and places the selector. View children are read by index: 0 header, 2, 4 and 6 the slot groups,
 * the odd children 1 to 7 the sprites framing them, 8 the selector. Up/down keys and taps change
 * selectedSlot, and fireSelectedSlot hands the selected slot's command to owner.isInputActive.
 */
public final class ChoicePanel extends BaseScene 
{
    /**
     * When set, layoutSlots keeps copies of the three slot texts so refreshSlots can swap them;
     * clearing it through setBusy also clears moveLocked.
     */
    private boolean busy;
    /**
     * Set only through setVisibleState; handleKey ignores the up and down keys while it is false.
     */
    private boolean active;
    /**
     * Per-slot state for slots 0 to 2, where 1 is open and 0 is closed; countClosedSlots and every
     * layout choice read it.
     */
    public int[] slotState;
    /**
     * Value handed to owner.isInputActive when the matching slot is fired; refreshSlots gives 29
     * to a slot it opens and 0 to one it closes.
     */
    public int[] slotCommand;
    public int selectedSlot;
    /**
     * Set once refreshSlots has restacked the groups for a single closed slot, so later refreshes
     * do not move them again; it also stops placeSlot from moving the sprite below a slot.
     */
    private boolean moveLocked;
    /**
     * The three row texts are filled only while busy, and refreshSlots swaps them as it moves
     * texts between slots.
     */
    private CString firstRow;
    private CString secondRow;
    private CString thirdRow;

    /**
     * Only key code 26 on a slot with state 1 sends that slot's command to the owner; any other
     * case gives false.
     */
    public final boolean fireSelectedSlot(int keyCode)
    {
        boolean result = false;
        if(keyCode == 26)
        {
            if( slotState[selectedSlot] == 1 )
            {
                // The result is whatever the owner returns for that slot's command; for example
                // slot 0 after a refresh with one closed slot sends 29.
                result = owner.isInputActive(slotCommand[selectedSlot]);
                return result;
            }
        }
        return result;
    }

    public final void prepare()
    {
        super.prepare();
        // The host fetched here is given back to ResourceCache in release, and hasView reports its
        // readiness.
        this.host = ResourceCache.fetch(425997);
        // All three slots start with state 1 and command 0.
        slotState = new int[3];
        for(int i=0;i<3;i++)
        {
            slotState[i] = 1;
        }
        slotCommand = new int[3];
        for(int i=0;i<3;i++)
        {
            slotCommand[i] = 0;
        }
    }

    public final void setBusy(boolean busy)
    {
        this.busy = busy;
        // Clearing busy unlocks the restack, so the next refreshSlots with one closed slot moves
        // the groups again.
        if(!busy)
        {
            this.moveLocked = false;
        }
    }
    
    public final void load()
    {
        super.load();
        // Value 0 of the host state is the root group; every other method reads children of it by
        // index, so load must run before attach, layoutSlots or refreshSlots.
        this.view = (Group)host.state.getValue(0);
    }
    
    /**
    * Repositions the slot groups, moves texts so open slots come first
    * and places the selector over the selected slot.
    */
    public final void refreshSlots()
    {
        FlaggedSprite rightCursor = (FlaggedSprite)view.childAt(7);
        FlaggedSprite topDivider = (FlaggedSprite)view.childAt(1);
        FlaggedSprite middleDivider = (FlaggedSprite)view.childAt(3);
        FlaggedSprite bottomDivider = (FlaggedSprite)view.childAt(5);
        // First pass moves the groups and sprites; the slot states are not changed here, so
        // countClosedSlots gives the same count on every iteration.
        for(int i = 0; i < 3; i++)
        {
            // With exactly one closed slot, only one iteration can match, and moveLocked keeps
            // later calls from shifting the groups a second time.
            if(countClosedSlots() == 1 && slotState[i] == 0 && !moveLocked)
            {
                int target;
                // The target is the slot that must sit directly above the moved group: slot 2 when
                // slot 1 is selected, otherwise slot 1.
                if(selectedSlot == 1)
                {
                    target = 2;
                }else
                {
                    target = 1;
                }
                Group closedGroup = (Group)view.childAt(i * 2 + 2);
                Group targetGroup = (Group)view.childAt(target * 2 + 2);
                // Child 7 moves up by the closed group's height plus the bottom sprite's height,
                // and the closed group is placed directly below it.
                rightCursor.setPosition(rightCursor.x, (short)(rightCursor.y - closedGroup.height - bottomDivider.height));
                closedGroup.setPosition(closedGroup.x, (short)(rightCursor.y + rightCursor.height));
                middleDivider.setPosition(middleDivider.x, (short)(rightCursor.y - closedGroup.height - middleDivider.height));
                // When the target is a different slot, it is stacked under the top sprite, the
                // middle sprite goes above it, and child 7 moves up once more.
                if(i != target)
                {
                    targetGroup.setPosition(targetGroup.x, (short)(rightCursor.y - targetGroup.height - topDivider.height));
                    middleDivider.setPosition(middleDivider.x, (short)(targetGroup.y - middleDivider.height));
                    rightCursor.setPosition(rightCursor.x, (short)(rightCursor.y - bottomDivider.height));
                }
                bottomDivider.setVisible(false);
                moveLocked = true;
            }else if(countClosedSlots() == 2 && slotState[i] == 1)
            {
                Group openGroup = (Group)view.childAt(i * 2 + 2);
                openGroup.setPosition(openGroup.x, (short)(topDivider.y + topDivider.height));
                middleDivider.setVisible(false);
                rightCursor.setPosition(rightCursor.x, (short)(openGroup.y + openGroup.height));
            }
        }
        // move the texts so that the open slots are the first ones
        for(int i = 0; i < 3; i++)
        {
            // A single closed slot that is not already slot 2 trades places with slot 2: slot 2
            // becomes closed with command 0 and slot i opens with command 29. For example, a
            // closed slot 0 turns states 0,1,1 into 1,1,0.
            if(countClosedSlots() == 1 && slotState[i] == 0)
            {
                if(i != 2)
                {
                    slotState[2] = 0;
                    slotState[i] = 1;
                    slotCommand[2] = 0;
                    // An open slot gets command 29 and a closed one gets 0, matching what fireSelectedSlot
                    // later sends.
                    slotCommand[i] = 29;
                    CString text;
                    if(i == 0)
                    {
                        text = firstRow;
                    }else
                    {
                        text = secondRow;
                    }
                    // Slot 2 receives the row text of slot i and slot i receives the third row;
                    // the swap below keeps the row fields matching the slots they now show.
                    placeSlot(2, text);
                    placeSlot(i, thirdRow);
                    if(i == 0)
                    {
                        CString swap = firstRow;
                        firstRow = thirdRow;
                        thirdRow = swap;
                    }else
                    {
                        CString swap = secondRow;
                        secondRow = thirdRow;
                        thirdRow = swap;
                    }
                }
            }else if(countClosedSlots() == 2 && slotState[i] == 1 && i != 0)
            {
                slotState[0] = 1;
                slotState[1] = 0;
                slotState[2] = 0;
                slotCommand[0] = 29;
                slotCommand[1] = 0;
                slotCommand[2] = 0;
                CString text;
                if(i == 0)
                {
                    text = firstRow;
                }else
                {
                    text = secondRow;
                }
                if(i == 2)
                {
                    text = thirdRow;
                }
                placeSlot(0, text);
            }
        }
        // Each slot is restyled only after the second pass has settled the states, since width,
        // skin and visibility all depend on them.
        this.refreshSlot(0);
        this.refreshSlot(1);
        this.refreshSlot(2);
        // Centers the view vertically in a height of 551, so a view 351 high lands at y 100.
        view.setPosition(view.getPosition()[0], (short)((551 - view.getSize()[1])/2));
        // The selector is placed only when the selected slot is open.
        if(this.slotState[this.selectedSlot] != 0)
        {
            Group slotLayout = (Group)view.childAt(slotPosition(this.selectedSlot));
            short slotHeight = slotLayout.getSize()[1];
            Group selector = (Group)view.childAt(8);
            // The selector is 18 taller than the slot and starts 9 above it, leaving 9 on each
            // side; a slot 64 high gives a selector 82 high at the slot's y minus 9.
            selector.setSize(selector.getSize()[0], (short)(slotHeight + 18));
            selector.setPosition(selector.getPosition()[0], (short)(slotLayout.getPosition()[1] - 9));
            FlaggedSprite arrow = (FlaggedSprite)selector.childAt(1);
            // Child 1 of the selector is pinned to its bottom edge.
            arrow.setPosition(arrow.getPosition()[0], (short)(selector.getSize()[1] - arrow.getSize()[1]));
        }
        this.updateToggles();
    }

    /**
     * Sets a slot's text, resizes its group to fit the lines, rebuilds its frame pieces and stacks
     * it under the sprite above it.
     */
    private void placeSlot(int slot, CString text)
    {
        int position = slotPosition(slot);
        Group slotGroup = (Group)view.childAt(position);
        TextRunLayout label = (TextRunLayout)slotGroup.childAt(6);
        int index = LayoutUtils.indexInParent(label);
        Group parent = label.parent;
        // The label is detached while its text is set and reattached afterwards, with its old
        // child index restored when it was not the last child.
        label.attach(null);
        label.setText(new CString(text));
        short lineCount = label.lineCount;
        short oldHeight = slotGroup.getSize()[1];
        // The height is the line count times the line height plus 2 above and 2 below, so 3 lines at
        // 20 give 64.
        int newHeight = lineCount * label.getLineHeight() + 2 + 2;
        // The sprite above the slot, positioned by the previous call or by layoutSlots for slot 0,
        // fixes the slot's top.
        FlaggedSprite above = (FlaggedSprite)view.childAt(position - 1);
        // The view grows or shrinks by the height difference, so going from 40 to 64 adds 24.
        this.growView(newHeight, oldHeight);
        slotGroup.setSize(slotGroup.getSize()[0], (short)newHeight);
        slotGroup.setPosition(slotGroup.getPosition()[0], (short)(above.getPosition()[1] + above.getSize()[1]));
        AnimatedSprite topLeft = (AnimatedSprite)slotGroup.childAt(0);
        AnimatedSprite topRight = (AnimatedSprite)slotGroup.childAt(1);
        AnimatedSprite middleLeft = (AnimatedSprite)slotGroup.childAt(2);
        AnimatedSprite middleRight = (AnimatedSprite)slotGroup.childAt(3);
        AnimatedSprite bottomLeft = (AnimatedSprite)slotGroup.childAt(4);
        AnimatedSprite bottomRight = (AnimatedSprite)slotGroup.childAt(5);
        // The middle frame pieces stretch to fill the space between the top and bottom corners; a
        // slot 64 high with corners of 10 and 10 gives middles of 44.
        middleLeft.setSize(middleLeft.getSize()[0], (short)(newHeight - (topLeft.getSize()[1] + bottomLeft.getSize()[1])));
        middleLeft.setPosition(middleLeft.getPosition()[0], topLeft.getSize()[1]);
        middleRight.setSize(middleRight.getSize()[0], (short)(newHeight - (topRight.getSize()[1] + bottomRight.getSize()[1])));
        middleRight.setPosition(middleLeft.getSize()[0], topRight.getSize()[1]);
        bottomLeft.setPosition(bottomLeft.getPosition()[0], (short)(topLeft.getSize()[1] + middleLeft.getSize()[1]));
        bottomRight.setPosition(bottomRight.getPosition()[0], (short)(topRight.getSize()[1] + middleRight.getSize()[1]));
        label.attach(parent);
        // A reattached label goes back after the child at its old index, unless it was the last
        // child or not found.
        if(index != -1 && index != parent.childCount() - 1)
        {
            parent.moveAfter(label, parent.childAt(index));
        }
        // Centers the label vertically inside the resized slot.
        label.setPosition(label.getPosition()[0], (short)((newHeight - label.getSize()[1]) / 2));
        // While the restack lock holds with closed slots, refreshSlots positions the sprites
        // itself, so the sprite below is left where it is.
        if(this.countClosedSlots() == 0 || !this.moveLocked)
        {
            FlaggedSprite below = (FlaggedSprite)view.childAt(position + 1);
            below.setPosition(below.getPosition()[0], (short)(slotGroup.getPosition()[1] + newHeight));
        }
    }

    /**
     * Shared by header and slot sizing: the view height changes by newHeight minus oldHeight.
     */
    private void growView(int newHeight, int oldHeight)
    {
        view.setSize(view.getSize()[0], (short)(newHeight - oldHeight + view.getSize()[1]));
    }

    private void updateToggles()
    {
        boolean canMoveUp = true;
        boolean canMoveDown = true;
        // The top slot cannot move up; slot 2 cannot move down, and neither can slot 1 when one
        // slot is closed, because refreshSlots has then made slot 2 the closed one.
        if(this.selectedSlot == 0)
        {
            canMoveUp = false;
        }else if (this.selectedSlot == 2 || this.selectedSlot == 1 && this.countClosedSlots() == 1)
        {
            canMoveDown = false;
        }
        // With two closed slots only slot 0 is open, so both arrows are hidden.
        if (this.countClosedSlots() == 2)
        {
            canMoveUp = false;
            canMoveDown = false;
        }
        // The arrows are children 0 and 1 of the selector group, view child 8.
        Group toggles = (Group)view.childAt(8);
        FlaggedSprite upArrow = (FlaggedSprite)toggles.childAt(0);
        FlaggedSprite downArrow = (FlaggedSprite)toggles.childAt(1);
        upArrow.setVisible(canMoveUp);
        downArrow.setVisible(canMoveDown);
    }
    
    /**
    * Applies the skin, font and widths of one slot according to its state and selection.
    */
    private void refreshSlot(int slot)
    {
        int position = slotPosition(slot);
        Group slotGroup = (Group)view.childAt(position);
        // Slots are 263 wide, widened to 281 only when the slot is both selected and open.
        int width = 263;
        if(selectedSlot == slot && this.slotState[slot] == 1)
        {
            width = 281;
        }
        // A closed slot keeps skin 3 and font 5 and is hidden; an open slot uses skin 1 with font
        // 5 when selected, otherwise skin 2 with font 6.
        int skinId = 3;
        int fontId = 5;
        if(this.slotState[slot] == 1)
        {
            if(selectedSlot == slot)
            {
                skinId = 1;
                fontId = 5;
            }else
            {
                skinId = 2;
                fontId = 6;
            }
        }else
        {
            slotGroup.setVisible(false);
        }
        BlockData skin = (BlockData)host.state.getValue(skinId);
        PanelFrame font = (PanelFrame)host.state.getValue(fontId);
        TextRunLayout layout = (TextRunLayout)slotGroup.childAt(6);
        layout.setStyle(font);
        MenuBuilder.attachA(slotGroup, width, 0, skin);
        // The sprite above is shared with the previous slot, which refreshSlots styles first;
        // skipping it when that slot is selected keeps the 281 width set there.
        if(slot - 1 != this.selectedSlot)
        {
            FlaggedSprite above = (FlaggedSprite)view.childAt(position - 1);
            above.setSize((short)width, above.getSize()[1]);
        }
        // The sprite below is sized only while it is still part of the visible stack: for every
        // slot with none closed, slots 0 and 1 with one closed, and slot 0 with two closed.
        if(countClosedSlots() == 0 || countClosedSlots() == 1 && slot != 2 || countClosedSlots() == 2 && slot == 0)
        {
            FlaggedSprite below = (FlaggedSprite)view.childAt(position + 1);
            below.setSize((short)width, below.getSize()[1]);
            // Child 7 takes the width of each slot that reaches this point, so the last such slot
            // in the 0, 1, 2 order decides it; slot 0 with one closed slot uses 263.
            FlaggedSprite cursor = (FlaggedSprite)view.childAt(7);
            if(countClosedSlots() == 1 && slot == 0)
            {
                width = 263;
            }
            cursor.setSize((short)width, cursor.height);
        }
        // With two closed slots, slot 0 also hides child 5.
        if(countClosedSlots() == 2 && slot == 0)
        {
            ((FlaggedSprite)view.childAt(5)).setVisible(false);
        }
    }

    public final boolean handleKey(int key)
    {
        boolean handled = false;
        // Keys 1 and 2 move the selection up and down, and only while the panel is active; every
        // other key is left unhandled.
        switch(key)
        {
            case 1:
            case 2:
                if(this.active)
                {
                    boolean down = key == 2;
                    // The || binds last, so with two closed slots the selection is always forced
                    // to slot 0, the only open one.
                    if(!down && selectedSlot == 0 || countClosedSlots() == 2)
                    {
                        selectedSlot = 0;
                    }else if(down && selectedSlot == 2 || countClosedSlots() == 2)
                    {
                        selectedSlot = 2;
                    }else
                    {
                        int step;
                        if(down)
                        {
                            step = 1;
                        }else
                        {
                            step = -1;
                        }
                        // With one closed slot, slot 2 is the closed one after refreshSlots, so
                        // moving down from slot 1 stays at slot 1.
                        if(down && countClosedSlots() == 1 && selectedSlot == 1)
                        {
                            selectedSlot = 1;
                        }else
                        {
                            // The step wraps modulo 3; moving up from slot 0 and down from slot 2
                            // are caught earlier, so this gives 0 from 1 going up and 2 from 1
                            // going down.
                            selectedSlot = (selectedSlot + step) % 3;
                        }
                    }
                    // The layout is refreshed after every handled up or down key, even when the
                    // selection did not change.
                    this.refreshSlots();
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }
            
    /**
    * Counts the slots whose state is 0.
    */
    private int countClosedSlots()
    {
        int count = 0;
        for(int i = 0; i < 3; i++)
        {
            if(this.slotState[i] == 0)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps slot 0, 1 or 2 to view child 2, 4 or 6; any other slot number gives 0, the header
     * group.
     */
    private static int slotPosition(int slot)
    {
        int position = 0;
        if(slot == 0)
        {
        position = 2;
        }else if(slot == 1)
        {
        position = 4;
        }
        else if(slot == 2)
        {
        position = 6;
        }
        
        return(position);
    }
        
    /**
     * The first slot group containing the point becomes selected and is fired as if key 26 were
     * pressed; the fire result is discarded and only the hit is returned.
     */
    public final boolean tryMove(byte action, short[] point)
    {
        boolean hit = false;
        // The assignment inside the condition ends the loop at the first slot hit.
        for(int i = 0; i < 3 && !hit; i++)
        {
            if(hit = MenuBuilder.containsPoint((Group)view.childAt(slotPosition(i)), point))
            {
                selectedSlot = i;
                this.fireSelectedSlot(26);
            }
        }
        return(hit);
    }

    /**
     * Selects the first slot containing the point and refreshes the layout without firing it.
     */
    public final boolean tryAct(byte action, short[] point)
    {
        boolean hit = false;
        for(int i = 0; i < 3 && !hit; i++)
        {
            if(hit = MenuBuilder.containsPoint((Group)view.childAt(slotPosition(i)), point))
            {
                selectedSlot = i;
                this.refreshSlots();
            }
        }
        return(hit);
    }

    /**
     * Only the current point is tested; the start and end points are ignored.
     */
    public final boolean tryCombine(byte action, short[] start, short[] current, short[] end)
    {
        return this.tryAct(action, current);
    }

    public ChoicePanel(StateNode node)
    {
        super(node);
    }
    
    /**
     * Starts hidden and inactive with slot 0 selected, and updates the arrows for that selection.
     */
    public final void attach(Group group)
    {
        super.attach(group);
        this.setVisibleState(false);
        this.selectedSlot = 0;
        this.updateToggles();
    }
    
    /**
     * Clears the texts and slot arrays before releasing the scene and then the host from prepare;
     * prepare must run again before any method that reads slotState.
     */
    public final void release()
    {
        this.firstRow = null;
        this.secondRow = null;
        this.thirdRow = null;
        this.slotState = null; 
        this.slotCommand = null; 
        super.release();
        ResourceCache.release(this.host);
    }

    /**
     * Ready once the host resource fetched in prepare is ready.
     */
    public final boolean hasView()
    {
        return this.host.isReady();
    }

    /**
     * Hides the view and returns the selection to slot 0 without refreshing the layout or arrows.
     */
    public final void reset()
    {
        setVisibleState(false);
        selectedSlot = 0;
    }

    private void setVisibleState(boolean visible)
    {
        this.active = visible;
        view.setVisible(visible);
    }

    /**
    * Sets the header text and the texts of the three slots and lays them out.
    */
    public final void layoutSlots(CString header, CString first, CString second, CString third)
    {
        // Shows the view and makes the up and down keys active.
        this.setVisibleState(true);
        Group headerGroup = (Group)view.childAt(0);
        // The header text is child 4 of the header group.
        TextRunLayout label = (TextRunLayout)headerGroup.childAt(4);
        int index = LayoutUtils.indexInParent(label);
        Group parent = label.parent;
        label.attach(null);
        label.setText(new CString(header));
        short lineCount = label.lineCount;
        short oldHeight = headerGroup.getSize()[1];
        // Same height rule as placeSlot: line count times line height plus 4.
        int newHeight = lineCount * label.getLineHeight() + 2 + 2;
        this.growView(newHeight, oldHeight);
        headerGroup.setSize(headerGroup.getSize()[0], (short)newHeight);
        AnimatedSprite topLeft = (AnimatedSprite)headerGroup.childAt(0);
        AnimatedSprite topRight = (AnimatedSprite)headerGroup.childAt(1);
        AnimatedSprite middleLeft = (AnimatedSprite)headerGroup.childAt(2);
        AnimatedSprite middleRight = (AnimatedSprite)headerGroup.childAt(3);
        // The header frame has only top corners, so its middle pieces stretch from below them to
        // the bottom of the group.
        middleLeft.setSize(middleLeft.getSize()[0], (short)(newHeight - topLeft.getSize()[1]));
        middleLeft.setPosition(middleLeft.getPosition()[0], topLeft.getSize()[1]);
        middleRight.setSize(middleRight.getSize()[0], (short)(newHeight - topRight.getSize()[1]));
        label.attach(parent);
        if(index != -1 && index != parent.childCount() - 1)
        {
            parent.moveAfter(label, parent.childAt(index));
        }
        label.setPosition(label.getPosition()[0], (short)((newHeight - label.getSize()[1]) / 2));
        FlaggedSprite divider = (FlaggedSprite)view.childAt(1);
        // Child 1 is placed at the header's bottom; placeSlot for slot 0 stacks under it.
        divider.setPosition(divider.getPosition()[0], (short)newHeight);
        // Slots are placed in order 0, 1, 2 because each one stacks under the sprite the previous
        // call moved.
        this.placeSlot(0, first);
        this.placeSlot(1, second);
        this.placeSlot(2, third);
        // The row copies are kept only while busy; otherwise the row fields keep whatever they
        // held before.
        if(this.busy)
        {
            this.firstRow = null;
            this.secondRow = null;
            this.thirdRow = null;
            this.firstRow = new CString(first);
            this.secondRow = new CString(second);
            this.thirdRow = new CString(third);
        }
        this.refreshSlots();
    }
}
