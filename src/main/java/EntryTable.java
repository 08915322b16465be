/**
 * Holds place entries together with selection, palette and sizing values that default to index -1,
 * limit 6 and tile size 9; findById scans the entries in order and returns the first whose
 * lastIndex equals the id, or null if none does.
 */
public final class EntryTable
{
		public IndexPair palette;
		public boolean enabled;
		public int currentIndex;
		public IndexPair selected;
		public int limit;
		public int tileSize;
		public PlaceEntryList entries;

		public EntryTable() {
			currentIndex = -1;
			limit = 6;
			tileSize = 9;
			entries = new PlaceEntryList();
		}

		public final PlaceEntry findById(int id) {
			PlaceEntry found = null;
			PlaceEntryList list = entries;
			for (int j = 0; j < list.items.size(); j++) {
				if (entries.itemAt(j).lastIndex == id) {
					found = entries.itemAt(j);
					break;
				}
			}
			return found;
		}
}
