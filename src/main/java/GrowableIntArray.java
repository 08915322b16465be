/**
 * Holds an int array with a separate logical count, growing storage in fixed steps.
 */
public final class GrowableIntArray {

	public int[] values = null;
	private int count;
	private int growth;

	public final int capacity() {
		if (values == null) {
			return 0;
		}
		return values.length;
	}

	public GrowableIntArray() {
		growth = 32;
	}

	// Sets the logical size; storage grows by at least the growth step.
	public final void setSize(int newSize) {
		int allocSize = newSize;
		int capacity;
		if ((capacity = capacity()) < allocSize) {
			// Growth is at least one step: with capacity 32, setSize(40) allocates 64, not 40.
			if (allocSize - capacity < growth) {
				allocSize = capacity + growth;
			}

			int[] oldCells = values;
			values = new int[allocSize];

			// Only the first count cells are copied, so old cells beyond the logical size are
			// dropped.
			for (int i = 0; i < count; i++) {
				values[i] = oldCells[i];
			}
		}

		count = newSize;
	}

	public final void readFrom(StreamFrame readable) {
		count = readable.readInt();
		values = readable.readInts(count);
	}

	public GrowableIntArray(int ignoredFirst, int ignoredSecond) {
		// This form grows in steps of 192 and starts with that much storage.
		growth = 192;
		values = new int[growth];
	}

}
