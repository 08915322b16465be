/**
 * Base class for screens that hook into the GameScreen lifecycle. linkTargets sends sound key 2
 * and release resets the sounds. resetState replays the stage group's active action, or falls back
 * to the subclass's onRefresh, which onFinish2 also calls.
 */
public abstract class CaseTabScreen
   extends GameScreen
{


   public void linkTargets()
   {
      super.linkTargets();
      ClueSession.instance().state.sounds.dispatchKey(2);
   }

   public void onFinish2()
   {
      super.onFinish2();
      this.onRefresh();
   }


   /**
    * Leaves the audio context before the superclass releases, which mirrors the dispatchKey(2) in
    * linkTargets.
    */
   public void release()
   {
      ClueSession.instance().state.sounds.reset();
      super.release();
   }


   /**
    * Only mode 2 sets code to 0 and is refused; every other mode keeps code 4 and returns true.
    */
   public final boolean allowsInput(int mode)
   {
      byte code = 4;
      switch (mode) {
         case 2 :
            code = 0;
         break;
      }

      boolean allowed;
      if (code != 0) {
         allowed = true;
      } else {
         allowed = false;
      }

      return allowed;
   }


   public final void displayText(CString text, int index)
   {
      this.boardView.layoutScene(text, MenuBuilder.labelFor(index), 6, 1);
   }

   public void resetState()
   {
      super.resetState();
      // -1 means no action is active; any other value is read again and passed to performAction in
      // place of a refresh.
      int action = ClueSession.instance().state.stage.group.activeValue();
      if (action != -1) {
         this.performAction(ClueSession.instance().state.stage.group.activeValue());
      } else {
         this.onRefresh();
      }
   }

   public abstract void onRefresh();

   public CaseTabScreen(int kind, int resourceKey)
   {
      super(kind, resourceKey);
   }
}
