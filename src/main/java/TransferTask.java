/**
 * Keeps a channel id from construction; close sets the channel group unflipped, so channel must be
 * set.
 */
public final class TransferTask extends Observer {
	public ButtonState handle;
	public FlaggedSprite listener;
	public Group channel;
	public int channelId;

	public final void close() {
		this.channel.setFlipped(false);
	}

	public TransferTask(int channelId) {
		this.channelId = channelId;
	}
}
