/*
 * Announces a schema change as packet type PacketDef.SchemaUpdate, with an sid, a hash string and
 * a list of schema entries. Its SchemaData and SchemaDatas are separate types from those in
 * SchemaInfoPacket, with the same field layout. Fields are filled directly or through
 * SetValueByKeyCode, since only a no-argument constructor exists.
 */
package pkts;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class SchemaUpdatePacket extends BasePacket implements java.io.Serializable {


	/**
	 * Keys 1 to 5 map to name, type, mid, attr and value; other keys read as null and are ignored
	 * on write.
	 */
	public static class SchemaData extends GetMember implements java.io.Serializable {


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

	/**
	 * Entries are added one at a time through add; isOmit is true only for the shared Omit
	 * instance.
	 */
	public static class SchemaDatas extends ArrayFieldObject<SchemaData> implements java.io.Serializable {

	    public static SchemaDatas Omit = new SchemaDatas();

	    public void add(SchemaData val) { super.add(val); }

	    public boolean isOmit() { return this == Omit; }
	}


	public int			m_sid	;			
	public String		m_shash	;			
	/**
	 * Initialised to an empty list so key 4 reads non-null until replaced.
	 */
	public SchemaDatas	m_modelSchemas		= new SchemaDatas();;			
	
	public SchemaUpdatePacket() { super(PacketDef.SchemaUpdate); }
	


    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1: return this.get_pt();
        case 2: return this.m_sid;
        case 3: return this.m_shash;
        case 4: return this.m_modelSchemas;
        }
        return null;
    }

    /**
     * Key 1 and unknown keys are ignored; key 4 requires a SchemaDatas or throws
     * ClassCastException.
     */
    public void SetValueByKeyCode(int key, Object val) {
        switch (key) {
        case 2: this.m_sid = ((Number)val).intValue(); break;
        case 3: this.m_shash = (String)val; break;
        case 4: this.m_modelSchemas = (SchemaDatas)val; break;
        }
    }

}
