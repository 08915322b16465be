/**
 * Handlers report activity and priority, reset, build text and render at a point.
 */
public abstract class BaseHandler {
   public abstract boolean isActive();

   public abstract int getPriority();

   public abstract void reset();

   public abstract CString buildText();

   public abstract void render(int event, int arg1, int arg2);
}
