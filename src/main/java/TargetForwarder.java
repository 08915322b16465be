public final class TargetForwarder extends Group {

	public ValueListener target;

	/**
	 * Handles no event itself, so every event goes on to the parent.
	 */
	public final boolean handleMessage(SceneNode sprite, int x, int y) {
		return false;
	}

	/**
	 * Every tick is forwarded as a value change carrying its step.
	 */
	public final void onValue(int action, int value) {
		this.target.onValueChanged(value);
	}

	public TargetForwarder() {
	}

}
