/**
 * Counts the days from a given date to now by turning each date into a day number and subtracting.
 */
public final class DateUtil {

	public static int daysBetween(DateTime other) {
		return toJulianDay(new DateTime()) - toJulianDay(other);
    }

	private static int toJulianDay(DateTime date) {
        int y = date.dateFields[0];
        int m = date.dateFields[1];
        int d = date.dateFields[2];

        // January and February count as months 13 and 14 of the previous year, so any leap day
        // falls at that year's end.
        if (m < 3) {
            m += 12;
            y--;
        }

        int yearDays = 365 * y;
        int leapDays = y / 4;
        int monthTerm = 153 * m - 457;
		return d + (monthTerm / 5) + yearDays + leapDays + 1721116;
    }

}
