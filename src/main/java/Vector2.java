final class Vector2 {

	public int x;
	public int y;

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Products and root go through MathUtil, so the result is in that class's number format.
	 */
	public final int length() {
		int squared = MathUtil.mul(this.x, this.x) + MathUtil.mul(this.y, this.y);
		return MathUtil.sqrt(squared);
	}

	public final void subtract(Vector2 other) {
		this.x -= other.x;
		this.y -= other.y;
	}

	public final void copyFrom(Vector2 other) {
		this.x = other.x;
		this.y = other.y;
	}

	Vector2() {
	}

}
