// Screen that passes input to a scrolling list
public class ActionScreen extends AudioPlayer
{
    public ListScroller board;

    //--------------------------------------------------------------------------

    public ActionScreen(final int kind, final int resourceKey)
    {
        super(kind, resourceKey);
    }

    //--------------------------------------------------------------------------

    public void bindContext()
    {
        super.bindContext();

        // Looked up again on every bind, so board tracks the current resources.
        board = (ListScroller) context.getValue(-1);
    }

    public void linkTargets()
    {
        super.linkTargets();

        alignChildrenHorizontally();
        board.repositionView();
    }

    /**
     * Lays the list's items out one after the other from the top; pages that build their own
     * rows override it.
     */
    public void alignChildrenHorizontally()
    {
        short offset = 0;

        for (int i = 0; i < board.visibleCount; i++)
        {
            final SceneNode item = board.items[i];

            item.setPosition(item.x, offset);
            offset += item.height;
        }
    }

    //--------------------------------------------------------------------------

    public void resetState()
    {
        super.resetState();

        board.repositionView();
    }

    public final boolean processBuffers(byte stream, short[] input, short[] output)
    {
        // The list gets first claim on the input; the parent sees it only when the list does not
        // handle it.
        boolean valid = MenuBuilder.scrollByDrag(board, board.childAt(0), input, output);

        if (!valid)
        {
            if (!super.processBuffers(stream, input, output))
            {
                return (false);
            }
        }

        return (true);
    }

    public void release()
    {
        // Scroll bars need to unlink their targets

        if (board != null)
        {
            final Observer scroller = board.primaryBar;

            if (scroller != null)
            {
                scroller.unregister();
            }

            final Observer slider = board.secondaryBar;

            if (slider != null)
            {
                slider.unregister();
            }
        }

        board = null;

        super.release();
    }
}
