/*
 * Describes the RefStatus packet: seq, err, msg and an ErrorSymbol string list on keys 2 to 5,
 * plus the packet type on key 1. err, msg and the list can be marked omitted; seq cannot.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class RefStatusPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_err;
	public String m_msg;
	public ErrorSymbol m_esym;
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_esym = false;


	public RefStatusPacket()
	{
		super(PacketDef.RefStatus);
		// Defaults to an empty list, which is not the Omit sentinel, so an untouched packet
		// reports its symbol list as present.
		this.m_esym = new RefStatusPacket.ErrorSymbol();

	}

	public RefStatusPacket( int seq, String err, String msg, ErrorSymbol esym )
	{
		this();


		this.m_seq = seq;
		if ( Omits.isOmit( err ) ) {m_omit_err = true;} else {m_omit_err = false;} 
		this.m_err = err;
		if ( Omits.isOmit( msg ) ) {m_omit_msg = true;} else {m_omit_msg = false;} 
		this.m_msg = msg;
		// Only the shared ErrorSymbol.Omit instance sets the flag; the value passed, even null,
		// replaces the default list.
		if ( esym == ErrorSymbol.Omit ) {m_omit_esym = true;} else {m_omit_esym = false;} 
		this.m_esym = esym;
	}

	public void set_err( String err )
	{
		if ( Omits.isOmit( err ) ) {m_omit_err = true;} 
		else 
			{m_omit_err = false; this.m_err = err; }
	}

	public void set_msg( String msg )
	{
		if ( Omits.isOmit( msg ) ) {m_omit_msg = true;} 
		else 
			{m_omit_msg = false; this.m_msg = msg; }
	}

	/**
	 * Assigns all three values and clears both flags without checking Omits, unlike set_err and
	 * set_msg.
	 */
	public void set_seqerrmsg( int seq, String err, String msg )
	{
		this.m_seq = seq;
		this.m_err = err;
		this.m_msg = msg;
	
		this.m_omit_err = false;
		this.m_omit_msg = false;
	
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
				return this.m_err;
			}
			case  4:
			{
				return this.m_msg;
			}
			case  5:
			{
				return this.m_esym;
			}
			
		}
		return null;
	}


	@Override
	public void SetValueByKeyCode(int Key, Object Value)
	{
		switch( Key )
		{
			case  2:
			{
				// seq has no omit flag, and intValue truncates a fractional Number, so 3.9 becomes
				// 3.
				this.m_seq = ((Number)Value).intValue();
				break;
			}
			case  3:
			{
				this.m_err = (String)Value;
				this.m_omit_err = false;
				break;
			}
			case  4:
			{
				this.m_msg = (String)Value;
				this.m_omit_msg = false;
				break;
			}
			case  5:
			{
				this.m_esym = (ErrorSymbol)Value;
				this.m_omit_esym = false;
				break;
			}
			
		}
	}


	/**
	 * Ordered list of symbol strings; add(int) stores the decimal text, so add(7) appends "7".
	 */
	public static class ErrorSymbol extends ArrayFieldObject<String>  implements Serializable
	{
		public static ErrorSymbol Omit = new ErrorSymbol();
		public ErrorSymbol()
		{
		}
		public ErrorSymbol(String ...list)
		{
			for(String s : list) this.add( s );
		}
		@Override
		public void add(String e){ super.add(e); }

		public boolean isOmit() { return this == Omit; }
		public void add( int val )
		{
			this.add( Integer.toString(val) );
		}
	}

}
