/*
 * Creates empty Vectors that start with no capacity and grow by 32 elements at a time.
 */
import java.util.Vector;

public final class VectorFactory {
	public static Vector newVector() {
		return new Vector(0, 32);
	}
}
