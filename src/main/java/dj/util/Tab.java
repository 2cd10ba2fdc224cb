/*
 * Builds indentation of four spaces per level and puts it in front of a string; tab2 to tab5 are
 * fixed-level shortcuts over tab(int).
 */
package dj.util;

public class Tab {
	public static String tab(String theString) {
		return tab(1) + theString;
	}
	public static String tab2(String theString) {
		return tab(2) + theString;
	}
	public static String tab3(String theString) {
		return tab(3) + theString;
	}
	public static String tab4(String theString) {
		return tab(4) + theString;
	}
	public static String tab5(String theString) {
		return tab(5) + theString;
	}
	/**
	 * A level of zero or below gives an empty string.
	 */
	public static String tab(int theLevel) {
		MyString buffer = new MyString();
		for (int i = 0; i < theLevel; i++) {
			buffer.print("    ");
		}
		return buffer.toString();
	}
}
