/**
 * A screen that runs for a time and then ends itself (the splash and the intro). Its subclasses
 * count the time on their own animation group and call stop before they send the code that ends
 * them, so the code goes out once (they test their own limit, the duration is theirs). Either
 * soft key sends 97, which a subclass may take as "skip".
 */
public class TimedCounter extends StateNode {

    public TimedCounter(int kind, int resourceKey, int duration) {
        super(kind, resourceKey);
        // Both soft keys send 97. The duration argument is not kept here; each subclass tests its
        // own limit.
        this.setKeys(0, 97, 0, 97);
    }

    /**
     * Stops the ticks, so onValue runs no more.
     */
    public final void stop() {
        this.unregister();
    }
}
