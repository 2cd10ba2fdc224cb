/*
 * Splits a byte stream into framed binary packets. putData appends incoming chunks to m_bo. _cut
 * copies that buffer and drops any bytes before a START byte. It then reads the hex length between
 * START and DELIMIT, cuts a whole frame once enough bytes are present, and decodes it with
 * InterfacePacket.fromBinary. Packet numbers are checked against the last one held in the
 * inherited m_nReceivePacketNo, and stray bytes, bad lengths, bad END bytes and decode failures
 * become CutErrorPacket entries in the returned list. Bytes not consumed are written back to m_bo
 * for the next call.
 */
package pkt.cutter;

import dj.util.ByteArrayOutputStreamUtil;
import dj.util.DJInt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.enums.PacketCode;
import pkt.java.BasePacket;
import pkt.java.CutErrorPacket;
import pkt.java.CutPnoErrorPacket;
import pkt.java.InterfacePacket;
import pkt.java.PacketDecodeException;
import pkt.util.BArray;

public class BinPacketCutter extends PacketCutter
{	
	/**
	 * Holds every received byte not yet consumed by a cut; after a cut that consumed anything it
	 * is replaced with a new stream rather than cleared.
	 */
	ByteArrayOutputStream m_bo = new ByteArrayOutputStream();
	
	@Override
	public synchronized void putData(byte[] data) 
	{
		ByteArrayOutputStreamUtil.w_array(m_bo, data,0,data.length);
	}
	
	@Override
	public List<BasePacket> cut()
	{
		return _cut("[Empty User]");
	}

	@Override
	public List<BasePacket> cut(String sUserInfo) {
		return _cut(sUserInfo);
	}

	/**
	 * Works on a copy of the buffer, so bytes added by putData during a pass are only seen by the
	 * next call; putData and this method are both synchronized on the instance.
	 */
	public synchronized List<BasePacket> _cut(String sUserInfo)
	{
		boolean bCutAnyPacket = false;
		
		BArray ba = new BArray(m_bo.toByteArray());

		List<BasePacket> lst = new ArrayList<BasePacket>();
		while(true)
		{
			if(ba.size() == 0){
				break;
			}
			// After the two branches below, nStartPos can only be 0, so the rest of the loop
			// treats the frame as starting at the buffer head.
			int nStartPos = ba.indexOf((byte)PacketCode.START.getValue());
			if(nStartPos > 0){
				BArray baError = ba.sub(0,nStartPos);
				lst.add(new CutErrorPacket("Error, Decode Packet 找到 <0x0"+PacketCode.START.getValue()+">之前，有多餘的資料，移除錯誤的資料",baError.getBytes()));
				ba = ba.sub(nStartPos);
				log(getUserString(sUserInfo)+"Error, Decode Packet 找到 <0x0"+PacketCode.START.getValue()+">之前，有多餘的資料，移除錯誤的資料:"+ new BArray(baError.getBytes()).toHexString());
				bCutAnyPacket = true;
				continue;
			}
			else if(nStartPos < 0){
				// No START byte anywhere: the whole buffer is reported as one error packet and
				// discarded.
				lst.add(new CutErrorPacket("Error, Decode Packet 找到 <0x0"+PacketCode.START.getValue()+">之前，有多餘的資料，移除錯誤的資料",ba.getBytes()));
				log(getUserString(sUserInfo)+"Error, Decode Packet 找到 <0x0"+PacketCode.START.getValue()+">之前，有多餘的資料，移除錯誤的資料:"+new BArray(ba.getBytes()).toHexString());
				ba = BArray.empty();
				bCutAnyPacket = true;
				break;
			}
			
			// Without a delimiter the length field may still be arriving, so the loop stops and
			// keeps the bytes.
			if(ba.indexOf((byte)PacketCode.DELIMIT.getValue()) >=  0){
				int nDelimitStart = ba.indexOf((byte)PacketCode.DELIMIT.getValue());
				
				int nLength = 0;
				// the hex length sits between the start byte and the delimiter
				String sLength = ba.sub(nStartPos + 1,nDelimitStart).toString();
				try{
					// The length is hex text, e.g. "1A" gives 26; text that does not parse makes
					// the rest of the buffer unusable, so all of it is dropped.
					nLength = Integer.parseInt(sLength, 16);
				}
				catch(NumberFormatException nfe){
					lst.add(new CutErrorPacket("Error, Decode Packet 找到錯誤的 length 資料，sLength="+sLength,ba.getBytes()));
					log(getUserString(sUserInfo)+"Error, Decode Packet 找到錯誤的 length 資料，sLength="+sLength + " 資料:"+new BArray(ba.getBytes()).toHexString());
					ba = BArray.empty();
					bCutAnyPacket = true;
					break;
				}
					
				// Exclusive end index: the delimiter index, plus one to step past it, plus nLength
				// payload bytes, plus one END byte. Example: START at 0, "1A" at 1 and 2, DELIMIT
				// at 3 gives nEnd = 3 + 26 + 2 = 31, so bytes 0 to 30 form the frame and byte 30
				// must be END.
				int nEnd = nDelimitStart + nLength +2;
				if(nEnd > ba.size()){
					//length not enough yet, wait for more data
					break;
				}
				else{
					BArray baPacket = ba.sub(nStartPos,nEnd);
					// The frame leaves the buffer before it is checked, so a frame with a wrong
					// END byte or a failed decode is dropped, not retried.
					ba = ba.sub(nEnd); //剪斷
					bCutAnyPacket = true;
					if(baPacket.getByte(baPacket.size()-1) != PacketCode.END.getValue())
					{
						lst.add(new CutErrorPacket("Error, Decode Packet 找到的 packet 最後一個 byte 不是 <0x0"+PacketCode.END.getValue()+">，移除錯誤的資料",baPacket.getBytes()));
						log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet 最後一個 byte 不是 <0x0"+PacketCode.END.getValue()+">，移除錯誤的資料:" + new BArray(baPacket.getBytes()).toHexString());
					}
					else{
						try {
							//Normal
							InterfacePacket ip = InterfacePacket.fromBinary(baPacket.getBytes());
	
							int nPN_No = ip.getPacketNum();
							ip.getPacket().setPNO(nPN_No);
							String sPktVer = ip.getVersion();
							ip.getPacket().setPktVer(sPktVer);
							// Numbers above 99 are reported, but the packet is still returned and
							// the stored number is left unchanged; when none is stored yet, the
							// current number is reported as the previous one.
							if(nPN_No > 99){
								int nPrevNo = m_nReceivePacketNo != null ? m_nReceivePacketNo.get() : nPN_No;
								CutPnoErrorPacket pnop = new CutPnoErrorPacket("Error, Decode Packet 找到的 packet no 過大，p_no="+nPN_No+"，最大為：99",nPrevNo,nPN_No);
								log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet no 過大，p_no="+nPN_No+"，最大為：99" + " 前一個p_no："+nPrevNo + " 現在p_no："+nPN_No);
								lst.add(pnop);
							}
							else if(m_nReceivePacketNo != null){
								//check is serial packet
								DJInt di = new DJInt(m_nReceivePacketNo.get(),"");
								// Compares against the number nextOrClear(99, 0) derives from the
								// previous one; on a mismatch the error entry comes before the
								// packet, and the stored number moves to the current one either
								// way.
								if( di.nextOrClear(99, 0) != nPN_No){
									CutPnoErrorPacket pnop = new CutPnoErrorPacket("Error, Decode Packet 找到的 packet no 沒有照順序，前一個p_no："+m_nReceivePacketNo.get()+"，現在p_no："+nPN_No,m_nReceivePacketNo.get(),nPN_No);
									log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet no 沒有照順序，前一個p_no："+m_nReceivePacketNo.get()+"，現在p_no："+nPN_No);
									lst.add(pnop);
								}
								m_nReceivePacketNo.set(nPN_No);
							}
							else{
								// The first in-range packet after construction only seeds the
								// counter.
								m_nReceivePacketNo = new DJInt(nPN_No,"");
							}
							
							lst.add(ip.getPacket());
						} catch (PacketDecodeException pde) {
							lst.add(new CutErrorPacket("Error, Decode Packet 找到的 packet data 不是一個正確的 Packet, e="+pde.getMessage(),baPacket.getBytes()));
							log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet data 不是一個正確的 Packet, e="+pde.getMessage()+" 資料："+new BArray(baPacket.getBytes()).toHexString());
						} catch (InvalidMsgPackDataException pde) {
							lst.add(new CutErrorPacket("Error, Decode Packet 找到的 packet data 不是一個正確的 Packet, e="+pde.getMessage(),baPacket.getBytes()));
							log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet data 不是一個正確的 Packet, e="+pde.getMessage() + " 資料："+ new BArray(baPacket.getBytes()).toHexString());
						}
					}
				}
			}
			else{
				break;
			}
		}

		// When nothing was cut the buffer is left as is, so a partial frame keeps growing;
		// otherwise it is rebuilt from the leftover bytes only.
		if(bCutAnyPacket){
			m_bo = new ByteArrayOutputStream();
			if(ba.size() > 0){
				ByteArrayOutputStreamUtil.w_array(m_bo, ba.getBytes(),0,ba.getBytes().length);
			}
		}
		
		return lst;
	}
}
