/*
 * Splits a byte buffer into objects read by ByteUtil.readObject. putData appends to m_bo. _cut
 * reads InterfacePacket objects from a copy until the stream is empty or a read returns null, sets
 * each packet's number and version, and applies the same range and sequence check on the inherited
 * m_nReceivePacketNo. _cutIP does the same but returns the InterfacePacket objects themselves and
 * wraps packet-number errors with InterfacePacket.createErrorPacket. Whatever the stream still
 * holds afterwards is written back to m_bo.
 */
package pkt.cutter;

import dj.util.ByteArrayOutputStreamUtil;
import dj.util.ByteUtil;
import dj.util.DJInt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pkt.java.BasePacket;
import pkt.java.CutPnoErrorPacket;
import pkt.java.InterfacePacket;

public class SerPacketCutter extends PacketCutter
{	
	ByteArrayOutputStream m_bo = new ByteArrayOutputStream();
	
	@Override
	public synchronized void putData(byte[] data) 
	{
		ByteArrayOutputStreamUtil.w_array(m_bo, data,0,data.length);
	}
	
	@Override
	public List<BasePacket> cut()
	{
		// An IOException is logged and null is returned instead of a list, so callers must handle
		// null.
		try {
			return _cut("[Empty User]");
		} catch (IOException e) {
			log(getUserString("[Empty User]")+"Error, cut packet failed: "+e);
		}
		return null;
	}

	@Override
	public List<BasePacket> cut(String sUserInfo) {
		// Here any Exception is caught, not only IOException; the result is null on failure as
		// well.
		try {
			return _cut(sUserInfo);
		} catch (Exception e) {
			log(getUserString(sUserInfo)+"Error, cut packet failed: "+e);
		}
		return null;
	}

	public synchronized List<BasePacket> _cut(String sUserInfo) throws IOException
	{
		boolean bCutAnyPacket = false;
		
		byte[] rawData = m_bo.toByteArray();

		ByteArrayInputStream bi = new ByteArrayInputStream(rawData);
		List<BasePacket> lst = new ArrayList<BasePacket>();
		
		while(bi.available() != 0){
			InterfacePacket ip = ByteUtil.readObject(bi,false);
			// A null read ends the pass, and the bytes still in the stream are kept for later.
			if(ip == null)
				break;
			ip.recreateCache();
			// Prints every decoded packet to standard output.
			System.out.println("ip="+ip.toJsonString());
			bCutAnyPacket = true;
			int nPN_No = ip.getPacketNum();
			ip.getPacket().setPNO(nPN_No);
			String sPktVer = ip.getVersion();
			ip.getPacket().setPktVer(sPktVer);
			if(nPN_No > 99){
				// With no stored number yet, -1 is reported as the previous one; the packet is
				// still returned.
				int nPrevNo = m_nReceivePacketNo == null ? -1 : m_nReceivePacketNo.get();
				lst.add(new CutPnoErrorPacket("Error, Decode Packet 找到的 packet no 過大，p_no="+nPN_No+"，最大為：99",nPrevNo,nPN_No));
				log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet no 過大，p_no="+nPN_No+"，最大為：99" + " 前一個p_no：" +nPrevNo + " 現在p_no："+nPN_No);
			}
			else if(m_nReceivePacketNo != null){
				//check is serial packet
				DJInt di = new DJInt(m_nReceivePacketNo.get(),"");
				// On a mismatch the error entry precedes the packet, and the stored number moves
				// to the current one either way.
				if( di.nextOrClear(99, 0) != nPN_No){
					lst.add(new CutPnoErrorPacket("Error, Decode Packet 找到的 packet no 沒有照順序，前一個p_no："+m_nReceivePacketNo.get()+"，現在p_no："+nPN_No,m_nReceivePacketNo.get(),nPN_No));
					log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet no 沒有照順序，前一個p_no："+m_nReceivePacketNo.get()+"，現在p_no："+nPN_No);
				}
				m_nReceivePacketNo.set(nPN_No);
			}
			else{
				m_nReceivePacketNo = new DJInt(nPN_No,"");
			}
			
			lst.add(ip.getPacket());
		}

		// The buffer is rebuilt only after at least one object was read; otherwise it keeps all
		// bytes.
		if(bCutAnyPacket){
			m_bo = new ByteArrayOutputStream();
			if(bi.available()  > 0){
				int nRemainCount =bi.available();
				byte[] remainData = new byte[nRemainCount];
				bi.read(remainData);
				ByteArrayOutputStreamUtil.w_array(m_bo, remainData,0,remainData.length);
			}
		}
		
		return lst;
	}
	
	/**
	 * Shares m_bo and m_nReceivePacketNo with _cut, so mixing both calls on one instance consumes
	 * the same buffer and sequence. Unlike _cut, it does not set the number or version on the
	 * inner packet.
	 */
	public synchronized List<InterfacePacket> _cutIP(String sUserInfo) throws IOException
	{
		boolean bCutAnyPacket = false;
		
		byte[] rawData = m_bo.toByteArray();

		ByteArrayInputStream bi = new ByteArrayInputStream(rawData);
		List<InterfacePacket> lst = new ArrayList<InterfacePacket>();
		
		while(bi.available() != 0){
			InterfacePacket ip = ByteUtil.readObject(bi,false);
			if(ip == null)
				break;
			ip.recreateCache();
			bCutAnyPacket = true;
			int nPN_No = ip.getPacketNum();
			if(nPN_No > 99){
				int nPrevNo = m_nReceivePacketNo == null ? -1 : m_nReceivePacketNo.get();
				// Errors are wrapped as InterfacePacket so the list keeps a single element type.
				lst.add(InterfacePacket.createErrorPacket(new CutPnoErrorPacket("Error, Decode Packet 找到的 packet no 過大，p_no="+nPN_No+"，最大為：99",nPrevNo,nPN_No)));
				log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet no 過大，p_no="+nPN_No+"，最大為：99 前一個p_no："+nPrevNo + " 現在p_no："+nPN_No);
			}
			else if(m_nReceivePacketNo != null){
				//check is serial packet
				DJInt di = new DJInt(m_nReceivePacketNo.get(),"");
				if( di.nextOrClear(99, 0) != nPN_No){
					lst.add(InterfacePacket.createErrorPacket(new CutPnoErrorPacket("Error, Decode Packet 找到的 packet no 沒有照順序，前一個p_no："+m_nReceivePacketNo.get()+"，現在p_no："+nPN_No,m_nReceivePacketNo.get(),nPN_No)));
					log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet no 沒有照順序，前一個p_no："+m_nReceivePacketNo.get()+"，現在p_no："+nPN_No);
				}
				m_nReceivePacketNo.set(nPN_No);
			}
			else{
				m_nReceivePacketNo = new DJInt(nPN_No,"");
			}
			
			lst.add(ip);
		}

		if(bCutAnyPacket){
			m_bo = new ByteArrayOutputStream();
			if(bi.available()  > 0){
				int nRemainCount =bi.available();
				byte[] remainData = new byte[nRemainCount];
				bi.read(remainData);
				ByteArrayOutputStreamUtil.w_array(m_bo, remainData,0,remainData.length);
			}
		}
		return lst;
	}
}
