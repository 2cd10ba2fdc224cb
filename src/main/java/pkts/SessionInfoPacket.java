/*
 * Carries a sequence number and a list of SessionData entries, each pairing a sid with a uri. The
 * packet maps key 1 to the packet type, 2 to the sequence and 3 to the list, and each entry maps
 * keys 1 and 2 to sid and uri. Nothing here has an omit flag, though each nested type keeps an
 * Omit instance that isOmit tests by identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class SessionInfoPacket extends BasePacket implements Serializable {

	 public Sessions m_sessions = new Sessions();

	 public int m_seq;

  	public SessionInfoPacket() {
  		super(PacketDef.SessionInfo); 
  	}

	public SessionInfoPacket(int p_seq, Sessions p_sessions) {
		this();
		m_seq = p_seq;
		m_sessions = p_sessions;
	}

	public static class SessionData extends GetMember implements Serializable {

		 public static SessionData Omit = new SessionData();

		 public int m_sid;
		 public String m_uri;

		public SessionData() {
		}

		public SessionData(int p_sid, String p_uri) {
			this();
			m_sid = p_sid;
			m_uri = p_uri;
		}

		public Object GetValueByKeyCode(int keyCode) {
			switch(keyCode) {
			case 1:
				return m_sid;
			case 2:
				return m_uri;
			}
			return null;
		}

		public void SetValueByKeyCode(int keyCode, Object o) {
			switch(keyCode) {
			case 1:
				// Any Number is narrowed with intValue, and a null value throws
				// NullPointerException.
				m_sid = ((Number)o).intValue();
				return;
			case 2:
				m_uri = (String)o;
				return;
			}
			return;
		}

		public boolean isOmit() {
			return this == Omit;
		}
	}
	public static class Sessions extends ArrayFieldObject<SessionData> implements Serializable {

		 public static Sessions Omit = new Sessions();

		public Sessions() {
		}

		public Sessions(SessionData ... values) {
			for (SessionData t: values)
				add(t);
		}

		public void add(SessionData t) {
			super.add(t);
		}

		public boolean isOmit() {
			return this == Omit;
		}
	}

	public Object GetValueByKeyCode(int keyCode) {
		switch(keyCode) {
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_sessions;
		}
		return null;
	}

	public void SetValueByKeyCode(int keyCode, Object o) {
		switch(keyCode) {
		case 1:
			return;
		case 2:
			m_seq = ((Number)o).intValue();
			return;
		case 3:
			// Replaces the list with the object given, so a null or Sessions.Omit argument is
			// stored as it is.
			m_sessions = (Sessions)o;
			return;
		}
		return;
	}

}
