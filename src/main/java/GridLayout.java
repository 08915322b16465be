// GridLayout
public final class GridLayout
{
	public static void layoutCells(ElementGroup group, int startIndex, int count)
	{
		Group element = (Group) group.childAt(0);

		// The fitted height divides evenly by the cell size, e.g. a height of 50 with 12-pixel
		// cells gives 48.
		short baseX = ((Sprite4) group).width;
		short baseY = group.height;
		int fittedHeight = baseY;

		group.layout = element;
		int childCount = group.visibleCount;
		// The first child's height is used for every cell, so children of different heights would
		// overlap or leave gaps.
		int cellSize = group.getWidget(0).height;

		// Shrink to a whole number of cells when the children do not fit
		if (childCount * cellSize > baseY)
			fittedHeight = (baseY / cellSize) * cellSize;

		element.setSize(baseX, (short) fittedHeight);

		int offsetX = 0;
		for (int i = 0; i < childCount; i++)
		{
			Sprite4 child = group.getWidget(i);
			// Children are stacked along the second coordinate, one cellSize apart, starting at 0.
			child.setPosition((short) 0, (short) offsetX);
			child.attach(element);
			offsetX += cellSize;
		}

		group.relayout();
		group.select(count, false);
	}
}
