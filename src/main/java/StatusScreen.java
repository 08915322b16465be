/**
 * Sets up a status screen on TimedScene. linkTargets removes the node tagged -33 when menuState is
 * inactive, lays out the grid cells and dispatches sound key 3; for requested kind 22 it also
 * selects entry 1. Soft key 0 returns whether the save manager is ready, and other keys go to the
 * base class.
 */
public final class StatusScreen extends TimedScene {
   public final void linkTargets() {
      super.linkTargets();
      int tagIndex;
      if(!((ClueSession)clue.appState.session).state.menuState.isActive() && (tagIndex = LayoutUtils.findByTag(this.sceneController, -33)) >= 0) {
         LayoutUtils.removeAt(this.sceneController, tagIndex);
      }

      GridLayout.layoutCells(this.sceneController, 0, this.lastIndex);
      ((ClueSession)clue.appState.session).state.sounds.dispatchKey(3);
      // Requested kind 22 preselects entry 1 instead of the last one.
      if(((ClueSession)clue.appState.session).getRequestedKind() == 22) {
         this.lastIndex = 1;
         this.sceneController.select(this.lastIndex, false);
         this.sceneController.invalidate();
      }

   }

   public final void release() {
      super.release();
   }

   public final boolean handleSoftKey(int key) {
      if(key == 0) {
         return ((ClueSession)clue.appState.session).state.saveManager.isReady();
      } else {
         return super.handleSoftKey(key);
      }
   }

   public StatusScreen(int kind, int resourceKey) {
      super(8, resourceKey, true);
   }
}
