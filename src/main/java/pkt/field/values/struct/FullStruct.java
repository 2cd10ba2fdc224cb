/*
 * Keeps an ordered list of SimpleValue elements, where position carries meaning, and exposes them
 * unwrapped by index. Constructors and addValue convert each argument through
 * SimpleValue.obj2StructElement and skip nulls, so positions count only the non-null inputs. get
 * and getValues unwrap the stored elements. isEqual and the three encoders work from those
 * unwrapped values, feeding each one through StructCodec to build a JSONArray, an ArrayList or a
 * MsonArray in list order.
 */
package pkt.field.values.struct;

import dj.util.MyString;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pkt.codec.EqualUtil;
import pkt.codec.MsonArray;
import pkt.codec.StructCodec;
import pkt.field.values.SimpleValue;

/**
 * 数组，超级类型，容纳SimpleValue， 
 * 顺序通常有关键含义,其内部元素. 内部元素不可随意修改
 *
 */
public class FullStruct extends Struct {

	ArrayList<SimpleValue> m_lst = new ArrayList<SimpleValue>(); 
	

	public FullStruct(Object ... objs) {
		// objs is an Object[], so the more specific addValue(Object...) overload is picked and
		// each element is added on its own; e.g. ("a", null, 3) stores two elements.
		addValue(objs);
	}
	
	public FullStruct(SimpleValue ... values) {

		for(SimpleValue val: values) {
			addValue(val);
		}
	}
	
	public int size() {
		return m_lst.size();
	}
	
	public void addValue(Object ...  objs) {
		for(Object obj : objs) {
			addValue(obj);
		}
	}
	
	/**
	 * 添加一个值，null 被忽略
	 */
	public void addValue(Object val) {
		if(null == val) {
			return;
		}
		m_lst.add(SimpleValue.obj2StructElement(val));
	}
	
	public Object get(int idx) {
		SimpleValue sv = m_lst.get(idx);
		return sv.getValue();
	}
	
	public Object[] getValues() {
		int nSize =  m_lst.size();

		Object[] values = new Object[nSize];
		for(int i=0; i<nSize; i++) {
			values[i] = get(i);
		}
		return values;
	}
	
	
	@Override
	public String toString() {
		MyString sb = new MyString();
		String seprator = "";
		// Joins the element strings with commas and no surrounding brackets, so two elements print
		// as x,y.
		for(SimpleValue sv : m_lst) {
			sb.print(seprator + sv);
			seprator = ",";
		}
		return sb.toString();
	}
	
	
	/**
	 * 是否两个数组内容完全一致
	 */
	public boolean isEqual(FullStruct other) {
		// Precondition: other is not null; a FullRow never equals a FullAttr, even when both hold
		// the same values.
		if(this.getClass() != other.getClass()) { //Row类所属的子类也必须一致
			return false;
		}
		
		Object[] myArr = getValues();
		Object[] otherArr = other.getValues();
		if(myArr.length != otherArr.length) {
			return false;
		}
		int i=0;
		for(; i<myArr.length; i++) {
			if(!EqualUtil.isEqual(myArr[i], otherArr[i])) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Object encode2Json() throws JSONException {
		final JSONArray jsArr = new JSONArray();
		int nSize = this.size();
		for(int i=0; i<nSize; i++) {
			Object obj = this.get(i);
			obj = StructCodec.structElement2Json(obj);
			jsArr.put(obj);
		}
		return jsArr;
	}

	@Override
	public Object encode2MsgPack() {
		final ArrayList<Object> jsArr = new ArrayList<Object>();
		int nSize = this.size();
		for(int i=0; i<nSize; i++) {
			Object obj = this.get(i);
			obj = StructCodec.structElement2MsgPack(obj);
			jsArr.add(obj);
		}
		return jsArr;
	}
	

	@Override
	public Object encode2Mson() {
		int nSize = this.size();
		MsonArray mArr = new MsonArray();
		for(int i=0; i<nSize; i++) {
			Object obj = this.get(i);
			obj = StructCodec.structElement2Mson(obj);
			mArr.printElement("FullStruct \u88e1\u9762\u7684 ValueField", obj);
		}
		return mArr;
	}
}
