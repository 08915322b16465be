public final class ShortParams {

	/**
	 * Each byte is read unsigned into the range 0 to 255.
	 */
	public static void readParams(StreamFrame lfo, short aword0[]) {
		byte byte0 = lfo.readByte();
		aword0[0] = (short) (byte0 & 0xff);
		byte byte1 = lfo.readByte();
		aword0[1] = (short) (byte1 & 0xff);
		byte byte2 = lfo.readByte();
		aword0[2] = (short) (byte2 & 0xff);
	}

	public static short[] create(int i, int j, int k) {
		short aword0[] = new short[3];
		aword0[0] = (short) i;
		aword0[1] = (short) j;
		aword0[2] = (short) k;
		return aword0;
	}

	/**
	 * All three values set to the maximum of 255.
	 */
	public static short[] defaults() {
		return ShortParams.create(255, 255, 255);
	}

}
