/*
 * Contract for combobox entries: a display label, a value, and a test for matching another entry.
 */
package com.garnebex.djcoreview.widget.combobox;

public interface ComboboxItem {
	boolean matches(ComboboxItem item);
	String getLabel();
	Object getValue();
}
