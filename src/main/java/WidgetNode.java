/**
 * Data holder whose constructor sets only x, visibility and index, leaving the sprite links and
 * style null until they are assigned.
 */
public final class WidgetNode extends Group {

	public AnimatedSprite parent;
	public AnimatedSprite child;
	public AnimatedSprite next;
	public ButtonState style;
	public boolean visible;
	public int x;
	public int index;

	public WidgetNode(int x, int index, boolean visible) {
		this.x = x;
		this.visible = visible;
		this.index = index;
	}

}
