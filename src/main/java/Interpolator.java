public final class Interpolator {

	private static int[] scratch = new int[8];
	
	/**
	 * Header words: 0 key count, 1 channels, 2 value width, 4 time shift, 5 interpolate flag, 6
	 * loop length, 7 cached key, and key times from 8.
	 */
	public static void interpolate(int time, int aword0[], short aword1[]) {
		short u0 = aword1[1];
		int length = aword1[6] << aword1[4];
		int[] acache = scratch;
		if (length != 0) {
			// With a looping track, time wraps into one loop length.
			time = MathUtil.positiveMod(time, length);
		}
		int keystart = findSegment(time, aword1);
		copySegment(keystart, acache, 0, aword1);
		if (aword1[5] == 1) {
			copySegment(keystart + 1, acache, 4, aword1);
			int ltemp = clampIndex(keystart, aword1);
			int i1 = ltemp;
			int j1 = clampIndex(keystart + 1, aword1);
			int k1 = aword1[8 + ltemp] << aword1[4];
			int l1 = aword1[8 + j1] << aword1[4];
			// wrap around the end of a looping track
			if (i1 > j1) {
				// Time before the next key belongs to the following loop.
				if (time < l1) {
					time += length;
				}
				l1 += length;
			}
			l1 -= k1;
			if (l1 != 0) {
				// Half the span is used to round to nearest, away from zero.
				i1 = MathUtil.abs(l1 >> 1);
				for (j1 = 0; j1 < u0; j1++) {
					int weighted = (l1 + k1 - time) * acache[j1] + (time - k1) * acache[4 + j1];
					int correct = weighted >= 0 ? i1 : -i1;
					acache[j1] = (weighted + correct) / l1;
				}

			}
		}
		for (int k = 0; k < u0; k++) {
			aword0[k] = acache[k];
		}

	}

	private static int findSegment(int time, short aword0[]) {
		// Tries the cached key and the one after it before a binary search.
		if (aword0[7] != -1) {
			int i = (aword0[7] >= aword0[0] - 1 ? 0 : aword0[7] + 1);
			int j = (i >= aword0[0] - 1 ? 0 : i + 1);
			if (aword0[8 + aword0[7]] << aword0[4] <= time && (i == 0 || aword0[8 + i] << aword0[4] > time)) {
				return aword0[7];
			}
			if (aword0[8 + i] << aword0[4] <= time && (j == 0 || aword0[8 + j] << aword0[4] > time)) {
				aword0[7] = (short) i;
				return i;
			}
		}
		int i1 = aword0[0] >> 1;
		int k = 0;
		for (int l = aword0[0] - 1; k != l; ) {
			int k1 = aword0[8 + i1] << aword0[4];
			if (k1 < time) {
				k = i1;
				int l1 = l - i1 >> 1;
				i1 += (l1 <= 0 ? 1 : l1);
			} else if (k1 > time) {
				l = --i1;
				i1 -= l - k >> 1;
			} else {
				aword0[7] = (short) i1;
				return i1;
			}
		}

		// Time before the first key falls back to the loop end if looping, else -1.
		if (k == 0 && aword0[8] << aword0[4] > time) {
			aword0[7] = -1;
			if (aword0[6] != 0 && aword0[6] != time) {
				return findSegment(aword0[6], aword0);
			} else {
				return -1;
			}
		} else {
			aword0[7] = (short) k;
			return k;
		}
	}

	private static void copySegment(int keystart, int aword0[], int i, short aword1[]) {
		short u0 = (short) aword1[0];
		short u1 = (short) aword1[2];
		short u2 = (short) aword1[1];
		int j = 8 + u0;
		// Values start after the key times; a width of 2 reads shorts, otherwise packed signed
		// bytes, high byte first.
		int k = clampIndex(keystart, aword1) * u1 * u2;
		if (u1 > 1) {
			k = (k >> 1) + j;
		}
		for (int l = 0; l < u2; l++) {
			short word0;
			if (u1 == 2) {
				word0 = aword1[k];
			} else {
				byte byte0 = (byte) (aword1[j + (k >> 1)] >> ((~k & 1) << 3));
				word0 = (short) byte0;
			}
			k++;
			aword0[l + i] = word0;
		}

	}

	/**
	 * Out-of-range keys wrap when looping and clamp to the ends otherwise.
	 */
	private static int clampIndex(int index, short aword0[]) {
		short u0 = (short) aword0[0];
		if (index < 0) {
			if (aword0[6] != 0) {
				u0--;
			} else {
				u0 = 0;
			}
			index = u0;
		} else if (index >= u0) {
			if (aword0[6] != 0) {
				u0 = 0;
			} else {
				u0--;
			}
			index = u0;
		}
		return index;
	}

	public static short[] asShorts(Object obj) {
		return (short[])obj;
	}

	public static short[] readShorts(StreamFrame lfo) {
		short i = lfo.readShort();
		return lfo.readShorts(i);
	}
	
}
