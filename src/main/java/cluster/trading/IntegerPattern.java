package cluster.trading;

import java.util.TreeSet;

/**
 * Slot numbers read from comma-separated numbers and ranges, such as "0-17" or "10-16,19-25".
 */
public class IntegerPattern {

	private TreeSet<Integer> values = new TreeSet<>();

	private IntegerPattern() {
	}

	/**
	 * Throws IllegalArgumentException on anything but numbers and ascending ranges.
	 */
	public static IntegerPattern compile(String pattern) {
		IntegerPattern result = new IntegerPattern();
		for(String part : pattern.split(",")) {
			String[] range = part.split("-", 2);
			int from = Integer.parseInt(range[0].trim());
			int to = range.length > 1 ? Integer.parseInt(range[1].trim()) : from;
			if(from > to) {
				throw new IllegalArgumentException("Range goes down: " + part);
			}
			for(int i = from; i <= to; i++) {
				result.values.add(i);
			}
		}
		return result;
	}

	/**
	 * @return the smallest number
	 */
	public int first() {
		return values.first();
	}

	/**
	 * @return the next number after the given one, or -1 when there is none
	 */
	public int next(int value) {
		Integer next = values.higher(value);
		return next == null ? -1 : next;
	}
}
