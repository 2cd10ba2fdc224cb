/*
 * Holds one ServiceRef packet as public fields and lets the packet codec read or write each field
 * by a numbered key. Key 1 is the packet type from the base class, and keys 2 to 14 follow the
 * full constructor's parameter order. Each optional field is paired with an m_omit_ flag. The
 * constructor and set_ methods set that flag by asking Omits whether the value is the omit marker,
 * while SetValueByKeyCode clears it for every optional key it writes. Nested VAParam and
 * SpotRefData entries have their own keys and are grouped in list types, where a shared Omit
 * instance, compared by identity, stands for an absent list.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class ServiceRefPacket extends BasePacket implements Serializable {

	 /**
	  * Each m_omit_ flag says whether its matching field counts as absent; m_seq, m_uri and m_sid
	  * have no flag and always count as present.
	  */
	 public boolean m_omit_param;
	 public boolean m_omit_vaparams;
	 /**
	  * Starts as an empty list, so a packet made by the no-argument constructor and filled by key
	  * has a non-null list until key 5 replaces it.
	  */
	 public VAParams m_vaparams = new VAParams();
	 public boolean m_omit_schemaUpdate;
	 public boolean m_omit_dataUpdate;
	 public boolean m_omit_initOnRef;
	 public boolean m_omit_updateOnAttr;
	 public boolean m_omit_updateOnRowCount;
	 public boolean m_omit_shash;
	 public boolean m_omit_snapshot;
	 public boolean m_omit_spotRefs;
	 public SpotRefDatas m_spotRefs = new SpotRefDatas();

	 public int m_seq;
	 public String m_uri;
	 public String m_param;
	 public int m_sid;
	 public int m_schemaUpdate;
	 public int m_dataUpdate;
	 public int m_initOnRef;
	 public int m_updateOnAttr;
	 public int m_updateOnRowCount;
	 public String m_shash;
	 public int m_snapshot;

  	/**
  	 * Marks every optional field present and leaves the values at Java defaults (0 or null), so
  	 * any field never written by key keeps its default.
  	 */
  	public ServiceRefPacket() {
  		super(PacketDef.ServiceRef); 
  		m_omit_param = false;
  		m_omit_vaparams = false;
  		m_omit_schemaUpdate = false;
  		m_omit_dataUpdate = false;
  		m_omit_initOnRef = false;
  		m_omit_updateOnAttr = false;
  		m_omit_updateOnRowCount = false;
  		m_omit_shash = false;
  		m_omit_snapshot = false;
  		m_omit_spotRefs = false;
  	}

	/**
	 * Unlike the set_ methods, this stores each optional value even when it is the omit marker.
	 * For example, passing the omit marker for p_snapshot makes m_omit_snapshot true and also
	 * stores the marker in m_snapshot.
	 */
	public ServiceRefPacket(int p_seq, String p_uri, String p_param, VAParams p_vaparams, int p_sid, int p_schemaUpdate, int p_dataUpdate, int p_initOnRef, int p_updateOnAttr, int p_updateOnRowCount, String p_shash, int p_snapshot, SpotRefDatas p_spotRefs) {
		this();
		m_seq = p_seq;
		m_uri = p_uri;
		if (Omits.isOmit(p_param)) {
			m_omit_param = true;
		}
		else {
			m_omit_param = false;
		}
		m_param = p_param;
		// The list arguments are tested by identity against the shared Omit instance, so a
		// separately built empty VAParams still counts as present.
		if (p_vaparams == VAParams.Omit) {
			m_omit_vaparams = true;
		}
		else {
			m_omit_vaparams = false;
		}
		// Replaces the default empty list with the argument itself, so a null argument leaves the
		// field null.
		m_vaparams = p_vaparams;
		m_sid = p_sid;
		if (Omits.isOmit(p_schemaUpdate)) {
			m_omit_schemaUpdate = true;
		}
		else {
			m_omit_schemaUpdate = false;
		}
		m_schemaUpdate = p_schemaUpdate;
		if (Omits.isOmit(p_dataUpdate)) {
			m_omit_dataUpdate = true;
		}
		else {
			m_omit_dataUpdate = false;
		}
		m_dataUpdate = p_dataUpdate;
		if (Omits.isOmit(p_initOnRef)) {
			m_omit_initOnRef = true;
		}
		else {
			m_omit_initOnRef = false;
		}
		m_initOnRef = p_initOnRef;
		if (Omits.isOmit(p_updateOnAttr)) {
			m_omit_updateOnAttr = true;
		}
		else {
			m_omit_updateOnAttr = false;
		}
		m_updateOnAttr = p_updateOnAttr;
		if (Omits.isOmit(p_updateOnRowCount)) {
			m_omit_updateOnRowCount = true;
		}
		else {
			m_omit_updateOnRowCount = false;
		}
		m_updateOnRowCount = p_updateOnRowCount;
		if (Omits.isOmit(p_shash)) {
			m_omit_shash = true;
		}
		else {
			m_omit_shash = false;
		}
		m_shash = p_shash;
		if (Omits.isOmit(p_snapshot)) {
			m_omit_snapshot = true;
		}
		else {
			m_omit_snapshot = false;
		}
		m_snapshot = p_snapshot;
		if (p_spotRefs == SpotRefDatas.Omit) {
			m_omit_spotRefs = true;
		}
		else {
			m_omit_spotRefs = false;
		}
		m_spotRefs = p_spotRefs;
	}

	/**
	 * A name and value pair addressed by keys 1 and 2; reading an unknown key gives null, and
	 * writing one does nothing.
	 */
	public static class VAParam extends GetMember implements Serializable {

		 public static VAParam Omit = new VAParam();

		 public String m_name;
		 public String m_value;

		public VAParam() {
		}

		public VAParam(String p_name, String p_value) {
			this();
			m_name = p_name;
			m_value = p_value;
		}

		public Object GetValueByKeyCode(int keyCode) {
			switch(keyCode) {
			case 1:
				return m_name;
			case 2:
				return m_value;
			}
			return null;
		}

		public void SetValueByKeyCode(int keyCode, Object o) {
			switch(keyCode) {
			case 1:
				// The value is cast directly, so a non-String value throws ClassCastException.
				m_name = (String)o;
				return;
			case 2:
				m_value = (String)o;
				return;
			}
			return;
		}

		public boolean isOmit() {
			return this == Omit;
		}
	}
	/**
	 * Ordered list of VAParam entries; Omit is one shared instance meaning an absent list, and
	 * isOmit recognises it only by identity.
	 */
	public static class VAParams extends ArrayFieldObject<VAParam> implements Serializable {

		 public static VAParams Omit = new VAParams();

		public VAParams() {
		}

		public VAParams(VAParam ... values) {
			for (VAParam t: values)
				add(t);
		}

		public void add(VAParam t) {
			super.add(t);
		}

		public boolean isOmit() {
			return this == Omit;
		}
	}

	/**
	 * One spot reference with nine keyed fields, numbered 1 to 9 in constructor order; mid, spid
	 * and mode have no omit flag.
	 */
	public static class SpotRefData extends GetMember implements Serializable {

		 public static SpotRefData Omit = new SpotRefData();

		 public boolean m_omit_start;
		 public boolean m_omit_end;
		 public boolean m_omit_fixstart;
		 public boolean m_omit_fixend;
		 public boolean m_omit_anchor;
		 public boolean m_omit_init;

		 public int m_mid;
		 public int m_spid;
		 public int m_start;
		 public int m_end;
		 public int m_fixstart;
		 public int m_fixend;
		 public String m_mode;
		 public int m_anchor;
		 public int m_init;

		public SpotRefData() {
			m_omit_start = false;
			m_omit_end = false;
			m_omit_fixstart = false;
			m_omit_fixend = false;
			m_omit_anchor = false;
			m_omit_init = false;
		}

		public SpotRefData(int p_mid, int p_spid, int p_start, int p_end, int p_fixstart, int p_fixend, String p_mode, int p_anchor, int p_init) {
			this();
			m_mid = p_mid;
			m_spid = p_spid;
			if (Omits.isOmit(p_start)) {
				m_omit_start = true;
			}
			else {
				m_omit_start = false;
			}
			m_start = p_start;
			if (Omits.isOmit(p_end)) {
				m_omit_end = true;
			}
			else {
				m_omit_end = false;
			}
			m_end = p_end;
			if (Omits.isOmit(p_fixstart)) {
				m_omit_fixstart = true;
			}
			else {
				m_omit_fixstart = false;
			}
			m_fixstart = p_fixstart;
			if (Omits.isOmit(p_fixend)) {
				m_omit_fixend = true;
			}
			else {
				m_omit_fixend = false;
			}
			m_fixend = p_fixend;
			m_mode = p_mode;
			if (Omits.isOmit(p_anchor)) {
				m_omit_anchor = true;
			}
			else {
				m_omit_anchor = false;
			}
			m_anchor = p_anchor;
			if (Omits.isOmit(p_init)) {
				m_omit_init = true;
			}
			else {
				m_omit_init = false;
			}
			m_init = p_init;
		}

		/**
		 * Int fields come back boxed as Integer whatever their omit flags say, so a caller must
		 * check the m_omit_ flags to know whether a value is meant.
		 */
		public Object GetValueByKeyCode(int keyCode) {
			switch(keyCode) {
			case 1:
				return m_mid;
			case 2:
				return m_spid;
			case 3:
				return m_start;
			case 4:
				return m_end;
			case 5:
				return m_fixstart;
			case 6:
				return m_fixend;
			case 7:
				return m_mode;
			case 8:
				return m_anchor;
			case 9:
				return m_init;
			}
			return null;
		}

		public void SetValueByKeyCode(int keyCode, Object o) {
			switch(keyCode) {
			case 1:
				// Accepts any Number and narrows it with intValue, so a Long or Double is cut to
				// an int, and a null value throws NullPointerException.
				m_mid = ((Number)o).intValue();
				return;
			case 2:
				m_spid = ((Number)o).intValue();
				return;
			case 3:
				m_start = ((Number)o).intValue();
				// Writing a value by key marks it present, even if the value equals the omit
				// marker.
				m_omit_start = false;
				return;
			case 4:
				m_end = ((Number)o).intValue();
				m_omit_end = false;
				return;
			case 5:
				m_fixstart = ((Number)o).intValue();
				m_omit_fixstart = false;
				return;
			case 6:
				m_fixend = ((Number)o).intValue();
				m_omit_fixend = false;
				return;
			case 7:
				m_mode = (String)o;
				return;
			case 8:
				m_anchor = ((Number)o).intValue();
				m_omit_anchor = false;
				return;
			case 9:
				m_init = ((Number)o).intValue();
				m_omit_init = false;
				return;
			}
			return;
		}

		/**
		 * Given the omit marker, only the flag changes and the old m_start is kept; any other
		 * value is stored and marked present.
		 */
		public void set_start(int t) {
			if (Omits.isOmit(t)) {
				m_omit_start = true;
			}
			else {
				m_omit_start = false;
				m_start = t;
			}
		}

		public void set_end(int t) {
			if (Omits.isOmit(t)) {
				m_omit_end = true;
			}
			else {
				m_omit_end = false;
				m_end = t;
			}
		}

		public void set_fixstart(int t) {
			if (Omits.isOmit(t)) {
				m_omit_fixstart = true;
			}
			else {
				m_omit_fixstart = false;
				m_fixstart = t;
			}
		}

		public void set_fixend(int t) {
			if (Omits.isOmit(t)) {
				m_omit_fixend = true;
			}
			else {
				m_omit_fixend = false;
				m_fixend = t;
			}
		}

		public void set_anchor(int t) {
			if (Omits.isOmit(t)) {
				m_omit_anchor = true;
			}
			else {
				m_omit_anchor = false;
				m_anchor = t;
			}
		}

		public void set_init(int t) {
			if (Omits.isOmit(t)) {
				m_omit_init = true;
			}
			else {
				m_omit_init = false;
				m_init = t;
			}
		}

		public boolean isOmit() {
			return this == Omit;
		}
	}
	/**
	 * Ordered list of SpotRefData entries, with the same identity-based Omit instance as VAParams.
	 */
	public static class SpotRefDatas extends ArrayFieldObject<SpotRefData> implements Serializable {

		 public static SpotRefDatas Omit = new SpotRefDatas();

		public SpotRefDatas() {
		}

		public SpotRefDatas(SpotRefData ... values) {
			for (SpotRefData t: values)
				add(t);
		}

		public void add(SpotRefData t) {
			super.add(t);
		}

		public boolean isOmit() {
			return this == Omit;
		}
	}

	/**
	 * Follows the nested setters: an omit marker only raises the flag and keeps the previous
	 * m_param.
	 */
	public void set_param(String t) {
		if (Omits.isOmit(t)) {
			m_omit_param = true;
		}
		else {
			m_omit_param = false;
			m_param = t;
		}
	}

	public void set_schemaUpdate(int t) {
		if (Omits.isOmit(t)) {
			m_omit_schemaUpdate = true;
		}
		else {
			m_omit_schemaUpdate = false;
			m_schemaUpdate = t;
		}
	}

	public void set_dataUpdate(int t) {
		if (Omits.isOmit(t)) {
			m_omit_dataUpdate = true;
		}
		else {
			m_omit_dataUpdate = false;
			m_dataUpdate = t;
		}
	}

	public void set_initOnRef(int t) {
		if (Omits.isOmit(t)) {
			m_omit_initOnRef = true;
		}
		else {
			m_omit_initOnRef = false;
			m_initOnRef = t;
		}
	}

	public void set_updateOnAttr(int t) {
		if (Omits.isOmit(t)) {
			m_omit_updateOnAttr = true;
		}
		else {
			m_omit_updateOnAttr = false;
			m_updateOnAttr = t;
		}
	}

	public void set_updateOnRowCount(int t) {
		if (Omits.isOmit(t)) {
			m_omit_updateOnRowCount = true;
		}
		else {
			m_omit_updateOnRowCount = false;
			m_updateOnRowCount = t;
		}
	}

	public void set_shash(String t) {
		if (Omits.isOmit(t)) {
			m_omit_shash = true;
		}
		else {
			m_omit_shash = false;
			m_shash = t;
		}
	}

	public void set_snapshot(int t) {
		if (Omits.isOmit(t)) {
			m_omit_snapshot = true;
		}
		else {
			m_omit_snapshot = false;
			m_snapshot = t;
		}
	}

	/**
	 * Keys 5 and 14 return the field's own list object rather than a copy, so changes made through
	 * it alter this packet.
	 */
	public Object GetValueByKeyCode(int keyCode) {
		switch(keyCode) {
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_uri;
		case 4:
			return m_param;
		case 5:
			return m_vaparams;
		case 6:
			return m_sid;
		case 7:
			return m_schemaUpdate;
		case 8:
			return m_dataUpdate;
		case 9:
			return m_initOnRef;
		case 10:
			return m_updateOnAttr;
		case 11:
			return m_updateOnRowCount;
		case 12:
			return m_shash;
		case 13:
			return m_snapshot;
		case 14:
			return m_spotRefs;
		}
		return null;
	}

	public void SetValueByKeyCode(int keyCode, Object o) {
		switch(keyCode) {
		case 1:
			// Key 1, the packet type, is fixed by the constructor, so writes to it are ignored.
			return;
		case 2:
			m_seq = ((Number)o).intValue();
			return;
		case 3:
			m_uri = (String)o;
			return;
		case 4:
			m_param = (String)o;
			m_omit_param = false;
			return;
		case 5:
			// Stores the list as given and clears its flag, even if the list passed is
			// VAParams.Omit.
			m_vaparams = (VAParams)o;
			m_omit_vaparams = false;
			return;
		case 6:
			m_sid = ((Number)o).intValue();
			return;
		case 7:
			m_schemaUpdate = ((Number)o).intValue();
			m_omit_schemaUpdate = false;
			return;
		case 8:
			m_dataUpdate = ((Number)o).intValue();
			m_omit_dataUpdate = false;
			return;
		case 9:
			m_initOnRef = ((Number)o).intValue();
			m_omit_initOnRef = false;
			return;
		case 10:
			m_updateOnAttr = ((Number)o).intValue();
			m_omit_updateOnAttr = false;
			return;
		case 11:
			m_updateOnRowCount = ((Number)o).intValue();
			m_omit_updateOnRowCount = false;
			return;
		case 12:
			m_shash = (String)o;
			m_omit_shash = false;
			return;
		case 13:
			m_snapshot = ((Number)o).intValue();
			m_omit_snapshot = false;
			return;
		case 14:
			m_spotRefs = (SpotRefDatas)o;
			m_omit_spotRefs = false;
			return;
		}
		return;
	}

}
