/**
 * Counts increment calls in one static field shared by all callers.
 */
public final class InvocationCounter {
	private static int count = 0;

	public static void increment() {
		count++;
	}
}
