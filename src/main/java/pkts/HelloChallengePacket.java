/*
 * Carries a HelloChallenge packet's sequence number, random bytes and algorithm name, mapped to
 * key codes 2 to 4, with code 1 returning get_pt(); none of the fields is optional.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class HelloChallengePacket extends BasePacket implements Serializable
{
	public HelloChallengePacket()
	{
		super(PacketDef.HelloChallenge);
	}
	
	public HelloChallengePacket(int seq, byte[] random, String alg)
	{
		this();
		m_seq = seq;
		m_random = random;
		m_alg = alg;
	}
	
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode){
		case 1: return get_pt();
		case 2: return m_seq;
		case 3: return m_random;
		case 4: return m_alg;
		}
		return null;
	}
	
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch(keyCode){
		case 2: m_seq = ((Number)value).intValue(); break;
		// The array reference is kept as passed, so the packet and the caller share the same
		// bytes.
		case 3: m_random = (byte[])value; break;
		case 4: m_alg = (String)value; break;
		default: break;
		}
	}
	
	
	public int m_seq;
	public byte[] m_random;
	public String m_alg;
}
