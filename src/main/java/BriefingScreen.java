/**
 * Briefing screen that builds a Cursor and a GameLayout in loadTable, loads them in bindContext,
 * attaches them to parentNode in linkTargets and frees them in release, so both fields are null
 * until loadTable runs and again after release. While the layout panel is visible it gets first
 * chance at keys, requests, alternate keys, commands and buffer copies, and the inherited handler
 * runs only when the panel is hidden or declines. On linking, the cursor is faded and the panel
 * shows the stage's message.
 */
public final class BriefingScreen extends StateNode
{

	public final boolean processBuffers( byte type, short[] buffer1, short[] buffer2 )
	{
		if ( !cueHandler.tryCombine( type, buffer, buffer1, buffer2 )
				&& !super.processBuffers( type, buffer1, buffer2 ) )
		{
			return false;
		}
		return true;
	}

	public BriefingScreen()
	{
		super( 32, 2949210 );
		addFlags( 2 );
		// Fire (label OK) ends the briefing: code 4 starts the case.
		setKeys( 4, 4, 0, 0 );
	}

	public final void linkTargets()
	{
		super.linkTargets();
		scoreBoard.attach( parentNode );
		cueHandler.attach( parentNode );
		scoreBoard.setFaded( true );
		cueHandler.showAt( ClueSession.instance().state.stage.buildMessage(), 7 );
		ClueSession.instance().state.sounds.dispatchKey( 4 );
	}

	public final boolean isInputActive( int code )
	{
		// Code 4 fires the clock dispatch but leaves handled false, so the inherited handler still
		// sees it; code 100 is run again as the fire code.
		boolean handled = false;
		if ( code == 4 )
		{
			ClueSession.instance().state.clockState.dispatch( 5 );
		}
		else if ( code == 100 )
		{
			handled = isInputActive( fireCode() );
		}
		if ( !handled )
		{
			if ( !super.isInputActive( code ) )
			{
				return false;
			}
		}
		return true;
	}

	public final void loadTable()
	{
		super.loadTable();
		scoreBoard = new Cursor( this );
		scoreBoard.prepare();
		cueHandler = new GameLayout( this );
		cueHandler.prepare();
	}

	public final boolean copyBuffer( byte type, short[] buffer4 )
	{
		// A visible panel takes the copy without calling the inherited version.
		return cueHandler.visible || super.copyBuffer( type, buffer4 );
	}

	public final void bindContext()
	{
		super.bindContext();
		scoreBoard.load();
		cueHandler.load();
	}

	public final boolean handlesKey( int code )
	{
		boolean panelVisible = cueHandler.visible;

		boolean handled;
		if ( panelVisible )
		{
			handled = cueHandler.handleEvent( code );
		}
		else
		{
			handled = false;
		}

		if ( !handled && !super.handlesKey( code ) )
		{
			return false;
		}

		return true;
	}

	public final boolean handlesRequest( int code )
	{
		boolean panelVisible = cueHandler.visible;

		if ( !panelVisible || !cueHandler.canFire( code ) )
		{
			if ( !super.handlesRequest( code ) )
			{
				return false;
			}
		}
		return true;
	}

	public final void release()
	{
		// Both parts are nulled once released, so no handler here may run again until loadTable
		// rebuilds them.
		cueHandler.release();
		cueHandler = null;
		scoreBoard.release();
		scoreBoard = null;
		super.release();
		ClueSession.instance().state.sounds.reset();
	}

	public final boolean isTableLoaded()
	{
		// Loaded only when both views exist and the inherited table is loaded too.
		return cueHandler.hasView() && scoreBoard.hasView()
				&& super.isTableLoaded();
	}

	public final boolean handlesAlt( int code )
	{
		boolean handled = cueHandler.visible;

		if ( handled )
		{
			handled = cueHandler.handleCommand( code );
		}

		if ( !handled && !super.handlesAlt( code ) )
		{
			return false;
		}
		return true;
	}

	public final boolean onCommand( byte type, short[] buffer4 )
	{
		boolean commandHandled = false;
		if ( cueHandler.visible )
		{
			commandHandled = cueHandler.tryMove( type, buffer4 );
		}
		if ( !commandHandled && !super.onCommand( type, buffer4 ) )
		{
			return false;
		}
		return true;
	}

	private GameLayout cueHandler;

	private Cursor scoreBoard;
}
