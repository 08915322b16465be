/**
 * Samples a keyframe track held in one short array. The header gives the key count in slot 0,
 * channels in 1, value width in 2, time shift in 4, blend flag in 5, loop length in 6 and a cached
 * segment in 7; key times follow from slot 8, then the values. interpolate wraps time into the
 * loop, findSegment finds the key at or before it, and copySegment unpacks that key's values. With
 * the blend flag set, the next key is unpacked as well and the result is blended by time. Values
 * pass through one static scratch array holding four channels per key.
 */
public final class Interpolator {

	private static int[] scratch = new int[8];
	
	public static void interpolate(int time, int out[], short track[]) {
		short channels = track[1];
		// Key times are stored shifted down, so loop length 10 with shift 2 means 40 time units.
		int length = track[6] << track[4];
		int[] values = scratch;
		if (length != 0) {
			time = MathUtil.positiveMod(time, length);
		}
		int key = findSegment(time, track);
		copySegment(key, values, 0, track);
		if (track[5] == 1) {
			copySegment(key + 1, values, 4, track);
			int fromKey = clampIndex(key, track);
			int i1 = fromKey;
			int j1 = clampIndex(key + 1, track);
			int startTime = track[8 + fromKey] << track[4];
			int endTime = track[8 + j1] << track[4];
			// wrap around the end of a looping track
			if (i1 > j1) {
				if (time < endTime) {
					time += length;
				}
				endTime += length;
			}
			endTime -= startTime;
			if (endTime != 0) {
				i1 = MathUtil.abs(endTime >> 1);
				for (j1 = 0; j1 < channels; j1++) {
					// Rounded linear blend: from 0 to 10 at time 3 with values 100 and 200,
					// weighted is 7*100 + 3*200 = 1300, and (1300 + 5) / 10 = 130.
					int weighted = (endTime + startTime - time) * values[j1] + (time - startTime) * values[4 + j1];
					int correct = weighted >= 0 ? i1 : -i1;
					values[j1] = (weighted + correct) / endTime;
				}

			}
		}
		for (int k = 0; k < channels; k++) {
			out[k] = values[k];
		}

	}

	private static int findSegment(int time, short track[]) {
		// Fast path: checks the cached segment, then the one after it (wrapping to 0), before
		// falling back to a binary search.
		if (track[7] != -1) {
			int i = (track[7] >= track[0] - 1 ? 0 : track[7] + 1);
			int j = (i >= track[0] - 1 ? 0 : i + 1);
			if (track[8 + track[7]] << track[4] <= time && (i == 0 || track[8 + i] << track[4] > time)) {
				return track[7];
			}
			if (track[8 + i] << track[4] <= time && (j == 0 || track[8 + j] << track[4] > time)) {
				track[7] = (short) i;
				return i;
			}
		}
		// The binary search narrows low/high until they meet; an exact time match is cached and
		// returned at once.
		int mid = track[0] >> 1;
		int low = 0;
		for (int high = track[0] - 1; low != high; ) {
			int keyTime = track[8 + mid] << track[4];
			if (keyTime < time) {
				low = mid;
				int step = high - mid >> 1;
				mid += (step <= 0 ? 1 : step);
			} else if (keyTime > time) {
				high = --mid;
				mid -= high - low >> 1;
			} else {
				track[7] = (short) mid;
				return mid;
			}
		}

		// Time before the first key: a looping track looks up time track[6] instead, otherwise the
		// result is -1, which clampIndex later maps.
		if (low == 0 && track[8] << track[4] > time) {
			track[7] = -1;
			if (track[6] != 0 && track[6] != time) {
				return findSegment(track[6], track);
			} else {
				return -1;
			}
		} else {
			track[7] = (short) low;
			return low;
		}
	}

	private static void copySegment(int key, int out[], int offset, short track[]) {
		short keyCount = track[0];
		short valueWidth = track[2];
		short channels = track[1];
		int valuesStart = 8 + keyCount;
		// For two-byte values the position halves to a short index; for one-byte values it stays a
		// byte index into the packed shorts.
		int pos = clampIndex(key, track) * valueWidth * channels;
		if (valueWidth > 1) {
			pos = (pos >> 1) + valuesStart;
		}
		for (int l = 0; l < channels; l++) {
			short value;
			if (valueWidth == 2) {
				value = track[pos];
			} else {
				// Even byte positions take the high byte and odd ones the low byte, sign-extended
				// by the byte cast; position 2 reads the high byte of short valuesStart + 1.
				byte packed = (byte) (track[valuesStart + (pos >> 1)] >> ((~pos & 1) << 3));
				value = (short) packed;
			}
			pos++;
			out[l + offset] = value;
		}

	}

	private static int clampIndex(int index, short track[]) {
		short edge = track[0];
		// Out-of-range indexes wrap on looping tracks (-1 to the last key, count to 0) and clamp
		// to the nearest end otherwise.
		if (index < 0) {
			if (track[6] != 0) {
				edge--;
			} else {
				edge = 0;
			}
			index = edge;
		} else if (index >= edge) {
			if (track[6] != 0) {
				edge = 0;
			} else {
				edge--;
			}
			index = edge;
		}
		return index;
	}

	public static short[] asShorts(Object obj) {
		return (short[])obj;
	}

	public static short[] readShorts(StreamFrame source) {
		// The array is read as a short count followed by that many shorts.
		short count = source.readShort();
		return source.readShorts(count);
	}
	
}
