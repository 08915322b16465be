/**
 * Default scene: every try and handle hook returns false, and prepare and load do nothing, so
 * subclasses override only what they need. When view is set, attach hooks it into a parent group
 * and release detaches it.
 */
public class BaseScene extends Observer {
  public ButtonState host;
  public Group view;
  public StateNode owner;

  public boolean tryAct(final byte act, final short[] args) {
    return false;
  }

  public boolean tryCombine(final byte a, final short[] src, final short[] dst, final short[] delta) {
    return false;
  }

  public void prepare() {}

  public void load() {}

  public BaseScene(final StateNode owner) {
    this.owner = owner;
  }

  public void attach(final Group parent) {
    this.view.attach(parent);
  }

  public boolean handleEvent(final int event) {
    return false;
  }

  public void release() {
    if (this.view != null) {
      // Detaches before dropping the reference, so hasView then reports false.
      this.view.attach((Group)null);
      this.view = null;
    }
  }

  public boolean hasView() {
    return this.view != null;
  }

  public boolean handleCommand(final int cmd) {
    return false;
  }

  public boolean validate(final short[] data) {
    // Checks the data against the current view through MenuBuilder.containsPoint.
    return MenuBuilder.containsPoint(this.view, data);
  }

  public boolean tryMove(final byte move, final short[] data) {
    return false;
  }
}
