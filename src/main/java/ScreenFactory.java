/**
 * Fetches text by id through Strings.get and wraps it in a new GameString.
 */
final class ScreenFactory
{
    public ScreenFactory()
    {
    }

    static GameString create(int textId)
    {
        Text value = Strings.get(textId, null);

        GameString holder = new GameString();

        holder.setNativeText(value);

        return (holder);
    }
}
