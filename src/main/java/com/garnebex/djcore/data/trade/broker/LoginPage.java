/*
 * Lists login-page functions read from a Function array, each with a name, an integer default
 * value and an integer enable setting.
 */
package com.garnebex.djcore.data.trade.broker;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class LoginPage {
	@SerializedName("Function")
	@Since(1.0)
	public ArrayList<LoginFunction> functionList;


	@Root(strict = false)
	public class LoginFunction {
		@SerializedName("Name")
		@Since(1.0)
		public String name;

		/**
		 * Stored as an int, so a value missing from the input leaves 0.
		 */
		@SerializedName("DefaultValue")
		@Since(1.0)
		public int defaultValue;

		@SerializedName("Enable")
		@Since(1.0)
		public int enable;
	}
}
