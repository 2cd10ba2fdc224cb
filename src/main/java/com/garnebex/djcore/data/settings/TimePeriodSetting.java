/*
 * Gson-mapped record pairing an id and name with a time period.
 */
package com.garnebex.djcore.data.settings;

import com.google.gson.annotations.Since;

public class TimePeriodSetting
{
	@Since(1.0) public int id;
	@Since(1.0) public String name;
	@Since(1.0) public int timePeriod;
}
