/**
 * Holds one static Renderer; initRenderer replaces it with a ClipRenderer built from the given int
 * array.
 */
public final class Config
{
  public static Renderer renderer;
  
  public Config()
  {
  }
  
  public static boolean initRenderer(int[] data)
  {
    renderer = new ClipRenderer(data);
    
    return renderer != null;
  }
}
