/**
 * Draws one frame of a BlockData animation at the sprite's position and size, passing the flip and
 * tiling flags through. setFrame wraps the frame index by the animation's block count and resizes
 * the sprite to that frame's looked-up size, except on axes pinned by tiling. setAnimation and
 * readFrom both reapply it so the frame and size match the current animation. Under kind 7,
 * onStateChange either loads the frame from another sprite's cells or writes the current frame
 * back into them.
 */
public final class AnimatedSprite extends FlaggedSprite {

	private BlockData animation;
	private int frame;
	private int[] scratch = new int[1];

	public final void draw(Renderer target) {
		// With no animation set, nothing is drawn.
		if (this.animation == null) {
			return;
		}

		this.animation.drawBlock(this.frame, target, this.x, this.y, this.width, this.height, this.flipX, this.flipY, this.tiledX, super.tiledY);
	}

	public final void setAnimation(BlockData animation) {
		this.animation = animation;
		this.setFrame(this.frame);
	}

	public final void setFrame(int index) {
		if (this.animation != null) {
			BlockData anim;
			int count = (anim = this.animation).getBlockCount();
			// Wrapping keeps the index inside the animation, for example index 7 with 5 blocks
			// becomes frame 2.
			this.frame = index %= count;
			// The width and height passed to setSize come from grid entries 6 and 7 for this
			// frame.
			short frameWidth = GridTable.lookupGrid(index, 6, anim.samples);
			short frameHeight = GridTable.lookupGrid(index, 7, anim.samples);
			// tiledX keeps the current width and tiledY keeps the current height instead of the
			// frame's values.
			if (this.tiledX) {
				frameWidth = this.width;
			}

			if (super.tiledY) {
				frameHeight = this.height;
			}

			this.setSize(frameWidth, frameHeight);
		}
	}

	public final void onStateChange(int kind, boolean load, Sprite sprite) {
		if (kind == 7) {
			// On load the frame is cells[0], plus cells[4] when the sprite's facing is nonzero.
			if (load) {
				int[] values = this.scratch;
				for (int n = 0; n < 1; ++n) {
					values[0] = sprite.cells[0];
					if (sprite.facing != 0) {
						values[0] += sprite.cells[4];
					}
				}

				this.setFrame(values[0]);
				return;
			}

			// On save only cells[4] receives the current frame, not cells[0].
			int[] values = new int[]{this.frame};
			for (int n = 0; n < 1; ++n) {
				sprite.cells[4] = values[0];
			}
			return;
		}

		super.onStateChange(kind, load, sprite);
	}

	public final void readFrom(StreamFrame stream) {
		this.image = null;
		super.readFrom(stream);
		this.animation = (BlockData) stream.readObject((byte) 37, true, false);
		this.frame = stream.readInt();
		// Reapplied so the frame wraps and width and height match the loaded animation.
		this.setFrame(this.frame);
	}

}
