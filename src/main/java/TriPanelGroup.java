// Routes input to three panels and tracks the active one
public final class TriPanelGroup extends EventHandler
{
    /**
     * All three slots start null; findActive and onEvent call into each slot, so all three must be
     * filled before those methods run.
     */
    public BaseHandler[] panels;

    /**
     * Set by getActiveText and cleared to -1 when key 18 arrives.
     */
    public int activeIndex;

    public TriPanelGroup()
    {
        activeIndex = -1;

        panels = new BaseHandler[3];

        for (int i = 0; i < panels.length; i ++)
        {
            panels[i] = null;
        }
    }

    // Get the text of the active panel

    public final CString getActiveText()
    {
        // Stores the found index so that a later key 18 resets that same panel.
        activeIndex = findActive();

        return panels[activeIndex].buildText();
    }

    public final int activeValue()
    {
        int index = findActive();

        if (index == -1)
        {
            return (-1);
        }

        // Returns -1 when no panel is active, otherwise the priority of the first active panel.
        return panels[index].getPriority();
    }

    private int findActive()
    {
        int value = -1;

        // The lowest index wins: if panels 1 and 2 are both active, the result is 1.
        for (int i = 0; i < 3; i ++)
        {
            if (panels[i].isActive())
            {
                value = i;

                break;
            }
        }

        return (value);
    }

    //--------------------------------------------------------------------------

    public final void onEvent(int key, int action, int repeats)
    {
        // Key 18 resets only the remembered panel and is not passed to any panel.
        if (key == 18)
        {
            panels[activeIndex].reset();
            activeIndex = -1;

            return;
        }

        // Pass the input to every panel

        for (int i = 0; i < 3; i ++)
        {
            panels[i].onEvent(key, action, repeats);
        }
    }
}
