/** Base class for screens; every callback does nothing by default. */
public abstract class Screen {

	/**
	 * Subclasses override only the callbacks they need.
	 */
	public void onEnter() {
	}

	public void onTick() {
	}

	public void onDraw(GraphicsWrapper graphics) {
	}

	public void onActivate() {
	}

	public void onResume() {
	}

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onDeactivate() {
	}
}
