// Row of three toggle items with a timed progress bar

public final class TimedToggleScreen extends BaseScene
{
    // Timer states

    private static final int STATE_READYING = 0;

    /**
     * In running state the inset counts down, so the bar shrinks from 574 toward 23; readying (set
     * by reset) grows it from 23 to 574.
     */
    private static final int STATE_RUNNING = 1;

    /**
     * onValue ignores ticks in this state; the timer starts here and returns here once a run ends.
     */
    private static final int STATE_HALTED = 2;

    // Length of one timer run

    private static final int MS_STATE = 300;

    public int state;

    /**
     * Sum of the values passed to onValue since the last reset or start.
     */
    private int elapsed;

    /**
     * When false, handleKey falls through to its default case and returns false for keys 18 to 20.
     */
    private boolean enabled;

    /**
     * The highlighted item, 0 to 2, or 4 for none; refreshItem and setMode choose each item's
     * animation and code from it.
     */
    private int mode;

    // Toggle state of each item

    private boolean[] selected = null;

    public static final int JOY_LEFT = 0;
    public static final int JOY_CENTER = 1;
    public static final int JOY_RIGHT = 2;
    private static final int JOY_COUNT = 3;

    /**
     * Returns the index unchanged for 0 to 3 and -1 for anything else, so 5 gives -1.
     */
    private static int checkIndex(int index)
    {
        switch (index)
        {
            case JOY_LEFT:
            case JOY_RIGHT:
            case JOY_CENTER:
            case 3:
                break;

            default:

                index = -1;
        }

        return (index);
    }

    //--------------------------------------------------------------------------

    public TimedToggleScreen(StateNode manager)
    {
        super(manager);

        state = STATE_HALTED;

        enabled = true;

        // No item is highlighted yet

        mode = 4;

        selected = new boolean[JOY_COUNT];
        for (int i = 0; i < selected.length; i ++)
        {
            selected[i] = false;
        }
    }

    public final void prepare()
    {
        super.prepare();

        // Fetched here and released in release; load reads its state, so prepare must run first.
        super.host = ResourceCache.fetch(360459);
    }

    public final void load()
    {
        super.load();

        super.view = (Group) super.host.state.getValue(0);
    }

    public final void release()
    {
        // Halt the timer

        unregister();

        selected = null;

        super.release();

        // Release resources

        ResourceCache.release(super.host);
    }

    public final void reset()
    {
        state = STATE_READYING;
        elapsed = 0;

        // Registering starts the ticks that onValue counts; onValue unregisters once the run is
        // over.
        register();
    }

    public final void start()
    {
        state = STATE_RUNNING;
        elapsed = 0;

        register();
    }

    public final boolean hasView()
    {
        return super.host.isReady();
    }

    public final void setActive(boolean active)
    {
        // Visibility and the enabled state are switched together.
        super.view.setVisible(active);

        setEnabled(active);
    }

    public final void layout(Group host, int highlighted)
    {
        super.attach(host);

        setMode(highlighted);

        // Both shapes end at y 574: a highlighted item gives the full 574-high view from the top,
        // and no highlight gives a 23-high strip at y 551.
        if (highlighted != 4)
        {
            super.view.setPosition(super.view.x, (short) 0);
            super.view.setSize(super.view.width, (short) 574);
        }
        else
        {
            super.view.setPosition(super.view.x, (short) 551);
            super.view.setSize(super.view.width, (short) 23);
        }
    }

    //--------------------------------------------------------------------------

    public final boolean handleKey(int key)
    {
        switch (key)
        {
            case 18:
            case 19:
            case 20:
            {
                if (enabled)
                {
                    // Keys 18, 19 and 20 map to items 0, 1 and 2. Only an unselected item forwards
                    // the code that setMode stored in it; a selected item still consumes the key.
                    int index = key - 18;

                    if (!selected[index])
                    {
                        owner.isInputActive(getItem(index).value);
                    }

                    return (true);
                }
            }

            default:

                return (false);
        }
    }

    private ToggleWidget getItem(int index)
    {
        // Locate the child of the container

        Group parent = (Group) super.view.childAt(1);

        return (ToggleWidget) parent.childAt(checkIndex(index));
    }

    public final void selectAll()
    {
        for (int i = 0; i < JOY_COUNT; i ++)
        {
            setSelected(i, true);
        }
    }

    /**
     * The value is stored before the icons are refreshed, because refreshItem reads
     * selected[index] to pick the animation.
     */
    public final void setSelected(int index, boolean value)
    {
        // Store state

        selected[index] = value;

        // Update icons first

        refreshItem(index, mode);

        ToggleWidget item = getItem(index);

        item.selected = selected[index];

        // The outer items have one sprite fewer, so their label and icon sit one slot earlier

        int offset = 0;

        if (index == 0)
        {
            offset = -1;
        }
        else if (index == 2)
        {
            offset = -1;
        }

        // The centre item holds sprites 0 to 2, its label at 3 and its icon at 4; outer items use
        // 2 and 3.
        TextRunLayout label = (TextRunLayout) item.childAt(offset + 3);

        FlaggedSprite icon = (FlaggedSprite) item.childAt(offset + 3 + 1);

        icon.setVisible(!selected[index]);

        // Update the text buffer

        CString title = new CString();

        // A selected item shows "?" and hides its icon; an unselected one shows a space and keeps
        // the icon. The text is ellipsized to the label's width.
        if (selected[index])
        {
            title.append(ByteUtils.toByteBuffer("?"));
        }
        else
        {
            title.append(ByteUtils.toByteBuffer(" "));
        }

        // Commit

        LayoutUtils.ellipsize(title, label.getSize()[0], label.currentStyle);
        label.setText(title);
    }

    //--------------------------------------------------------------------------

    public final void setEnabled(boolean state)
    {
        enabled = state;

        for (int i = 0; i < JOY_COUNT; i ++)
        {
            getItem(i).setEnabled(state);
        }
    }

    public final void onValue(int stream, int value)
    {
        // Ticks arriving in the halted state leave the bar untouched.
        if ((state == STATE_READYING) || (state == STATE_RUNNING))
        {
            // Increase timer

            elapsed += value;

            int inset;

            if (state == STATE_RUNNING)
            {
                // Counting down from the full length

                inset = MS_STATE - elapsed;
            }
            else
            {
                inset = elapsed;
            }

            // When upper limit is reached

            if (elapsed > MS_STATE)
            {
                // The end position is pinned: a running bar stops at height 23 and a readying bar
                // at 574. The timer then unregisters and halts.
                if (state == STATE_RUNNING)
                {
                    inset = 0;
                }
                else
                {
                    inset = MS_STATE;
                }

                unregister();

                state = STATE_HALTED;
            }

            // Example: readying with elapsed 150 gives 23 + 150 * 551 / 300 = 298, placed at y 276
            // so that the bottom stays at 574.
            int split = 23 + inset * (574 - 23) / MS_STATE;

            // The bar keeps its bottom edge and grows upwards

            super.view.setPosition(super.view.x, (short) ((574 - 23) - (split - 23)));
            super.view.setSize(super.view.width, (short) split);

            short width = super.view.width;

            // The first child is resized to fill the bar.
            super.view.childAt(0).setBounds((short) 0, (short) 0, width, (short) split);
        }
    }

    private void refreshItem(int index, int mode)
    {
        // Selects the host state entry to use: 3 for a selected item, 1 when nothing is
        // highlighted, 2 for the highlighted item and 3 for the others.
        int variant = 3;

        if (!selected[index])
        {
            if (mode == 4)
            {
                variant = 1;
            }
            else if (index == mode)
            {
                variant = 2;
            }
            else
            {
                variant = 3;
            }
        }

        BlockData animation = (BlockData) super.host.state.getValue(variant);

        ToggleWidget item = getItem(index);

        // Matches the child layout used in setSelected: three sprites for the centre item and two
        // for each outer item.
        int range = (index == JOY_CENTER) ? 3 : 2;

        for (int i = 0; i < range; i ++)
        {
            AnimatedSprite node = (AnimatedSprite) item.childAt(i);

            node.setAnimation(animation);
        }
    }

    public final void setMode(int mode)
    {
        this.mode = mode;

        for (int i = 0; i < JOY_COUNT; i ++)
        {
            refreshItem(i, mode);

            byte code;

            // The highlighted item gets -60. With no highlight, the items get 18 to 20, the same
            // codes handleKey accepts; otherwise they get 22, 23 and 24 by position.
            if (i != mode)
            {
                if (mode == 4)
                {
                    code = (byte) (18 + i);
                }
                else
                {
                    if (i == 0)
                    {
                        code = (byte) 22;
                    }
                    else if (i == 1)
                    {
                        code = (byte) 23;
                    }
                    else
                    {
                        code = (byte) 24;
                    }
                }
            }
            else
            {
                code = (byte) -60;
            }

            getItem(i).value = code;
        }
    }
}
