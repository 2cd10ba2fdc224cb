/*
 * Common base for the struct shapes, answering shape queries (simple, partial, full) and role
 * queries (row, attribute, solo) with instanceof checks and leaving the three encodings to
 * subclasses.
 */
package pkt.field.values.struct;

import org.json.JSONException;

import pkt.field.values.BaseValue;

public abstract class Struct extends BaseValue {
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Shape and role are independent, so a PartialRow, for example, gives isPartial and isRow true
	 * and isFull false.
	 */
	public boolean isSimple() {
		return this instanceof SimpleStruct;
	}
	
	public boolean isPartial() {
		return this instanceof PartialStruct;
	}
	
	public boolean isFull() {
		return this instanceof FullStruct;
	}
	public boolean isRow() {
		return this instanceof IRow;
	}
	
	public boolean isAttr() {
		return this instanceof IAttr;
	}
	
	public boolean isSolo() {
		return this instanceof ISolo;
	}
	/**
	 * 编码为Object---String 或 JSONObject,或 List ,或 String array
	 * @throws JSONException
	 */
	public abstract Object encode2Json()throws JSONException;
	/**
	 * 以Array和Map的方式序列化Struct
	 */
	public abstract Object encode2MsgPack();
	
	/**
	 * 青春版的json
	 */
	public abstract Object encode2Mson();
	
}
