/*
 * Gson model for one filter entry: an ID, a date, Field and FieldType string lists, per-symbol
 * results and an update time. ID and UpdateTime are filled from JSON but have no getter.
 */
package com.garnebex.djmodestockstrategy.model.filter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FilterItem {
	@SerializedName("ID")
	@Expose
	private String iD;
	@SerializedName("Date")
	@Expose
	private String date;
	/**
	 * The lists start empty, so a missing key leaves an empty list for the getters. An explicit
	 * JSON null still replaces the list with null.
	 */
	@SerializedName("Field")
	@Expose
	private List<String> field = new ArrayList<>();
	@SerializedName("FieldType")
	@Expose
	private List<String> fieldType = new ArrayList<>();
	@SerializedName("Result")
	@Expose
	private List<FilterSymbolResult> result = new ArrayList<>();
	@SerializedName("UpdateTime")
	@Expose
	private String updateTime;

	public String getDate() {
		return date;
	}

	public List<String> getField() {
		return field;
	}

	public List<String> getFieldType() {
		return fieldType;
	}

	public List<FilterSymbolResult> getResult() {
		return result;
	}
}
