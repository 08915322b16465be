/*
 * Wraps a Player built from an in-memory byte buffer and a MIME type. Creation, state queries and
 * release all synchronize on the SoundManager singleton, so they are serialized with each other.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundClip {
	public Player player;
	public String mimeType;
	public DataBlock buffer;

	public SoundClip() {
		this.mimeType = new String();
		this.buffer = new DataBlock();
	}

	public final void release() {
		if (this.player == null)
			return;
		synchronized (SoundManager.getInstance()) {
			// The clip leaves the pool before its player is closed; close errors are ignored and
			// the player is dropped either way.
			SoundManager.getInstance().pool.removeChannel(this);
			try {
				this.player.close();
			} catch (Exception e) {
			}
			this.player = null;
		}
	}

	public final int getPlayerState() {
		// Stays 0 when there is no player.
		int state = 0;
		synchronized (SoundManager.getInstance()) {
			if (this.player != null)
				state = this.player.getState();
		}
		return state;
	}

	public final boolean create() {
		try {
			synchronized (SoundManager.getInstance()) {
				this.player = Manager.createPlayer(new ByteArrayInputStream(this.buffer.data), this.mimeType);

				this.player.realize();
			}
		} catch (Throwable e) {
			// Any failure in creation or realize closes a partly built player and leaves player
			// null, so create returns false.
			if (this.player != null)
				this.player.close();
			this.player = null;
		}

		if (this.player != null)
			return true;
		return false;
	}
}
