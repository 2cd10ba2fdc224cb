package dj.util;

/**
 * The unit a date is truncated to before dates are compared (DateUtil.withinMonth).
 */
public enum TruncType {
	Year, Month, Day, Hour, Minute, Second
}
