/*
 * Turns UTF-8 text chunks into JSON packets. putData decodes each chunk and appends it to m_ms.
 * _cut splits the accumulated text with MultiJson, expands any object carrying an "L" array into
 * its elements, and decodes each object with InterfacePacket.fromJson. Packet numbers go through
 * the same range and sequence check on the shared m_nReceivePacketNo, and failures become
 * CutErrorPacket entries. Only the text MultiJson reports as remaining is kept for the next call.
 */
package pkt.cutter;

import dj.util.DJInt;
import dj.util.MyString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkt.java.BasePacket;
import pkt.java.CutErrorPacket;
import pkt.java.CutPnoErrorPacket;
import pkt.java.InterfacePacket;
import pkt.java.PacketDecodeException;
import pkt.json.ErrorJsonObject;
import pkt.json.MultiJson;
import pkt.util.BArray;

public class JsonPacketCutter extends PacketCutter
{
	MyString m_ms = new MyString(); 
	
	@Override
	public synchronized void putData(byte[] data) 
	{
		BArray ba = new BArray(data);
		m_ms.print(ba.toString("UTF-8"));
	}
	
	@Override
	public List<BasePacket> cut(String sUserInfo) {
		return _cut(sUserInfo);
	}

	@Override
	public List<BasePacket> cut() {
		// A null user gives the "[Unknown User] " log prefix.
		return _cut(null);
	}

	synchronized List<BasePacket> _cut(String sUserInfo)
	{
		
		MultiJson mj = new MultiJson(m_ms.toString());

		List<JSONObject> lst = mj.getJsons();
		
		List<BasePacket> retLst = new ArrayList<BasePacket>();
		
		List<JSONObject> _lst = new ArrayList<JSONObject>();
		for(JSONObject jsonOb: lst)
		{
			try{
				// An object with "L" is a batch: only its elements are decoded, not the wrapper.
				// An element that is not an object throws JSONException, and the whole batch
				// becomes one error packet.
				if(jsonOb.has("L")){
					JSONArray ja = jsonOb.getJSONArray("L");
					for(int i=0;i < ja.length();i++){
						_lst.add(ja.getJSONObject(i));
					}
				}
				else
				{
					_lst.add(jsonOb);
				}
			}
			catch(JSONException je){
				retLst.add(new CutErrorPacket("Error, Decode Packet 找到的 packet data 不是一個正確的 Packet",jsonOb.toString()));
				log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet data 不是一個正確的 Packet，原因："+je.getMessage());
			}
		}
		
		for(int i=0;i< _lst.size();i++)
		{
			// Entries of type ErrorJsonObject have their raw data reported as an error instead of
			// being decoded.
			if(_lst.get(i) instanceof ErrorJsonObject)
			{
				retLst.add(new CutErrorPacket("Error, Decode Packet 找到的 packet data 不是一個正確的 Packet",((ErrorJsonObject)_lst.get(i)).getData()));
				log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet data 不是一個正確的 Packet，資料："+ ((ErrorJsonObject)_lst.get(i)).getData());
			}
			else
			{
				//Normal
				try{
					InterfacePacket ip = InterfacePacket.fromJson(_lst.get(i));
					
					int nPN_No = ip.getPacketNum();
					ip.getPacket().setPNO(nPN_No);
					String sPktVer = ip.getVersion();
					ip.getPacket().setPktVer(sPktVer);
					if(nPN_No > 99){
						// With no stored number yet, 0 is reported as the previous one.
						int nPrevNo = m_nReceivePacketNo == null ? 0 : m_nReceivePacketNo.get();
						retLst.add(new CutPnoErrorPacket("Error, Decode Packet 找到的 packet no 過大，p_no="+nPN_No+"，最大為：99",nPrevNo,nPN_No));
						log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet no 過大，p_no="+nPN_No+"，最大為：99"+"前一個p_no："+nPrevNo + " 現在p_no:"+nPN_No);
					}
					else if(m_nReceivePacketNo != null){
						//check is serial packet
						DJInt di = new DJInt(m_nReceivePacketNo.get(),"");
						// On a mismatch the error entry precedes the packet, and the stored number
						// moves to the current one either way.
						if( di.nextOrClear(99, 0) != nPN_No){
							retLst.add(new CutPnoErrorPacket("Error, Decode Packet 找到的 packet no 沒有照順序，前一個p_no："+m_nReceivePacketNo.get()+"，現在p_no："+nPN_No,m_nReceivePacketNo.get(),nPN_No));
							log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet no 沒有照順序，前一個p_no："+m_nReceivePacketNo.get()+"，現在p_no："+nPN_No);
						}
						m_nReceivePacketNo.set(nPN_No);
					}
					else{
						m_nReceivePacketNo = new DJInt(nPN_No,"");
					}
					
					retLst.add(ip.getPacket());
				}
				catch(PacketDecodeException pde){
					retLst.add(new CutErrorPacket("Error, Decode Packet 找到的 packet data 不是一個正確的 Packet",pde.getMessage()));
					log(getUserString(sUserInfo)+"Error, Decode Packet 找到的 packet data 不是一個正確的 Packet，原因："+pde.getMessage());
				}
			}
		}
		
		// The buffer is reset on every call, so any text MultiJson does not report as remaining is
		// gone after this pass.
		m_ms = new MyString(); 
		if(mj.hasRemain())
		{
			m_ms.print(mj.getRemain());
		}
		
		return retLst;
	}
}
