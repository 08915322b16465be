// Screen that passes input to a scrolling list
public class ActionScreen extends AudioPlayer
{
    public ListScroller board;

    //--------------------------------------------------------------------------

    public ActionScreen(final int path, final int thumb)
    {
        super(path, thumb);
    }

    //--------------------------------------------------------------------------

    public void resetState()
    {
        super.resetState();

        // Looked up again on every reset, so board tracks the current resources.
        board = (ListScroller) resources.getObject(-1);
    }

    public void linkTargets()
    {
        super.linkTargets();

        board.repositionView();
    }

    //--------------------------------------------------------------------------

    public void bindContext()
    {
        super.bindContext();

        board.refreshText();
    }

    public final boolean processBuffers(byte stream, short[] input, short[] output)
    {
        // The list gets first claim on the input; the parent sees it only when the list does not
        // handle it.
        boolean valid = UiHelper.routeInput(board, board.itemAt(0), input, output);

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
