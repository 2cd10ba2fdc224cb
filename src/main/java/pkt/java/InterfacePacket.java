/*
 * Wraps a BasePacket with a codec version string (p_ver, at most 2 characters) and a packet number
 * (p_no), and converts it to and from a framed byte form, JSON and Mson. The frame is START, hex
 * length, DELIMIT, hex p_no, DELIMIT, p_ver, DELIMIT, payload, END. toRaw builds this frame, and
 * _fromBinary and _fromBytes check and split it. In both directions p_ver picks the payload codec:
 * JSON text, MsgPack or raw bytes. Every constructor pushes p_no and p_ver into the inner packet,
 * and encodings are memoized in a per-instance PacketCache that is switched and cleared together
 * with the inner packet's cache.
 */
package pkt.java;

import dj.logger.DJLog;
import dj.util.ByteArrayOutputStreamUtil;
import dj.util.Charsets;
import dj.util.DJInt;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pkt.PktParam;
import pkt.codec.MsonObject;
import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.enums.PacketCode;
import pkt.enums.PayloadType;
import pkt.json.PacketJSONObject;
import pkt.util.BArray;
import pkt.util.NumUtil;

/**
 * Packet 的外層封裝，帶有 p_ver (Codec 版本)、p_no (Packet No) 與內容 p。<br>
 * 
 * ## JSON structure #######<br>
 * { <br>
 * p_ver : string, Packet Codec Type, 最多 2 char.<br>
 * p_no : int, Packet No. <br>
 * p : Packet Content. <br>
 * } <br>
 */
public class InterfacePacket implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Per-key counters for the auto-numbering constructor, keyed by the caller's server id; being
	 * static, every instance created with the same key shares one sequence.
	 */
	static HashMap<String, DJInt> sm_hmNo = new HashMap<String, DJInt>();

	/**
	 * Transient, so it is null after Java deserialization until recreateCache is called; it holds
	 * the memoized JSON object, JSON string, byte and MsgPack encodings of this wrapper.
	 */
	transient PacketCache<PacketJSONObject, String> m_cache;

	String m_p_ver;
	private int m_p_no;
	BasePacket m_p;

	/**
	 * 產生 error packet，p_ver 固定為 C2，p_no 為 -1
	 */
	public static InterfacePacket createErrorPacket(BasePacket packet) {
		// Bypasses the counter map, so error packets never consume a number from any server's
		// sequence.
		return new InterfacePacket("C2", -1, packet);
	}

	public BasePacket getPacket() {
		return m_p;
	}

	public String getVersion() {
		return m_p_ver;
	}

	public int getPacketNum() {
		return m_p_no;
	}

	/**
	 * Changes only the wrapper's number: the inner packet keeps the value set by the constructor,
	 * and cached encodings still carry the old number until clearCache is called.
	 */
	public void setPacketNum( int p_no) {
		m_p_no = p_no;
	}

	/**
	 * Needed after deserialization, since m_cache is transient; it also replaces the inner
	 * packet's cache, dropping anything memoized there.
	 */
	public void recreateCache() {
		m_cache = new PacketCache<PacketJSONObject, String>(false);
		m_p.m_cache = new PacketCache<>(false);
	}

	/**
	 * @param p_ver Packet Codec 版本
	 * @param p_no Packet No
	 * @param packet Packet 內容
	 */
	public InterfacePacket( String p_ver, int p_no, BasePacket packet) {
		m_cache = new PacketCache<PacketJSONObject, String>(false);

		m_p_ver = p_ver;
		m_p_no = p_no;

		m_p = packet;
		
		// The inner packet is told its number and version so its own encoders can use them; a null
		// packet throws NullPointerException here.
		m_p.setPNO(m_p_no);
		m_p.setPktVer(p_ver);
	}

	/**
	 * Encode text 用。p_no 依 strNo 自動遞增編號
	 */
	private InterfacePacket( String strNo, String strVer, BasePacket packet, int number) {
		m_cache = new PacketCache<PacketJSONObject, String>(false);

		int p_no = 0;
		// The lookup, advance and store run under the map's lock, so two threads numbering for the
		// same strNo never both read the counter before it is stored. The first packet for a key
		// takes the counter's initial value, and later ones advance it with number as the wrap
		// limit.
		synchronized (sm_hmNo) {
			DJInt dj = sm_hmNo.get( strNo);
			if (dj == null) {
				dj = new DJInt( 0, "");
			} else {
				dj.nextOrClear( number, 0); // 超過 number 會歸0
			}
			p_no = dj.get();
			sm_hmNo.put( strNo, dj);
		}
		m_p_no = p_no;

		DJLog.assertLog(
				strVer != null && strVer.length() <= 2,
				"InterfacePacket \u7684 version \u4e0d\u53ef\u5927\u65bc 2 \u6216\u662f null");
		m_p_ver = strVer;

		m_p = packet;
		
		m_p.setPNO(m_p_no);
		m_p.setPktVer(strVer);
	}

	/**
	 * Numbers per server_id with a wrap limit of 99, so consecutive packets for one server cycle
	 * through the counter's range.
	 */
	public static InterfacePacket createText( String server_id, String version, BasePacket packet) {
		return new InterfacePacket( server_id, version, packet, 99);

	}

	/**
	 * Same numbering path as createText; whether the output is text or binary is decided later by
	 * p_ver in toBinary.
	 */
	public static InterfacePacket createBin( String server_id, String version, BasePacket packet) {
		return new InterfacePacket(server_id, version, packet, 99);
	}

	/**
	 * Takes the number as given and leaves the shared counters untouched.
	 */
	public static InterfacePacket createBin( int p_no, String p_ver, BasePacket packet) {
		return new InterfacePacket( p_ver, p_no, packet);
	}

	////////////////////////////////////////////////////////////////////////////////////////
	static InterfacePacket _fromBinary( byte[] srcBytes)
			throws PacketDecodeException, InvalidMsgPackDataException {

		// Checked first so the START and END index checks below cannot read an empty array; a null
		// array throws NullPointerException here instead.
		if (srcBytes.length == 0) {
			throw new PacketDecodeException("byte array length is 0");
		}

		// Packet Structure binary
		{
			if (srcBytes[0] != PacketCode.START.getValue()) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684\u8cc7\u6599\uff0c\u4e0d\u662f\u7531 <0x0"
								+ PacketCode.START.getValue() + "> \u5e36\u982d");
			}

			if (srcBytes[srcBytes.length - 1] != PacketCode.END.getValue()) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684\u8cc7\u6599\uff0c\u4e0d\u662f\u7531 <0x0"
								+ PacketCode.END.getValue() + "> \u7d50\u675f");
			}

			// Drops the START and END bytes, leaving length, p_no, p_ver and payload joined by
			// DELIMIT.
			BArray buf = new BArray( srcBytes, 1, srcBytes.length - 2);

			List<BArray> ll = buf.trimSplit(new byte[] { (byte) PacketCode.DELIMIT.getValue() }, 3);

			// 切成四段：length、p_no、p_ver、p
			if (ll.size() != 4) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684\u8cc7\u6599\uff0c\u6c92\u6709\u4e09\u500b\u4ee5\u4e0a\u5206\u9694\u7b26\u865f <0x0"
								+ PacketCode.DELIMIT.getValue() + ">");
			}
			BArray header = ll.get( 0);
			BArray ar_no = ll.get( 1);
			BArray ar_ver = ll.get( 2);
			BArray ar_p = ll.get( 3);

			int nReportLen = header.getMsonHexValue();
			String pkt_no = ar_no.toString();
			// p_no is limited to 4 hex characters (the quote server echoes request numbers up to
			// 0x400) and p_ver to 2, the limit the text constructor asserts when encoding.
			if (pkt_no.length() > 4) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684 Packet No \u8cc7\u6599\u904e\u5927\uff0c\u6700\u591a\u53ea\u80fd 4 char.\uff0c\u73fe\u5728\uff1a"
								+ pkt_no.length());
			}
			int p_no = ar_no.getMsonHexValue();
			String pkt_ver = ar_ver.toString();
			if (pkt_ver.length() > 2) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684 Packet Version \u8cc7\u6599\u904e\u5927\uff0c\u6700\u591a\u53ea\u80fd 2 char.\uff0c\u73fe\u5728\uff1a"
								+ pkt_ver.length() + " \u503c=>" + pkt_ver + "<=");
			}

			// packet 內容長度
			// + packet_no
			// + packet_ver
			// + 2個分隔符號
			int len = ar_p.size() + 2 + pkt_ver.length() + pkt_no.length();

			// Example: a 10-byte payload, p_no text "1A" and p_ver "C2" give 10 + 2 + 2 + 2 = 16,
			// so the length field must read "10" in hex. The count covers the two delimiters after
			// the length field, but not START, END or the length field itself.
			if (nReportLen != len) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684 length \u8cc7\u6599\u4e0d\u5c0d\uff0c\u61c9\u8a72\u662f packet \u5167\u5bb9\u7684\u9577\u5ea6 + packet_ver \u7684\u9577\u5ea6 + packet_version \u7684\u9577\u5ea6 + 2\uff0c\u61c9\u8a72\u70ba\uff1a"
								+ len + ".\uff0c\u6293\u5230\uff1a" + nReportLen);
			}
			
			BasePacket packet = null;
			// p_ver selects the payload codec: JSON text decoded as UTF-8, MsgPack, or any other
			// format taken as raw bytes.
			CodecFormat f = CodecFormat.getFormat(pkt_ver);
			if (f == CodecFormat.BytesJson)
				packet = BasePacket.fromJson( ar_p.toString("UTF-8"));
			else if (f == CodecFormat.MsgPack)
				packet = BasePacket.fromMsgPack( ar_p.getBytes());
			else { // Bytes only Raw
				byte[] bBody = ar_p.getBytes();
				packet = BasePacket.fromBytes(bBody);
				// For raw bytes, the received body is stored as the inner packet's byte cache
				// under the default compress mode, so re-encoding with that mode can reuse these
				// bytes instead of rebuilding them.
				packet.setUseCache();
				packet.getCache().setBytesCache(PktParam.COMPRESS_MODE, bBody);
			}
			// Versions that carry protocol info also fix whether the packet is real-time or
			// snapshot; other versions leave the flag as the packet decoder set it.
			if( !CodecFormat.isOmitProtoInfo( pkt_ver)) {
				if(CodecFormat.isRealTime( pkt_ver)) {
					packet.setRealTime();
				} else {
					packet.setSnapShot();
				}
			}
			
			return new InterfacePacket( pkt_ver, p_no, packet);
		}
	}

	/**
	 * Uses the same framing checks as _fromBinary, but decodes only JSON or raw payloads. A
	 * MsgPack version is read as raw bytes, no byte cache is seeded and no real-time or snapshot
	 * flag is set.
	 */
	static InterfacePacket _fromBytes( byte[] srcBytes)
			throws PacketDecodeException, InvalidMsgPackDataException {

		if (srcBytes.length == 0) {
			throw new PacketDecodeException("byte array length is 0");
		}

		// Packet Structure binary
		{
			if (srcBytes[0] != PacketCode.START.getValue()) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684\u8cc7\u6599\uff0c\u4e0d\u662f\u7531 <0x0"
								+ PacketCode.START.getValue() + "> \u5e36\u982d");
			}

			if (srcBytes[srcBytes.length - 1] != PacketCode.END.getValue()) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684\u8cc7\u6599\uff0c\u4e0d\u662f\u7531 <0x0"
								+ PacketCode.END.getValue() + "> \u7d50\u675f");
			}

			BArray buf = new BArray( srcBytes, 1, srcBytes.length - 2);

			List<BArray> ll = buf.trimSplit(new byte[] { (byte) PacketCode.DELIMIT.getValue() },
					3);

			// 切成四段：length、p_no、p_ver、p
			if (ll.size() != 4) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684\u8cc7\u6599\uff0c\u6c92\u6709\u4e09\u500b\u4ee5\u4e0a\u5206\u9694\u7b26\u865f <0x0"
								+ PacketCode.DELIMIT.getValue() + ">");
			}
			BArray header = ll.get( 0);
			BArray ar_no = ll.get( 1);
			BArray ar_ver = ll.get( 2);
			BArray ar_p = ll.get( 3);

			int nReportLen = header.getMsonHexValue();
			String pkt_no = ar_no.toString();
			if (pkt_no.length() > 4) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684 Packet No \u8cc7\u6599\u904e\u5927\uff0c\u6700\u591a\u53ea\u80fd 4 char.\uff0c\u73fe\u5728\uff1a"
								+ pkt_no.length());
			}
			int p_no = ar_no.getMsonHexValue();
			String pkt_ver = ar_ver.toString();
			if (pkt_ver.length() > 2) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684 Packet Version \u8cc7\u6599\u904e\u5927\uff0c\u6700\u591a\u53ea\u80fd 2 char.\uff0c\u73fe\u5728\uff1a"
								+ pkt_ver.length() + " \u503c=>" + pkt_ver + "<=");
			}

			// packet 內容長度
			// + packet_no
			// + packet_ver
			// + 2個分隔符號
			int len = ar_p.size() + 2 + pkt_ver.length() + pkt_no.length();

			if (nReportLen != len) {
				throw new PacketDecodeException(
						"Error! InterfacePacket.fromBinary \u7684 length \u8cc7\u6599\u4e0d\u5c0d\uff0c\u61c9\u8a72\u662f packet \u5167\u5bb9\u7684\u9577\u5ea6 + packet_ver \u7684\u9577\u5ea6 + packet_version \u7684\u9577\u5ea6 + 2\uff0c\u61c9\u8a72\u70ba\uff1a"
								+ len + ".\uff0c\u6293\u5230\uff1a" + nReportLen);
			}
			
			BasePacket packet = null;
			CodecFormat f = CodecFormat.getFormat(pkt_ver);
			if (f == CodecFormat.BytesJson)
				packet = BasePacket.fromJson( ar_p.toString("UTF-8"));
			else
				packet = BasePacket.fromBytes( ar_p.getBytes());
			return new InterfacePacket( pkt_ver, p_no, packet);
		}
	}

	/**
	 * 把收到的資料用 packet start 切成各個 packet
	 * 
	 * @param srcBytes
	 * @return List<BArray> 1.每一個是 packet 2.剩下的 (這可能是下次再來的東西!!!)
	 */
	@Deprecated 
	public static List<BArray> splitPackets(byte[] srcBytes) {
		// Walks a receive buffer, cutting off each complete frame in turn; the last list element
		// is always the unconsumed tail, possibly empty.
		BArray buf = new BArray(srcBytes);
		ArrayList<BArray> ll = new ArrayList<BArray>();

		while ( buf.size() != 0) {
			// A START past index 0 is only reported; if there is no START at all, the loop ends
			// and the whole buffer is left as the tail.
			int nIndex = buf.indexOf((byte) PacketCode.START.getValue());
			// assert, nIndex 有可能不是 0
			if (nIndex > 0)
				DJLog.assertFalse("InterfacePacket.splitPackets \u9047\u5230 nIndex != 0\uff0c\u61c9\u8a72\u6709\u554f\u984c\uff01\u56e0\u70ba\u8868\u793a\u9700\u8981\u8df3\u6389\u4e00\u4e9b\u8cc7\u6599");
			if (nIndex < 0)
				break; // 結束

			// 由分隔符號抓第一個 --- Packet Length
			int nOld = nIndex;
			// Searches from the buffer start, so it finds the delimiter that ends the length field
			// only when the frame begins at index 0; a missing delimiter means the header has not
			// fully arrived.
			nIndex = buf.indexOf((byte) PacketCode.DELIMIT.getValue());
			if (nIndex < 0) {
				break;
			}
			String strLen = buf.sub(nOld + 1, nIndex).toString();
			// Length text that is not hex throws NumberFormatException out of this method.
			int nLen = Integer.parseInt( strLen, 16); 
			// Turns the reported length into the whole frame size: with START at 0 and the
			// delimiter at nIndex, the frame is nIndex + 1 + reported + 1 bytes. Example: length
			// text "F" puts the delimiter at 2, giving 15 + 2 + 2 = 19 bytes.
			nLen += nIndex + 2;

			if (nLen <= buf.size()) { // 總長度比 nLen 還要長，表示整個 packet 都已收到
				BArray packet = buf.sub(nOld, nLen);

				// 首先一定要是 packet end
				if (packet.getByte( packet.size() - 1) != PacketCode.END.getValue()) {
					// A wrong last byte is only reported; the frame is still added to the result.
					DJLog.assertFalse("InterfacePacket.splitPackets \u6700\u5f8c\u4e0d\u662f <0x0"+ PacketCode.END.getValue()
									+ ">\uff0c\u6240\u4ee5\u6709\u554f\u984c\uff01");
				}
				buf = buf.sub( nLen);

				// next packet
				ll.add(packet);
			} else {
				// A frame that has not fully arrived stops the walk and stays in the tail.
				break;
			}
		}

		// buf 最後會剩下 0 byte 或是一個 以上未完的 byte array
		ll.add( buf);
		return ll;
	}

	/**
	 * Builds p_ver, p_no and the packet's JSON string once and memoizes the object; later calls
	 * return the same cached instance and count a hit in Statis. Returns null after logging a
	 * JSONException.
	 */
	PacketJSONObject toJson() {
		try {
			PacketJSONObject obj = m_cache.getJsonObject();
			if( obj==null) {
				obj = new PacketJSONObject();
				obj.put("p_ver", m_p_ver);
				obj.put("p_no", m_p_no);
				// encode element.
				obj.put("p", m_p.toJsonPacketString());
	
				m_cache.setJsonObjectCache(obj);
			} else {
				Statis.sm_nInterfacePacket_UseJsonCache++;
			}
			
			return obj;
		} catch (JSONException e) {
			DJLog.assertException(e);
		}

		return null;
	}
	MsonObject toMsonObject(CompressMode mode) {
		try {
			MsonObject msOut = new MsonObject();

			// Used to size the length field; a null encoding makes the whole result null.
			byte[] byPacket = m_p.toBytes(mode);
			if (byPacket==null)
				return null;
			byte[] by2 = NumUtil.getHexBytes( m_p_no) ;
			// packet + p_no + p_ver + 兩個分隔符號
			int nLen = byPacket.length + by2.length + m_p_ver.length() + 2;
			msOut.controlStart();
			msOut.printHexElement(nLen);
			msOut.printHexElement(m_p_no);
			msOut.printIFStringValue("p_ver", m_p_ver);
			msOut.printMsonValue("m_p", m_p.toMsonObject());
			msOut.controlEnd();
			return msOut;

		} catch (PacketEncodeException e) {
			DJLog.assertException(e);
			return null;
		}
	}

	/**
	 * Switches this wrapper's cache and the inner packet's cache together; setNotUseCache and
	 * clearCache below do the same for their operations.
	 */
	public void setUseCache() {
		m_cache.setUseCache();
		m_p.setUseCache();
	}
	
	public void setNotUseCache() {
		m_cache.setNotUseCache();
		m_p.setNotUseCache();
	}
	
	public void clearCache() {
		m_cache.clearCache();
		m_p.clearCache();
	}
	
	/**
	 * 產生真正 raw byte
	 */
	public static byte[] toRaw( int p_no, String p_ver, byte[] byPacket) {
		// Any failure, including the NullPointerException raised for a null payload, is logged and
		// turned into a null return instead of propagating.
		try {
			if (byPacket==null)
				throw new NullPointerException( "toBytes \u7684 byPacket \u53c3\u6578\u4e0d\u53ef\u70ba null" );
			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			byte[] b_pno = NumUtil.getHexBytes( p_no) ;
			// Uses the platform default charset.
			byte[] by12 = p_ver.getBytes();
			// packet + p_no + p_ver + 兩個分隔符號
			int nLen = byPacket.length + b_pno.length + by12.length + 2;
			ByteArrayOutputStreamUtil.w_int(bout, PacketCode.START.m_nValue); // start
			ByteArrayOutputStreamUtil.w_array(bout, NumUtil.getHexBytes(nLen)); // pkt_len
			ByteArrayOutputStreamUtil.w_int(bout, PacketCode.DELIMIT.m_nValue); // pkt_no
			ByteArrayOutputStreamUtil.w_array(bout, b_pno);
			ByteArrayOutputStreamUtil.w_int(bout, PacketCode.DELIMIT.m_nValue); // p_ver
			ByteArrayOutputStreamUtil.w_array( bout, by12);
			ByteArrayOutputStreamUtil.w_int(bout, PacketCode.DELIMIT.m_nValue); // p
			ByteArrayOutputStreamUtil.w_array(bout, byPacket);
			ByteArrayOutputStreamUtil.w_int(bout, PacketCode.END.m_nValue); // end

			return bout.toByteArray();
		} catch (Exception e) {
			DJLog.assertException(e);
		}
		return null;
	}

	public static InterfacePacket fromBytes( byte[] byPacket)
			throws PacketDecodeException, InvalidMsgPackDataException {
		return _fromBytes(byPacket);
	}

	public static InterfacePacket fromBinary( byte[] byPacket)
			throws PacketDecodeException, InvalidMsgPackDataException {
		return _fromBinary( byPacket);
	}

	public static InterfacePacket fromJson( String strPacket) throws PacketDecodeException {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject( strPacket);
			return fromJson(jsonObject);
		} catch (JSONException e) {
			DJLog.assertException(e);
			throw new PacketDecodeException(
					"Error! InterfacePacket.fromJson \u88e1\u9762\u7684 JSON \u5b57\u4e32\u4e0d\u5408\u4e4e JSON \u898f\u5b9a");
		}

	}

	public static InterfacePacket fromJson( JSONObject json) throws PacketDecodeException {
		// An absent p_ver gives an empty string and is rejected. An absent p_no is rejected; an
		// explicit -1, as used by error packets, is accepted.
		String strVer = json.optString("p_ver");
		if (!json.has("p_no"))
			throw new PacketDecodeException("Error! InterfacePacket.fromJson \u6c92\u767c\u73fe p_no \u6b04\u4f4d");
		if (strVer == null || strVer.equals(""))
			throw new PacketDecodeException("Error! InterfacePacket.fromJson \u6c92\u767c\u73fe p_ver \u6b04\u4f4d");
		if (strVer.length() > 2)
			throw new PacketDecodeException(
					"Error! InterfacePacket.fromJson \u7684 Packet No \u8cc7\u6599\u904e\u5927\uff0c\u6700\u591a\u53ea\u80fd 2 char.\uff0c\u73fe\u5728\uff1a"
							+ strVer.length());
		// p_no is known to be present here, so the -1 default only applies when its value is not
		// numeric.
		int nNo = json.optInt("p_no", -1);

		// p must be a nested JSON object; a missing value or a value of another type is rejected.
		JSONObject jObj = json.optJSONObject("p");
		if (jObj == null)
			throw new PacketDecodeException("Error! InterfacePacket.fromJson \u6c92\u767c\u73fe p \u6b04\u4f4d");

		BasePacket packet = BasePacket.fromJson(jObj);
		return new InterfacePacket( strVer, nNo, packet);
	}

	/**
	 * Skips the byte cache: the frame is rebuilt from the packet's UTF-8 JSON on every call.
	 */
	public byte[] toBytes_Json() {
		return toRaw( m_p_no, m_p_ver, m_p.toJsonUTF8Bytes());
	}

	/**
	 * A second-level memo over toJson: the string is cached separately, so a cached string is
	 * returned without building or reading the object.
	 */
	public String toJsonString() {
		String jsonString = m_cache.getJsonString();
		if( jsonString==null) {
			PacketJSONObject obj = toJson();
			if( obj==null)
				return null;
			jsonString = obj.toString();
			m_cache.setJsonStringCache(jsonString);
		} else {
			Statis.sm_nInterfacePacket_UseJsonCache++;
		}
		return jsonString;
	}

	public String toMsonString(CompressMode mode) {
		MsonObject mson = toMsonObject(mode);
		if (mson != null)
			return mson.toString();
		return null;
	}

	public byte[] toBytes() {
		return toBytes( PktParam.COMPRESS_MODE);
	}
	/**
	 * Cache entries are kept per compress mode, so switching modes re-encodes instead of returning
	 * bytes built for another mode.
	 */
	private byte[] toBytes( CompressMode mode) {
		try {
			// toMsgPack keeps its bytes in the cache's MsgPack entry, so neither reads the other's.
			byte[] byPacket = m_cache.getBytesCache( mode);
			if( byPacket==null) {
				byPacket = m_p.toBytes(mode);
				// The framing is cached together with the payload, so the cached bytes embed the
				// p_no and p_ver current at encoding time.
				byPacket = toRaw( m_p_no, m_p_ver, byPacket);
	
				m_cache.setBytesCache( mode, byPacket);
			} else {
				Statis.sm_nInterfacePacket_UseBytesCache++;
			}

			return byPacket;
		} catch (PacketEncodeException e) {
			DJLog.assertException(e);
		}

		return null;
	}

	/**
	 * 由 p_ver 去決定資料編碼方式
	 */
	public byte[] toBinary() {
		return toBinary( PktParam.COMPRESS_MODE);
	}
	/**
	 * Formats other than the three handled return an empty array, not null; null can still come
	 * back from the byte or MsgPack paths when encoding fails.
	 */
	public byte[] toBinary( CompressMode mode) {
		CodecFormat f = CodecFormat.getFormat( m_p_ver);
		if( f==CodecFormat.BytesJson)
			return toBytes_Json();
		else if (f==CodecFormat.Bytes)
			return toBytes(mode);
		else if (f==CodecFormat.MsgPack)
			return toMsgPack(mode);
		return new byte[0];
	}

	private byte[] toMsgPack() {
		return toMsgPack( PktParam.COMPRESS_MODE);
	}
	private byte[] toMsgPack( CompressMode mode) {
		try {
			byte[] byPacket = m_cache.getMsgPackObject( mode);
			if( byPacket==null) {
				// On InvalidMsgPackDataException the error is logged, null is returned and nothing
				// is cached, so the next call tries the encoding again.
				byPacket = m_p.toMsgPack(mode);
				byPacket = toRaw( m_p_no, m_p_ver, byPacket);
	
				m_cache.setMsgPackObjectCache(mode, byPacket);
			} else {
				Statis.sm_nInterfacePacket_UseMsgPackCache++;
			}

			return byPacket;
		} catch (InvalidMsgPackDataException e) {
			DJLog.assertException(e);
		}

		return null;
	}

	public byte[] toJsonStringBytes() {
		String strJson = toJsonString();
		if( strJson==null)
			return null;
		// Encodes with UTF-8 explicitly, unlike the p_ver bytes in toRaw.
		return strJson.getBytes( Charsets.UTF_8);
	}

	
	/**
	 * Measures by fully encoding through the caches, so repeated calls are cheap only when caching
	 * is on; other payload types and failed encodings report 0.
	 */
	public int getBytesSize( PayloadType pl) {
		byte[] buf = null;
		if( pl==PayloadType.Binary)
			buf = toBinary();
		else if( pl==PayloadType.Json)
			buf = toJsonStringBytes();

		if( buf!=null)
			return buf.length;
		else
			return 0;
	}

	/**
	 * Delegates to the inner packet's estimate without encoding anything; reports 0 when there is
	 * no packet.
	 */
	public int getRoughBytesSize() {
		if( m_p==null)
			return 0;
		else 
			return m_p.getRoughSize();
	}
}
