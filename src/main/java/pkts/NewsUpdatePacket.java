/*
 * Holds a NewsUpdate packet: header fields seq, err, msg, id and ch, plus a Data block that
 * carries a page of News items. Every level follows the same pattern. Fields are read and written
 * by numbered key, optional fields carry an m_omit_* flag beside the value, and each nested type
 * has a shared static Omit instance that isOmit() tests by identity. Data owns a NewsData list, an
 * ArrayFieldObject of News, so a codec walking the keys reaches the list at Data key 7 and each
 * item's fields at News keys 1 to 4.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class NewsUpdatePacket extends BasePacket implements Serializable
{
	// Members
	public int m_seq;
	public String m_err;
	public String m_msg;
	public String m_id;
	public int m_ch;
	public Data m_data;

	// Omits
	public boolean m_omit_seq = false;
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_ch = false;
	public boolean m_omit_data = false;

	// Constructors
	public NewsUpdatePacket()
	{
		super(PacketDef.NewsUpdate);
		// Default construction gives an empty Data, which itself starts with an empty NewsData, so
		// the whole tree is non-null until a caller assigns null.
		m_data = new Data();
	}

	public NewsUpdatePacket(int seq, String err, String msg, String id, int ch, Data data)
	{
		this();
		if (Omits.isOmit(seq)) m_omit_seq = true;
		else m_omit_seq = false;
		m_seq = seq;
		if (Omits.isOmit(err)) m_omit_err = true;
		else m_omit_err = false;
		m_err = err;
		if (Omits.isOmit(msg)) m_omit_msg = true;
		else m_omit_msg = false;
		m_msg = msg;
		m_id = id;
		if (Omits.isOmit(ch)) m_omit_ch = true;
		else m_omit_ch = false;
		m_ch = ch;
		// Only the shared Data.Omit instance sets the flag; the reference is stored as m_data
		// either way.
		if (data == Data.Omit) m_omit_data = true;
		else m_omit_data = false;
		m_data = data;
	}

	// Setters
	@Override
	public void set_seq(int seq)
	{
		// This overrides the base class's set_seq; on the omit marker it keeps the previous m_seq
		// and only raises the flag.
		if (Omits.isOmit(seq)) m_omit_seq = true;
		else
		{
			m_omit_seq = false;
			m_seq = seq;
		}

	}
	public void set_err(String err)
	{
		if (Omits.isOmit(err)) m_omit_err = true;
		else
		{
			m_omit_err = false;
			m_err = err;
		}

	}
	public void set_msg(String msg)
	{
		if (Omits.isOmit(msg)) m_omit_msg = true;
		else
		{
			m_omit_msg = false;
			m_msg = msg;
		}

	}
	public void set_ch(int ch)
	{
		if (Omits.isOmit(ch)) m_omit_ch = true;
		else
		{
			m_omit_ch = false;
			m_ch = ch;
		}

	}
	/**
	 * Sets all three unconditionally and clears their flags, so an omit marker passed here is
	 * stored as an ordinary value.
	 */
	public void set_seqerrmsg(int seq, String err, String msg)
	{
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_seq = false;
		m_omit_err = false;
		m_omit_msg = false;
	}

	// Access field values by keyCode
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			case 1: return get_pt();
			case 2: return m_seq;
			case 3: return m_err;
			case 4: return m_msg;
			case 5: return m_id;
			case 6: return m_ch;
			case 7: return m_data;

			default: return null;
		}
	}
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch(keyCode)
		{
			case 2:
				m_seq = ((Number)value).intValue();
				m_omit_seq = false;
				break;
			case 3:
				m_err = (String)value;
				m_omit_err = false;
				break;
			case 4:
				m_msg = (String)value;
				m_omit_msg = false;
				break;
			case 5: m_id = (String)value; break;
			case 6:
				m_ch = ((Number)value).intValue();
				m_omit_ch = false;
				break;
			case 7:
				m_data = (Data)value;
				m_omit_data = false;
				break;
		}
	}
	public static class News extends GetMember implements Serializable
	{
		// Members
		public int m_time;
		public String m_title;
		public String m_related;
		public String m_imgurl;

		// Omits
		public boolean m_omit_related = false;
		public boolean m_omit_imgurl = false;

		public static News Omit = new News();

		// Constructor
		public News()
		{
		}
		/**
		 * There is no imgurl parameter, so m_imgurl stays null and its flag false until
		 * SetValueByKeyCode key 4 assigns it.
		 */
		public News(int time, String title, String related)
		{
			this();
			m_time = time;
			m_title = title;
			if (Omits.isOmit(related)) m_omit_related = true;
			else m_omit_related = false;
			m_related = related;
		}

		// Access field values by keyCode
		@Override
		public Object GetValueByKeyCode(int keyCode)
		{
			switch(keyCode)
			{
				case 1: return m_time;
				case 2: return m_title;
				case 3: return m_related;
				case 4: return m_imgurl;

				default: return null;
			}
		}
		@Override
		public void SetValueByKeyCode(int keyCode, Object value)
		{
			switch(keyCode)
			{
				case 1: m_time = ((Number)value).intValue(); break;
				case 2: m_title = (String)value; break;
				case 3:
					m_related = (String)value;
					m_omit_related = false;
					break;
				case 4:
					m_imgurl = (String)value;
					m_omit_imgurl = false;
					break;
			}
		}
		/**
		 * Identity test against the shared News.Omit; isOmit on NewsData and Data works the same
		 * way.
		 */
		public boolean isOmit() { return this == Omit; }

	} // class News
	public static class NewsData extends ArrayFieldObject<News> implements Serializable
	{
		public static NewsData Omit = new NewsData();

		// Constructors
		public NewsData()
		{
		}
		/**
		 * Adds elements in argument order through add. A null array throws NullPointerException
		 * from the loop, while null elements are handed on to add.
		 */
		public NewsData(News... ary)
		{
			for(News ele:ary)
			{
				add(ele);
			}
		}

		// Setters
		@Override
		public void add(News ele)
		{
			super.add(ele);
		}

		// Accessors
		public boolean isOmit() { return this == Omit; }
	} // class NewsData
	public static class Data extends GetMember implements Serializable
	{
		// Members
		public int m_tdate;
		public int m_first;
		public int m_last;
		public int m_start;
		public int m_end;
		public int m_more;
		public NewsData m_news;

		// Omits
		public boolean m_omit_more = false;

		public static Data Omit = new Data();

		// Constructor
		public Data()
		{
			m_news = new NewsData();
		}
		/**
		 * more is the only optional parameter here, and news replaces the empty list made by
		 * this().
		 */
		public Data(int tdate, int first, int last, int start, int end, int more, NewsData news)
		{
			this();
			m_tdate = tdate;
			m_first = first;
			m_last = last;
			m_start = start;
			m_end = end;
			if (Omits.isOmit(more)) m_omit_more = true;
			else m_omit_more = false;
			m_more = more;
			m_news = news;
		}

		// Setters
		public void set_more(int more)
		{
			if (Omits.isOmit(more)) m_omit_more = true;
			else
			{
				m_omit_more = false;
				m_more = more;
			}

		}

		// Access field values by keyCode
		@Override
		public Object GetValueByKeyCode(int keyCode)
		{
			switch(keyCode)
			{
				case 1: return m_tdate;
				case 2: return m_first;
				case 3: return m_last;
				case 4: return m_start;
				case 5: return m_end;
				case 6: return m_more;
				case 7: return m_news;

				default: return null;
			}
		}
		@Override
		public void SetValueByKeyCode(int keyCode, Object value)
		{
			// Writing a key clears that field's omit flag where it has one; keys outside 1 to 7
			// are ignored.
			switch(keyCode)
			{
				case 1: m_tdate = ((Number)value).intValue(); break;
				case 2: m_first = ((Number)value).intValue(); break;
				case 3: m_last = ((Number)value).intValue(); break;
				case 4: m_start = ((Number)value).intValue(); break;
				case 5: m_end = ((Number)value).intValue(); break;
				case 6:
					m_more = ((Number)value).intValue();
					m_omit_more = false;
					break;
				// The list is replaced by reference, not merged with the existing items.
				case 7: m_news = (NewsData)value; break;
			}
		}
		public boolean isOmit() { return this == Omit; }

	} // class Data
}
