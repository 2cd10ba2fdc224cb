/*
 * Models the QuoteUpdate packet: the packet type on key 1, then seq, err, msg, id, ch, a nested
 * Data payload and snap on keys 2 to 8. Data holds a QuteHeader map and a Ticks list, and each
 * QuoteTick selects either a QuoteTimeTick map or a QuoteNonTimeTick carrying a NonTimeData string
 * list. Each nested type has a static Omit instance. Omission is detected by reference against
 * that instance, never by content, so a fresh empty object counts as present.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.AlterFieldObject;
import pkt.fields.ArrayFieldObject;
import pkt.fields.MapFieldObject;
import pkt.java.BasePacket;

public class QuoteUpdatePacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_err;
	public String m_msg;
	public String m_id;
	public int m_ch;
	public Data m_data;
	public int m_snap;
	public boolean m_omit_seq = false;
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_ch = false;
	public boolean m_omit_data = false;
	public boolean m_omit_snap = false;
	public boolean m_bFieldSetUpdate = false;
	public boolean mHasData = true;


	public QuoteUpdatePacket()
	{
		super(PacketDef.QuoteUpdate);
		// Every packet starts with its own Data and a snap of 0, so key 7 returns a non-null
		// payload until something replaces it.
		this.m_data = new QuoteUpdatePacket.Data();
		this.m_snap =  0; 

	}

	public QuoteUpdatePacket( int seq, String err, String msg, String id, int ch, Data data )
	{
		// This constructor takes no snap, so snap keeps the 0 set by this().
		this();


		if ( Omits.isOmit( seq ) ) {m_omit_seq = true;} else {m_omit_seq = false;} 
		this.m_seq = seq;
		if ( Omits.isOmit( err ) ) {m_omit_err = true;} else {m_omit_err = false;} 
		this.m_err = err;
		if ( Omits.isOmit( msg ) ) {m_omit_msg = true;} else {m_omit_msg = false;} 
		this.m_msg = msg;
		this.m_id = id;
		if ( Omits.isOmit( ch ) ) {m_omit_ch = true;} else {m_omit_ch = false;} 
		this.m_ch = ch;
		// The passed Data replaces the default one, and only the shared Data.Omit instance marks
		// it omitted.
		if ( data == Data.Omit ) {m_omit_data = true;} else {m_omit_data = false;} 
		this.m_data = data;
	}
	@Override
	public void set_seq( int seq )
	{
		if ( Omits.isOmit( seq ) ) {m_omit_seq = true;} 
		else 
			{m_omit_seq = false; this.m_seq = seq; }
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

	public void set_ch( int ch )
	{
		if ( Omits.isOmit( ch ) ) {m_omit_ch = true;} 
		else 
			{m_omit_ch = false; this.m_ch = ch; }
	}

	public void set_seqerrmsg( int seq, String err, String msg )
	{
		// Stores all three as given and clears their flags without consulting Omits, so an omit
		// marker passed here is kept as a real value.
		this.m_seq = seq;
		this.m_err = err;
		this.m_msg = msg;
	
		this.m_omit_seq = false;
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
				return this.m_id;
			}
			case  6:
			{
				return this.m_ch;
			}
			case  7:
			{
				return this.m_data;
			}
			case  8:
			{
				return this.m_snap;
			}
			
		}
		return null;
	}


	@Override
	public void SetValueByKeyCode(int Key, Object Value)
	{
		// Key 1 is read-only and key 5 (id) has no flag; every other write clears its omit flag,
		// and key 8 is the only place the snap flag is touched.
		switch( Key )
		{
			case  2:
			{
				this.m_seq = ((Number)Value).intValue();
				this.m_omit_seq = false;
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
				this.m_id = (String)Value;
				break;
			}
			case  6:
			{
				this.m_ch = ((Number)Value).intValue();
				this.m_omit_ch = false;
				break;
			}
			case  7:
			{
				// No identity check is made here, so even Data.Omit clears the flag; a non-Data
				// value throws ClassCastException.
				this.m_data = (Data)Value;
				this.m_omit_data = false;
				break;
			}
			case  8:
			{
				this.m_snap = ((Number)Value).intValue();
				this.m_omit_snap = false;
				break;
			}
			
		}
	}


	/**
	 * Ordered string list forming a non-time tick's values.
	 */
	public static class NonTimeData extends ArrayFieldObject<String>  implements Serializable
	{
		public static NonTimeData Omit = new NonTimeData();
		public NonTimeData()
		{
		}
		public NonTimeData(String ...list)
		{
			for(String s : list) this.add( s );
		}
		@Override
		public void add(String e){ super.add(e); }

		public boolean isOmit() { return this == Omit; }
		/**
		 * Converts with Integer.toString, so add(-5) stores "-5" and reads back as a String.
		 */
		public void add( int val )
		{
			this.add( Integer.toString(val) );
		}
	}

	/**
	 * Non-time tick with tick and fieldno numbers and a NonTimeData list on keys 1, 3 and 4; key 2
	 * reads null and is ignored on write.
	 */
	public static class QuoteNonTimeTick extends GetMember  implements Serializable
	{
		public static QuoteNonTimeTick Omit = new QuoteNonTimeTick();
		public int m_tick;
		public int m_fieldno;
		public NonTimeData m_list;
		public QuoteNonTimeTick()
		{
			// Starts with an empty list so key 4 is non-null by default; the three-argument
			// constructor then replaces it with whatever list it gets.
			this.m_list = new NonTimeData();
		}
		public QuoteNonTimeTick(int tick, int fieldno, NonTimeData list)
		{
			this();
			this.m_tick = tick;
			this.m_fieldno = fieldno;
			this.m_list = list;
		}

		@Override
		public Object GetValueByKeyCode(int Key)
		{
			switch(  Key )
			{
			case  1:
			{
				return this.m_tick;
			}
			case  3:
			{
				return this.m_fieldno;
			}
			case  4:
			{
				return this.m_list;
			}
			
			}
			return null;
		}


		@Override
		public void SetValueByKeyCode(int Key, Object Value)
		{
			switch( Key )
			{
			case  1:
			{
				this.m_tick = ((Number)Value).intValue();
				break;
			}
			case  3:
			{
				this.m_fieldno = ((Number)Value).intValue();
				break;
			}
			case  4:
			{
				this.m_list = (NonTimeData)Value;
				break;
			}
			
			}
		}

		public boolean isOmit() { return this == Omit; }
	}

	/**
	 * Time tick: a map from integer keys to text, plus tick and idx on keys 1 and 2. The map
	 * entries are reached through get, put and keys rather than the key methods.
	 */
	public static class QuoteTimeTick  extends MapFieldObject<Integer, String> implements Serializable
	{
		public static QuoteTimeTick Omit = new QuoteTimeTick();
		public int m_tick;
		public int m_idx;

		public QuoteTimeTick()
		{
		}
		public QuoteTimeTick(int tick, int idx)
		{
			this();
			this.m_tick = tick;
			this.m_idx = idx;
		}


		@Override
		public Object GetValueByKeyCode(int Key)
		{
			switch(  Key )
			{
				case  1:
				{
					return this.m_tick;
				}
				
				case  2:
				{
					return this.m_idx;
				}
				
			}
			return null;
		}


		@Override
		public void SetValueByKeyCode(int Key, Object Value)
		{
			switch( Key )
			{
				case  1:
				{
					this.m_tick = ((Number)Value).intValue();
					break;
				}
				
				case  2:
				{
					this.m_idx = ((Number)Value).intValue();
					break;
				}
				
			}
		}

		public String get(int key){ return super.get(key); }

		public void put(int key, String v){ super.put(key, v); }
		/**
		 * Stores the decimal text, so put(3, 250) then get(3) returns "250".
		 */
		public void put(int key, int v){ this.put(key, Integer.toString(v)); }

		public void remove(int key){ super.remove(key);
		}

		@Override
		public void clear(){ super.clear(); }
		@Override
		public Integer[] keys(){return super.keys(Integer.class);}

		public boolean isOmit() { return this == Omit; }
	}

	/**
	 * Holds both variants and marks one as chosen through the inherited m_objSelect; neither
	 * constructor here sets that selection.
	 */
	public static class QuoteTick extends AlterFieldObject  implements Serializable
	{
		public static QuoteTick Omit = new QuoteTick();
		public QuoteTimeTick m_time;
		public QuoteNonTimeTick m_nontime;

		public QuoteTick()
		{
			m_time = new QuoteTimeTick();
			m_nontime = new QuoteNonTimeTick();
		}

		public QuoteTick(QuoteTimeTick time, QuoteNonTimeTick nontime)
		{
			this();
			this.m_time = time;
			this.m_nontime = nontime;
		}

		public void enable_time()
		{
			// The current reference is stored, so replacing m_time afterwards makes is_time_select
			// false until enable_time runs again; enable_nontime works the same way.
			this.m_objSelect = this.m_time;
		}

		public boolean is_time_select()
		{
			return this.m_objSelect == this.m_time;
		}

		public void enable_nontime()
		{
			this.m_objSelect = this.m_nontime;
		}

		public boolean is_nontime_select()
		{
			return this.m_objSelect == this.m_nontime;
		}


		public boolean isOmit() { return this == Omit; }
	}

	/**
	 * Ordered list of QuoteTick entries; add accepts any tick, including QuoteTick.Omit.
	 */
	public static class Ticks  extends ArrayFieldObject<QuoteTick> implements Serializable
	{
		public static Ticks Omit = new Ticks();

		public Ticks()
		{
		}
		public Ticks(QuoteTick ...list)
		{
			for( QuoteTick s : list)
				this.add(s);
		}
		@Override
		public void add(QuoteTick e){super.add(e);}

		public boolean isOmit() { return this == Omit; }
	}

	/**
	 * Integer-keyed map of header text whose key methods expose nothing: every key reads null and
	 * writes are ignored, so content goes only through get, put, remove and keys.
	 */
	public static class QuteHeader  extends MapFieldObject<Integer, String> implements Serializable
	{
		public static QuteHeader Omit = new QuteHeader();

		public String get(int key){ return super.get(key); }

		public void put(int key, String v){ super.put(key, v); }
		public void put(int key, int v){ this.put(key, Integer.toString(v)); }

		public void remove(int key){ super.remove(key);
		}

		@Override
		public void clear(){ super.clear(); }
		@Override
		public Integer[] keys(){return super.keys(Integer.class);}

		public boolean isOmit() { return this == Omit; }

		@Override
		public Object GetValueByKeyCode(int Key)
		{
			return null;
		}


		@Override
		public void SetValueByKeyCode(int Key, Object Value)
		{
		}
	}

	/**
	 * Payload: header map, tick list and tdate on keys 1 to 3, with omit flags only for header and
	 * ticks.
	 */
	public static class Data extends GetMember  implements Serializable
	{
		public static Data Omit = new Data();
		public QuteHeader m_header;
		public Ticks m_ticks;
		public boolean m_omit_header = false;
		public boolean m_omit_ticks = false;
		public int m_tdate;

		public Data()
		{
			this.m_header = new QuteHeader();
			this.m_ticks = new Ticks();

		}

		public Data(QuteHeader header, Ticks ticks, int tdate)
		{
			this();


			// Compared by reference with the sentinels, so an empty new QuteHeader or Ticks still
			// counts as present.
			if ( header == QuteHeader.Omit ) {m_omit_header = true;} else {m_omit_header = false;} 
			this.m_header = header;
			if ( ticks == Ticks.Omit ) {m_omit_ticks = true;} else {m_omit_ticks = false;} 
			this.m_ticks = ticks;
			this.m_tdate = tdate;
		}

		@Override
		public Object GetValueByKeyCode(int Key)
		{
			switch(  Key )
			{
				case  1:
				{
					return this.m_header;
				}
				case  2:
				{
					return this.m_ticks;
				}
				case  3:
				{
					return this.m_tdate;
				}
				
			}
			return null;
		}


		@Override
		public void SetValueByKeyCode(int Key, Object Value)
		{
			switch( Key )
			{
				case  1:
				{
					this.m_header = (QuteHeader)Value;
					this.m_omit_header = false;
					break;
				}
				case  2:
				{
					this.m_ticks = (Ticks)Value;
					this.m_omit_ticks = false;
					break;
				}
				case  3:
				{
					// tdate has no omit flag, so it is always treated as present.
					this.m_tdate = ((Number)Value).intValue();
					break;
				}
				
			}
		}

		public boolean isOmit() { return this == Omit; }
	}

}
