/*
 * Holds the ActionLog switches of broker configuration, Enable and EnableGPS, as strings rather
 * than booleans.
 */
package com.garnebex.djcore.data.trade.broker;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class ToggleConfig {
	@SerializedName("Enable")
	@Since(1.0)
	public String enable;

	@SerializedName("EnableGPS")
	@Since(1.0)
	public String enableGPS;
}
