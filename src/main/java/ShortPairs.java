// Builds common point data in a reusable manner
public final class ShortPairs {	
	// Copy a point to another one
	public final static short[] copyPoint(short[] point, short[] toUse) {
		// Returns the target array so calls can be chained; only the first two entries are
		// written.
		toUse[0] = point[0];
		toUse[1] = point[1];
		return toUse;
	}

	// Create a simple point 
	public final static short[] makePoint(short xValue, short yValue) {
		// Each call allocates a new two-entry array holding x then y.
		short[] value = new short[2];
		value[0] = xValue;
		value[1] = yValue;
		return value;
	}
}
