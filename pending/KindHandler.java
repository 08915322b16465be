/**
 * Button action whose activation selects this.kind on the play screen's panel and ignores its int
 * argument.
 */
public final class KindHandler extends ButtonAction
{
  public final void activate(int unused)
  {
    ((PlayScreen)clue.appState.session).state.panel.select(this.kind);
  }
}
