/*
 * Wraps a Vector of SceneNode items; the no-argument constructor starts empty and grows by 32.
 */
import java.util.Vector;

public final class SceneNodeList {

	public Vector items;

	public final SceneNode getItem(int index) {
		return (SceneNode) items.elementAt(index);
	}

	public SceneNodeList(int initialCapacity, int increment) {
		items = new Vector(initialCapacity, increment);
	}

	public SceneNodeList() {
		this(0, 32);
	}
}
