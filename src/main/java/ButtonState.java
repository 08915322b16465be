/** Holds a stream frame, its reference count and its cache key. */
public final class ButtonState {

	public StreamFrame state;

	public int refCount;

	/**
	 * Starts at 181.
	 */
	public int key = 181;

	/** Creates a new button state. */
	public ButtonState() {
	}

	/** Returns true when the stream is set and loaded. */
	public final boolean isReady() {
		// False both when no stream is set and while it is still loading.
		return state != null && state.isLoaded();
	}
}
