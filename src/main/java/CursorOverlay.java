/**
 * Builds a cursor overlay from a cached resource: prepare fetches the pack and allocates four
 * empty slots plus the view, load takes the pack's first state value as the image source, and
 * setupSprites attaches the view under a parent and fills each slot with a clipped, hidden group
 * holding one tiled sprite. Only slot 0 is ever moved or shown, by updateCursor, and only while
 * both visible and active are true. release detaches every built group and sprite, drops both
 * arrays and returns the pack to ResourceCache.
 */
public final class CursorOverlay extends BaseScene {

	public boolean active;
	public boolean visible;
	private ImageSource imageSource;
	public FlaggedSprite[] sprites = null;
	public Group[] cursors = null;
	
	public final void refresh() {
		// Width and height are ignored by updateCursor, so this only re-applies the view's own
		// coordinates to cursor 0.
		updateCursor((short)0, (short)0, view.x, view.y);
	}
	
    public final void prepare() {
		super.prepare();
		super.host = ResourceCache.fetch(262152);
		sprites = new FlaggedSprite[4];
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = null;
		}
		cursors = new Group[4];
		for (int i = 0; i < cursors.length; i++) {
			cursors[i] = null;
		}
		view = new Group();
    }
	 
    public final void load() {
		super.load();
		imageSource = (ImageSource)this.host.state.getValue(0);
	}

	public final void setVisible(boolean b) {
		visible = b;
		if (!visible) {
			// Expects setupSprites to have filled all four groups; after prepare alone the slots
			// are still null.
			for (int i = 0; i < 4; i++) {
				cursors[i].setVisible(false);
			}
		}
	}
	
	public final void setupSprites(Group parent, int offset) {
		super.attach(parent);
		view.clipChildren = true;
		// With offset 0 the view sits 33 pixels above the parent; any other offset aligns it with
		// the parent's y.
		view.setPosition(parent.x, (short)(parent.y - (offset == 0 ? 33 : 0)));
		for (int i = 0; i < 4; i++) {
			cursors[i] = new Group();
			cursors[i].clipChildren = true;
			cursors[i].setVisible(false);
			cursors[i].attach(view);
			sprites[i] = new FlaggedSprite();
			sprites[i].setImage(imageSource);
			sprites[i].setTiled(true);
			sprites[i].setVisible(true);
			sprites[i].attach(cursors[i]);
		}
	}

    public CursorOverlay(StateNode owner) {
		super(owner);
		active = true;
    }

	public final void release() {
		for (int i = 0; i < 4; i++) {
			if (sprites[i] != null) {
				sprites[i].attach(null);
				sprites[i] = null;
			}
			if (cursors[i] != null) {
				cursors[i].attach(null);
				cursors[i] = null;
			}
		}
		sprites = null;
		cursors = null;
		super.release();
		ResourceCache.release(host);
	}
	
	public final void updateCursor(short width, short height, short x, short y) {
		// After release the arrays are null, so calls become no-ops.
		if (sprites == null) return;
		cursors[0].setVisible(visible && active);
		if (visible && active) {
			cursors[0].setOrigin((short)0, (short)0);
			cursors[0].setPosition(x, y);
			sprites[0].setPosition(x, y);
		}
	}
}
