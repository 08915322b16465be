/**
 * Holds five boolean flag arrays: ready has 13 entries and the other four have 12. The constructor
 * allocates every array and clears each one to false. isSet reads only ready, so its index must be
 * 0 to 12, or it throws ArrayIndexOutOfBoundsException.
 */
public final class AwardFlags {

	public boolean[] visited = null;
	public boolean[] pressed = null;
	public boolean[] released = null;
	public boolean[] activeFlags = null;

	public boolean[] ready = null;

	public AwardFlags() {

		this.ready = new boolean[13];

		this.released = new boolean[12];

		this.activeFlags = new boolean[12];

		this.pressed = new boolean[12];
		for (int i = 0; i < this.pressed.length; i++) {
			this.pressed[i] = false;
		}
		this.visited = new boolean[12];
		for (int i = 0; i < this.visited.length; i++) {
			this.visited[i] = false;
		}
		int i = 0;
		boolean[] flags = this.ready;
		for (i = 0; i < flags.length; i++) {
			flags[i] = false;
		}
		i = 0;
		flags = this.released;
		for (i = 0; i < flags.length; i++) {
			flags[i] = false;
		}
		i = 0;
		flags = this.activeFlags;
		for (i = 0; i < flags.length; i++) {
			flags[i] = false;
		}
	}

	public final boolean isSet(int index) {
		return this.ready[index];
	}
}
