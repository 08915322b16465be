/**
 * Decodes a flat integer record from dataSource.state into a Container, using one cursor that only
 * advances: a header, the nodes with their entries, a route grid, then sections with stats,
 * members and bounds. After decoding, it gives every node its palette and selected pairs, changes
 * node limits according to mode, picks the current node and enables it. Finally it records group
 * and side for each two-member section. dataSource must be set before buildLayout is called.
 */
public final class LevelLoader {

	public int mode;

	public int variant;

	public ButtonState dataSource;

	public LevelLoader(int mode, int variant) {
		this.mode = mode;
		this.variant = variant;
	}

	public final Container buildLayout() {
		Container layout = new Container();
		Owner pair = new Owner();
		pair.values[0] = this.dataSource.state.getInt(0);
		pair.values[1] = this.dataSource.state.getInt(1);
		layout.secondary = pair;
		layout.activeIndex = this.dataSource.state.getInt(2);
		int nodeCount = this.dataSource.state.getInt(3);
		layout.defaultId = this.dataSource.state.getInt(4);
		// Cursor into the state record; each block moves it by exactly the number of ints it
		// reads, so the record must follow this order.
		int pos = 5;
		for (int n = 0; n < nodeCount; n++) {
			EntryTable node = new EntryTable();
			// Four header ints per node; values 2, 16, 4, 1 give currentIndex 2, tileSize 16,
			// limit 4 and one three-int entry read right after.
			for (int field = 0; field < 4; field++) {
				int value = this.dataSource.state.getInt(pos);
				pos++;
				switch (field) {
				case 0:
					node.currentIndex = value;
					break;
				case 1:
					node.tileSize = value;
					break;
				case 2:
					node.limit = value;
					break;
				case 3:
					// the last field is the number of entries, three values each
					if (value != 0) {
						for (int e = 0; e < value; e++) {
							PlaceEntry entry = new PlaceEntry();
							entry.index = this.dataSource.state.getInt(pos);
							// Only the exact value 1 sets flagged; any other value reads as false.
							entry.flagged = this.dataSource.state.getInt(pos + 1) == 1;
							entry.lastIndex = this.dataSource.state.getInt(pos + 2);
							node.entries.items.addElement(entry);
							pos += 3;
						}
					}
					break;
				default:
					break;
				}
			}
			layout.entries.items.addElement(node);
		}

		int gridStart = pos;
		int rows = this.dataSource.state.getInt(pos);
		int columns = this.dataSource.state.getInt(pos + 1);
		// The cell values come from the object at pos + 2 and not from inline ints, so the cursor
		// later moves past only three slots.
		GrowableIntArray table = (GrowableIntArray) this.dataSource.state.getValue(pos + 2);
		// Two ints per cell: 3 rows by 4 columns give (3 * 4) << 1 = 24.
		int cellCount = rows * columns << 1;
		int[] cells = new int[cellCount];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = -1;
		}
		for (int i = 0; i < cellCount; i++) {
			cells[i] = table.values[i];
		}
		layout.selected = new RouteGrid(cells, 2, columns, rows);
		pos = gridStart + 3;

		int sectionCount = this.dataSource.state.getInt(pos);
		pos++;
		for (int s = 0; s < sectionCount; s++) {
			SlotTable2 section = new SlotTable2(this.dataSource.state.getInt(pos));
			layout.primary.items.addElement(section);
			pos++;
			int slotCount;
			// Two-member sections have two stat slots of five ints each; every other size has one
			// slot of six.
			if (section.size == 2)
				slotCount = 2;
			else
				slotCount = 1;
			for (int slot = 0; slot < slotCount; slot++) {
				int length;
				if (section.size == 2)
					length = 5;
				else
					length = 6;
				boolean single = slotCount == 1;
				Stats stats = new Stats();
				int read = -1;
				int target = -1;
				// single slots skip index 1, paired slots skip indices 4 and 5
				while (++read < length && ++target < 7) {
					int value = this.dataSource.state.getInt(pos + read);
					if (single) {
						if (target == 1)
							target = 2;
					} else if (target == 4)
						target = 6;
					stats.values[target] = value;
				}
				section.items[slot] = stats;
				pos += length;
			}
			// Each member takes five ints, its id and four marks, and a FieldReader pairing
			// section and member is added to layout.items.
			for (int m = 0; m < section.size; m++) {
				ShuffleState member = new ShuffleState();
				member.id = this.dataSource.state.getInt(pos);
				for (int k = 0; k < 4; k++) {
					member.marks[k] = this.dataSource.state.getInt(pos + 1 + k);
				}
				section.states[m] = member;
				layout.items.items.addElement(new FieldReader(section, member));
				pos += 5;
			}
			// Each section closes with two bounds of eight ints each.
			for (int r = 0; r < 2; r++) {
				Bounds bounds = new Bounds();
				for (int k = 0; k < 8; k++) {
					bounds.values[k] = this.dataSource.state.getInt(pos + k);
				}
				section.choices[r] = bounds;
				pos += 8;
			}
		}

		for (int i = 0; i < layout.entries.items.size(); i++) {
			// Every node's palette is the pair column 6, row 9.
			layout.entries.itemAt(i).palette = makePair(6, 9);
		}
		for (int i = 0; i < layout.entries.items.size(); i++) {
			EntryTable node = layout.entries.itemAt(i);
			// selected takes limit as column and tileSize as row, read before the mode step below
			// changes limit.
			node.selected = makePair(node.limit, node.tileSize);
		}

		if (this.mode == 0) {
			PlaceList nodes = layout.entries;
			int size = nodes.items.size();
			for (int i = 0; i < size; i++) {
				EntryTable node = nodes.itemAt(i);
				if (node.currentIndex == 1)
					node.limit = 1;
				else if (node.currentIndex == 3)
					node.limit = 3;
			}
		} else if (this.mode == 1) {
			MenuBuilder.markItems(layout.entries);
		} else {
			PlaceList nodes = layout.entries;
			// swap each node's limit with that of a randomly chosen node
			for (int i = 0; i < nodes.items.size(); i++) {
				int limit = nodes.itemAt(i).limit;
				// The swap partner can be the node itself, and every step is a swap, so the limits
				// are permuted and none is lost or duplicated.
				int other = MathUtil.nextRandom() % nodes.items.size();
				nodes.itemAt(i).limit = nodes.itemAt(other).limit;
				nodes.itemAt(other).limit = limit;
			}
		}

		// Modes 0 and 1 and any mode outside 2 to 4 start at the grid's goal node.
		if (this.mode != 2 && this.mode != 3 && this.mode != 4) {
			layout.setCurrent(layout.selected.goalNode);
		} else {
			int id = -1;
			int size = layout.entries.items.size();
			// A zero size makes the remainder divide by zero.
			int index = MathUtil.nextRandom() % size;
			// take the first node after a random start whose limit is not 6, a room (the places
			// 8..11 have no room view: CarouselScreen); with none, the grid's start as in modes 0, 1
			for (int n = 0; n < size && id == -1; n++) {
				// The index is advanced before it is tested, so the random start is checked last:
				// with size 4 and start 2, the order is 3, 0, 1, 2.
				index = (index + 1) % size;
				if (layout.entries.itemAt(index).limit != 6 && layout.entries.itemAt(index).currentIndex < 8)
					id = layout.entries.itemAt(index).currentIndex;
			}
			layout.setCurrent(id != -1 ? id : layout.selected.goalNode);
		}
		layout.getCurrent().enabled = true;

		for (int i = 0; i < layout.primary.items.size(); i++) {
			SlotTable2 section = layout.primary.getItem(i);
			// Only two-member sections set group and side, from each member's id in member order.
			if (section.size == 2) {
				ShuffleState[] members = section.states;
				for (int k = 0; k < 2; k++) {
					section.setGroup(members[k].id, k);
					section.setSide(members[k].id, k);
				}
			}
		}
		return layout;
	}

	private IndexPair makePair(int first, int second) {
		IndexPair pair = new IndexPair();
		pair.column = first;
		pair.row = second;
		return pair;
	}
}
