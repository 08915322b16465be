/**
 * Callback for integer value changes; the base method does nothing.
 */
public class ValueListener {
	public void onValueChanged(int newValue) {
	}
}
