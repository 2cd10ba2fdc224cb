/*
 * Error packet keeping the previous and current packet numbers from a fragment-decode sequence
 * error; toJsonString prints both as plain text.
 */
package pkt.java;

import pkt.def.PacketDef;

//分片解码包序号错误包
public class CutPnoErrorPacket extends ErrorPacket
{
	int m_nPrevPno;
	int m_nCurrentPno;
	
	public CutPnoErrorPacket(String msg, int nPrevPno, int nCurrentPno)
	{
		super(PacketDef.CutPnoError, msg);
		m_nPrevPno = nPrevPno;
		m_nCurrentPno = nCurrentPno;
	}
	
	public int getCurrentNo()
	{
		return m_nCurrentPno;
	}
	
	public int getPrevNo()
	{
		return m_nPrevPno;
	}

	public String toJsonString()
	{
		return "DecodePnoErrorPacket m_nPrevPno="+m_nPrevPno+"  m_nCurrentPno="+m_nCurrentPno;
	}
}
