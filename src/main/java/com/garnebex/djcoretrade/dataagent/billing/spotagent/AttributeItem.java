/*
 * Holds a row's attribute values in a map keyed by field name, and reports a missing key or a
 * stored null as an empty string.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import com.garnebex.djcoretrade.dataagent.billing.BillingAttr;

import java.util.HashMap;

public class AttributeItem extends BillingAttr{
	private HashMap<String, Object> mAttrList = new HashMap<String, Object>();

	public void clearAttributes(){
		mAttrList.clear();
	}
	
	public void setAttribute(String fieldName, Object value){
		mAttrList.put(fieldName, value);
	}
	
	public Object getAttribute(String fieldName){
		// A missing key and a key stored with null both return "", so callers cannot tell the two
		// apart.
		return mAttrList.get(fieldName) == null ? "" : mAttrList.get(fieldName);
	}

	@Override
	public String toString() {
		return "";
	}
}
