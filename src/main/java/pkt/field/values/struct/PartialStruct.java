/*
 * Stores a sparse struct as a map from integer position to SimpleValue, so only the positions that
 * were set are present and any of them can be replaced. Constructors, add and put all end in
 * m_hm.put, so a repeated index keeps the last value. getValues copies the map into a fresh
 * IntPairList in HashMap iteration order. isEqual and the three encoders read from that copy,
 * writing each position as a string key in a JSONObject, MsgPackObject or MsonObject.
 */
package pkt.field.values.struct;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pkt.codec.MsgPackObject;
import pkt.codec.MsonArray;
import pkt.codec.MsonObject;
import pkt.codec.StructCodec;
import pkt.field.values.SimpleValue;

/**
 *  非完整Row
 *  映射表， 元素可随意修改
 */
public class PartialStruct extends Struct {
	private static final long serialVersionUID = 1L;
	
	HashMap<Integer, SimpleValue> m_hm = new HashMap<Integer, SimpleValue>();
	
	public PartialStruct(IntPairList ips) {
		for(IntPair ip : ips) {
			Object value = ip.getValue();
			this.put(ip.getIndex(), SimpleValue.obj2StructElement(value));
		}
	}

	@SafeVarargs
	public PartialStruct(IntPair ... ips) {
		for(IntPair ip : ips) {
			Object value = ip.getValue();
			this.put(ip.getIndex(), SimpleValue.obj2StructElement(value));
		}
	}
	
	public IntPairList getValues() {
		IntPairList ret =new IntPairList();
		for(Map.Entry<Integer, SimpleValue> entry : m_hm.entrySet()) {
			ret.add(entry.getKey(), entry.getValue().getValue());
		}
		return ret;
	}
	
	
	public int size() {
		return m_hm.size();
	}
	
	public Object getValue(Integer idx) {
		SimpleValue sv =  m_hm.get(idx);
		if(sv != null) {
			return sv.getValue();
		}
		// Null means either that the index is absent or that its element unwraps to null.
		return null;
	}
	
	public Integer[] getKeys() {
		return m_hm.keySet().toArray(new Integer[m_hm.keySet().size()]);
	}
	
	
	public void put(int idx, SimpleValue value) {
		m_hm.put(idx, value); // @下标对应一个new 值
	}
	public void add(IntPair ip) {
		this.put(ip.getIndex(), SimpleValue.obj2StructElement(ip.getValue()));
	}
	
	public boolean isEqual(PartialStruct other) {
		if(this.getClass() != other.getClass()) { //Row类所属的子类也必须一致
			return false;
		}
		
		// Both sides are fresh copies, so IntPairList.isEqual removing pairs from the other list
		// leaves this map untouched.
		return this.getValues().isEqual(other.getValues());

	}

	@Override
	public String toString() {
		
		return m_hm.toString();
		   
	}
	
	@Override
	public Object encode2Json() throws JSONException{
		JSONObject jsObj = new JSONObject();
		for(IntPair ip : this.getValues()) {
			int k = ip.getIndex();
			Object v = ip.getValue();
			v = StructCodec.structElement2Json(v);
			// Keys are the index in decimal, e.g. index 3 becomes "3"; the order of keys follows
			// getValues.
			jsObj.put(k+"", v);
		}
		return jsObj; 
	}
	@Override
	public Object encode2MsgPack() {
		
		MsgPackObject obj = new MsgPackObject();
		for(IntPair ip : this.getValues()) {
			int k = ip.getIndex();
			Object v = ip.getValue();
			v = StructCodec.structElement2MsgPack(v);
			obj.put(k+"", v);
		}
		return obj;
	}
	@Override
	public Object encode2Mson() {
		MsonObject obj = new MsonObject();
		for(IntPair ip : this.getValues()) {// push 对象的子对象
			int nStructIdx = ip.getIndex();
			Object v = ip.getValue();
			v = StructCodec.structElement2Mson(v);
			// Array-valued elements need printArrayPair and anything else goes through printPair;
			// both calls get the key string and the numeric index.
			if(v instanceof MsonArray) {
				obj.printArrayPair(nStructIdx+"", nStructIdx, (MsonArray)v);
			}else {
				obj.printPair(nStructIdx+"", nStructIdx, v);
			}
		}
		return obj;
		
	}
}
