/*
 * Translates device key codes into the game's key numbers. The constructor remaps session slots 7
 * and 13 to 5, and slots 9, 10 and 14 to 6. Digits, star and pound map directly, and other codes
 * fall back to the canvas game action.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
   public KeyMapper() {
      clue.appState.session.remapSlot(7, 5);
      clue.appState.session.remapSlot(13, 5);
      clue.appState.session.remapSlot(9, 6);
      clue.appState.session.remapSlot(10, 6);
      clue.appState.session.remapSlot(14, 6);
   }

   public static int mapKeyCode(int keyCode) {
      // Digit keys 48-57 map to 17-26; for example, key 53 gives 53 - 48 + 17 = 22.
      if (keyCode >= 48 && keyCode <= 57) {
         return keyCode - 48 + 17;
      } else {
         switch(keyCode) {
         case 0:
            return 0;
         case 35:
            return 15;
         case 42:
            return 16;
         // Codes reaching here are not digits, 35 or 42, so of the checks below only code 8 can
         // match, giving 10.
         default:
            int mapped = 0;
            int code = keyCode;
            int fallback = 0;
            if (keyCode >= 48 && code <= 57) {
               mapped = code - 48 + 17;
            } else {
               switch(code) {
               case 8:
                  mapped = 10;
                  break;
               case 35:
                  mapped = 15;
                  break;
               case 42:
                  mapped = 16;
               }
            }

            switch(mapped) {
            // With nothing mapped, the game action decides: up 1, down 2, left 3, right 4, fire 7.
            // Any other action, or an exception from getGameAction, leaves 0, and the case falls
            // through to the return.
            case 0:
               mapped = fallback;
               try {
                  switch(clue.getScreen().getGameAction(keyCode)) {
                  case Canvas.UP:
                     mapped = 1;
                     break;
                  case Canvas.LEFT:
                     mapped = 3;
                     break;
                  case Canvas.RIGHT:
                     mapped = 4;
                     break;
                  case Canvas.DOWN:
                     mapped = 2;
                     break;
                  case Canvas.FIRE:
                     mapped = 7;
                  }
               } catch (Exception e) {
               }
            default:
               return mapped;
            }
         }
      }
   }
}
