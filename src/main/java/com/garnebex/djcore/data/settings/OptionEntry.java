/*
 * Option record with id, name, value and visibility flag, read by Gson or by Simple XML with
 * unknown XML content skipped.
 */
package com.garnebex.djcore.data.settings;

import com.google.gson.annotations.Since;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class OptionEntry
{
	@Since(1.0) public int id;
	@Since(1.0) public String name;
	@Since(1.0) public String value;
	@Since(1.0) public boolean visible;
}
