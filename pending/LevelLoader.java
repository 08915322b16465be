public final class LevelLoader extends LayoutProvider {

	public int mode;

	public int variant;

	public DataSource dataSource;

	public LevelLoader(int mode, int variant) {
		this.mode = mode;
		this.variant = variant;
	}

	/**
	 * Reads the level from a flat int list in a fixed order: the pair, active index, node count,
	 * default id, the nodes, the grid, then the sections. Every step advances pos by exactly what
	 * it read, so a change in one block shifts all later reads.
	 */
	public final LevelLayout buildLayout() {
		LevelLayout layout = new LevelLayout();
		IntPair pair = new IntPair();
		pair.values[0] = this.dataSource.state.getInt(0);
		pair.values[1] = this.dataSource.state.getInt(1);
		layout.secondary = pair;
		layout.activeIndex = this.dataSource.state.getInt(2);
		int nodeCount = this.dataSource.state.getInt(3);
		layout.defaultId = this.dataSource.state.getInt(4);
		int pos = 5;
		for (int n = 0; n < nodeCount; n++) {
			LevelNode node = new LevelNode();
			for (int field = 0; field < 4; field++) {
				int value = this.dataSource.state.getInt(pos);
				pos++;
				switch (field) {
				case 0:
					node.id = value;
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
							NodeEntry entry = new NodeEntry();
							entry.target = this.dataSource.state.getInt(pos);
							entry.indexField = this.dataSource.state.getInt(pos + 1) == 1;
							entry.value = this.dataSource.state.getInt(pos + 2);
							node.entries.elements.addElement(entry);
							pos += 3;
						}
					}
					break;
				default:
					break;
				}
			}
			layout.entries.elements.addElement(node);
		}

		int gridStart = pos;
		int rows = this.dataSource.state.getInt(pos);
		int columns = this.dataSource.state.getInt(pos + 1);
		IntTable table = (IntTable) this.dataSource.state.getValue(pos + 2);
		// Two ints per cell: 3 rows by 4 columns give 24 values, all copied from the table, which
		// must hold at least that many.
		int cellCount = rows * columns << 1;
		int[] cells = new int[cellCount];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = -1;
		}
		for (int i = 0; i < cellCount; i++) {
			cells[i] = table.values[i];
		}
		layout.grid = new Grid(cells, 2, columns, rows);
		// The grid header is rows, columns and one table value, so the next read starts three
		// positions after it.
		pos = gridStart + 3;

		int sectionCount = this.dataSource.state.getInt(pos);
		pos++;
		for (int s = 0; s < sectionCount; s++) {
			Section section = new Section(this.dataSource.state.getInt(pos));
			layout.groups.elements.addElement(section);
			pos++;
			int slotCount;
			// Kind 2 sections have two slots of five ints; other kinds have one slot of six ints.
			if (section.kind == 2)
				slotCount = 2;
			else
				slotCount = 1;
			for (int slot = 0; slot < slotCount; slot++) {
				int length;
				if (section.kind == 2)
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
				section.slots[slot] = stats;
				pos += length;
			}
			// Each member is an id and four values; the section's kind also sets how many members
			// it holds.
			for (int m = 0; m < section.kind; m++) {
				Member member = new Member();
				member.id = this.dataSource.state.getInt(pos);
				for (int k = 0; k < 4; k++) {
					member.values[k] = this.dataSource.state.getInt(pos + 1 + k);
				}
				section.members[m] = member;
				layout.items.elements.addElement(new MemberRef(section, member));
				pos += 5;
			}
			for (int r = 0; r < 2; r++) {
				Bounds bounds = new Bounds();
				for (int k = 0; k < 8; k++) {
					bounds.values[k] = this.dataSource.state.getInt(pos + k);
				}
				section.ranges[r] = bounds;
				pos += 8;
			}
		}

		for (int i = 0; i < layout.entries.elements.size(); i++) {
			layout.entries.get(i).defaultPair = makePair(6, 9);
		}
		for (int i = 0; i < layout.entries.elements.size(); i++) {
			LevelNode node = layout.entries.get(i);
			node.sizePair = makePair(node.limit, node.tileSize);
		}

		if (this.mode == 0) {
			NodeList nodes = layout.entries;
			int size = nodes.elements.size();
			for (int i = 0; i < size; i++) {
				LevelNode node = nodes.get(i);
				if (node.id == 1)
					node.limit = 1;
				else if (node.id == 3)
					node.limit = 3;
			}
		} else if (this.mode == 1) {
			NodeListUtil.arrange(layout.entries);
		} else {
			NodeList nodes = layout.entries;
			// swap each node's limit with that of a randomly chosen node
			for (int i = 0; i < nodes.elements.size(); i++) {
				int limit = nodes.get(i).limit;
				// Rand.nextInt() may be negative, which makes the remainder negative and the index
				// invalid.
				int other = Rand.nextInt() % nodes.elements.size();
				nodes.get(i).limit = nodes.get(other).limit;
				nodes.get(other).limit = limit;
			}
		}

		if (this.mode != 2 && this.mode != 3 && this.mode != 4) {
			layout.activate(layout.grid.startIndex);
		} else {
			int id = -1;
			int size = layout.entries.elements.size();
			// This loop never ends if every node has limit 6, and a zero size makes the remainder
			// divide by zero.
			int index = Rand.nextInt() % size;
			// take the first node after a random start whose limit is not 6
			while (id == -1) {
				index = (index + 1) % size;
				if (layout.entries.get(index).limit != 6)
					id = layout.entries.get(index).id;
			}
			layout.activate(id);
		}
		// activate must have picked an active node here, or getActive() returns nothing to mark.
		layout.getActive().selected = true;

		for (int i = 0; i < layout.groups.elements.size(); i++) {
			Section section = layout.groups.get(i);
			if (section.kind == 2) {
				Member[] members = section.members;
				// Only kind 2 sections get assignments, and they must have both members filled by
				// the loop above.
				for (int k = 0; k < 2; k++) {
					section.assignPrimary(members[k].id, k);
					section.assignSecondary(members[k].id, k);
				}
			}
		}
		return layout;
	}

	private Pair makePair(int first, int second) {
		Pair pair = new Pair();
		pair.first = first;
		pair.second = second;
		return pair;
	}
}
