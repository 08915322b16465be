/**
 * Passes state changes to the ToggleWidget in target: setMode enables and shows the widget only
 * for a nonzero mode and then stores the mode as its byte value, and sendArgs expects child 0 to
 * be a TextRunLayout.
 */
public final class ControlHolder {

	public ToggleWidget target;

	public final void applyFlag(boolean visible) {
		target.setEnabled(visible);
		target.setVisible(visible);
	}

	public final void applyFlagIfActive(boolean enabled) {
		if (target != null && target.enabled)
			target.setSelected(enabled);
	}

	public final void setMode(int mode) {
		applyFlag(mode != 0);
		target.value = (byte) mode;
	}

	public final void sendArgs(CString text) {
		TextRunLayout layout = (TextRunLayout) target.childAt(0);
		layout.setText(text);
	}
}
