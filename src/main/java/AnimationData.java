/**
 * Plain data holder for an animation's image, frames, delays, loop count and lookup tables.
 */
final class AnimationData
{

	Picture image;

	ClippedSprite[] frames;

	GameString[] sprites;

	int frameCount;

	int[] delays;

	int loopCount;

	ScrollList[] animations;

	public GameString[] spriteTable;

	public int[] indexTable;

	public AnimationData()
	{
	}
}
