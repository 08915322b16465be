public abstract class MenuScreen
   extends GameScreen
{


   public void linkTargets()
   {
      super.linkTargets();
      GameScreen6 w = GameScreen6.instance();
      w.state.hudState.dispatchKey(2);
   }

   public void onFinish2()
   {
      super.onFinish2();
      this.onRefresh();
   }


   /**
    * Leaves the audio context before the superclass releases, which mirrors the enter(2) in
    * linkTargets.
    */
   public void release()
   {
      GameScreen6 w = GameScreen6.instance();
      w.state.hudState.reset();
      super.release();
   }


   /**
    * Returns false only for mode 2; every other mode, including unknown ones, allows input.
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

   /**
    * If the controller's group has a selected action (not -1), it is performed; otherwise the
    * screen only refreshes.
    */
   public void resetState()
   {
      super.resetState();
      GameScreen6 w = GameScreen6.instance();
      StageController controller = w.state.boardState;
      TriPanelGroup group = controller.group;
      int action = group.activeValue();
      if (action != -1) {
         GameScreen6 w2 = GameScreen6.instance();
         StageController controller2 = w2.state.boardState;
         TriPanelGroup group2 = controller2.group;
         int selected = group2.activeValue();
         this.performAction(selected);
      } else {
         this.onRefresh();
      }
   }

   public abstract void onRefresh();

   public MenuScreen(int var1, int var2)
   {
      super(var1, var2);
   }
}
