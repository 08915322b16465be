/**
 * Holds a duration in seconds. The day, hour, minute and second form caps the total at 8639999, so
 * 100 days gives 8639999.
 */
public final class TimeSpan {

	public int totalSeconds;

	public TimeSpan(int seconds) {
		totalSeconds = seconds;
	}

	public TimeSpan(int day, int hour, int minute, int second) {
		int total;
		if ((total = day * 86400 + hour * 3600 + minute * 60 + second) >= 8639999) {
			total = 8639999;
		}

		totalSeconds = total;
	}

}
