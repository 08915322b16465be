// GridLayout
public final class GridLayout
{
	/**
	 * Stacks the visible children top to bottom in equal cells sized by the first widget's height.
	 * It reparents them into the group's first child, sizes that child to fit, then relayouts and
	 * reselects selectedIndex.
	 */
	public static void layoutCells(ElementGroup group, int startIndex, int selectedIndex)
	{
		Group element = (Group) group.childAt(0);

		short groupWidth = group.width;
		short groupHeight = group.height;
		int fittedHeight = groupHeight;

		group.layout = element;
		int childCount = group.visibleCount;
		int cellSize = group.getWidget(0).height;

		// Shrink to a whole number of cells when the children do not fit
		if (childCount * cellSize > groupHeight)
			fittedHeight = (groupHeight / cellSize) * cellSize;

		// For example, groupHeight 100, cellSize 30 and four children need 120, so the container
		// becomes 90 tall, three whole cells.
		element.setSize(groupWidth, (short) fittedHeight);

		int offsetY = 0;
		for (int i = 0; i < childCount; i++)
		{
			SceneNode child = group.getWidget(i);
			child.setPosition((short) 0, (short) offsetY);
			child.attach(element);
			offsetY += cellSize;
		}

		group.relayout();
		group.select(selectedIndex, false);
	}
}
