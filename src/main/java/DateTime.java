import java.util.Calendar;

public final class DateTime
{

	/**
	 * Fields are read one by one, so a second boundary between reads can mix values.
	 */
	public DateTime()
	{
		// Year, month, day, hour, minute, second
		dateFields = new int[ 6 ];
		Calendar rightNow = Calendar.getInstance();
		// Adding one to account for Java's month counting from 0
		dateFields[ 1 ] = rightNow.get( Calendar.MONTH ) + 1;
		dateFields[ 2 ] = rightNow.get( Calendar.DATE );
		dateFields[ 0 ] = rightNow.get( Calendar.YEAR );
		dateFields[ 3 ] = rightNow.get( Calendar.HOUR_OF_DAY );
		dateFields[ 4 ] = rightNow.get( Calendar.MINUTE );
		dateFields[ 5 ] = rightNow.get( Calendar.SECOND );
	}

	public int[] dateFields;

}
