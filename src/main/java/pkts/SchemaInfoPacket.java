/*
 * Carries schema details for an sid as packet type PacketDef.SchemaInfo. The details form a list
 * of SchemaData entries, each a five-field record readable and writable by key code. The list type
 * and the entry type each have a shared Omit sentinel that isOmit recognises only by identity.
 */
package pkts;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class SchemaInfoPacket extends BasePacket implements java.io.Serializable {


	/**
	 * Keys 1 to 5 map to name, type, mid, attr and value; key 3 is an int, boxed on read and
	 * narrowed from any Number on write.
	 */
	public static class SchemaData extends GetMember implements java.io.Serializable {


	    /**
	     * Only this exact instance reports isOmit true; a new SchemaData with default fields does
	     * not.
	     */
	    public static SchemaData Omit = new SchemaData();

		public String	m_name	;
		public String	m_type	;
		public int		m_mid	;
		public String	m_attr	;
		public String	m_value;

		public SchemaData() { }

		public SchemaData(String name, String type, int mid, String attr, String value) {
			this();

			this.m_name = name;
			this.m_type = type;
			this.m_mid = mid;
			this.m_attr = attr;
			this.m_value = value;
		}
		
	    public Object GetValueByKeyCode(int key) {
	        switch (key) {
	        case 1: return m_name;
	        case 2: return m_type;
	        case 3: return m_mid;
	        case 4: return m_attr;
	        case 5: return m_value;
	        }
	        return null;
	    }

	    public void SetValueByKeyCode(int key, Object val) {
	        switch (key) {
	        case 1: this.m_name = (String)val; break;
	        case 2: this.m_type = (String)val; break;
	        case 3: this.m_mid = ((Number)val).intValue(); break;
	        case 4: this.m_attr = (String)val; break;
	        case 5: this.m_value = (String)val; break;
	        }
	    }

	    public boolean isOmit() { return this == Omit; }
	}

	public static class SchemaDatas extends ArrayFieldObject<SchemaData> implements java.io.Serializable {

	    public static SchemaDatas Omit = new SchemaDatas();

	    public SchemaDatas() { }
	    /**
	     * Adds entries in argument order; with no arguments the list is empty but distinct from
	     * the Omit sentinel.
	     */
	    public SchemaDatas(SchemaData ... vals) {
	        for (SchemaData t : vals)
	            add(t);
	    }
	    public void add(SchemaData val) { super.add(val); }

	    public boolean isOmit() { return this == Omit; }
	}


	public int			m_seq				;			
	public int			m_sid				;			
	/**
	 * Starts as an empty list, so a packet built with the no-argument constructor never returns
	 * null for key 4.
	 */
	public SchemaDatas	m_modelSchemas		= new SchemaDatas();;			
	
	public SchemaInfoPacket() { super(PacketDef.SchemaInfo); }
	public SchemaInfoPacket( 
		int seq, 
		int sid, 
		SchemaDatas modelSchemas ) 
	{
		this();

		this.m_seq = seq;
		this.m_sid = sid;
		// The given list is stored as passed; a null argument makes key 4 return null.
		this.m_modelSchemas = modelSchemas;
	}
	
	


    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1: return this.get_pt();
        case 2: return this.m_seq;
        case 3: return this.m_sid;
        case 4: return this.m_modelSchemas;
        }
        return null;
    }

    public void SetValueByKeyCode(int key, Object val) {
        switch (key) {
        case 2: this.m_seq = ((Number)val).intValue(); break;
        case 3: this.m_sid = ((Number)val).intValue(); break;
        case 4: this.m_modelSchemas = (SchemaDatas)val; break;
        }
    }

}
