final class ScreenFactory
{
    public ScreenFactory()
    {
    }

    /**
     * Wraps the loaded text in a fresh holder on every call; nothing is cached.
     */
    static GameString create(int headerId)
    {
        Text value = Strings.get(headerId, null);

        GameString holder = new GameString();

        holder.setNativeText(value);

        return (holder);
    }
}
