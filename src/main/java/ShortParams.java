/**
 * Builds three-element short arrays, either from three unsigned bytes read off a frame (each 0 to
 * 255), from three ints, or as the default of 255 in all three.
 */
public final class ShortParams {

	public static void readParams(StreamFrame frame, short values[]) {
		values[0] = (short) (frame.readByte() & 0xff);
		values[1] = (short) (frame.readByte() & 0xff);
		values[2] = (short) (frame.readByte() & 0xff);
	}

	public static short[] create(int i, int j, int k) {
		short values[] = new short[3];
		values[0] = (short) i;
		values[1] = (short) j;
		values[2] = (short) k;
		return values;
	}

	public static short[] defaults() {
		return ShortParams.create(255, 255, 255);
	}

}
