/*
 * Carries a request of packet type PacketDef.Request and exposes its fields to generic code by
 * numeric key. Optional fields (param, vaparams, data, timeout) each pair with an m_omit_* flag.
 * The flag is set from Omits in the constructor and setters, and cleared when the value is written
 * by key. VAParam holds one name/value pair, VAParams is a list of them, and each type has an
 * identity-checked Omit sentinel.
 */
package pkts;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.ICarry;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class RequestPacket extends BasePacket implements java.io.Serializable {



	/**
	 * Key 1 maps to m_name and key 2 to m_value; any other key reads as null and writes nothing.
	 */
	public static class VAParam extends GetMember implements java.io.Serializable {


	    /**
	     * isOmit is true only for this exact instance, so another VAParam with null fields still
	     * counts as present.
	     */
	    public static VAParam Omit = new VAParam();

		public String	m_name;
		public String	m_value;

		public VAParam() { }

		public VAParam(String name, String value) {
			this();

			this.m_name = name;
			this.m_value = value;
		}
		
	    public Object GetValueByKeyCode(int key) {
	        switch (key) {
	        case 1: return m_name;
	        case 2: return m_value;
	        }
	        return null;
	    }

	    public void SetValueByKeyCode(int key, Object val) {
	        switch (key) {
	        case 1: this.m_name = (String)val; break;
	        case 2: this.m_value = (String)val; break;
	        }
	    }

	    public boolean isOmit() { return this == Omit; }
	}

	public static class VAParams extends ArrayFieldObject<VAParam> implements java.io.Serializable {

	    public static VAParams Omit = new VAParams();

	    public VAParams() { }
	    public VAParams(VAParam ... vals) {
	        for (VAParam t : vals)
	            add(t);
	    }
	    public void add(VAParam val) { super.add(val); }

	    public boolean isOmit() { return this == Omit; }
	}


	public int			m_seq						;			
	public String		m_uri						;			
	public String		m_cmd						;			
	public String		m_param;						;			
	public boolean		m_omit_param				= false;
    public VAParams		m_vaparams					= new VAParams();		
    public boolean      m_omit_vaparams				= false;
    public ICarry		m_data						;			
	public boolean		m_omit_data					= false;
	public int			m_timeout;							
	public boolean		m_omit_timeout				= false;
	
	public RequestPacket() { super(PacketDef.Request); }
	public RequestPacket( 
		int seq, 
		String uri, 
		String cmd, 
		String param, 
		VAParams vaparams, 
		ICarry data, 
		int timeout ) 
	{
		this();

		this.m_seq = seq;
		this.m_uri = uri;
		this.m_cmd = cmd;
	
		// Omits decides only the flag; the argument is stored either way, so an omitted param
		// still lands in m_param.
		if (Omits.isOmit(param))
			m_omit_param = true;
		else 
			m_omit_param = false;
        this.m_param = param;
	
		// vaparams is compared by identity with VAParams.Omit rather than through Omits, so
		// passing null leaves the flag false.
		if (vaparams == VAParams.Omit)
			m_omit_vaparams = true;
		else 
			m_omit_vaparams = false;
        this.m_vaparams = vaparams;
	
		if (Omits.isOmit(data))
			m_omit_data = true;
		else 
			m_omit_data = false;
        this.m_data = data;
	
		if (Omits.isOmit(timeout))
			m_omit_timeout = true;
		else 
			m_omit_timeout = false;
        this.m_timeout = timeout;
	
	}
	
	
	/**
	 * When val counts as omitted, only the flag is raised and the previous m_param is kept, unlike
	 * in the constructor.
	 */
	public void set_param(String val) {
		
		if (Omits.isOmit(val)) {
			m_omit_param = true;
		} else {
			m_omit_param = false;
			m_param = val;
		}
	}
	
	public void set_timeout(int val) {
		
		if (Omits.isOmit(val)) {
			m_omit_timeout = true;
		} else {
			m_omit_timeout = false;
			m_timeout = val;
		}
	}
	

    /**
     * Key 1 yields the packet type from BasePacket and keys 2 to 8 follow field order; omit flags
     * are ignored, so omitted fields still return their stored value.
     */
    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1: return this.get_pt();
        case 2: return this.m_seq;
        case 3: return this.m_uri;
        case 4: return this.m_cmd;
        case 5: return this.m_param;
        case 6: return this.m_vaparams;
        case 7: return this.m_data;
        case 8: return this.m_timeout;
        }
        return null;
    }

    /**
     * Key 1 is read-only and unknown keys are ignored; writing an optional field by key always
     * clears its omit flag.
     */
    public void SetValueByKeyCode(int key, Object val) {
        switch (key) {
        // Any Number is narrowed by intValue, so a Long of 4294967297 is stored as 1.
        case 2: this.m_seq = ((Number)val).intValue(); break;
        case 3: this.m_uri = (String)val; break;
        case 4: this.m_cmd = (String)val; break;
        case 5: this.m_param = (String)val; m_omit_param = false; break;
        case 6: this.m_vaparams = (VAParams)val; m_omit_vaparams = false; break;
        case 7: this.m_data = (ICarry)val; m_omit_data = false; break;
        case 8: this.m_timeout = ((Number)val).intValue(); m_omit_timeout = false; break;
        }
    }

}
