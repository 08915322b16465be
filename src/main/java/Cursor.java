/**
 * Shows or hides a cached view, either at once or through a timer animation of 250 units whose
 * ticks arrive in onValue. prepare must run before load, which reads the view and the timer from
 * the host state. setFaded animates only when animated is set; it calls register() when an
 * animation starts, and onValue calls unregister() once the summed ticks reach the target.
 */
public final class Cursor extends BaseScene {

    private GameState fadeTimer;
    private int fadeOffset;
    private int fadeTarget;
    public boolean animated;

    public Cursor(StateNode node) {
        super(node);
    }

    public final void prepare() {
        super.prepare();
        super.host = ResourceCache.fetch(1048608);
    }

    public final void load() {
        super.load();
        view = (Group) super.host.state.getValue(0);
        fadeTimer = (GameState) super.host.state.getValue(1);
    }

    public final void attach(Group parent) {
        super.attach(parent);
        setFaded(false);
    }

    public final void setFaded(boolean faded) {
        if (animated) {
            if (view.flipped && !faded) {
                register();
                LayoutUtils.playBackward(fadeTimer, 250);
                // Un-fading counts up from -250 to 0, and the view is unflipped only on arrival;
                // fading sets flipped at once and counts from 0 to 250.
                fadeOffset = -250;
                fadeTarget = 0;
            } else if (!view.flipped && faded) {
                register();
                LayoutUtils.playForward(fadeTimer);
                fadeOffset = 0;
                fadeTarget = 250;
                view.setFlipped(true);
            }
        } else {
            view.setFlipped(faded);
        }
    }

    public final void onValue(int index, int value) {
        fadeOffset += value;
        if (fadeOffset >= fadeTarget) {
            if (fadeTarget == 0) {
                view.setFlipped(false);
            }
            unregister();
        }
    }

    /**
     * Stops the animation before releasing so no tick lands on the cleared fadeTimer.
     */
    public final void release() {
        unregister();
        LayoutUtils.stop(fadeTimer);
        fadeTimer = null;
        super.release();
        ResourceCache.release(super.host);
    }

    public final boolean hasView() {
        return super.host.isReady();
    }
}
