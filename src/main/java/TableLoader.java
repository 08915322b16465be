public final class TableLoader {

	public ChunkedResourceStream map;
	private CString reader;
	public int[] offsets = null;

	/**
	 * Builds the table only once; later calls keep the existing map and offsets.
	 */
	public final void loadTable() {
		if (this.map == null) {
			this.map = new ChunkedResourceStream(this.reader);
			StreamFrame lfo1 = new StreamFrame();
			lfo1.stream = this.map;
			// Two header ints are read and discarded before the entry count.
			lfo1.readInt();
			lfo1.readInt();
			int i = lfo1.readShort();
			// One slot more than the count is allocated; the last slot is never written here and
			// stays zero.
			this.offsets = new int[i + 1];
			for (int j = 0; j < i; j++) {
				int k = lfo1.readInt();
				this.offsets[j] = k;				
			}
		}
	}

	public TableLoader(CString s) {
		this.reader = new CString(s);
		loadTable();
	}

}
