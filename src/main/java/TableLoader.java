/**
 * Opens a chunked stream on the stored path once, skips two ints, then reads a short count and
 * that many int offsets; the offsets array has one extra slot that stays 0. The constructor copies
 * the path and loads right away, and later calls do nothing while map is set.
 */
public final class TableLoader {

	public ChunkedResourceStream map;
	private CString path;
	public int[] offsets = null;

	public final void loadTable() {
		if (this.map == null) {
			this.map = new ChunkedResourceStream(this.path);
			StreamFrame frame = new StreamFrame();
			frame.stream = this.map;
			frame.readInt();
			frame.readInt();
			int count = frame.readShort();
			this.offsets = new int[count + 1];
			for (int j = 0; j < count; j++) {
				this.offsets[j] = frame.readInt();
			}
		}
	}

	public TableLoader(CString path) {
		this.path = new CString(path);
		loadTable();
	}

}
