/*
 * Holds one QuoteRef packet and exposes its fields to generic code by numbered key. Key 1 reads
 * the packet type kept by the base class, and keys 2 to 7 map to seq, id, ch, fs, syminfo and
 * chksum in that order. ch, fs, syminfo and chksum each have an omit flag, set when Omits.isOmit
 * accepts the value; seq and id have none.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class QuoteRefPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_id;
	public int m_ch;
	public String m_fs;
	public int m_syminfo;
	public String m_chksum;
	public boolean m_omit_ch = false;
	public boolean m_omit_fs = false;
	public boolean m_omit_syminfo = false;
	public boolean m_omit_chksum = false;


	public QuoteRefPacket()
	{
		super(PacketDef.QuoteRef);
	}

	public QuoteRefPacket( int seq, String id, int ch, String fs, int syminfo, String chksum )
	{
		this();


		this.m_seq = seq;
		this.m_id = id;
		// The constructor stores the value even when it is an omit marker, so the flag, not the
		// field, decides whether it counts.
		if ( Omits.isOmit( ch ) ) {m_omit_ch = true;} else {m_omit_ch = false;} 
		this.m_ch = ch;
		if ( Omits.isOmit( fs ) ) {m_omit_fs = true;} else {m_omit_fs = false;} 
		this.m_fs = fs;
		if ( Omits.isOmit( syminfo ) ) {m_omit_syminfo = true;} else {m_omit_syminfo = false;} 
		this.m_syminfo = syminfo;
		if ( Omits.isOmit( chksum ) ) {m_omit_chksum = true;} else {m_omit_chksum = false;} 
		this.m_chksum = chksum;
	}

	public void set_ch( int ch )
	{
		// Unlike the constructor, an omit value only raises the flag and keeps the ch stored
		// before; the other setters below follow the same pattern.
		if ( Omits.isOmit( ch ) ) {m_omit_ch = true;} 
		else 
			{m_omit_ch = false; this.m_ch = ch; }
	}

	public void set_fs( String fs )
	{
		if ( Omits.isOmit( fs ) ) {m_omit_fs = true;} 
		else 
			{m_omit_fs = false; this.m_fs = fs; }
	}

	public void set_syminfo( int syminfo )
	{
		if ( Omits.isOmit( syminfo ) ) {m_omit_syminfo = true;} 
		else 
			{m_omit_syminfo = false; this.m_syminfo = syminfo; }
	}

	public void set_chksum( String chksum )
	{
		if ( Omits.isOmit( chksum ) ) {m_omit_chksum = true;} 
		else 
			{m_omit_chksum = false; this.m_chksum = chksum; }
	}


	@Override
	public Object GetValueByKeyCode(int Key)
	{
		switch(  Key )
		{
			case  1:
			{
				return this.get_pt();
			}
			case  2:
			{
				return this.m_seq;
			}
			case  3:
			{
				return this.m_id;
			}
			case  4:
			{
				return this.m_ch;
			}
			case  5:
			{
				return this.m_fs;
			}
			case  6:
			{
				return this.m_syminfo;
			}
			case  7:
			{
				return this.m_chksum;
			}
			
		}
		return null;
	}


	@Override
	public void SetValueByKeyCode(int Key, Object Value)
	{
		// Key 1 has no case, so the type is read-only here. A write clears the matching omit flag
		// without consulting Omits, and a non-Number for a numeric key throws ClassCastException.
		switch( Key )
		{
			case  2:
			{
				this.m_seq = ((Number)Value).intValue();
				break;
			}
			case  3:
			{
				this.m_id = (String)Value;
				break;
			}
			case  4:
			{
				this.m_ch = ((Number)Value).intValue();
				this.m_omit_ch = false;
				break;
			}
			case  5:
			{
				this.m_fs = (String)Value;
				this.m_omit_fs = false;
				break;
			}
			case  6:
			{
				this.m_syminfo = ((Number)Value).intValue();
				this.m_omit_syminfo = false;
				break;
			}
			case  7:
			{
				this.m_chksum = (String)Value;
				this.m_omit_chksum = false;
				break;
			}
			
		}
	}

	@Override
	public String toString( )
	{
		// A null id yields "Ref null".
		return "Ref " + m_id;
	}
}
