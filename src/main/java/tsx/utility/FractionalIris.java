package tsx.utility;

/**
 * Prints a T-stop as the full stop at or below it plus the thirds of a stop above it, e.g.
 * 3.2 gives "T2.8 1/3".
 */
public class FractionalIris {
	private static final String[] FULL_STOPS = {"1", "1.4", "2", "2.8", "4", "5.6", "8", "11", "16", "22", "32", "45", "64"};

	public static String printFractionalIris(double tStop) {
		// one full stop is a factor of sqrt(2), so the stop number is 2 * log2(T)
		long thirds = Math.round(6 * Math.log(tStop) / Math.log(2));
		long full = Math.floorDiv(thirds, 3);
		int rest = (int) (thirds - 3 * full);
		String stop = full >= 0 && full < FULL_STOPS.length ? FULL_STOPS[(int) full]
				: String.format(java.util.Locale.US, "%.1f", Math.pow(Math.sqrt(2), full));
		return "T" + stop + (rest == 0 ? "" : " " + rest + "/3");
	}
}
