public final class CharMap extends Painter {
	public short[] glyphSamples;

	/** Byte-value to tile-index lookup, with first code and code count in the first two elements. */
	private short[] lookup = null;

	/** Kerning entries sorted by packed character pair; [0] is the pair, [1] the advance adjustment. */
	private int[][] entries;

	/** Number of kerning entries in the table. */
	private short entryCount;

	/** Parameter bytes read from the stream; [0] above 3 turns on kerning. */
	private byte[] header = null;

	public final byte getKind() {
		return header[2];
	}

	/** Creates an empty character map; call readFrom() to populate. */
	public CharMap() {
		entries = null;
	}

	public final byte getMode() {
		return header[1];
	}

	/** Paints length bytes of text starting at offset; a negative length paints to the end of the text. */
	public final void paintRegion(BlockData block, Renderer sprite, CString text, short rx, short ry, int offset, int length) {
		if (length == 0) {
			return;
		}
		if (length < 0) {
			// A negative length measures to the end of the text, so offset must not exceed the text
			// length; a zero length returns at once because the do-while below would run past it.
			length = ByteUtils.lengthUntilZero(text.bytes) - offset;
			if (length == 0) {
				return;
			}
		}
		int idx = offset;
		boolean first = true;

		// Kerning entries are only read when header[0] is above 3, so at 3 or below the plain loop
		// must be used and entries may be null.
		if (header[0] <= 3) {
			do {
				byte ch = text.bytes[idx++];
				boolean last = length == 1;
				byte b = classifyByte(ch, last);
				if (b != 0) {
					int tile;
					if ((tile = mapByte(b)) != 0xff) {
						rx = emitChar(block, sprite, tile, rx, ry, first);
						first = false;
					}
				}
			} while (--length != 0);
			return;
		}
		else {
			// Extended mode: apply kerning between character pairs
			byte next = classifyByte(text.bytes[idx++], length == 1);
			for (; length > 1; length--) {
				byte prev = next;
				// The byte read here is the final one when two bytes remained, so a soft hyphen
				// there becomes '-'.
				boolean last = (length == 2);
				next = classifyByte(text.bytes[idx++], last);
				if (prev != 0) {
					int tile;
					if ((tile = mapByte(prev)) != 0xff) {
						rx = emitChar(block, sprite, tile, rx, ry, first);
						first = false;
						int entryIdx;
						// The pair is looked up with the classified bytes, so a dropped control
						// byte (0) can still match an entry as the right-hand side.
						if ((entryIdx = findEntry((short) prev, (short) next)) != -1) {
							int[] entry = entries[entryIdx];
							rx += entry[1];
						}
					}
				}
			}

			// Paint last character
			if (next != 0) {
				int tile;
				if ((tile = mapByte(next)) != 0xff) {
					// The x position after the last character is not kept, since nothing follows
					// it.
					emitChar(block, sprite, tile, rx, ry, first);
				}
			}
			return;
		}
	}

	/** Measures the width of a byte range, ignoring trailing characters that have no tile. */
	public final int computeSpan(BlockData block, CString str, int offset, int length, boolean skipTrailing, boolean first) {
		int width = 0;

		if (length < 0) {
			length = ByteUtils.lengthUntilZero(str.bytes) - offset;
		}

		// Trim trailing invisible characters
		if (length > 0) {
			// Drops trailing 0xff bytes, newlines and bytes with no tile; if all are dropped the
			// width stays 0.
			do {
				byte c;
				// Bytes with no tile are tested unclassified here, while computeExtent classifies
				// them first, so a trailing soft hyphen is trimmed.
				if (((c = str.bytes[offset + length - 1]) != -1)
						&& (c != 0xa // newline
								&& (mapByte(c) != 0xff))) {
					break;
				}
			} while (--length > 0);
		}
		else {
			return width;
		}

		int idx = offset + 1;
		byte prev = str.bytes[offset];

		// Accumulate widths with kerning
		while (length-- > 1) {
			byte next = str.bytes[idx++];
			width += computeExtent(block, prev, first, false, skipTrailing);

			// Unlike paintRegion, the left byte is classified as not last and the kerning value is
			// truncated to a short before adding.
			if (header[0] > 3) {
				int leftCode = classifyByte(prev, false);
				boolean lastChar = (length == 1);
				int rightCode = classifyByte(next, lastChar);
				int entryIdx;
				if ((entryIdx = findEntry((short)leftCode, (short)rightCode)) != -1) {
					int[] kerningEntry = entries[entryIdx];
					width += (short) kerningEntry[1];
				}
			}

			first = false;
			prev = next;
		}

		return width + computeExtent(block, prev, first, true, skipTrailing);
	}

	public final int computeExtent(BlockData block, byte b, boolean first, boolean last, boolean skipTrailing) {
		short[] samples = block.samples;
		int mapped;
		byte code = classifyByte(b, last);
		if ((mapped = mapByte(code)) == 0xff) {
			return 0;
		}

		// The last character uses field 2 when skipTrailing is set; all others use field 6
		int w = (last && skipTrailing)
				? GridTable.lookupGrid(mapped, 2, samples)
				: GridTable.lookupGrid(mapped, 6, samples);

		if (!first) {
			w += GridTable.lookupGrid(mapped, 4, samples);
		}
		return w;
	}

	/** Returns field 4 of the character's tile, or 0 if the character has no tile. */
	public final int getOffset(BlockData block, byte b, boolean last) {
		short[] samples = block.samples;

		int mapped;
		byte code = classifyByte(b, last);
		short off;
		if ((mapped = mapByte(code)) == 0xff) {
			off = 0;
		}
		else {
			off = GridTable.lookupGrid(mapped, 4, samples);
		}
		return off;
	}

	public final Painter readFrom(StreamFrame stream) {
		glyphSamples = (short[]) stream.readObject((byte) 0x34, false, false);

		// Read byte-to-tile lookup header
		lookup = new short[stream.readInt()];

		// Read encoding parameters (17 bytes)
		header = stream.readBytes(17);

		if (header[0] > 3) {
			// With a count of 0 or less, entries stays null and findEntry searches an empty range.
			if ((entryCount = stream.readShort()) > 0) {
				entries = new int[entryCount][];
			}
			int i = 0;
			while (i < entryCount) {
				entries[i++] = (int[]) stream.readObject((byte) 0x6f, false, false);
			}
		}
		return this;
	}

	/** Returns the tile index for a byte, or 0xff if it has none. */
	private int mapByte(byte b) {
		// Subtracting the first code maps it to 0; for example first code 32 and byte 'A' (65)
		// give index 33, read from lookup[35].
		int idx = (short)((b & 0xff) - (lookup[0] & 0xff));
		if (idx < 0 || idx >= (lookup[1] & 0xff)) {
			return 0xff;
		}
		else {
			// A slot set to -1 by buildIndex masks to 0xff, so gaps in the code range read as "no
			// tile".
			return lookup[idx + 2] & 0xff;
		}
	}

	/** Builds the byte-to-tile lookup from field 7 of each grid entry, if not built yet. */
	public final void buildIndex(short[] grid, int width) {
		// A count of 0 in lookup[1] marks the table as unbuilt; once built it is never rebuilt.
		if (this.lookup[1] == 0) {
			// Byte range runs from the first entry's code to the last entry's code (field 7)
			int min = grid[(0 << 3) + 7] & 0xff;
			// Grid entries take 8 shorts each, and the last entry is taken to hold the highest
			// code, so field 7 must rise with the entry index.
			int max = grid[((width - 1) << 3) + 7] & 0xff;

			// Build sparse lookup: map byte values to grid tile indices
			short[] mappings = this.lookup;
			for (int code = min; code <= max; code++) {
				// Every slot in the range is cleared first so codes without an entry map to no
				// tile.
				mappings[(code + 2) - min] = -1;
			}
			for (int entry = 0; entry < width; entry++) {
				mappings[2 + (grid[(entry << 3) + 7] & 0xff) - min] = (short) entry;
			}
			mappings[0] = (short) min;
			mappings[1] = (short) ((max - min) + 1);
		}
	}

	/** Paints one tile and returns the x position after it. */
	private short emitChar(BlockData block, Renderer sprite, int index, short rx, short ry, boolean isFirst) {
		short[] samples = block.samples;
		short advance = GridTable.lookupGrid(index, 6, samples);
		short bearing = GridTable.lookupGrid(index, 4, samples);
		if (isFirst) {
			// The first character is shifted left by its field 4 so its ink starts at rx.
			rx = (short) (rx - bearing);
		}

		block.drawBlock(index, sprite, rx, ry, advance,
				GridTable.lookupGrid(index, 7, samples),
				false, false, false, false);

		// The returned position steps by field 6 plus field 4.
		return (short)(rx + advance + bearing);
	}

	/** Maps control bytes to 0, space-like bytes to a space, and a soft hyphen to '-' at the end only. */
	private byte classifyByte(byte b, boolean last) {
		byte ret;
		// Case labels are written as masked values so they compare against the unsigned byte.
		switch (b & 255) {
			case 0xa  & 0xff:
			case 0xd  & 0xff:
			case 0x1f & 0xff:
			case 0x1d & 0xff:
			case 0xff:
				ret = 0;
				break;
			case (~0x5f) & 0xff:
			case 0x1e & 0xff:
				ret = 32;
				break;
			case (~0x52) & 0xff:
				if (last) {
					ret = 45;
				}
				else {
					ret = 0;
				}
				break;
			default:
				ret = b;
		}
		return ret;
	}

	/** Binary search for the kerning entry of a character pair; -1 if none. */
	private int findEntry(short left, short right) {
		// Left goes in the high 16 bits and right in the low 16, which gives the order that
		// entries must be sorted in for the search.
		int packed = (left << 16 & ~0xffff) | (right & 0xffff);
		int lo = 0;
		int hi = entryCount - 1;
		while (lo <= hi) {
			int mid = (hi + lo) >> 1;
			int pair = entries[mid][0];
			if (packed == pair) {
				return mid;
			}
			if (packed < pair) {
				hi = mid - 1;
			}
			else {
				lo = mid + 1;
			}
		}
		return -1;
	}

	public final byte getPriority() {
		return header[3];
	}
}
