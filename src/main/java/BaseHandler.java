/**
 * Handlers report activity and priority, reset, build text and handle events.
 */
public abstract class BaseHandler {
   public abstract boolean isActive();

   public abstract int getPriority();

   public abstract void reset();

   public abstract CString buildText();

   public abstract void onEvent(int event, int arg1, int arg2);
}
