/**
 * Callback base receiving an event code, an event type and one integer argument.
 */
public abstract class EventHandler {
	public abstract void onEvent(int code, int eventType, int arg);
}
