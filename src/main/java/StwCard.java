/**
 * Card with a fixed index, an image and front and back texts; create builds one of five preset
 * cards, taking the texts from ScreenFactory, and the constructor keeps the image in the inherited
 * data field and the index in slot.
 */
public final class StwCard extends ListNode
{

	static StwCard create( int index )
	{
		switch ( index )
		{
		case 0:
			return new StwCard( 0,
					GameMain.instance2.imageBank.loadImage( "shareWealth.png" ),
					ScreenFactory.create( 81 ), ScreenFactory.create( 83 ) );

		case 1:
			return new StwCard( 1,
					GameMain.instance2.imageBank.loadImage( "shareWealth.png" ),
					ScreenFactory.create( 81 ), ScreenFactory.create( 82 ) );

		case 2:
			return new StwCard( 2,
					GameMain.instance2.imageBank.loadImage( "exemption.png" ),
					ScreenFactory.create( 76 ), ScreenFactory.create( 77 ) );

		case 3:
			return new StwCard( 3,
					GameMain.instance2.imageBank.loadImage( "spin2win.png" ),
					ScreenFactory.create( 78 ), ScreenFactory.create( 79 ) );

		case 4:
			return new StwCard( 4,
					GameMain.instance2.imageBank.loadImage( "spin2win.png" ),
					ScreenFactory.create( 78 ), ScreenFactory.create( 80 ) );
		}
		// Any index outside 0 to 4 reports a fatal error and yields null.
		Engine.fatal( "Unknown STWCard" );
		return null;
	}

	private StwCard( int index, Picture sprite, GameString front,
			GameString back )
	{
		super();
		frontText = new GameString();
		backText = new GameString();
		slot = index;
		super.data = sprite;
		// A null text leaves the empty GameString made above in place.
		if ( front != null )
		{
			frontText = front;
		}
		if ( back != null )
		{
			backText = back;
		}
	}

	GameString frontText;

	GameString backText;
}
