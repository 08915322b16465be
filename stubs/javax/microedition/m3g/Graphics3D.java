/*
 * Stand-in for JSR-184 (javax.microedition.m3g), which no registry serves. It is not the 3D API:
 * it holds only getInstance(), the one call the program makes, and renders nothing.
 */
package javax.microedition.m3g;

public class Graphics3D {
   private static Graphics3D instance;

   public static Graphics3D getInstance() {
      if(instance == null) {
         instance = new Graphics3D();
      }

      return instance;
   }
}
